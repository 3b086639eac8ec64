/*
 * Turns an activity into a sliding-menu screen. A root FrameLayout holds a behind panel three
 * quarters of the screen wide, and on top of it a MoveLayout that wraps a ContentLayout. moveView
 * starts a Scroller animation, and MoveLayout.computeScroll applies it with scrollTo, sliding the
 * content right to show the panel or back to cover it. The shared flags isRight and isMoving let
 * both layouts decide when to open or close the panel. setBehindContentView must run after
 * onCreate, because it needs mainLayout and screenWidth and it builds the content layers.
 */
package com.lorrazo.NZHGD;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.lorrazo.NZHGD.util.Utils;

public class SlideActivity extends FragmentActivity {
    protected int             screenWidth;         // 屏幕的宽
    protected int             screenHeight;        // 屏幕的高
    /**
     * Pixel size of 10dp, set in onCreate. It is taken off the slide distance and used as the
     * content's left padding while the panel is open.
     */
    protected int             shade;
    protected FrameLayout     mainLayout     = null;
    protected LinearLayout    listLayout     = null;
    protected MoveLayout      moveLayout     = null;
    protected ContentLayout   contentLayout  = null;
    protected Scroller        scroller       = null;
    /**
     * True while the panel is open, or is opening.
     */
    protected boolean         isRight        = false;                // 在左侧,右侧显示内容?
    /**
     * Set by moveView and cleared by computeScroll once the scroller finishes; while it is true,
     * MoveLayout intercepts every touch event.
     */
    protected boolean         isMoving       = false;                // 在惯性滚动
    /**
     * Length of the slide animation in milliseconds.
     */
    protected int             duration       = 450;
    protected int             alpha          = 0;
    protected boolean         isTouch        = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainLayout = new FrameLayout(this);
        scroller = new Scroller(this);
        // Read once here; the panel width and every slide distance are derived from screenWidth.
        screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        screenHeight = getWindowManager().getDefaultDisplay().getHeight();
        shade = Utils.dipToPixels(this, 10); 
    }
    
    // 设置左侧布局
    public void setBehindContentView(int layoutId) {
        // The cast requires the inflated layout's root to be a LinearLayout.
        listLayout = (LinearLayout)ViewGroup.inflate(this, layoutId, null);
        // Added before the move layer, so it is drawn underneath the content that addMoveLayout
        // stacks on top.
        mainLayout.addView(listLayout, new FrameLayout.LayoutParams(this.screenWidth * 3 / 4, FrameLayout.LayoutParams.MATCH_PARENT));
        setContentView(mainLayout);
        addMoveLayout();
    }
    
    /**
     * Builds the sliding layer. contentLayout sits inside moveLayout, so scrolling moveLayout
     * carries the content with it.
     */
    public void addMoveLayout() {
        contentLayout = new ContentLayout(this) ;
        contentLayout.setId(12360);
        moveLayout = new MoveLayout(this);
        mainLayout.addView(moveLayout);
        moveLayout.addView(contentLayout);
    }
    
    public void moveView() {
        // Blocks MoveLayout's drag handling until the animation ends.
        isMoving = true;
        Utils.removeSoftKeyboard(this);
        if(!isRight) {
            contentLayout.setPadding(shade, 0, 0, 0);
            // Opening scrolls negatively, which shifts the content right. For example, a screen
            // 1080px wide with shade 20px gives dx = -810 + 20 = -790.
            scroller.startScroll(0, 0, -screenWidth * 3 / 4 + shade, 0, duration);
            isRight = true;
        } else {
            contentLayout.setPadding(0, 0, 0, 0);
            // Closing adds the same distance back from the current X, so -790 + 790 returns the
            // scroll to 0.
            scroller.startScroll(scroller.getCurrX(), 0, screenWidth * 3 / 4 - shade, 0, duration);
            isRight = false;
        }
        // The invalidate leads to a draw, which calls computeScroll once per frame.
        moveLayout.invalidate();
    }
    
    
    class ContentLayout extends FrameLayout {

        public ContentLayout(Context context) {
            super(context);
            setBackgroundResource(R.drawable.background_shape);
        }
        
        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            // While the panel is closed, a drag inside the top 45dp band opens it. After the first
            // call isRight is true, so later moves in the same drag are skipped.
            if(!isRight) {
                if(ev.getAction() == MotionEvent.ACTION_MOVE) {
                    if(ev.getY() < Utils.dipToPixels(getApplicationContext(), 45)) {
                        moveView();
                    }
                }
            }
            // Consumes every event the content receives.
            return true;
        }
        
        @Override
        public boolean onInterceptTouchEvent(MotionEvent event) {
            // While the panel is open, any move that reaches the content closes it; events are
            // still dispatched normally to the children.
            if(isRight) {
                if(event.getAction() == MotionEvent.ACTION_MOVE) {
                    moveView();
                }
            }
            return super.onInterceptTouchEvent(event);
        }
        
    }
    
    /**
     * 主内容布局
     *
     */
    class MoveLayout extends FrameLayout {
        /**
         * Position of the last ACTION_DOWN, compared with later moves to tell a horizontal drag
         * from a vertical one.
         */
        float lastX;
        float lastY;
        
        public MoveLayout(Context context) {
            super(context);
        }
        
        @Override
        public boolean onInterceptTouchEvent(MotionEvent event) {
            // Starts at true, so events are intercepted while moving, and also when the panel is
            // open and the action is neither DOWN nor MOVE.
            boolean ret = true;
            if(!isMoving) {
                if(isRight) {
                    switch(event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        lastX = event.getX();
                        lastY = event.getY();
                        // DOWN is not intercepted, so it still reaches the content's children.
                        ret = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float diffX = Math.abs(event.getX()-lastX);
                        float diffY = Math.abs(event.getY()-lastY);
                        // The drag closes the panel only when it is mostly horizontal. DOWN at
                        // (100,200) then MOVE at (130,210) gives 30 > 10, so it closes.
                        if(diffX > diffY) {
                            moveView();
                        } else {
                            ret = false;
                        }
                    }
                } else {
                    ret = super.onInterceptTouchEvent(event);
                }
            }
            return ret;
        }
        
        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            return super.onTouchEvent(ev);
        }
        
        @Override
        public void computeScroll() {
            // Returns true while the animation runs; each frame applies the current X and posts
            // the next redraw.
            if(scroller.computeScrollOffset()) {
                scrollTo(scroller.getCurrX(), 0);
                this.postInvalidate();
            } else {
                // When the animation ends, touch handling is enabled again.
                isMoving = false;
            }
        }
    }
}
