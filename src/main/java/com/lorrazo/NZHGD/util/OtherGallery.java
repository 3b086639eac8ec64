/*
 * Gallery that takes clearly horizontal drags away from its children and turns every fling into
 * one left or right key press. As a result, a fling steps the selection instead of scrolling
 * freely. onInterceptTouchEvent() records the down point and, on moves, a direction. onFling()
 * then reads that direction alongside the fling's own start and end points.
 */
package com.lorrazo.NZHGD.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

public class OtherGallery extends Gallery {
	

	private float mLastX;
	private float mLastY;
	private int direction;
	private final int DIRECTION_LEFT=1000;
	private final int DIRECTION_RIGHT=1001;
	private final int DIRECTION_NONE=1002;
	private Context mContext ;
	
	public OtherGallery(Context context) {
		super(context);
		mContext = context;
		setHorizontalFadingEdgeEnabled(false);
	}

	public OtherGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		setHorizontalFadingEdgeEnabled(false);
	}
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean bConsumed;
		
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Returns false so children still get the down event, but also passes it to
			// onTouchEvent() so the gallery sees where the gesture began.
			bConsumed = false;
			
			mLastX = ev.getX();
			mLastY = ev.getY();
			// A new gesture drops the direction of the last one.
			direction = DIRECTION_NONE;
			
			this.onTouchEvent(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			// intercept only clearly horizontal moves
			float dxPastSlop =  Math.abs(mLastX - ev.getX()) - Utils.dipToPixels(mContext, 10);
			float dy = Math.abs(mLastY - ev.getY());			
			if(dxPastSlop > dy){
				// A finger moving right is recorded as DIRECTION_LEFT, matching isScrollingLeft().
				if(mLastX - ev.getX() < 0){
					direction = DIRECTION_LEFT;
				}else {
					direction = DIRECTION_RIGHT;
				}
				bConsumed = true;
			} else {
				direction = DIRECTION_NONE;
				bConsumed = false;
			}
			break;
		default:
			bConsumed = super.onInterceptTouchEvent(ev);
			break;
		}
		return bConsumed;
	}
	
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch(event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                    System.out.println("ACTION_DOWN");
                    break;
              }
            
        return super.onTouchEvent(event);
   }
 
	private boolean isScrollingLeft(MotionEvent e1, MotionEvent e2) {
	        return e2.getX() > e1.getX();
	}
	
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		int key = KeyEvent.KEYCODE_DPAD_RIGHT;
		
		// Either the fling's own points or the direction recorded during interception can choose
		// left; otherwise right is sent. onKeyDown receives a null event.
		if (isScrollingLeft(e1, e2) || direction == DIRECTION_LEFT) {
			key = KeyEvent.KEYCODE_DPAD_LEFT;
	    }
	        
		//自己把按键传入
		onKeyDown(key, null);		
		return true;	
	}
}
