/*
 * One row of a city list: it inflates city_list_item at a fixed 55dp height and shows the cityname
 * field of a JSON object in its text view.
 */
package com.lorrazo.NZHGD.layout;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrazo.NZHGD.R;
import com.lorrazo.NZHGD.util.Utils;

import org.json.JSONObject;

public class CityListItemLayout extends LinearLayout {
	Context context;
	public CityListItemLayout(Context context) {
		super(context);
		this.context = context;
		initLayout();
	}
	
	TextView cityNameText;
	private void initLayout() {
		RelativeLayout layout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.city_list_item, null);
		addView(layout, new LayoutParams(LayoutParams.FILL_PARENT, Utils.dipToPixels(context, 55)));
		
		cityNameText = (TextView) layout.findViewById(R.id.city_name_view);
	}
	
	/**
	 * A null object leaves the previous name in place; a missing cityname key shows an empty
	 * string through optString.
	 */
	public void setData(JSONObject cityObject) {
		if(cityObject != null) {
			cityNameText.setText(cityObject.optString("cityname"));
		}
	}
}
