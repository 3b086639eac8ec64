/*
 * Builds one page of a banner as a vertical stack of horizontal rows of coloured FrameLayout
 * tiles, with the arrangement chosen by the position passed to the constructor. Each row is a
 * ContentLinearLayout that attaches itself to this item as soon as it is constructed, so the order
 * in which rows are built is their top-to-bottom order. For positions 0 and 1, init methods first
 * create and colour the tile frames into fields, then the addViewLayout helpers place those frames
 * into the rows with margins that leave gaps between tiles. Positions 2 and 3 each build a single
 * row of three frames plus a text label.
 */
package com.lorrazo.NZHGD.layout;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrazo.NZHGD.util.Utils;

public class BannerItemLayout extends LinearLayout {
	/**
	 * Tile frames grouped by layout. Only the group built for this item's position is assigned;
	 * positions 2 and 3 reuse the first-group fields, and fields of any group not built stay null.
	 */
	FrameLayout secondOneFrame, secondTwoFrame, secondThreeFrame, secondFourFrame, secondFiveFrame, secondSixFrame;
	FrameLayout firstOneFrame, firstTwoFrame, firstThreeFrame, firstFourFrame, firstFiveFrame;
	FrameLayout thirdOneFrame, thirdTwoFrame, thirdThreeFrame, thirdFourFrame, thirdFiveFrame;
	FrameLayout forthOneFrame, forthTwoFrame, forthThreeFrame, forthFourFrame, forthFiveFrame;
	RelativeLayout weatherLayout;
	/**
	 * Scratch field shared by the add helpers. Each tile gets a freshly built LayoutParams, so no
	 * two children share one instance.
	 */
	LinearLayout.LayoutParams lparams;
	Context context;
	/**
	 * A position outside 0 to 3 matches no case and leaves the item as an empty vertical layout.
	 */
	public BannerItemLayout(Context context, int position) {
		super(context);
		this.context = context;
		this.setOrientation(VERTICAL);
		
		switch(position){
		case 0:
			initFirstLayout();
			break;
		case 1:
			initSecondLayout();
			break;
		case 2:
			initThirdLayout();
			break;
		case 3:
			initFourthLayout();
			break;
		}
	
	}

	private void initFirstLayout() {
		// Construction order fixes vertical order: the up row is built first and so sits above the
		// down row. Both rows stay empty until the frames are added below.
		LinearLayout firstUpLayout = new ContentLinearLayout(context);
		LinearLayout firstDownLayout = new ContentLinearLayout(context);
		
		// The frames must exist before the add calls below, because those calls pass the fields
		// straight to addView.
		this.initWeatherLayout();
		this.initFirstTwoLayout();
		this.initFirstThreeLayout();
		this.initFirstFourLayout();
		this.initFirstFiveLayout();
		
		// The top row holds three tiles of equal weight; the bottom row holds two tiles weighted 1
		// and 2.
		addViewLayout(firstUpLayout, firstOneFrame, firstTwoFrame, firstThreeFrame);
		addViewLayoutLeft(firstDownLayout, firstFourFrame, firstFiveFrame);
	}
	
	private void initSecondLayout() {
		LinearLayout secondUpLayout = new ContentLinearLayout(context);
		LinearLayout secondDownLayout = new ContentLinearLayout(context);
		
		this.initSecondOneLayout();
		this.initSecondTwoLayout();
		this.initSecondThreeLayout();
		this.initSecondFourLayout();
		this.initSecondFiveLayout();
		this.initSecondSixLayout();
		
		addViewLayout(secondUpLayout, secondOneFrame, secondTwoFrame, secondThreeFrame);
		// The lower row uses the Down margins, which put its 2dp gap on top. Together with the
		// upper row's 2dp bottom margin, this leaves the rows 4dp apart.
		addViewLayoutDown(secondDownLayout, secondFourFrame, secondFiveFrame, secondSixFrame);
	}
	
	private void initThirdLayout() {
		// With only one row, at weight 1, it fills the whole item height.
		LinearLayout thirdLayout = new ContentLinearLayout(context);
		thirdLayout.setBackgroundColor(Color.BLUE);
		
		// Reuses the first-group fields for new frames with no background of their own, so the
		// row's colour shows through them.
		this.firstOneFrame = new FrameLayout(context);
		this.firstTwoFrame = new FrameLayout(context);
		this.firstThreeFrame = new FrameLayout(context);
		
		thirdLayout.addView(this.firstOneFrame, new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.FILL_PARENT, 1));
		thirdLayout.addView(this.firstTwoFrame, new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.FILL_PARENT, 1));
		thirdLayout.addView(this.firstThreeFrame, new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.FILL_PARENT, 1));
	
		TextView text = new TextView(context);
		text.setText("dfsfs");
		text.setTextSize(13);
		// The label is appended after the three frames as the row's fourth child.
		thirdLayout.addView(text, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
	}
	
	private void initFourthLayout() {
		// Same structure as the third layout, with a light grey row background.
		LinearLayout fourthLayout = new ContentLinearLayout(context);
		fourthLayout.setBackgroundColor(Color.LTGRAY);
		
		this.firstOneFrame = new FrameLayout(context);
		this.firstTwoFrame = new FrameLayout(context);
		this.firstThreeFrame = new FrameLayout(context);
		
		fourthLayout.addView(this.firstOneFrame, new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.FILL_PARENT, 1));
		fourthLayout.addView(this.firstTwoFrame, new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.FILL_PARENT, 1));
		fourthLayout.addView(this.firstThreeFrame, new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.FILL_PARENT, 1));
	
		TextView text = new TextView(context);
		text.setText("dfsfs");
		text.setTextSize(13);
		fourthLayout.addView(text, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
	}
	
	/**
	 * Adds three FILL_PARENT tiles of weight 1 to an upper row. The first tile gets a 4dp right
	 * margin and the third a 4dp left margin, so neighbouring tiles sit 4dp apart. All three get a
	 * 2dp bottom margin toward the row below. Dip values are converted on each call through
	 * Utils.dipToPixels.
	 */
	private void addViewLayout(LinearLayout layout, FrameLayout one, FrameLayout two, FrameLayout three) {
		lparams = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.FILL_PARENT, 1);
		lparams.setMargins(0, 0, Utils.dipToPixels(context, 4), Utils.dipToPixels(context, 2));
		layout.addView(one, lparams);
		
		lparams = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.FILL_PARENT, 1);
		lparams.setMargins(0, 0, 0, Utils.dipToPixels(context, 2));
		layout.addView(two, lparams);

		
		lparams = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.FILL_PARENT, 1);
		lparams.setMargins(Utils.dipToPixels(context, 4), 0, 0, Utils.dipToPixels(context, 2));
		layout.addView(three, lparams);
	}
	
	/**
	 * Mirror of addViewLayout for a lower row: the same 4dp side gaps, with the 2dp vertical
	 * margin moved to the top.
	 */
	private void addViewLayoutDown(LinearLayout layout, FrameLayout one, FrameLayout two, FrameLayout three) {
		lparams = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.FILL_PARENT, 1);
		lparams.setMargins(0, Utils.dipToPixels(context, 2), Utils.dipToPixels(context, 4), 0);
		layout.addView(one, lparams);
		
		lparams = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.FILL_PARENT, 1);
		lparams.setMargins(0, Utils.dipToPixels(context, 2), 0, 0);
		layout.addView(two, lparams);

		lparams = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.FILL_PARENT, 1);
		lparams.setMargins(Utils.dipToPixels(context, 4), Utils.dipToPixels(context, 2), 0, 0);
		layout.addView(three, lparams);
	}
	
	/**
	 * Two tiles, both FILL_PARENT wide, with weights 1 and 2. Each child first measures at the
	 * full row width W, so LinearLayout shares the negative leftover of −W by weight. Ignoring
	 * margins, the first tile ends near W − W/3 = 2W/3 and the second near W − 2W/3 = W/3.
	 */
	private void addViewLayoutLeft(LinearLayout layout, FrameLayout one, FrameLayout two) {
		lparams = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.FILL_PARENT, 1);
		lparams.setMargins(0, Utils.dipToPixels(context, 2), 0, 0);
		layout.addView(one, lparams);
		
		lparams = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.FILL_PARENT, 2);
		lparams.setMargins(Utils.dipToPixels(context, 4), Utils.dipToPixels(context, 2), 0, 0);
		layout.addView(two, lparams);
	}
	
	/** Horizontal row that adds itself to the enclosing banner item. */
	class ContentLinearLayout extends LinearLayout {

		/**
		 * The row adds itself to the enclosing BannerItemLayout inside its own constructor, so
		 * callers must not add it again, since a view with a parent cannot be added twice. Every
		 * row gets weight 1 in height and 4dp side margins, so the rows split the item height
		 * equally.
		 */
		public ContentLinearLayout(Context context) {
			super(context);
			this.setOrientation(HORIZONTAL);
			LinearLayout.LayoutParams horizontalLP = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.FILL_PARENT, 1);
			horizontalLP.setMargins(Utils.dipToPixels(context, 4), 0, Utils.dipToPixels(context, 4), 0);
			BannerItemLayout.this.addView(this, horizontalLP);
		}
		
	}
	
	/**
	 * Each tile init method below only creates its frame and sets an opaque background; none of
	 * the frames gets child views here.
	 */
	private void initWeatherLayout() {
		firstOneFrame = new FrameLayout(context);
		firstOneFrame.setBackgroundColor(Color.argb(255, 143, 207, 245));
	}
	
	private void initFirstTwoLayout() {
		firstTwoFrame = new FrameLayout(context);
		firstTwoFrame.setBackgroundColor(Color.LTGRAY);
	}
	
	private void initFirstThreeLayout() {
		firstThreeFrame = new FrameLayout(context);
		firstThreeFrame.setBackgroundColor(Color.LTGRAY);
	}
	
	private void initFirstFourLayout() {
		firstFourFrame = new FrameLayout(context);
		firstFourFrame.setBackgroundColor(Color.argb(255, 123, 71, 61));
	}
	
	private void initFirstFiveLayout() {
		firstFiveFrame = new FrameLayout(context);
		firstFiveFrame.setBackgroundColor(Color.BLUE);
	}
	
	private void initSecondOneLayout(){
		secondOneFrame = new FrameLayout(context);
		secondOneFrame.setBackgroundColor(Color.LTGRAY);
	}
	
	private void initSecondTwoLayout() {
		secondTwoFrame = new FrameLayout(context);
		secondTwoFrame.setBackgroundColor(Color.LTGRAY);
	}
	
	private void initSecondThreeLayout() {
		secondThreeFrame = new FrameLayout(context);
		secondThreeFrame.setBackgroundColor(Color.LTGRAY);
	}
	
	private void initSecondFourLayout() {
		secondFourFrame = new FrameLayout(context);
		secondFourFrame.setBackgroundColor(Color.argb(255, 123, 71, 61));
	}
	
	private void initSecondFiveLayout() {
		secondFiveFrame = new FrameLayout(context);
		secondFiveFrame.setBackgroundColor(Color.BLUE);
	}
	
	private void initSecondSixLayout() {
		secondSixFrame = new FrameLayout(context);
		secondSixFrame.setBackgroundColor(Color.BLUE);
	}
}
