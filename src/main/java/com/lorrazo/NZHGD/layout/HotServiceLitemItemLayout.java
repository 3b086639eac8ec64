/*
 * Builds one 70dp list row from hotservice_dirs_listitem_layout, which holds an icon, a name and a
 * numbered marker with a side line. setData turns the marker on for top-level rows and off
 * otherwise, then fills the name and icon from a service JSON object. The icon comes through the
 * shared ImageLoader. Every call sets both visibilities, so a reused row never keeps the previous
 * row's marker state.
 */
package com.lorrazo.NZHGD.layout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lorrazo.NZHGD.ImageLoaderConfigs;
import com.lorrazo.NZHGD.R;
import com.lorrazo.NZHGD.util.Utils;

import org.json.JSONObject;

public class HotServiceLitemItemLayout extends LinearLayout {
	
	Context context;
	
	private View leftLine;
	private ImageView leftIconView;
	
	private TextView leftNumberText;
	private TextView centerNameText; 

	
	
	private ImageLoader imageLoader = ImageLoader.getInstance();
	public HotServiceLitemItemLayout(Context context) {
		super(context);
		
		this.context = context;
		initLayout();
	}
	
	
	private void initLayout(){
		
		RelativeLayout itemRelativeLayout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.hotservice_dirs_listitem_layout, null);
		LinearLayout.LayoutParams itemLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,Utils.dipToPixels(context, 70));
		addView(itemRelativeLayout, itemLayoutParams);
		
		leftLine = itemRelativeLayout.findViewById(R.id.hotservice_listitem_left_lines);
		leftIconView = (ImageView) itemRelativeLayout.findViewById(R.id.hotservice_listitem_left_icon);
		leftNumberText = (TextView) itemRelativeLayout.findViewById(R.id.hotservice_listitem_left_number);
		centerNameText = (TextView) itemRelativeLayout.findViewById(R.id.hotservice_listitem_center_text);
		
		
		
		
	}
	
	/**
	 * position is zero-based and is used only for the number shown on top-level rows.
	 */
	public void setData(boolean topLevel, int position, JSONObject jsonObject){
		
		
		if (topLevel) {
			leftNumberText.setVisibility(View.VISIBLE);
			leftLine.setVisibility(View.VISIBLE);
			
			
			
			leftNumberText.setTextSize(8);
			// The addition runs before the string join, so position 4 gives 4+1=5 and displays
			// "5". This makes the ranking one-based.
			leftNumberText.setText(position+1+"");
		}else {
			leftNumberText.setVisibility(View.GONE);
			leftLine.setVisibility(View.GONE);
			// Hidden rows also drop the number's text size to 1. It goes back to 8 when the row is
			// next set as top-level.
			leftNumberText.setTextSize(1);
			
		}
		
		
		
		// A null object leaves the name and icon as they were.
		if (jsonObject != null) {
			
			centerNameText.setText(jsonObject.optString("servicename"));
			imageLoader.displayImage(jsonObject.optString("iconimg"), leftIconView, ImageLoaderConfigs.displayImageOptions);
		}
		
		
		
		
	}
}
