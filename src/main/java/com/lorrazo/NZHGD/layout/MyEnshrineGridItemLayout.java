/*
 * A grid cell for a saved item whose fields and target screen depend on a type string: service,
 * app, activity, unit or content. setData picks the name and icon keys for that type and shows the
 * delete control only when isDone is true. It also wires two clicks: delete hands the type and id
 * to the listener set through setDeleteOrAddListener, and the preview opens the detail screen that
 * matches the type.
 */
package com.lorrazo.NZHGD.layout;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lorrazo.NZHGD.AppDetailsActivity;
import com.lorrazo.NZHGD.ComDetailsActivty;
import com.lorrazo.NZHGD.GroupMsgActivity;
import com.lorrazo.NZHGD.HotServiceDirsActivity;
import com.lorrazo.NZHGD.ImageLoaderConfigs;
import com.lorrazo.NZHGD.InformationContentActivity;
import com.lorrazo.NZHGD.R;

import org.json.JSONObject;

public class MyEnshrineGridItemLayout extends LinearLayout {
	
	Context mContext;
	private ImageView mIconView;
	private TextView mNameText;
	private View mDeleteView;
	private View mPreView;
	
	/**
	 * Receives delete clicks as (dataType, id); it must be set before the delete control can be
	 * tapped.
	 */
	private DeletedOrAddListener mDeletedOrAddListener;
	private ImageLoader mImageLoader = ImageLoader.getInstance();

	public MyEnshrineGridItemLayout(Context context) {
		super(context);
		mContext = context;
		initLayout();
	}
	
	public void setDeleteOrAddListener(DeletedOrAddListener l) {
		mDeletedOrAddListener = l;
	}
	
	private void initLayout() {
		LinearLayout mLinearLayout = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.my_enshrine_item, null);
		addView(mLinearLayout,new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
		
		mIconView = (ImageView) mLinearLayout.findViewById(R.id.enshrine_icon_view);
		mNameText = (TextView) mLinearLayout.findViewById(R.id.enshrine_name_view);
		mDeleteView = mLinearLayout.findViewById(R.id.enshrine_delete_view);
		mPreView = mLinearLayout.findViewById(R.id.enshrine_preview);

	}
	
	/**
	 * A null obj returns before anything changes. Both click listeners are replaced on each call
	 * and capture this call's obj and dataType, so a reused cell acts on its latest data. A
	 * dataType matching none of the five types leaves the name and icon from earlier data.
	 */
	public void setData(final boolean isDone, final int listItemposition, int gridPosition, final JSONObject obj,final String dataType) {
		
		if(obj == null) {
			return;
		}
		
		// Each type reads its own keys: the name comes from servicename, appname, title or
		// unitname, and the image from iconimg, photo, unitlogo or photourl.
		if (dataType.equalsIgnoreCase("service")) {
			mNameText.setText(obj.optString("servicename"));
			mImageLoader.displayImage(obj.optString("iconimg"), mIconView, ImageLoaderConfigs.displayImageOptions);
		} else if (dataType.equalsIgnoreCase("app")) {
			mNameText.setText(obj.optString("appname"));
			mImageLoader.displayImage(obj.optString("iconimg"), mIconView, ImageLoaderConfigs.displayImageOptions);
		} else if (dataType.equalsIgnoreCase("activity")) {
			mNameText.setText(obj.optString("title"));
			mImageLoader.displayImage(obj.optString("photo"), mIconView, ImageLoaderConfigs.displayImageOptions);
		} else if (dataType.equalsIgnoreCase("unit")) {
			mNameText.setText(obj.optString("unitname"));
			mImageLoader.displayImage(obj.optString("unitlogo"), mIconView, ImageLoaderConfigs.displayImageOptions);
		} else if (dataType.equalsIgnoreCase("content")) {
			mNameText.setText(obj.optString("title"));
			mImageLoader.displayImage(obj.optString("photourl"), mIconView, ImageLoaderConfigs.displayImageOptions);
		} 
		
		
		if(!isDone) {
			mDeleteView.setVisibility(View.GONE);
			
		}
		else {
			mDeleteView.setVisibility(View.VISIBLE);
		}
		mDeleteView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mDeletedOrAddListener.deleteListener(dataType, obj.optString("id"));
				
			}
		});
		mPreView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The app check is a separate if, so an app entry also runs through the else-if
				// chain below, where no branch matches it.
				if(dataType.equalsIgnoreCase("app")) {
					Intent appIntent = new Intent(mContext,AppDetailsActivity.class);
					appIntent.putExtra("appid", obj.optString("id"));
					appIntent.putExtra("appName", obj.optString("appname"));
					mContext.startActivity(appIntent);
				}
				if(dataType.equalsIgnoreCase("service")) {
					Intent appIntent = null ;
					// A service whose type equals "1" (ignoring case) opens AppDetailsActivity,
					// with its id and servicename passed as appid and appName. Any other type,
					// including a missing one, opens HotServiceDirsActivity with id, type and
					// servicename.
					if(!obj.optString("type").equalsIgnoreCase("1")) {
						appIntent = new Intent(mContext,HotServiceDirsActivity.class);
						appIntent.putExtra("id", obj.optString("id"));
						appIntent.putExtra("type", obj.optString("type"));
						appIntent.putExtra("servicename", obj.optString("servicename"));
					} else {
						appIntent = new Intent(mContext,AppDetailsActivity.class);
						appIntent.putExtra("appid", obj.optString("id"));
						appIntent.putExtra("appName", obj.optString("servicename"));
					}
					mContext.startActivity(appIntent);
				} else if(dataType.equalsIgnoreCase("content")) {
					Intent appIntent = new Intent(mContext,InformationContentActivity.class);
					appIntent.putExtra("id", obj.optString("id"));
					appIntent.putExtra("title", obj.optString("title"));
					appIntent.putExtra("content", obj.optString("content"));
					mContext.startActivity(appIntent);
				} else if(dataType.equalsIgnoreCase("activity")) {
					Intent appIntent = new Intent(mContext,GroupMsgActivity.class);	
					appIntent.putExtra("id", obj.optString("id"));
					mContext.startActivity(appIntent);
				} else if(dataType.equalsIgnoreCase("unit")) {
					Intent appIntent = new Intent(mContext,ComDetailsActivty.class);
					appIntent.putExtra("id", obj.optString("id"));
					mContext.startActivity(appIntent);
				}
			}
		});
		
	}

}
