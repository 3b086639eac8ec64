/*
 * Shows one search result row with an icon, a name and a description. The JSON fields used depend
 * on the result type. The first match of the search keyword in the name and in the description is
 * colored opaque RGB 143,207,246.
 */
package com.lorrazo.NZHGD.layout;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lorrazo.NZHGD.ImageLoaderConfigs;
import com.lorrazo.NZHGD.R;
import com.lorrazo.NZHGD.util.Utils;

import org.json.JSONObject;

public class AppItemChildLayout extends LinearLayout{
	
	Context context;
	
	ImageView appIcon;
	TextView appName;
	TextView appDescription;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	
	public AppItemChildLayout(Context context) {
		super(context);
		this.context = context;
		initLayout();
	}
	
	public void initLayout(){
		// The row has a fixed height of 60dp at full width.
		RelativeLayout appItemRelativeyout = (RelativeLayout)LayoutInflater.from(context).inflate(R.layout.search_result_child_item, null);
		addView(appItemRelativeyout,new LayoutParams(LayoutParams.MATCH_PARENT,Utils.dipToPixels(context, 60)));
		appIcon = (ImageView)appItemRelativeyout.findViewById(R.id.app_icon);
		appName = (TextView)appItemRelativeyout.findViewById(R.id.app_name);
		appDescription = (TextView)appItemRelativeyout.findViewById(R.id.app_description);
	}
	
	/**
	 * datatype must be "content", "service", "app", "activity", "unit" or "groups", ignoring case,
	 * and key must be non-null. Otherwise name, content or key is null when dereferenced below.
	 */
	public void setData(String datatype, JSONObject object, String key){
		// Each type reads its own name, text and image keys. "unit" and "groups" set content to
		// "", so the description highlight below never applies unless key is empty.
		if(object != null){
			String name = null;
			String content = null;
			if(datatype.equalsIgnoreCase("content")){
				name = object.optString("title");
				content = object.optString("summary");
				imageLoader.displayImage(object.optString("photourl"), appIcon,ImageLoaderConfigs.displayImageOptions);
			}else if(datatype.equalsIgnoreCase("service")){
				name = object.optString("servicename");
				content = object.optString("summary");
				imageLoader.displayImage(object.optString("iconimg"), appIcon,ImageLoaderConfigs.displayImageOptions);
			}else if(datatype.equalsIgnoreCase("app")){
				name = object.optString("appname");
				content = object.optString("description");
				imageLoader.displayImage(object.optString("iconimg"), appIcon,ImageLoaderConfigs.displayImageOptions);
			}else if(datatype.equalsIgnoreCase("activity")){
				name = object.optString("unitname");
				content = object.optString("title");
				imageLoader.displayImage(object.optString("photo"), appIcon,ImageLoaderConfigs.displayImageOptions);
			}else if(datatype.equalsIgnoreCase("unit")){
				name = object.optString("unitname");
				content = "";
				imageLoader.displayImage(object.optString("unitlogo"), appIcon,ImageLoaderConfigs.displayImageOptions);
			}else if(datatype.equalsIgnoreCase("groups")){
				name = object.optString("groupsname");
				content = "";
				imageLoader.displayImage(object.optString("groupslogo"), appIcon,ImageLoaderConfigs.displayImageOptions);
			}

			// 高亮显示搜索关键字
			if (name.indexOf(key) != -1) {
				SpannableString spannableString = new SpannableString(name);
				spannableString.setSpan(new ForegroundColorSpan(Color.argb(255, 143, 207, 246)), name.indexOf(key), name.indexOf(key) + key.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				appName.setText(spannableString);
			}else{
				appName.setText(name);
			}
			
			// The description uses the same highlight rule as the name.
			if (content.indexOf(key) != -1) {
				SpannableString spannableString = new SpannableString(content);
				spannableString.setSpan(new ForegroundColorSpan(Color.argb(255, 143, 207, 246)), content.indexOf(key), content.indexOf(key) + key.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				appDescription.setText(spannableString);
			}else{
				appDescription.setText(content);
			}
		
		}
	}
}
