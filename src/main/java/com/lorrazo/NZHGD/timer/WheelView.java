/*
 * A custom view that splits its height into five equal rows. It draws the highlight drawable
 * behind the middle row and the adapter items around the current index, black in the middle and
 * gray elsewhere. Dragging moves the index one row height at a time, clamped to the adapter's
 * range.
 */
package com.lorrazo.NZHGD.timer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.lorrazo.NZHGD.R;
import com.lorrazo.NZHGD.util.Utils;

/**
 * A vertical wheel showing five items of its adapter, the current one in the middle band;
 * dragging up or down moves the current item by one per row height.
 */
public class WheelView extends View {
	private static final int ROWS = 5;
	private WheelAdapter mAdapter;
	private int mCurrent;
	private float mLastY;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Drawable mValue;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundResource(R.drawable.wheel_bg);
		mValue = getResources().getDrawable(R.drawable.wheel_val);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setTextSize(Utils.dipToPixels(context, 18));
	}

	public void setAdapter(WheelAdapter adapter) {
		mAdapter = adapter;
		invalidate();
	}

	public void setCurrentItem(int index) {
		// Needs an adapter first, because it reads the count; the index is clamped to 0..count-1.
		mCurrent = Math.max(0, Math.min(index, mAdapter.getItemsCount() - 1));
		invalidate();
	}

	public int getCurrentItem() {
		return mCurrent;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int h = getHeight() / ROWS;
		// ROWS / 2 is 2, so the highlight covers the third row.
		mValue.setBounds(0, h * (ROWS / 2), getWidth(), h * (ROWS / 2 + 1));
		mValue.draw(canvas);
		for (int row = 0; row < ROWS; row++) {
			// Rows 0..4 show items current-2 to current+2; indexes off either end leave their row
			// blank.
			int index = mCurrent + row - ROWS / 2;
			if (mAdapter != null && index >= 0 && index < mAdapter.getItemsCount()) {
				mPaint.setColor(row == ROWS / 2 ? Color.BLACK : Color.GRAY);
				// Ascent is negative, so this baseline puts the middle of the glyphs at the middle
				// of the row.
				canvas.drawText(mAdapter.getItem(index), getWidth() / 2,
						h * row + (h - mPaint.ascent() - mPaint.descent()) / 2, mPaint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// At least 1, so a view that is not laid out yet can't divide by zero.
		int h = Math.max(1, getHeight() / ROWS);
		if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
			// An upward drag raises the index: with row height 40, a 90-pixel move gives 2 steps.
			int steps = (int) (mLastY - event.getY()) / h;
			if (steps != 0) {
				setCurrentItem(mCurrent + steps);
				// Only whole steps are taken off the anchor, so the leftover 10 pixels carry into
				// the next move.
				mLastY -= steps * h;
			}
		} else
			mLastY = event.getY();
		return true;
	}
}
