/*
 * Fills a horizontally scrolling 120 dp strip with one 85 dp wide cell per app in a JSON array,
 * showing its "iconimg" icon and "appname" name. Tapping a cell opens AppDetailsActivity with that
 * app's name and id.
 */
package com.lorrazo.NZHGD.layout;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lorrazo.NZHGD.AppDetailsActivity;
import com.lorrazo.NZHGD.ImageLoaderConfigs;
import com.lorrazo.NZHGD.R;
import com.lorrazo.NZHGD.util.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

public class HorizontalAppList extends HorizontalScrollView {

	private LinearLayout mMainLayout ;
	private JSONArray mJSArr;
	/**
	 * Holds the inflated cells in the same order as the data array.
	 */
	private RelativeLayout[] mItemLayout;
	Context mContext;
	
	public HorizontalAppList(Context context) {
		super(context);
		mContext = context;
	}
	
	public HorizontalAppList(Context context,AttributeSet attrs){
		super(context, attrs);
		mContext = context;
	}
	
	public void setData(JSONArray jsarr){
		// Null or empty data returns before removeAllViews, so the previous cells stay on screen.
		if(jsarr == null || jsarr.length() == 0){
			return;
		}
		// A HorizontalScrollView may hold only one direct child, so the old strip is dropped
		// before the new one is added.
		removeAllViews();
		setHorizontalScrollBarEnabled(false);
		mMainLayout = new LinearLayout(mContext);
		mMainLayout.setOrientation(LinearLayout.HORIZONTAL);
		addView(mMainLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, Utils.dipToPixels(mContext, 120)));
		
		// One cell per array position; a position with no JSON object still gets an empty cell,
		// with no click listener.
		mItemLayout = new RelativeLayout[jsarr.length()];
		
		for (int i = 0; i < jsarr.length(); i++) {
			
			mItemLayout[i] = (RelativeLayout)LayoutInflater.from(mContext).inflate(R.layout.app_channel_listcell_item, null);
			mMainLayout.addView(mItemLayout[i], new LinearLayout.LayoutParams(Utils.dipToPixels(mContext, 85), Utils.dipToPixels(mContext, 120)));
			
			JSONObject obj = jsarr.optJSONObject(i);
			
			if(obj != null){
				//加载图片
				ImageLoader.getInstance().displayImage(obj.optString("iconimg"), (ImageView)mItemLayout[i].findViewById(R.id.app_listcell_imageview),ImageLoaderConfigs.displayImageOptions);
				//加载名称
				((TextView)mItemLayout[i].findViewById(R.id.app_listcell_nameview)).setText(obj.optString("appname"));
				//设置listener
				mItemLayout[i].findViewById(R.id.app_listcell_preview).setOnClickListener(new OnItemListener(obj));
			}
		}
	}	
	
	class OnItemListener implements View.OnClickListener{
		
		JSONObject obj; 
		
		public OnItemListener(JSONObject obj){
			super();
			this.obj = obj;
		}

		@Override
		public void onClick(View v) {
			if (obj != null) {
				Intent itt = new Intent(mContext,AppDetailsActivity.class);
				itt.putExtra("appName", obj.optString("appname"));
				itt.putExtra("appid", obj.optString("id"));
				mContext.startActivity(itt);
			}

		}
		
	}

	
}
