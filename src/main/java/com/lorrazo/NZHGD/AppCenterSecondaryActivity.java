/*
 * Lists the apps of one category, taking the screen title from the "classname" extra and the
 * category id from the "id" extra. onCreate builds the XListView and at once starts a refresh. The
 * refresh's onRefresh sends an apps-list request with that id through DataLoader. taskFinished
 * stops the refresh indicator and rebuilds mJSONArray from the reply's "apps" array, dropping
 * entries marked as not for Android. The inner ListAdapter reads mJSONArray. Tapping a row opens
 * AppDetailsActivity with the app's name and id.
 */
package com.lorrazo.NZHGD;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.lorrazo.NZHGD.layout.AppChannelSecondListcell;
import com.lorrazo.NZHGD.layout.ContentAdapter;
import com.lorrazo.NZHGD.layout.ListView.XListView;
import com.lorrazo.NZHGD.layout.PullToRefreshView;
import com.lorrazo.NZHGD.model.DataLoader;
import com.lorrazo.NZHGD.model.TaskType;
import com.lorrazo.xpstat.XPStat;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppCenterSecondaryActivity extends BaseActivity {

	protected PullToRefreshView mPullToRefreshView;
	protected ExpandableListView mExpandableListView;
	private ListAdapter mListAdapter;
	private XListView mXListView;
	/**
	 * Category id read once in onCreate and sent as the "id" parameter on every refresh.
	 */
	private String mId;

	/**
	 * Filtered app list shared by the adapter and the click handler; it stays null until the first
	 * successful reply, so getCount reports 0 until then.
	 */
	private JSONArray mJSONArray;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.page_appcenter_secondary);
		mainLayout.setBackgroundColor(Color.WHITE);
		
		mainLayout.findViewById(R.id.baeselayout_back_iconview).setBackgroundResource(R.drawable.btn_backh);
		mViewBottomLine.setVisibility(View.VISIBLE);
		mTextViewTitle.setText(getIntent().getStringExtra("classname"));
		mTextViewRight.setVisibility(View.GONE);
		
		mId = mIntent.getStringExtra("id");
		
        initListView();//1初始化ListView，2设置数据并显示
        mXListView.startRefresh();//调用回调onRefresh()，2下载数据，退出下载后调用taskFinished()
	}
	
	private void initListView() {
		mXListView = (XListView) mainLayout.findViewById(R.id.appchannel_second_xlistview);		
		mXListView.setVerticalScrollBarEnabled(false);			
		mXListView.setCacheColorHint(Color.TRANSPARENT);
		// onRefresh runs both for a pull-down and for startRefresh in onCreate; onLoadMore is
		// empty because pulling up to load more is switched off at the end of this method.
		mXListView.setXListViewListener(new XListView.IXListViewListener() {
			public void onRefresh() {
				
				//设置请求参数
				HashMap<String, Object> hashMap = new HashMap<String, Object>();
				hashMap.put("id", mId);
				//开启一个任务
				DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_AppsList, hashMap, AppCenterSecondaryActivity.this);
			};
			public void onLoadMore() {
			};
		});
		mXListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The clicked position is one more than the array index: the first app arrives as
				// position 1 and reads index 0.
				JSONObject jsObj = mJSONArray.optJSONObject(position - 1);
				
				Intent intent = new Intent(AppCenterSecondaryActivity.this,AppDetailsActivity.class);
				intent.putExtra("appName", jsObj.optString("appname"));
				intent.putExtra("appid", jsObj.optString("id"));
				startActivity(intent);
			}
			
		});
		// On the first call the adapter is created and attached once; on any later call the
		// existing adapter is only told to redraw.
		if (mListAdapter == null) {
			mListAdapter = new ListAdapter();
			mXListView.setAdapter(mListAdapter);
		} else {
			mListAdapter.notifyDataSetChanged();
		}
	
		mXListView.setPullLoadEnable(false);//不能上拉刷新
	}
	
	@Override
	public void taskFinished(TaskType taskType, Object obj) {

		// The indicator is stopped before the result is checked, so it also ends when the reply is
		// null or an Error.
		mXListView.stopRefresh();
		
		if (obj != null) {
			if (obj instanceof Error) {
				Toast.makeText(this, ((Error) obj).getMessage(), Toast.LENGTH_LONG).show();
			} else {
				// Each successful reply replaces the whole list with a new array, while an Error
				// keeps the previous list on screen.
				mJSONArray = new JSONArray();
				JSONObject jsObj = (JSONObject)obj;
				
				JSONArray tempArray = jsObj.optJSONArray("apps");
				
				if (tempArray != null && tempArray.length() != 0) {
					for (int i = 0; i < tempArray.length(); i ++) {
						JSONObject jObj = tempArray.optJSONObject(i);
						if (jObj != null) {
							// An entry is dropped only when "isandroid" equals "0", ignoring case;
							// a missing key reads as an empty string and is kept. For example "1"
							// is kept, "0" is dropped and an absent key is kept.
							if (!jObj.optString("isandroid").equalsIgnoreCase("0")) {
								mJSONArray.put(jObj);
							}
						}
					}
				}
				
				// Runs even when "apps" is missing or empty, so the list redraws as empty instead
				// of keeping stale rows.
				mListAdapter.notifyDataSetChanged();
			}
		}
	}
	
	class ListAdapter extends ContentAdapter{

		@Override
		public int getCount() {
			// Reports 0 both before any data arrives (null) and for an empty array.
			if (mJSONArray != null && mJSONArray.length() != 0) {
				return mJSONArray.length();
			}
			
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			JSONObject jsObj = mJSONArray.optJSONObject(position);
			
			AppChannelSecondListcell listcell = null;
			
			// Reuses a recycled row, which must be an AppChannelSecondListcell, and rebinds it
			// through setData on every call.
			if (convertView == null) {
				listcell = new AppChannelSecondListcell(AppCenterSecondaryActivity.this);
			} else {
				listcell = (AppChannelSecondListcell)convertView;
			}
			
			listcell.setData(jsObj);
			return listcell;
		}
	}
	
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

	
}
