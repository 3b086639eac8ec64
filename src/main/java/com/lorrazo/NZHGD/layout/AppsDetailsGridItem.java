/*
 * Shows one 80dp grid cell with an icon, a name and a "new" marker. Whether the entry is a service
 * or an app depends on the JSON object's fields.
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

public class AppsDetailsGridItem extends LinearLayout{

	Context context;
	
	View newView;
	TextView nameView;
	ImageView iconView;
	
	private ImageLoader imageLoader = ImageLoader.getInstance();
	
	public AppsDetailsGridItem(Context context) {
		super(context);
		this.context = context;
		initLayout();
	}
	
	private void initLayout() {
		
		LinearLayout layout1 = (LinearLayout)LayoutInflater.from(context).inflate(R.layout.hotservice_grid_item, null);
		addView(layout1, new LayoutParams(LayoutParams.MATCH_PARENT,Utils.dipToPixels(context, 80)));
		
		newView = layout1.findViewById(R.id.hotservice_new_view);
		
		nameView = (TextView)layout1.findViewById(R.id.hotservice_name_view);
		
		iconView = (ImageView)layout1.findViewById(R.id.hotservice_icon_view);
	}
	
	public void setData(JSONObject object) {
		if (object != null) {
			
				// Only an "isnew" of "1" (case-insensitive) shows the marker. Any other or missing
				// value hides it with GONE, which frees its space.
				if (!object.optString("isnew").equalsIgnoreCase("1")) {
					newView.setVisibility(View.GONE);
				} else {
					newView.setVisibility(View.VISIBLE);
				}
				// 含 type 字段的是服务，否则是应用
				if (object.has("type")) {
					nameView.setText(object.optString("servicename"));
					imageLoader.displayImage(object.optString("iconimg"), iconView,ImageLoaderConfigs.displayImageOptions);
				} else {
					nameView.setText(object.optString("appname"));
					imageLoader.displayImage(object.optString("iconimg"), iconView,ImageLoaderConfigs.displayImageOptions);
				}
			
		}
	}
}
