package com.lorrazo.NZHGD.model;

/**
 * State shared between a channel and the adapter that draws its list.
 */
public class ViewGroupConfig {

	/** Whether the city channel's "load more" footer is showing. */
	public static boolean mFooterVisible = false;
}
