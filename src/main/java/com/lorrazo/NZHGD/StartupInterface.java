/*
 * A splash screen splits its loading into begin, work and finish steps.
 */
package com.lorrazo.NZHGD;

/**
 * The three steps of a splash screen's loading.
 */
public interface StartupInterface {

	public void beginLoading();

	public void doLoading();

	public void finishLoading();
}
