/*
 * Lays out a list of strings as tappable chips, wrapped into horizontal rows stacked vertically.
 * setTexts waits for the next global layout to learn the view's width, then builds one TextView
 * per string and measures it. A new row starts when the running width passes the view's width. The
 * listener then removes itself, so the rows are built once per setTexts call, and a chip tap
 * reports its index, view and string through OnItemClickListener.
 */
package com.lorrazo.NZHGD.layout;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrazo.NZHGD.R;
import com.lorrazo.NZHGD.util.Utils;

public class TextLayout extends LinearLayout {
	private Context mContext;
	/**
	 * Filled during the layout pass, one per string, and read back by ClickListener by index.
	 */
	private TextView[] mTextView = null;
	private int mWidth;
	private String[] mStr = null;

	private OnItemClickListener mOnItemClickListener;

	public TextLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public TextLayout(Context context) {
		super(context);
		init(context);
	}

	public void init(Context context) {
		mContext = context;
		this.setOrientation(VERTICAL);
	}

	public void setOnItemClickListener(OnItemClickListener listener) {

		mOnItemClickListener = listener;
	}

	/**
	 * An empty array adds no rows; the old views are still removed on the next layout.
	 */
	public void setTexts(final String[] str) {
		mTextView = new TextView[str.length];
		mStr = str;
		getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					public void onGlobalLayout() {

						// Read here rather than in setTexts, because the width is only known once
						// the view has been laid out.
						mWidth = getWidth();
						removeAllViews();
						LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
								LayoutParams.WRAP_CONTENT);
						lp.setMargins(0,
								Utils.dipToPixels(mContext, 10.0f), 0, 0);

						LinearLayout layout = new LinearLayout(mContext);

						int width = 0;

						// wrap the texts into rows that fit the measured width
						for (int i = 0; i < str.length; i++) {
							mTextView[i] = new TextView(mContext);
							mTextView[i].setText(str[i]);
							mTextView[i].setTextColor(Color.WHITE);
							mTextView[i].setTextSize(12);
							mTextView[i].setSingleLine(true);
							mTextView[i].setGravity(Gravity.CENTER);
							mTextView[i]
									.setBackgroundResource(R.drawable.searchbar_text_bg);
							LayoutParams lp1 = new LayoutParams(
									LayoutParams.WRAP_CONTENT,
									Utils.dipToPixels(mContext, 31.0f));
							lp1.setMargins(Utils.dipToPixels(mContext, 5.0f), 0,
									Utils.dipToPixels(mContext, 5.0f), 0);
							mTextView[i].setLayoutParams(lp1);
							// Both measure specs are zero (UNSPECIFIED), so getMeasuredWidth gives
							// the text's natural width whatever room the row has.
							mTextView[i].measure(0, 0);
							mTextView[i].setOnClickListener(new ClickListener(
									i));
							// Each chip counts as its width plus 11dp. Example at 2x density, with
							// a 300px width and chips of 100, 120 and 90px: the total runs 122,
							// then 264, then 376. 376 exceeds 300, so the third chip starts a new
							// row, and the running width restarts at 112, its own width plus 11dp.
							width += mTextView[i].getMeasuredWidth()
									+ Utils.dipToPixels(mContext, 11.0f);

							// A full row is added before the new one starts. The last string also
							// closes its row here, since no step after the loop adds the final
							// row.
							if (width > mWidth) {
								addView(layout, lp);
								layout = new LinearLayout(mContext);
								layout.addView(mTextView[i]);
								if (i == (str.length - 1)) {
									addView(layout, lp);
								}
								width = mTextView[i].getMeasuredWidth()
										+ Utils.dipToPixels(mContext, 11.0f);
							} else {
								layout.addView(mTextView[i]);
								if (i == (str.length - 1)) {
									addView(layout, lp);
								}

							}
						}

						getViewTreeObserver().removeGlobalOnLayoutListener(
								this);

					}
				});
	}

	interface OnItemClickListener {
		public void onItemClick(int position, TextView textView, String str);
	}

	/**
	 * Holds the chip's index so a tap can look up its view and string.
	 */
	class ClickListener implements View.OnClickListener {
		int i;

		public ClickListener(int i) {
			this.i = i;
		}

		@Override
		public void onClick(View v) {
			if (mOnItemClickListener != null) {
				mOnItemClickListener.onItemClick(i, mTextView[i], mStr[i]);
			}
		}

	}
}
