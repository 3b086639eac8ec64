/*
 * A 62 dp row shows one service's icon and name, plus an add button whose look and action depend
 * on the "myfav" field. setData fills the row from JSON and keeps two listeners. When the item is
 * not yet added and the user is logged in, a click reports "service" and an id to
 * ServicesAddActivity's listener, or to the child listener when that one is null. When the user is
 * not logged in, the click opens LoginActivity with a slide-up animation.
 */
package com.lorrazo.NZHGD.layout;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lorrazo.NZHGD.ImageLoaderConfigs;
import com.lorrazo.NZHGD.LoginActivity;
import com.lorrazo.NZHGD.R;
import com.lorrazo.NZHGD.ServicesAddActivity;
import com.lorrazo.NZHGD.ServicesClassChildActivity;
import com.lorrazo.NZHGD.model.DataLoader;
import com.lorrazo.NZHGD.util.Utils;

import org.json.JSONObject;

public class ServicesAddFirstCell extends LinearLayout {
	Context mContext;
	private ImageView mImageView;
	private TextView mNameView;
	private TextView mFavView;
	private ServicesAddActivity.OnAddListener mOnAddListener;
	private ServicesClassChildActivity.OnAddListenerChild mOnAddListenerChild;
	
	public ServicesAddFirstCell(Context context) {
		super(context);
		mContext = context;
		initLayout();		
	}
	private void initLayout() {
		RelativeLayout relative=(RelativeLayout) LayoutInflater.from(mContext).inflate(
				R.layout.servicesadd_firstcell, null);
		addView(relative,new LayoutParams(LayoutParams.MATCH_PARENT, Utils.dipToPixels(mContext, 62)));
		mImageView=(ImageView)relative.findViewById(R.id.servicesadd_first_imageview);
		mNameView=(TextView)relative.findViewById(R.id.servicesadd_first_nameview);
		mFavView=(TextView)relative.findViewById(R.id.servicesadd_first_addview);
	}
	
	// type 1 reads the service fields from obj itself, other types from its "service" object
	public void setData(final JSONObject obj,final ServicesAddActivity.OnAddListener onAddListener,final  ServicesClassChildActivity.OnAddListenerChild onAddListenerChild,final int type){
		// The click handler reads these fields when clicked, not at setData time.
		mOnAddListener=onAddListener;
		mOnAddListenerChild=onAddListenerChild;

		if(obj!=null){

			if(type==1){
				ImageLoader.getInstance().displayImage(obj.optString("iconimg"),mImageView, ImageLoaderConfigs.displayImageOptions);
				mNameView.setText(obj.optString("servicename"));
			}else{
				JSONObject serviceObj=obj.optJSONObject("service");
				ImageLoader.getInstance().displayImage(serviceObj.optString("iconimg"),mImageView, ImageLoaderConfigs.displayImageOptions);
				mNameView.setText(serviceObj.optString("servicename"));
			}

			// optString returns "" for a missing key, so without "myfav" the button keeps whatever
			// text, color and listener it already had.
			String  fav=obj.optString("myfav");

			if(fav!=null&&!fav.equalsIgnoreCase("")){
			// "0" means not yet added. Any other non-empty value shows the added state, whose
			// button does nothing.
			if(fav.equalsIgnoreCase("0")){//no add
				mFavView.setText("+ 添加");
				mFavView.setTextColor(Color.WHITE);
				mFavView.setBackgroundResource(R.drawable.add_driver_bg);
				mFavView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// When mOnAddListener is set, the id comes from obj for type 1 and from
						// obj's "service" object for other types. The child listener always gets
						// obj's own "id".
						if(DataLoader.getInstance().isLogin()){
							if(mOnAddListener!=null)
								if(type==1){
									mOnAddListener.onAdd("service",obj.optString("id"));	
								}else{
									mOnAddListener.onAdd("service",obj.optJSONObject("service").optString("id"));	
								}
							else
								mOnAddListenerChild.onAdd("service",obj.optString("id"));	

						}else{
							Intent intent=new Intent(mContext,LoginActivity.class);
							mContext.startActivity(intent);
							((Activity)mContext).overridePendingTransition(R.anim.push_bottom_in,
									R.anim.push_bottom_out);	
						}
						
					}
				});
				
			}else{
				mFavView.setText("已添加");
				// The added state uses opaque mid grey (159, 159, 159) text and clears any earlier
				// click listener.
				mFavView.setTextColor(Color.argb(255, 159, 159, 159));
				mFavView.setBackgroundResource(R.drawable.add_cancle_driver_bg);
				mFavView.setOnClickListener(null);
			}
			}
		}
		
	}
}
