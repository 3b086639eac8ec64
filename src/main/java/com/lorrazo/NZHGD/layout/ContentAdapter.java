/*
 * Gives a plain list adapter null items and position ids, so subclasses supply only the row count
 * and the row views.
 */
package com.lorrazo.NZHGD.layout;

import android.widget.BaseAdapter;

/**
 * A list adapter whose subclasses give only the row count and the rows.
 */
public abstract class ContentAdapter extends BaseAdapter {

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
