/*
 * A bar view that fills its width in proportion to a 0..100 progress value and drops out of layout
 * once the value reaches 100.
 */
package com.lorrazo.NZHGD.layout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A thin page-load bar: draws the progress (0..100) from the left and hides itself at 100.
 */
public class ColorProgressBar extends View {
	private Paint mPaint = new Paint();
	private int mProgress;

	public ColorProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setColor(Color.rgb(13, 88, 181));
	}

	public void setProgress(int progress) {
		mProgress = progress;
		setVisibility(progress >= 100 ? GONE : VISIBLE);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Multiplying before dividing keeps integer precision: width 300 at progress 40 fills
		// 300*40/100 = 120 pixels.
		canvas.drawRect(0, 0, getWidth() * mProgress / 100, getHeight(), mPaint);
	}
}
