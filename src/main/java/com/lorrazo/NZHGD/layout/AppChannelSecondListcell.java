/*
 * Shows a list row with an app's icon, name and download button, filled from a JSON object.
 * Clicking the button starts a native app, opens its download URL, or opens
 * WebViewAppainfoActivity, depending on the object's fields.
 */
package com.lorrazo.NZHGD.layout;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lorrazo.NZHGD.ImageLoaderConfigs;
import com.lorrazo.NZHGD.R;
import com.lorrazo.NZHGD.WebViewAppainfoActivity;
import com.lorrazo.NZHGD.util.Utils;

import org.json.JSONObject;

public class AppChannelSecondListcell extends LinearLayout{
	
	Context mContext;
	private ImageView mImageView;
	private TextView mNameView;
	private TextView mDownView;
	public AppChannelSecondListcell(Context context) {
		super(context);
		mContext = context;
		initLayout();
	}
	
	private void initLayout() {
		
		// The layout is inflated without a parent and added at full width with a fixed height of
		// 85dp, converted to pixels.
		RelativeLayout layout1 = (RelativeLayout)LayoutInflater.from(mContext).inflate(R.layout.appchannel_second_listcell, null);
		addView(layout1, new LayoutParams(LayoutParams.MATCH_PARENT,Utils.dipToPixels(mContext, 85)));
		
		mImageView = (ImageView)layout1.findViewById(R.id.image_left);
		mNameView = (TextView)layout1.findViewById(R.id.textview_name);
		mDownView = (TextView)layout1.findViewById(R.id.textview_download);
	}
	

	public void setData(final JSONObject obj) {
		// A null object leaves the row's earlier image, text and click listener in place.
		if (obj != null) {
			ImageLoader.getInstance().displayImage(obj.optString("iconimg"), mImageView,ImageLoaderConfigs.displayImageOptions);
			mNameView.setText(obj.optString("appname"));
			mDownView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// An "isandroid" value of "1" (case-insensitive) means a native package named
					// by "androiduuid".
					if (obj.optString("isandroid").equalsIgnoreCase("1")){
						try{
			    		    PackageManager packageManager = mContext.getPackageManager();   
			    		    Intent intent=new Intent();   
			    		    // getLaunchIntentForPackage gives null when the package cannot be
			    		    // launched. startActivity then throws, and the catch opens
			    		    // "androidurl" with ACTION_VIEW instead.
			    		    intent =packageManager.getLaunchIntentForPackage(obj.optString("androiduuid")); 
			    		    mContext.startActivity(intent);   
						}catch(Exception e){
							// 未安装时打开下载地址
							Intent intent=new Intent(Intent.ACTION_VIEW,Uri.parse(obj.optString("androidurl")));
							mContext.startActivity(intent);
						}
						
					}else{
						// Any other "isandroid" value passes "androidurl" as the "url" extra to
						// the in-app web page.
						Intent intent1=new Intent(mContext, WebViewAppainfoActivity.class);
						intent1.putExtra("url", obj.optString("androidurl"));
						mContext.startActivity(intent1);
					}

				}
			});
			
		}
	}
}
