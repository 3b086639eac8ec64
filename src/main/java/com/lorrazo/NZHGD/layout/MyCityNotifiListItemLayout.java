/*
 * A notification list row that shows one entry of a JSON array: its picture, its title, and a
 * title colour that marks the entry as read or unread according to CacheHandler. The bottom
 * divider is hidden for the array's last entry.
 */
package com.lorrazo.NZHGD.layout;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lorrazo.NZHGD.ImageLoaderConfigs;
import com.lorrazo.NZHGD.R;
import com.lorrazo.NZHGD.handler.CacheHandler;
import com.lorrazo.NZHGD.util.Utils;

import org.json.JSONArray;

public class MyCityNotifiListItemLayout extends LinearLayout{
	
	Context context;
	private ImageView iconView;
	private TextView titleTextView;
	private View lineView;
	private ImageLoader imageLoader = ImageLoader.getInstance();

	public MyCityNotifiListItemLayout(Context _context) {
		super(_context);
		this.context = _context;
		initLayout();
		
	}
	
	private void initLayout() {
		
		RelativeLayout backLayout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.my_notification_item, null);
		// The row height is fixed at 65 dp, converted to pixels by Utils.dipToPixels.
		addView(backLayout,new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,Utils.dipToPixels(context, 65) ));
		
		iconView = (ImageView) backLayout.findViewById(R.id.notifi_left);
		titleTextView = (TextView) backLayout.findViewById(R.id.notifi_text);
		lineView = backLayout.findViewById(R.id.bottom_lines);
		
		iconView.setVisibility(View.VISIBLE);
		iconView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		
		
	}
	
	/**
	 * p is the entry's index in the array; a null or empty array returns before anything changes.
	 * For example, with 3 entries, p=2 hides the divider and p=0 or p=1 shows it.
	 */
	public void setData(int p,JSONArray array) {
		if(array == null || array.length() == 0) {
			return;
		}
		
		if(p == array.length() - 1) {
			lineView.setVisibility(View.GONE);
		} else {
			lineView.setVisibility(View.VISIBLE);
		}
		
		imageLoader.displayImage(array.optJSONObject(p).optString("photourl"), iconView, ImageLoaderConfigs.displayImageOptions);
		// Entries whose id is not marked as read get the darker grey (104,104,104); read ones get
		// the lighter grey (153,153,153).
		if(!CacheHandler.hasReadNotify(context,array.optJSONObject(p).optString("id"))) {
			titleTextView.setTextColor(Color.argb(0xFF, 104, 104, 104));
		} else {
			titleTextView.setTextColor(Color.argb(0xFF, 153, 153, 153));
		}
		titleTextView.setText(array.optJSONObject(p).optString("title"));

	}

}
