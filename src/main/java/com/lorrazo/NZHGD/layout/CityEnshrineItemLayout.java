/*
 * One cell of a service grid. It inflates hotservice_grid_item at a fixed 80dp height and keeps
 * the icon, new-badge and name views so setData can refill them whenever the cell is reused.
 * setData shows either the trailing "more" cell or one entry of a JSON array, with the icon loaded
 * through the shared Universal Image Loader instance.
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

import org.json.JSONArray;
import org.json.JSONObject;

public class CityEnshrineItemLayout extends LinearLayout {
	Context context;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	public CityEnshrineItemLayout(Context context) {
		super(context);
		this.context = context;
		initLayout();
	}
	
	private void initLayout() {
		// Inflated with no parent, so the outer size comes from the addView call below rather than
		// from the XML root.
		LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.hotservice_grid_item, null);
		iconView = (ImageView) layout.findViewById(R.id.hotservice_icon_view);
		newView = layout.findViewById(R.id.hotservice_new_view);
		nameText = (TextView) layout.findViewById(R.id.hotservice_name_view);
		
		this.addView(layout, new LayoutParams(LayoutParams.FILL_PARENT, Utils.dipToPixels(context, 80)));
	}
	
	private ImageView iconView;
	private View newView;
	private TextView nameText;
	
	/**
	 * A position equal to sum − 1 is the extra "more" cell. For example, with sum 6, positions 0–4
	 * read entries 0–4 and position 5 shows "more". Views are set only on the paths that reach
	 * them, so a reused cell keeps its earlier values when nothing is set, such as for a null
	 * array, an out-of-range position, or a type-0 entry with neither servicename nor appname.
	 */
	public void setData(int type, int position, int sum, JSONArray jsonArray) {
		if(position == (sum-1)) {
			nameText.setText(context.getResources().getString(R.string.my_city_more_btn));
			newView.setVisibility(View.GONE);
			// The icon comes from the displayImageOptionsBtnMoreBg options rather than from item
			// data.
			imageLoader.displayImage("", iconView, ImageLoaderConfigs.displayImageOptionsBtnMoreBg);
		}
		else {
			if(jsonArray != null && jsonArray.length() != 0) {
				JSONObject itemObject = jsonArray.optJSONObject(position);
					if(itemObject != null) {
						// The badge shows only when isnew is "1", ignoring case; any other value
						// or a missing key hides it.
						if(itemObject.has("isnew")) {
							if(itemObject.optString("isnew").equalsIgnoreCase("1")) {
								newView.setVisibility(View.VISIBLE);
							}
							else {
								newView.setVisibility(View.GONE);
							}
						}
						else {
							newView.setVisibility(View.GONE);
						}
						
						// Type 0 prefers servicename and falls back to appname.
						if(type == 0) {
							imageLoader.displayImage(itemObject.optString("iconimg"), iconView, ImageLoaderConfigs.displayImageOptions);
							if(itemObject.has("servicename")) {
								nameText.setText(itemObject.optString("servicename"));
							}
							else if(itemObject.has("appname")) {
								nameText.setText(itemObject.optString("appname"));
							}
						}
						
						// Type 1 reads servicename only, and optString gives an empty string when
						// it is missing. Any other type value leaves the icon and name as they
						// were.
						if(type == 1) {
							imageLoader.displayImage(itemObject.optString("iconimg"), iconView, ImageLoaderConfigs.displayImageOptions);
							nameText.setText(itemObject.optString("servicename"));
						}
					}
			}
		}
	}
}
