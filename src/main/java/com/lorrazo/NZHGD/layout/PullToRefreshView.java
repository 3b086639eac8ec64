/*
 * A LinearLayout whose first child is a refresh header pushed up by a top margin of minus its
 * height, so content added with otherAddView starts at the top. It takes over a downward drag of
 * more than 10 pixels when every content child is scrolled to its top. After that, the header's
 * margin follows half the finger's travel. A release with the margin at 0 or more starts a
 * refresh. onRefreshComplete stamps the time and pushes the header back.
 */
package com.lorrazo.NZHGD.layout;

import java.text.SimpleDateFormat;
import java.util.Date;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrazo.NZHGD.R;

/**
 * A vertical layout whose first child is a refresh header, hidden above the top by a negative
 * margin. Pulling down while the content below is scrolled to its top, or startRefreshing(),
 * shows it and calls the listener; onRefreshComplete() hides it again.
 */
public class PullToRefreshView extends LinearLayout {

	public interface OnRefreshListener {
		public void onRefresh(PullToRefreshView view);
	}

	private OnRefreshListener mListener;
	private View mHeader, mProgress;
	private ImageView mImage;
	private TextView mText, mUpdatedAt;
	private int mHeight;
	private float mDownY;
	private boolean mRefreshing;

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// Inflated with this as parent but not attached, so it gets LinearLayout params whose
		// height is read next.
		mHeader = LayoutInflater.from(context).inflate(R.layout.refresh_header, this, false);
		mProgress = mHeader.findViewById(R.id.pull_to_refresh_progress);
		mImage = (ImageView) mHeader.findViewById(R.id.pull_to_refresh_image);
		mText = (TextView) mHeader.findViewById(R.id.pull_to_refresh_text);
		mUpdatedAt = (TextView) mHeader.findViewById(R.id.pull_to_refresh_updated_at);
		// Fixed header height; the margin runs from -mHeight (hidden) to 0 (fully shown), which
		// takes a finger travel of 2*mHeight.
		mHeight = mHeader.getLayoutParams().height;
		addView(mHeader);
		setMargin(-mHeight);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mListener = listener;
	}

	/** Adds content under the header. */
	public void otherAddView(View view, LinearLayout.LayoutParams params) {
		addView(view, params);
	}

	public void startRefreshing() {
		mRefreshing = true;
		setMargin(0);
		mProgress.setVisibility(VISIBLE);
		mImage.setVisibility(GONE);
		mText.setText(R.string.pull_to_refresh_refreshing_label);
		if (mListener != null)
			mListener.onRefresh(this);
	}

	public void onRefreshComplete() {
		// Only a running refresh stamps the time, so an extra call keeps the last time shown.
		if (mRefreshing)
			mUpdatedAt.setText(getContext().getString(R.string.pull_to_refresh_complete,
					new SimpleDateFormat("HH:mm").format(new Date())));
		mRefreshing = false;
		setMargin(-mHeight);
		mProgress.setVisibility(GONE);
		mImage.setVisibility(VISIBLE);
		// Resets the arrow and label to the pull state for the next gesture.
		setPulled(false);
	}

	private void setMargin(int margin) {
		((LayoutParams) mHeader.getLayoutParams()).topMargin = margin;
		mHeader.requestLayout();
	}

	private void setPulled(boolean ready) {
		mImage.setImageResource(ready ? R.drawable.ic_pulltorefresh_arrow_up : R.drawable.ic_pulltorefresh_arrow);
		mText.setText(ready ? R.string.pull_to_refresh_release_label : R.string.pull_to_refresh_pull_label);
	}

	/** True when no content child can scroll further up. */
	private boolean isTop() {
		// Index 0 is the header; a content child that can still scroll up keeps the gesture for
		// itself.
		for (int i = 1; i < getChildCount(); i++)
			if (getChildAt(i).canScrollVertically(-1))
				return false;
		return true;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		if (e.getActionMasked() == MotionEvent.ACTION_DOWN)
			mDownY = e.getRawY();
		// The down point is recorded here because a child usually gets ACTION_DOWN. While
		// refreshing, the children keep every touch.
		return !mRefreshing && e.getActionMasked() == MotionEvent.ACTION_MOVE && e.getRawY() - mDownY > 10 && isTop();
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		// Example with header height 100: a finger 260 pixels below the down point gives 260/2 -
		// 100 = 30, fully out and ready to release. At 120 pixels it gives -40.
		int margin = (int) (e.getRawY() - mDownY) / 2 - mHeight;
		if (mRefreshing)
			return true;
		switch (e.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = e.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (isTop()) {
				// Clamped at -mHeight, so pushing back up never hides the header beyond its rest
				// position.
				setMargin(Math.max(margin, -mHeight));
				setPulled(margin >= 0);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// The decision uses the margin last applied, not the release point.
			if (((LayoutParams) mHeader.getLayoutParams()).topMargin >= 0)
				startRefreshing();
			else
				setMargin(-mHeight);
		}
		return true;
	}
}
