/*
 * A vertical block made of an inflated heading row with a TextLayout of word chips below it. A
 * chip tap passes only the chip's text on to the OnItemClicks callback, when one is set. A tap on
 * the arrow frame hides or shows the chips. setData refills the chips from a JSON reply.
 */
package com.lorrazo.NZHGD.layout;

import org.json.JSONArray;
import org.json.JSONObject;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrazo.NZHGD.R;

/**
 * The hot-search block: a heading row (hotsearch_top) whose arrow folds the word chips away or
 * back, and the chips of a search/hot reply below it.
 */
public class HotSearchLayout extends LinearLayout {

	public interface OnItemClicks {
		public void onItemClick(String str);
	}

	private TextLayout mTextLayout;
	private OnItemClicks mOnItemClicks;

	public HotSearchLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// Attached at once, so its ids can be found from this view below and it sits above the
		// chips.
		LayoutInflater.from(context).inflate(R.layout.hotsearch_top, this, true);
		mTextLayout = new TextLayout(context);
		addView(mTextLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		mTextLayout.setOnItemClickListener(new TextLayout.OnItemClickListener() {
			@Override
			public void onItemClick(int position, TextView textView, String str) {
				if (mOnItemClicks != null)
					mOnItemClicks.onItemClick(str);
			}
		});
		findViewById(R.id.hotsearch_word_arrow_framelayout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The chips' current visibility decides the toggle; the arrow is turned 180
				// degrees while they are hidden and back to 0 when shown.
				boolean shown = mTextLayout.getVisibility() == VISIBLE;
				mTextLayout.setVisibility(shown ? GONE : VISIBLE);
				findViewById(R.id.hotservice_arrow_btn).setRotation(shown ? 180 : 0);
			}
		});
	}

	public void setOnItemClicks(OnItemClicks onItemClicks) {
		mOnItemClicks = onItemClicks;
	}

	/** Shows the strings of the reply's "hotwords" array as chips. */
	public void setData(JSONObject json) {
		JSONArray words = json.optJSONArray("hotwords");
		// A missing or non-array hotwords entry gives an empty array, which clears the chips
		// instead of failing.
		String[] str = new String[words == null ? 0 : words.length()];
		for (int i = 0; i < str.length; i++)
			str[i] = words.optString(i);
		mTextLayout.setTexts(str);
		mTextLayout.requestLayout();
	}
}
