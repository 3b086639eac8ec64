/*
 * Builds one grid cell by inflating hotservice_grid_item into an 80dp-high row and keeping its
 * icon, name and badge views. setData then fills those views from a service JSON object, and the
 * icon is loaded through the shared ImageLoader with the app's common display options.
 */
package com.lorrazo.NZHGD.layout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lorrazo.NZHGD.ImageLoaderConfigs;
import com.lorrazo.NZHGD.R;
import com.lorrazo.NZHGD.util.Utils;

import org.json.JSONObject;

public class HotServiceGridItemLayout extends LinearLayout {
	
	Context context;
	
	ImageView iconView;
	TextView nameView;
	View newView;


	private ImageLoader imageLoader = ImageLoader.getInstance();
	
	public HotServiceGridItemLayout(Context context) {
		super(context);
		
		this.context = context;
		initLayout();
		
		
	}
	
	private void initLayout(){
		
		LinearLayout itemLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.hotservice_grid_item, null);
		// Full width with a fixed height of 80dp, which Utils.dipToPixels turns into pixels for
		// this context.
		LinearLayout.LayoutParams itemLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, Utils.dipToPixels(context, 80));
		addView(itemLayout, itemLayoutParams);
		
		newView = itemLayout.findViewById(R.id.hotservice_new_view);
		nameView = (TextView) itemLayout.findViewById(R.id.hotservice_name_view);
		iconView = (ImageView) itemLayout.findViewById(R.id.hotservice_icon_view);
		
		
	}

	public void setData(JSONObject jsonObject){
		
		// A null object changes nothing, so a reused cell would keep the previous item's name,
		// icon and badge.
		if (jsonObject != null) {
			
			// Only an isnew value of exactly "0" (case ignored) hides the badge. Any other value,
			// or a missing key, shows it.
			if (jsonObject.optString("isnew").equalsIgnoreCase("0")) {
				newView.setVisibility(View.GONE);
			}else {
				newView.setVisibility(View.VISIBLE);
			}
			
			nameView.setText(jsonObject.optString("servicename"));
			// The icon loads asynchronously by URL, so the ImageView can briefly show its earlier
			// image while the new one arrives.
			imageLoader.displayImage(jsonObject.optString("iconimg"), iconView, ImageLoaderConfigs.displayImageOptions);
			
			
			
			
		}
		
		
	}
}
