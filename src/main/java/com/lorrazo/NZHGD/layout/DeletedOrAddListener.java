/*
 * Callback pair a grid reports favourite changes through; adding passes an int id, deleting a
 * String id.
 */
package com.lorrazo.NZHGD.layout;

/**
 * Called back when a favourite is to be added or removed from a grid of items.
 */
public interface DeletedOrAddListener {

	public void addListener(String serviceStatus, int id);

	public void deleteListener(String serviceStatus, String id);
}
