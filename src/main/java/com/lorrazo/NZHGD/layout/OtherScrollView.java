/*
 * A scroll view built only from a Context, used as the content of a PullToRefreshView.
 */
package com.lorrazo.NZHGD.layout;

import android.content.Context;
import android.widget.ScrollView;

/**
 * A scroll view made in code as the content of a PullToRefreshView.
 */
public class OtherScrollView extends ScrollView {

	public OtherScrollView(Context context) {
		super(context);
	}
}
