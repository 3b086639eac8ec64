/*
 * A ListView that adds a collapsible refresh header and a load-more footer and drives both from
 * its own touch and scroll handling. The height of the header's content is its state: 0 when
 * closed, the inflated height while refreshing, anything in between while dragging. Refresh and
 * load-more each set a flag, show a progress view and call the listener. Each flag stays set until
 * stopRefresh or stopLoadMore.
 */
package com.lorrazo.NZHGD.layout.ListView;

import java.text.SimpleDateFormat;
import java.util.Date;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrazo.NZHGD.R;

/**
 * A list with a pull-down refresh header (always row 0, so data rows start at position 1) and a
 * "load more" footer that a tap or scrolling to the end triggers while loading is enabled.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}

	private IXListViewListener mListener;
	private View mHeaderContent, mArrow, mHeaderProgress, mFooterContent, mFooterProgress, mFooterHint;
	private TextView mHint, mTime;
	/**
	 * Height the layout gives the header content; it is both the open size and the pull needed to
	 * refresh.
	 */
	private int mHeight;
	/**
	 * Last touch y in screen pixels, or -1 when no gesture is tracked, which blocks header
	 * dragging.
	 */
	private float mLastY = -1;
	private boolean mRefreshing, mLoading, mLoadEnable;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		View header = inflater.inflate(R.layout.xlistview_header, null);
		mHeaderContent = header.findViewById(R.id.xlistview_header_content);
		mHint = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
		mTime = (TextView) header.findViewById(R.id.xlistview_header_time);
		mArrow = header.findViewById(R.id.xlistview_header_arrow);
		mHeaderProgress = header.findViewById(R.id.xlistview_header_progressbar);
		mHeight = mHeaderContent.getLayoutParams().height;
		// Collapsed before being added, so the header takes no space until pulled or refreshing.
		setHeaderHeight(0);
		addHeaderView(header, null, false);

		View footer = inflater.inflate(R.layout.xlistview_footer, null);
		mFooterContent = footer.findViewById(R.id.xlistview_footer_content);
		mFooterProgress = footer.findViewById(R.id.xlistview_footer_progressbar);
		mFooterHint = footer.findViewById(R.id.xlistview_footer_hint_textview);
		footer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadMore();
			}
		});
		addFooterView(footer, null, false);
		setOnScrollListener(this);
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	public void setPullLoadEnable(boolean enable) {
		mLoadEnable = enable;
		mFooterContent.setVisibility(enable ? VISIBLE : GONE);
	}

	/** Shows the refreshing header and calls onRefresh at once. */
	public void startRefresh() {
		mRefreshing = true;
		setHeaderHeight(mHeight);
		mHint.setText(R.string.xlistview_header_hint_loading);
		mArrow.setVisibility(GONE);
		mHeaderProgress.setVisibility(VISIBLE);
		// Scrolls to the top so the opened header can be seen.
		setSelection(0);
		if (mListener != null)
			mListener.onRefresh();
	}

	public void stopRefresh() {
		// The time is stamped only when a refresh was running, so a stop while idle keeps the old
		// time.
		if (mRefreshing)
			mTime.setText(new SimpleDateFormat("HH:mm").format(new Date()));
		mRefreshing = false;
		setHeaderHeight(0);
		mHint.setText(R.string.xlistview_header_hint_normal);
		mArrow.setRotation(0);
		mArrow.setVisibility(VISIBLE);
		mHeaderProgress.setVisibility(GONE);
	}

	public void stopLoadMore() {
		mLoading = false;
		mFooterProgress.setVisibility(GONE);
		mFooterHint.setVisibility(VISIBLE);
	}

	private void loadMore() {
		// The footer tap and reaching the end can both fire; these flags stop a second load, and a
		// running refresh blocks load-more.
		if (mLoadEnable && !mLoading && !mRefreshing) {
			mLoading = true;
			mFooterProgress.setVisibility(VISIBLE);
			mFooterHint.setVisibility(GONE);
			if (mListener != null)
				mListener.onLoadMore();
		}
	}

	private void setHeaderHeight(int height) {
		mHeaderContent.getLayoutParams().height = height;
		mHeaderContent.requestLayout();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		float y = ev.getRawY();
		int h = mHeaderContent.getLayoutParams().height;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			// Pulling down at the top of the list opens the header by half the finger's travel.
			if (!mRefreshing && mLastY >= 0 && getFirstVisiblePosition() == 0 && (h > 0 || y > mLastY)) {
				// Upward moves shrink an open header, while a closed one only opens on a downward
				// move. Example: h is 0 and the finger goes from y=500 to y=540, so h becomes 40/2
				// = 20. Math.max stops h from going below 0.
				setHeaderHeight(h = Math.max(0, h + (int) (y - mLastY) / 2));
				mHint.setText(h > mHeight ? R.string.xlistview_header_hint_ready : R.string.xlistview_header_hint_normal);
				mArrow.setRotation(h > mHeight ? 180 : 0);
			}
			// Updated on every move, even when the header doesn't change, so the next change is
			// measured from here.
			mLastY = y;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Reset, so a new gesture needs an ACTION_DOWN before dragging.
			mLastY = -1;
			// On release, a pull beyond the full height starts a refresh and a shorter one snaps
			// closed.
			if (!mRefreshing && h > 0) {
				if (h > mHeight)
					startRefresh();
				else
					setHeaderHeight(0);
			}
		}
		// The list still gets every event, so it scrolls normally alongside the header drag.
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// getCount includes the header and footer, so this fires when the footer row is visible at
		// rest.
		if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1)
			loadMore();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
