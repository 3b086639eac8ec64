package com.lorrazo.NZHGD.timer;

/**
 * Wheel view adapter interface
 */
public interface WheelAdapter {

	/**
	 * Item count; indexes passed to getItem lie below this value.
	 */
	public int getItemsCount();

	public String getItem(int index);

	public int getMaximumLength();
}
