/*
 * Shows a 40dp group header row in the search results, with an arrow that shows whether the group
 * is expanded and a label for the group key.
 */
package com.lorrazo.NZHGD.layout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrazo.NZHGD.R;
import com.lorrazo.NZHGD.util.Utils;

public class AppItemGroupLayout extends LinearLayout{

	Context context;
	View rightArrow;
	TextView groupView;
	
	public AppItemGroupLayout(Context context) {
		super(context);
		this.context = context;
		initLayout();
	}

	public void initLayout(){
		RelativeLayout appItemRelativeyout = (RelativeLayout)LayoutInflater.from(context).inflate(R.layout.search_result_group_item, null);
		addView(appItemRelativeyout,new LayoutParams(LayoutParams.MATCH_PARENT,Utils.dipToPixels(context, 40)));
		rightArrow = appItemRelativeyout.findViewById(R.id.app_right_icon);
		groupView = (TextView)appItemRelativeyout.findViewById(R.id.search_result_group_view);
	}
	
	/**
	 * The expanded state uses the retract drawable and the collapsed state uses the next drawable,
	 * set as the arrow's background. The label is looked up in Config.dataTypeMap by the group
	 * key.
	 */
	public void setData(boolean isExpands, String group){
		if (isExpands) {
			rightArrow.setBackgroundResource(R.drawable.btn_retract_press);
		}else {
			rightArrow.setBackgroundResource(R.drawable.btn_next_press);
		}
		groupView.setText(Config.dataTypeMap.get(group));
	}
	
}
