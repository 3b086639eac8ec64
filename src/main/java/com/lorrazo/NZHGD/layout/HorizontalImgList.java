/*
 * Fills a horizontally scrolling 241 dp strip with one 150 dp wide image card per JSON item, with
 * 5 dp on each side, loading each card's picture from the item's "icon" URL. Each card stacks a
 * centered 100 dp default_bg placeholder under an ImageView that fills the card and stretches its
 * image with FIT_XY.
 */
package com.lorrazo.NZHGD.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lorrazo.NZHGD.ImageLoaderConfigs;
import com.lorrazo.NZHGD.R;
import com.lorrazo.NZHGD.util.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

public class HorizontalImgList extends HorizontalScrollView {

	private LinearLayout mMainLayout ;
	Context mContext;
	
	public HorizontalImgList(Context context) {
		super(context);
		mContext = context;
	}
	
	public HorizontalImgList(Context context,AttributeSet attrs){
		super(context, attrs);
		mContext = context;
	}
	
	public void setData(JSONArray jsarr){
		// Null or empty data returns before removeAllViews, so the previous cards stay.
		if(jsarr == null || jsarr.length() == 0){
			return;
		}
		// A HorizontalScrollView takes only one direct child, so the old strip is removed first.
		removeAllViews();
		setHorizontalScrollBarEnabled(false);
		mMainLayout = new LinearLayout(mContext);
		mMainLayout.setOrientation(LinearLayout.HORIZONTAL);
		addView(mMainLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, Utils.dipToPixels(mContext, 241)));
		
		for (int i = 0; i < jsarr.length(); i++) {
			
			FrameLayout layout = new FrameLayout(mContext);
			ImageView imgView;
			// Added before the ImageView, so it sits beneath it and shows wherever the ImageView
			// draws nothing.
			View progress = new View(mContext);
			progress.setBackgroundResource(R.drawable.default_bg);
			layout.addView(progress,new FrameLayout.LayoutParams(Utils.dipToPixels(mContext, 100), Utils.dipToPixels(mContext, 100),Gravity.CENTER));

			imgView = new ImageView(mContext);
			imgView.setScaleType(ImageView.ScaleType.FIT_XY);
			layout.addView(imgView,new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT,Gravity.CENTER));
			
			LinearLayout.LayoutParams lps = new LinearLayout.LayoutParams(Utils.dipToPixels(mContext, 150), Utils.dipToPixels(mContext, 241));
			lps.setMargins(Utils.dipToPixels(mContext, 5), 0, Utils.dipToPixels(mContext, 5), 0);
			mMainLayout.addView(layout, lps);
			
			JSONObject obj = jsarr.optJSONObject(i);
			
			// A position with no JSON object keeps an empty card that shows only the placeholder.
			if(obj != null){
				//加载图片
				ImageLoader.getInstance().displayImage(obj.optString("icon"), imgView,ImageLoaderConfigs.displayImageOptions);
			}
		}
	}	

}
