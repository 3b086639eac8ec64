/*
 * Horizontal tab bar whose tabs come from a TabBarAdapter, with each child's id and index equal to
 * its position. Selecting a tab swaps the child at that index for the adapter's selected view, and
 * swaps the previously selected child back to its unselected view. That unselected view gets a
 * fresh click listener, while the selected view gets none. The value 1000 in mCurrentPosition
 * means no tab is selected.
 */
package com.lorrazo.NZHGD.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

public class TabBarView extends LinearLayout {
	private TabBarAdapter mAdapter;
	private OnItemSelectedListener mOnItemSelectedListener;
	/**
	 * Makes createUI build the tabs only once, so a second setAdapter call keeps the existing
	 * tabs.
	 */
	private boolean mIsFirstCreate = true;
	private int mCurrentPosition = 1000;

	public TabBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TabBarView(Context context) {
		super(context);
	}

	public void setOnItemSelectedListener(OnItemSelectedListener listener) {
		mOnItemSelectedListener = listener;
	}

	public void setAdapter(TabBarAdapter adapter) {
		mAdapter = adapter;
		createUI();
	}

	/**
	 * Selecting the current tab again swaps no views and does not notify the listener.
	 */
	public void selectItem(int postion) {
		if (mCurrentPosition != postion) {
			removeViewAt(postion);
			View itemView = mAdapter.getSeletedView(postion);
			itemView.setId(postion);
			addView(itemView, postion, new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1f));

			// Skipped on the first selection, when there is no earlier tab to restore.
			if (mCurrentPosition != 1000) {
				removeViewAt(mCurrentPosition);
				View nosV = mAdapter.getNOSeletedView(mCurrentPosition);
				addView(nosV, mCurrentPosition, new LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
						1f));

				nosV.setId(mCurrentPosition);
				nosV.setOnClickListener(new ItemClickListener());
			}

			if (mOnItemSelectedListener != null) {
				mOnItemSelectedListener.onItemSelected(postion);
			}
		}
		mCurrentPosition = postion;
	}
	
	public int getCurrentPosition(){
		return mCurrentPosition;
	}
	
	/**
	 * Needs a tab to be selected, because mCurrentPosition is used as a child index; afterwards
	 * the bar reports no selection.
	 */
	public void cancleSelected(){
		
			removeViewAt(mCurrentPosition);
			View nosV = mAdapter.getNOSeletedView(mCurrentPosition);
			addView(nosV, mCurrentPosition, new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
					1f));

			nosV.setId(mCurrentPosition);
			nosV.setOnClickListener(new ItemClickListener());
			mCurrentPosition = 1000;

	}

	class ItemClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Works because each tab view's id is set to its position.
			int id = v.getId();

			TabBarView.this.selectItem(id);
		}

	}

	private void createUI() {
		if (mIsFirstCreate) {
			setOrientation(LinearLayout.HORIZONTAL);
			for (int i = 0; i < mAdapter.getCount(); i++) {
				View itemView = mAdapter.getNOSeletedView(i);

				addView(itemView, new LayoutParams(LayoutParams.MATCH_PARENT,
						LayoutParams.MATCH_PARENT, 1f));

				itemView.setId(i);
				itemView.setOnClickListener(new ItemClickListener());
			}
			mIsFirstCreate = false;
		}
	}

	/**
	 * Consumes every touch that reaches the bar itself, so those touches do not pass on to the
	 * bar's parents.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return true;
	}

	public interface TabBarAdapter {
		public int getCount();

		public View getSeletedView(int position);

		public View getNOSeletedView(int position);
	}

	public interface OnItemSelectedListener {
		public void onItemSelected(int position);
	}

}
