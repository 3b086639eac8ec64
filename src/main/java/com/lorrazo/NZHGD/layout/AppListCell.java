/*
 * Shows one app-category row, 145dp high. It holds the category name, a HorizontalAppList filled
 * with the category's "hotapps" array, and an "all" link. The link opens
 * AppCenterSecondaryActivity with the category's id, name, icon and summary as extras.
 */
package com.lorrazo.NZHGD.layout;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrazo.NZHGD.AppCenterSecondaryActivity;
import com.lorrazo.NZHGD.R;
import com.lorrazo.NZHGD.util.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppListCell extends LinearLayout{

	Context mContext;
	private TextView mNameView;
	private HorizontalAppList mHList;
	private TextView mAllView;
	public AppListCell(Context context) {
		super(context);
		mContext = context;
		initLayout();
	}
	
	private void initLayout() {
		RelativeLayout layout1 = (RelativeLayout)LayoutInflater.from(mContext).inflate(R.layout.app_channel_listcell, null);
		addView(layout1,new LayoutParams(LayoutParams.MATCH_PARENT,Utils.dipToPixels(mContext, 145)));
		mNameView = (TextView)layout1.findViewById(R.id.appchannel_listcell_nametext);
		mAllView = (TextView)layout1.findViewById(R.id.appchannel_listcell_alltext);
		mHList = (HorizontalAppList)layout1.findViewById(R.id.appchannel_listcell_scrollview);
	}
	
	public void setData(final JSONObject obj) {
		// The strip is cleared before the null check, so a reused cell never keeps its previous
		// apps, even when obj is null.
		mHList.removeAllViews();
		if (obj != null) {
			mNameView.setText(obj.optString("classname"));
			// optJSONArray gives null when "hotapps" is missing or is not an array, and that null
			// goes to HorizontalAppList.setData unchanged.
			JSONArray arr = obj.optJSONArray("hotapps");
			mHList.setData(arr);
			// Each call installs a new listener over the old one, bound to the current obj.
			mAllView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, AppCenterSecondaryActivity.class);
					intent.putExtra("title", mContext.getString(R.string.title_appcenter));
					intent.putExtra("id", obj.optString("id"));
					intent.putExtra("classname", obj.optString("classname"));
					intent.putExtra("iconimg", obj.optString("iconimg"));
					intent.putExtra("summary", obj.optString("summary"));
					mContext.startActivity(intent);
				}
			});
		}
	}
	
}
