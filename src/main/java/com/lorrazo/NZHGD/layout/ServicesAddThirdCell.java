/*
 * A 62 dp row shows a class icon and its "classname" from a JSON object. Calling setData with null
 * leaves the row unchanged.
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
import com.lorrazo.NZHGD.util.Utils;

import org.json.JSONObject;

public class ServicesAddThirdCell extends LinearLayout {
	Context mContext;
	private ImageView mImageView;
	private TextView mNameView;
	public ServicesAddThirdCell(Context context) {
		super(context);
		mContext = context;
		initLayout();	
	}
	private void initLayout() {
		RelativeLayout relative=(RelativeLayout) LayoutInflater.from(mContext).inflate(
				R.layout.servicesadd_thirdcell, null);
		addView(relative,new LayoutParams(LayoutParams.MATCH_PARENT, Utils.dipToPixels(mContext, 62)));
		mImageView=(ImageView)relative.findViewById(R.id.servicesadd_third_imageview);
		mNameView=(TextView)relative.findViewById(R.id.servicesadd_third_nameview);
	}
	
	public void setData(JSONObject obj){
		if(obj!=null){
			// ImageLoader loads the "iconimg" URL into the view using the shared display options.
			// optString gives "" for a missing key, so a missing name shows empty text.
			ImageLoader.getInstance().displayImage(obj.optString("iconimg"),mImageView, ImageLoaderConfigs.displayImageOptions);
			mNameView.setText(obj.optString("classname"));
		}
		
	}
}
