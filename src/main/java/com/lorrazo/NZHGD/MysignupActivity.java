/*
 * Shows the groups activities the user signed up for as a pull-to-refresh list. onCreate styles
 * the title bar, builds the list and starts a refresh. The refresh listener asks DataLoader for
 * TaskOrMethod_GroupsMysignupactivity with this activity as the callback, and taskFinished stores
 * the reply's "activitys" array in mJSarray for ListAdapter to draw. Tapping a row opens
 * GroupMsgActivity with that row's id.
 */
package com.lorrazo.NZHGD;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lorrazo.NZHGD.layout.ContentAdapter;
import com.lorrazo.NZHGD.layout.ListView.XListView;
import com.lorrazo.NZHGD.model.DataLoader;
import com.lorrazo.NZHGD.model.TaskType;
import com.lorrazo.xpstat.XPStat;

import org.json.JSONArray;
import org.json.JSONObject;

public class MysignupActivity extends BaseActivity{
	
	
	
	private XListView				mXListView;
	private ListAdapter				mListAdapter;
	/**
	 * The latest "activitys" array from the server, null until the first good reply. Both the
	 * adapter and the row click handler read it.
	 */
	private JSONArray				mJSarray;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.signup_layout);
		
		mainLayout.setBackgroundResource(R.drawable.page_bg);
		mViewBackIcon.setBackgroundResource(R.drawable.btn_alerts_back);
		mTextViewBack.setTextColor(Color.argb(255, 254, 255, 251));
		mTextViewTitle.setTextColor(Color.argb(255, 254, 255, 251));
		mTextViewTitle.setText(getResources().getString(R.string.activity_signup_title));
		
		initListView();
		// This comes after initListView, so the list already has its listener and adapter when the
		// refresh starts.
		mXListView.startRefresh();
		
		
	}
	
	private void initListView() {
		mXListView = (XListView) findViewById(R.id.signup_xlistview);
		mXListView.setBackgroundColor(Color.TRANSPARENT);
		mXListView.setVerticalScrollBarEnabled(false);
		mXListView.setCacheColorHint(Color.TRANSPARENT);
		mXListView.setXListViewListener(new XListView.IXListViewListener() {
			
			@Override
			public void onRefresh() {
				// No parameters are sent; the reply comes back through taskFinished below.
				DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_GroupsMysignupactivity, null, MysignupActivity.this);
			}
			
			// Paging is not used, because setPullLoadEnable(false) below turns load-more off.
			@Override
			public void onLoadMore() {
			}
		});
		mXListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(MysignupActivity.this, GroupMsgActivity.class);
				// The click position is one above the array index, so row 1 reads element 0. A
				// missing element opens GroupMsgActivity without an id.
				JSONObject jsObj = mJSarray.optJSONObject(position - 1);
				if (jsObj != null) {
					intent.putExtra("id", jsObj.optString("id"));
				}
				startActivity(intent);
			}
		});
		mXListView.setPullLoadEnable(false);
		// initListView runs once, from onCreate, so the adapter is normally created here; the else
		// branch only redraws an existing one.
		if (mListAdapter == null) {
			mListAdapter = new ListAdapter();
			mXListView.setAdapter(mListAdapter);
		} else {
			mListAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void taskFinished(TaskType type, Object result) {
		super.taskFinished(type, result);
		// The refresh indicator is stopped for every task type before the result is checked.
		mXListView.stopRefresh();
		if (type == TaskType.TaskOrMethod_GroupsMysignupactivity && result != null) {
			// A failure arrives as an Error whose message is shown in a toast, and mJSarray keeps
			// its earlier contents.
			if (result instanceof Error) {
				Toast.makeText(this, ((Error)result).getMessage(), Toast.LENGTH_SHORT).show();
			} else {
				JSONObject obj = (JSONObject)result;
				if (obj != null) {
					// optJSONArray gives null when "activitys" is absent or is not an array, and
					// getCount treats that as an empty list.
					mJSarray = obj.optJSONArray("activitys");
					mListAdapter.notifyDataSetChanged();
				}
			}
		}
	}
	
	
	
	class ListAdapter extends ContentAdapter {

		@Override
		public int getCount() {
			// A null or empty array both give zero rows.
			return (mJSarray != null && mJSarray.length() != 0) ? mJSarray.length() : 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder viewHolder = null;
			// If this element is null, a recycled row keeps the text and image of the row it last
			// showed.
			JSONObject jsObj = mJSarray.optJSONObject(position);
			if (null == convertView) {
				viewHolder = new ViewHolder();

				// A new cell caches its three views in a ViewHolder tag, so recycled cells skip
				// findViewById.
				convertView = LayoutInflater.from(MysignupActivity.this)
						.inflate(R.layout.signup_listcell, null);
				viewHolder.imageView = (ImageView) convertView.findViewById(R.id.image_left);
				viewHolder.timeView = (TextView) convertView.findViewById(R.id.signcell_starttime);
				viewHolder.titleView = (TextView) convertView.findViewById(R.id.signcell_title);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			if (jsObj != null) {
				if (jsObj.has("photo")) {
					ImageLoader.getInstance().displayImage(jsObj.optString("photo"), viewHolder.imageView, ImageLoaderConfigs.displayImageOptions);
				}
				if (jsObj.has("starttime")) {
					// Only characters 0 through 9 of starttime are shown, after the localized
					// label and a space.
					viewHolder.timeView.setText(getResources().getString(R.string.activity_time)+ " " + jsObj.optString("starttime").substring(0, 10));
				}
				if (jsObj.has("title")) {
					viewHolder.titleView.setText(jsObj.optString("title"));
				}
			}
			return convertView;
		}
		
	}
	
	
	/**
	 * The XPStat page calls are paired with the activity's pause and resume.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		XPStat.onPause(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		XPStat.onResume(this);
	}
	/**
	 * Holds the cell's image, start-time and title views.
	 */
	class ViewHolder {
		ImageView imageView;
		TextView timeView;
		TextView titleView;
	}
}
