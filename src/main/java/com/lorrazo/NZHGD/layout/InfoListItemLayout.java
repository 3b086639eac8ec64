/*
 * Wraps info_list_item in a full-width, 30dp-high row whose single text view is set by setData.
 * InfomationPopupWindow's adapter creates these rows and reuses them.
 */
package com.lorrazo.NZHGD.layout;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrazo.NZHGD.R;
import com.lorrazo.NZHGD.util.Utils;

public class InfoListItemLayout extends LinearLayout {
	
	Context context;
	TextView text;
	
	public InfoListItemLayout(Context context) {
		super(context);
		this.context = context;
		initLayout();
	}
	
	
	public void initLayout(){
		
		LinearLayout listItemLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.info_list_item, null);
		
		text = (TextView) listItemLayout.findViewById(R.id.info_text_view);
		
		addView(listItemLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utils.dipToPixels(context, 30)));
	}
	
	
	
	/**
	 * Overwrites the text on every call, so a recycled row shows only the latest string.
	 */
	public void setData(String textString){
		
		text.setText(textString);
	}
}
