/*
 * Shows three tabbed lists of group content in a fragment: activities, a header of enterprises and
 * groups, and group classes. The host must hand over the tab bar through setLayout; selecting a
 * tab swaps that tab's XListView into the main layout. On first selection, or when the tab is
 * marked changed, the tab gets a fresh adapter and starts a refresh. Each refresh sends a
 * DataLoader task, and taskFinished stores the returned JSON and redraws. Login and attention/join
 * broadcasts clear the cached arrays and flag tabs so they rebuild when next shown.
 */
package com.lorrazo.NZHGD;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lorrazo.NZHGD.layout.ListView.XListView;
import com.lorrazo.NZHGD.layout.ListViewCell;
import com.lorrazo.NZHGD.layout.TabBarView;
import com.lorrazo.NZHGD.model.DataLoader;
import com.lorrazo.NZHGD.model.TaskType;
import com.lorrazo.xpstat.XPStat;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyGroupChannel extends CityBaseFragment {

	private LinearLayout mMainLayout;
	private RelativeLayout mBottomLayout;
	/**
	 * Sentinel meaning no list has been added to the main layout yet; it lies outside the valid
	 * tab indexes 0 to 2.
	 */
	private final int NO_POSITION = 1000;
	private int prePosition = NO_POSITION;
	private XListView[] mListView;
	/**
	 * Only entries 0 and 2 are ever set, so taskFinished can notify them; tab 1 shows its content
	 * in a header view and keeps no adapter here.
	 */
	private BaseAdapter[] mAdapters = new BaseAdapter[3];
	/**
	 * Indexes 0 to 2 are not one per tab: 0 holds activities for tab 0, 1 and 2 hold the
	 * enterprises and groups shown in tab 1's header, and 3 holds the group classes for tab 2.
	 */
	private JSONArray[] mJSONArray;
	private TabBarView mNavTabBarView;
	/**
	 * One flag per tab; true means the tab's adapter must be rebuilt and refreshed when it is next
	 * selected or is current.
	 */
	private Boolean[] isChange;
	private String[] mTabNames;
	private int[] mGalleryPages;
	private BroadcastReceiver mAttentionJoinReceiver;
	private LinearLayout mHeadView;
	/**
	 * Header cells for tab 1; null means taskFinished creates and adds a new one to mHeadView.
	 */
	private ListViewCell mListViewCellUp, mListViewCellDown;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mainLayout = (FrameLayout) ViewGroup.inflate(getActivity(),
				R.layout.page_my_group, null);
		mMainLayout = (LinearLayout) mainLayout.findViewById(R.id.group_main);

		mBottomLayout = (RelativeLayout) mainLayout
				.findViewById(R.id.group_bottom_loginlayout);
		// The login prompt at the bottom is shown only while logged out.
		if (DataLoader.getInstance().isLogin()) {
			mBottomLayout.setVisibility(View.GONE);
		} else {
			mBottomLayout.setVisibility(View.VISIBLE);
		}
		mBottomLayout.findViewById(R.id.group_bottom_btn).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						Intent intent = new Intent(getActivity(),
								LoginActivity.class);
						getActivity().startActivity(intent);
						getActivity().overridePendingTransition(
								R.anim.push_bottom_in, R.anim.push_bottom_out);

					}
				});
		// Three lists for three tabs, but four arrays, because tab 1 needs two arrays and tab 2's
		// data sits at index 3.
		mListView = new XListView[3];
		mJSONArray = new JSONArray[4];
		isChange = new Boolean[3];
		for (int i = 0; i < 3; i++) {
			mListView[i] = (XListView) ViewGroup.inflate(getActivity(),
					R.layout.xlistview, null);
			mListView[i].setCacheColorHint(Color.TRANSPARENT);
			mJSONArray[i] = new JSONArray();
			isChange[i] = false;
		}
		mJSONArray[3] = new JSONArray();
		mTabNames = getResources().getStringArray(R.array.mygroup_tab_name);
		mGalleryPages = new int[5];
		
		IntentFilter filter = new IntentFilter();
		filter.addAction("BROADCAST_IS_ATTENTION_JOIN");
		// The receiver is unregistered in onDestroy, so registration and removal stay tied to the
		// fragment's life.
		getActivity().registerReceiver(mAttentionJoinReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				isChange[1] = true;
				// Clears tab 1's header data and swaps in an empty adapter so stale rows vanish
				// before new data arrives.
				mJSONArray[1] = null;
				mJSONArray[2] = null;
				if(mListView[1].getAdapter() != null){
					mListView[1].setAdapter(new BaseAdapter() {
						@Override
						public View getView(int position, View convertView,
								ViewGroup parent) {
							return null;
						}

						@Override
						public long getItemId(int position) {
							return 0;
						}

						@Override
						public Object getItem(int position) {
							return null;
						}

						@Override
						public int getCount() {
							return 0;
						}
					});
				}
				// Only the current tab refreshes now; otherwise isChange[1] stays true and the
				// rebuild waits until tab 1 is selected.
				if (mNavTabBarView.getCurrentPosition() == 1) {
					mListView[1].setPullLoadEnable(false);
					setAdapter(1);
					mListView[1].startRefresh();
					isChange[1] = false;
				} 

			}
		},filter);

		// Handles the case where setLayout ran before onCreate, so the first tab is shown at once.
		if (mNavTabBarView != null) {
			mNavTabBarView.selectItem(0);
		}

	}

	public void setLayout(TabBarView tabBarView) {
		mNavTabBarView = tabBarView;
		mNavTabBarView
				.setOnItemSelectedListener(new TabBarView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(final int position) {

						// The first selection only adds the selected list; later ones swap the
						// previous list for the selected one.
						if (prePosition == NO_POSITION) {
							mMainLayout.addView(mListView[position],
									new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
											LinearLayout.LayoutParams.MATCH_PARENT));
						} else {
							mMainLayout.removeView(mListView[prePosition]);
							mMainLayout.addView(mListView[position],
									new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
											LinearLayout.LayoutParams.MATCH_PARENT));
						}

						// Records the shown list so the next selection can remove it before adding
						// the new one.
						prePosition = position;
						// 第一次时初始化
						if (mListView[position].getAdapter() == null
								|| isChange[position]) {
							isChange[position] = false;
							setAdapter(position);
							mListView[position].setPullLoadEnable(false);
							mListView[position].startRefresh();
						}
					}
				});
	}
	/**
	 * Builds the adapter, item click handler and refresh listener for one tab; each refresh
	 * listener picks the task type whose result taskFinished routes back to that tab's data.
	 */
	private void setAdapter(int position){
		switch (position) {
		case 0:
			// 活动
			mListView[0].setAdapter(mAdapters[0] = new BaseAdapter() {

				@Override
				public int getCount() {
					return mJSONArray[0] != null ? mJSONArray[0].length() : 0;
				}

				@Override
				public Object getItem(int position) {
					return null;
				}

				@Override
				public long getItemId(int arg0) {
					return 0;
				}

				@Override
				public View getView(int position, View convertView,
						ViewGroup parent) {
					// A new cell is made only when no view is recycled; the view carries its
					// ListViewCell as tag, which the cast below relies on.
					if (convertView == null) {
						ListViewCell cell = new ListViewCell(getActivity(),
								ListViewCell.PAGE_GROUP_LIST1);
						convertView = cell.getView();
						convertView
								.setLayoutParams(new AbsListView.LayoutParams(
										ViewGroup.LayoutParams.MATCH_PARENT,
										ViewGroup.LayoutParams.WRAP_CONTENT));
					}
					JSONObject jsObj = mJSONArray[0].optJSONObject(position);
					ListViewCell cell = (ListViewCell) convertView.getTag();
					cell.setData(jsObj);
					return convertView;
				}
			});
			mListView[0].setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long arg3) {
					Intent intent = new Intent(getActivity(),
							GroupMsgActivity.class);
					// Row positions are shifted by one, so position 1 maps to array entry 0;
					// out-of-range positions give null and the activity opens without an id.
					JSONObject jsObj = mJSONArray[0].optJSONObject(position - 1);
					if (jsObj != null) {
						intent.putExtra("id", jsObj.optString("id"));
					}
					getActivity().startActivity(intent);

				}
			});
			mListView[0].setXListViewListener(new XListView.IXListViewListener() {

				@Override
				public void onRefresh() {
					try {
						HashMap<String, Object> params = new HashMap<String, Object>();
						params.put("city", DataLoader.getInstance()
								.getCityCode());
						DataLoader.getInstance().startTaskForResult(
								TaskType.TaskOrMethod_GroupsMyActivitys,
								params, MyGroupChannel.this);
					} catch (Exception e) {
						// If building or sending the request throws, the spinner stops here
						// because taskFinished will not be called.
						mListView[0].stopRefresh();
					}
				}

				@Override
				public void onLoadMore() {

				}
			});
			break;
		case 1:
			// 我的圈子、企业
			
			if(mHeadView == null){
				mHeadView = new LinearLayout(getActivity());
				mHeadView.setOrientation(LinearLayout.VERTICAL);
				mHeadView.setLayoutParams(new AbsListView.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
				mListView[1].addHeaderView(mHeadView);
			}else{

				mListViewCellDown = null;
				mListViewCellUp = null;
				mHeadView.removeAllViews();
			}
			// The list itself holds no rows: its count is zero, and all of tab 1's content lives
			// in the header.
			mListView[1].setAdapter(new BaseAdapter() {
				@Override
				public View getView(int position, View convertView,
						ViewGroup parent) {
					return null;
				}

				@Override
				public long getItemId(int position) {
					return 0;
				}

				@Override
				public Object getItem(int position) {
					return null;
				}

				@Override
				public int getCount() {
					return 0;
				}
			});
			mListView[1].setXListViewListener(new XListView.IXListViewListener() {

				@Override
				public void onRefresh() {
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("city", DataLoader.getInstance().getCityCode());
					DataLoader.getInstance().startTaskForResult(
							TaskType.TaskOrMethod_GroupsMyGroups, params,
							MyGroupChannel.this);
				}

				@Override
				public void onLoadMore() {

				}
			});

			break;
		case 2:
			// 圈子
			mListView[2].setAdapter(mAdapters[2] = new BaseAdapter() {

				@Override
				public View getView(int position, View convertView,
						ViewGroup parent) {
					if (convertView == null) {
						ListViewCell cell = new ListViewCell(getActivity(),
								ListViewCell.PAGE_GROUP_CLASSIFY);
						convertView = cell.getView();
						convertView
								.setLayoutParams(new AbsListView.LayoutParams(
										ViewGroup.LayoutParams.MATCH_PARENT,
										ViewGroup.LayoutParams.WRAP_CONTENT));
					}

					ListViewCell cell = (ListViewCell) convertView.getTag();
					// Every classify cell shares the one mGalleryPages array and the third tab
					// name.
					cell.setData(mGalleryPages, position, mJSONArray[3]
							.optJSONObject(position), mTabNames[2]);
					return convertView;
				}

				@Override
				public long getItemId(int position) {
					return 0;
				}

				@Override
				public Object getItem(int position) {
					return null;
				}

				@Override
				public int getCount() {
					return mJSONArray[3] == null ? 0 : mJSONArray[3].length();
				}
			});
			mListView[2].setXListViewListener(new XListView.IXListViewListener() {

				@Override
				public void onRefresh() {
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("city", DataLoader.getInstance().getCityCode());
					DataLoader.getInstance().startTaskForResult(
							TaskType.TaskOrMethod_GroupsList, params,
							MyGroupChannel.this);
				}

				@Override
				public void onLoadMore() {

				}
			});
			break;
		default:
			break;
		}
	}
	public void setNavTab(final int position) {
		// Selection is delayed 10 ms on a Handler for the calling thread's looper rather than run
		// at once.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				if (mListView[position] != null) {
					mNavTabBarView.selectItem(position);
				}
			}
		}, 10);

	}

	@Override
	public void taskFinished(TaskType type, Object result) {
		// A null result shows nothing and an Error result only shows a toast; in both cases the
		// cached arrays keep their values.
		if (result != null) {
			if (result instanceof Error) {
				Toast.makeText(getActivity(), ((Error) result).getMessage(),
						Toast.LENGTH_LONG).show();
			} else {
				switch (type) {
				case TaskOrMethod_GroupsList:
					mJSONArray[3] = ((JSONObject) result)
							.optJSONArray("groupclasses");
					if (mAdapters[2] != null) {
						mAdapters[2].notifyDataSetChanged();
					}
					break;

				case TaskOrMethod_GroupsMyActivitys:
					mJSONArray[0] = ((JSONObject) result)
							.optJSONArray("activitys");
					if (mAdapters[0] != null) {
						mAdapters[0].notifyDataSetChanged();
					}
					break;
				case TaskOrMethod_GroupsMyGroups:
					// optJSONArray yields null when a key is missing, which skips that header cell
					// below.
					mJSONArray[1] = ((JSONObject) result)
							.optJSONArray("enterprises");
					mJSONArray[2] = ((JSONObject) result).optJSONArray("groups");
					
					if(mJSONArray[1]!=null){
						if(mListViewCellUp == null){
							mListViewCellUp = new ListViewCell(getActivity(),
									ListViewCell.PAGE_MY_GROUP_UP);
							mHeadView.addView(mListViewCellUp.getView());
						}
						// The same data is labelled for following/joining when logged in, or as
						// recommendations when logged out.
						if(DataLoader.getInstance().isLogin()){
							mListViewCellUp.setData(mJSONArray[1], getActivity().getString(R.string.attention));	
						}else{
							mListViewCellUp.setData(mJSONArray[1], getActivity().getString(R.string.recommend_enterprise));
						}
					}
					
					if(mJSONArray[2]!=null){
						if(mListViewCellDown == null){
							mListViewCellDown = new ListViewCell(getActivity(),
									ListViewCell.PAGE_MY_GROUP_DOWN);
							mHeadView.addView(mListViewCellDown.getView());
						}
						if(DataLoader.getInstance().isLogin()){
							mListViewCellDown.setData(mJSONArray[2], getActivity().getString(R.string.join));
						}else{
							mListViewCellDown.setData(mJSONArray[2], getActivity().getString(R.string.recommend_group));
						}
					}
					break;

				default:
					break;
				}

			}
		}
		// Runs for every result, including errors and nulls, so no list stays stuck in its
		// refreshing or loading state.
		for (int i = 0; i < 3; i++) {
			if (mListView[i] != null) {
				mListView[i].stopRefresh();
				mListView[i].stopLoadMore();
			}
		}
	}

	@Override
	protected void onReceive(String brodecast) {
		super.onReceive(brodecast);
		if (brodecast.equalsIgnoreCase("BROADCAST_LOGIN_STATUS_CHANGED")) {
			if (DataLoader.getInstance().isLogin()) {
				mBottomLayout.setVisibility(View.GONE);
			} else {
				mBottomLayout.setVisibility(View.VISIBLE);
			}
			// Every tab is marked changed and cleared, but only the current one is rebuilt now;
			// the others rebuild on their next selection because of their isChange flag.
			for (int i = 0; i < 3; i++) {
				isChange[i] = true;
				mJSONArray[i] = null;
				if(mListView[i].getAdapter() != null){

					mListView[i].setAdapter(new BaseAdapter() {
						@Override
						public View getView(int position, View convertView,
								ViewGroup parent) {
							return null;
						}

						@Override
						public long getItemId(int position) {
							return 0;
						}

						@Override
						public Object getItem(int position) {
							return null;
						}

						@Override
						public int getCount() {
							return 0;
						}
					});
				}
				mListView[i].setPullLoadEnable(false);
			}
			// Index 3 lies outside the loop, so the group-class data is cleared on its own.
			mJSONArray[3] = null;
			setAdapter(mNavTabBarView.getCurrentPosition());
			mListView[mNavTabBarView.getCurrentPosition()].startRefresh();
			// Cleared after the rebuild so a later selection of the same tab does not refresh it
			// again.
			isChange[mNavTabBarView.getCurrentPosition()] = false;
		}
		if (brodecast.equalsIgnoreCase("BROADCAST_AVATAR_CHANGED")) {
			DataLoader.getInstance().getUserInfo();
		}
	}


	@Override
	public void onResume() {
		super.onResume();
		XPStat.onResume(getActivity());
		// Keeps the login prompt in step with login state on every return to the fragment, since
		// the state may have changed while paused.
		if (DataLoader.getInstance().isLogin()) {
			if (mBottomLayout != null) {
				if (mBottomLayout.getVisibility() == View.VISIBLE) {
					mBottomLayout.setVisibility(View.GONE);
				}
			}
		} else {
			if (mBottomLayout != null) {
				mBottomLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		XPStat.onPause(getActivity());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(mAttentionJoinReceiver);
	}
}
