/*
 * A centred row of plain views used as page dots. setParams rebuilds them, and setSelect gives one
 * the selected drawable and the rest the normal one.
 */
package com.lorrazo.NZHGD.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.lorrazo.NZHGD.R;

/**
 * A row of page dots; the current page's dot uses the selected drawable.
 */
public class PageGuide extends LinearLayout {
	private int mSelectedRes = R.drawable.page_guid_white, mNormalRes = R.drawable.page_guid_trans;

	public PageGuide(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
	}

	/** Sets the drawables of the current dot and the others, used by the next setParams/setSelect. */
	public void setRes(int selected, int normal) {
		mSelectedRes = selected;
		mNormalRes = normal;
	}

	/** Makes count dots of width x height pixels. */
	public void setParams(int count, int width, int height) {
		removeAllViews();
		for (int i = 0; i < count; i++) {
			LayoutParams lp = new LayoutParams(width, height);
			// Half a dot's width on each side leaves a full dot's width between neighbours.
			lp.setMargins(width / 2, 0, width / 2, 0);
			addView(new View(getContext()), lp);
		}
		// Marks the first dot, so a rebuilt row always shows a current page.
		setSelect(0);
	}

	public void setSelect(int position) {
		// A position outside 0..count-1 leaves every dot normal.
		for (int i = 0; i < getChildCount(); i++)
			getChildAt(i).setBackgroundResource(i == position ? mSelectedRes : mNormalRes);
	}
}
