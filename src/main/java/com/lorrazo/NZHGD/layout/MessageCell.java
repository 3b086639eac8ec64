/*
 * A list row view that inflates the message cell layout into itself and fills its icon, title and
 * summary from a JSON object.
 */
package com.lorrazo.NZHGD.layout;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lorrazo.NZHGD.ImageLoaderConfigs;
import com.lorrazo.NZHGD.R;

import org.json.JSONObject;

public class MessageCell extends LinearLayout {
	
	Context mContext;
	private ImageView mImageView;
	private TextView mNameView;
	private TextView mSummaryView;

	public MessageCell(Context context) {
		super(context);
		mContext = context;
		initLayout();
	}
	
	private void initLayout(){
		RelativeLayout cellLinearLayout = (RelativeLayout) LayoutInflater.from(mContext).inflate(
				R.layout.message_cell, null);
		// The inflated layout spans the row's full width and wraps its height.
		addView(cellLinearLayout, new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
		
		mImageView = (ImageView) cellLinearLayout.findViewById(R.id.messagecell_lefticon);
		mNameView = (TextView) cellLinearLayout.findViewById(R.id.messagecell_nametext);
		mSummaryView = (TextView) cellLinearLayout.findViewById(R.id.messagecell_contenttext);
		
	}
	
	/**
	 * A null object returns early and leaves the row showing its previous content. Missing keys
	 * become empty strings through optString. The photo URL is loaded through the shared
	 * ImageLoader with the app's common display options.
	 */
	public void setData(JSONObject object) {
		
		if(object == null) {
			return;
		}
		ImageLoader.getInstance().displayImage(object.optString("photourl"), mImageView, ImageLoaderConfigs.displayImageOptions);
		
		mNameView.setText(object.optString("title"));
		mSummaryView.setText(object.optString("summary"));
	}

}
