/*
 * Feeds a grid of service cells from a JSON array. Each cell is a HotServiceGridItemLayout filled
 * with the JSON object at its position, and a recycled cell is refilled rather than rebuilt.
 */
package com.lorrazo.NZHGD.layout;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

public class HotServiceGridAdapter extends BaseAdapter {
	
	Context context;
	JSONArray serviceJSONArray;
	
	
	public HotServiceGridAdapter(Context context){
		
		this.context = context;
	}

	public void setJSONArray(JSONArray jsonArray){
		
		this.serviceJSONArray = jsonArray;
	}
	
	
	@Override
	public int getCount() {
		
		// Returns zero for a null array as well as an empty one, so the grid stays empty until
		// setJSONArray supplies data.
		return (serviceJSONArray == null  || serviceJSONArray.length() == 0) ? 0 : serviceJSONArray.length();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	
		// optJSONObject yields null for a missing or non-object entry, and setData then leaves the
		// cell's old content.
		JSONObject itemJSONObject = serviceJSONArray.optJSONObject(position);
		HotServiceGridItemLayout gridItemLayout;
		
		if (convertView == null) {
			
			gridItemLayout = new HotServiceGridItemLayout(context);
			gridItemLayout.setData(itemJSONObject);
			
		}else {
			
			gridItemLayout = (HotServiceGridItemLayout) convertView;
			gridItemLayout.setData(itemJSONObject);
			
		}
		
		
		return gridItemLayout;
	}

}
