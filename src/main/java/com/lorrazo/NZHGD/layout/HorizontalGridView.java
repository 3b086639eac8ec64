/*
 * Pages an adapter's views into a horizontally swiped grid: each page is a vertical LinearLayout
 * of rows, each row holds mColumn equally weighted cells, and the pages themselves are served to
 * OtherGallery by an internal adapter. setMatrix and setSpace must be called before
 * setHorizontalGridViewAdapter, which counts the pages and builds everything. After the first
 * layout pass, the measured width and row height feed adjustLayout, which fixes page heights and
 * the gaps between pages.
 */
package com.lorrazo.NZHGD.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.LinearLayout;

import com.lorrazo.NZHGD.util.OtherGallery;

public class HorizontalGridView extends OtherGallery {
	
	/**
	 * mRow and mColumn must be positive, since the page count divides by their product; mPage is
	 * the page count.
	 */
	private int mRow,mColumn,mPage,mRowSpace,margin;
	private BaseAdapter mBaseAdapter;
	private Context mContext;
	private int mWidth,mItemHeight;
	private LinearLayout[] mPageLayout,mItemLayout;
	private boolean mIsFirst;
	private OnItemClickListener mOnItemClickListener;
	
	public HorizontalGridView(Context context) {
		super(context);
		mRow = mColumn = 1;
		margin = 0;
		mWidth = mItemHeight = 0;
		mIsFirst = true;
		
		mContext = context;
	}
	
	public HorizontalGridView(Context context,AttributeSet attr){
		super(context,attr);
		
		mRow = mColumn = 1;
		margin = 0;
		mWidth = mItemHeight = 0;
		mIsFirst = true;
		
		mContext = context;
	}
	
	public void adjustLayout(){
		
		if (mItemLayout == null) {
			return;
		}
		
		// Example: row height 100 px, row space 10 px and 2 rows give each page 220 px; a single
		// page keeps WRAP_CONTENT.
		if(mPage > 1){
			for (int i = 0; i < mPage; i++) {
				mPageLayout[i].setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.MATCH_PARENT, (mItemHeight+mRowSpace)*mRow));
			}
		}
		
		// Expects at least one row, and a first cell that is a ViewGroup whose own first child has
		// a layout width set.
		ViewGroup view = (ViewGroup)mItemLayout[0].getChildAt(0);
		ViewGroup.LayoutParams layoutParams = view.getChildAt(0).getLayoutParams();
		
		// Example: a gallery width of 1080 px and a child width of 200 px give (270-200)/2 = 35,
		// so each row reaches 35 px further on both sides and pages are spaced 70 px apart.
		margin = (mWidth/4 - layoutParams.width)/2;
		
		for (int i = 0; i < mItemLayout.length; i++) {
			LinearLayout.LayoutParams itemLayoutParams = (LinearLayout.LayoutParams) mItemLayout[i].getLayoutParams();
			itemLayoutParams.leftMargin = -margin;
			itemLayoutParams.rightMargin = -margin;
			mItemLayout[i].setLayoutParams(itemLayoutParams);
			setSpacing(margin*2);
		}
		
	}
	
	/**
	 * 设置GridView的格式（几行几列）
	 * @param row
	 * @param column
	 */
	public void setMatrix(int row,int column){
		mRow = row;
		mColumn = column;
	}
	
	/**
	 * 设置行距（列距未使用）
	 * @param rowspace
	 * @param columnspace
	 */
	public void setSpace(int rowspace,int columnspace){
		mRowSpace = rowspace;
	}
	
	public void setHorizontalGridViewAdapter(BaseAdapter baseAdapter){
		
		//在这里计算页数
		mBaseAdapter = baseAdapter;
		int size = mBaseAdapter.getCount();
		// Pages are rounded up. Example: 3 rows by 4 columns with 5 items give 5/12 = 0, plus 1
		// for the remainder, so one page.
		mPage = size/(mRow*mColumn);
		if(size%(mRow*mColumn)>0){
			mPage++;
		}
		
		// Too few items shrink mRow: with 5 items and 4 columns, 5/4+1 = 2 < 3 and 5%4 = 1, so
		// mRow becomes 2. The change stays in mRow for later calls until setMatrix sets it again.
		if(size/mColumn+1 < mRow){
			if(size%mColumn == 0){
				mRow = size/mColumn;
			}else {
				mRow = size/mColumn+1;
			}
		}
		
		// Old pages and rows are emptied so their cell views are detached before new ones are made
		// from the adapter.
		if(mPageLayout!=null){
			for (int i = 0; i < mPageLayout.length; i++) {
				mPageLayout[i].removeAllViews();
			}
		}
		
		if(mItemLayout!=null){
			for (int i = 0; i < mItemLayout.length; i++) {
				mItemLayout[i].removeAllViews();
			}
		}

		
		mPageLayout = null;
		mItemLayout = null;
		
		initLayout();
	}
	
	public void initLayout(){
		System.out.println("dscascc");
		// One row layout per row of every page, indexed page by page.
		mPageLayout = new LinearLayout[mPage];
		mItemLayout = new LinearLayout[mRow*mPage];
		
		for (int i = 0; i < mPage; i++) {
			
			//创建页面并拦截触摸事件
			mPageLayout[i] = new LinearLayout(mContext);
			// Touches that reach the page itself, outside any cell that handles them, are consumed
			// here.
			mPageLayout[i].setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});
			
			mPageLayout[i].setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.MATCH_PARENT, Gallery.LayoutParams.WRAP_CONTENT));
			mPageLayout[i].setOrientation(LinearLayout.VERTICAL);
			
			for (int j = 0; j < mRow; j++) {
				
				int rowIndex = j+mRow*i;
				mItemLayout[rowIndex] = new LinearLayout(mContext);
				
				for (int k = 0; k < mColumn; k++) {
					
					// Items are numbered row by row across pages. Example: with 2 columns and 2
					// rows, page 1, row 0 gives rowIndex 2 and indices 4 and 5.
					final int index = k+rowIndex*mColumn;
					View v;
					// Positions past the last item get an empty FrameLayout, so the row keeps all
					// its weight slots and real cells keep the same width.
					if (index > mBaseAdapter.getCount()-1) {
						v = new FrameLayout(mContext);
					}else {
						v = mBaseAdapter.getView(index, null, null);
						v.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								if(mOnItemClickListener != null){
									// The callback receives the adapter position, not the page.
									mOnItemClickListener.onItemClick(index);
								}
							}
						});
					}
					
					LinearLayout.LayoutParams cellParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT,1.0f);
					mItemLayout[rowIndex].addView(v, cellParams);
				}
				
				LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				rowParams.bottomMargin = mRowSpace;
				mPageLayout[i].addView(mItemLayout[rowIndex], rowParams);
			}
		}
		
		// Gallery adapter whose items are the prebuilt pages; getItem and getItemId carry nothing.
		setAdapter(new BaseAdapter() {
			
			@Override
			public long getItemId(int position) {
				return 0;
			}
			
			@Override
			public Object getItem(int position) {
				return null;
			}
			
			@Override
			public int getCount() {
				return mPage;
			}
			
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				return mPageLayout[position];
			}
		});
		
		//第一次加载时等布局完成后再调整页面大小
		if (mIsFirst) {
			// Width and row height are zero until the view is laid out, so the first build waits
			// for a global layout, stores both and removes the listener so it runs once; later
			// builds reuse the stored sizes.
			getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

				@Override
				public void onGlobalLayout() {
					mIsFirst = false;
					mWidth = getWidth();
					mItemHeight = mItemLayout[0].getHeight();
					adjustLayout();
					getViewTreeObserver().removeGlobalOnLayoutListener(this);
				}
			});
		}else {
			adjustLayout();
		}

	}
	
	public int getPage(){
		return mPage;
	}
	
	public void setOnItemClickListener(OnItemClickListener onItemClickListener){
		mOnItemClickListener = onItemClickListener;
	}
	
	public interface OnItemClickListener{
		void onItemClick(int index);
	}

}
