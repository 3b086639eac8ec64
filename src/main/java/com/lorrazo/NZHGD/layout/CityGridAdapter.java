/*
 * Adapter that fills a grid with one CityEnshrineItemLayout for each entry of a JSON array, plus
 * one trailing "more" cell. setJsonArray stores the type and data, getCount derives and caches the
 * cell count, and getView passes all three to each cell.
 */
package com.lorrazo.NZHGD.layout;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import org.json.JSONArray;

public class CityGridAdapter extends BaseAdapter {
	JSONArray jsonArray;
	int type;
	/**
	 * Cell count cached by getCount and handed to each cell so it can spot the "more" position.
	 * getView depends on getCount having run since the last setJsonArray.
	 */
	int sum =0;
	Context context;
	public CityGridAdapter(Context context) {
		this.context = context;
	}
	public void setJsonArray(int type, JSONArray jsonArray) {
		this.type = type;
		this.jsonArray = jsonArray ;
	}

	@Override
	public int getCount() {
		// Missing or empty data gives no cells at all, not even the "more" cell, and sum keeps its
		// previous value.
		if (jsonArray == null || jsonArray.length() == 0) {
			return 0;
		} else {
			// one extra cell for the "more" button
			sum = jsonArray.length() + 1;
			return sum;
		}

	}

	@Override
	public Object getItem(int position) {
		// Items are not exposed by object or id; each cell reads the array directly.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CityEnshrineItemLayout layout ;
		// A recycled view is cast back to the cell class, so the grid may only return views this
		// adapter created. New or reused, every cell is refilled from the same type, position and
		// sum.
		if(convertView == null) {
			layout = new CityEnshrineItemLayout(context);
			layout.setData(type, position, sum, jsonArray);
		}
		else {
			layout = (CityEnshrineItemLayout) convertView;
			layout.setData(type, position, sum, jsonArray);
		}
		return layout;
	}

}
