/*
 * Shows one group's details, loaded from the "id" intent extra. The data comes from a
 * pull-to-refresh and is then split into two tabbed lists, one of enterprises and one of
 * activities. Every network call goes through DataLoader.startTaskForResult with this activity as
 * the receiver, and every result comes back through taskFinished, which branches on TaskType. The
 * text of the right-hand title button holds the membership state: when it equals the menu_logout
 * string, a click sends a remove task, and otherwise it sends an add task. The tab UI is built
 * once, on the first successful info result; later refreshes only replace the JSON arrays and
 * notify the adapters.
 */
package com.lorrazo.NZHGD;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorrazo.NZHGD.layout.ListViewCell;
import com.lorrazo.NZHGD.layout.PullToRefreshView;
import com.lorrazo.NZHGD.layout.TabBarView;
import com.lorrazo.NZHGD.model.DataLoader;
import com.lorrazo.NZHGD.model.TaskType;
import com.lorrazo.NZHGD.util.Utils;
import com.lorrazo.xpstat.XPStat;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupDetailsActivty extends BaseActivity {
	private ListView mListViewActivitys;
	private ListView mListViewEnterprise;
	private JSONArray mJSONArrayActivitys;
	private JSONArray mJSONArrayEnterprise;
	private PullToRefreshView mPullToRefreshView;
	private BaseAdapter mAdapterActivitys;
	private BaseAdapter mAdapterEnterprise;
	private JSONObject mJSONObject;
	/**
	 * Set to false the first time a GroupsInfo result arrives, so createUI, which inflates the
	 * lists and installs the tab adapter, runs at most once for this activity.
	 */
	private boolean mIsFirst=true;
	private TabBarView mTabBarView;
	private String []mTabNames;
	/**
	 * Assigned only in the refresh listener. The add and remove calls send whatever value it holds
	 * at that moment.
	 */
	private String mId;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_group_details);
		mainLayout.setBackgroundColor(Color.WHITE);
		mainLayout.findViewById(R.id.baeselayout_back_iconview).setBackgroundResource(R.drawable.btn_backh);
		mTextViewTitle.setText(mIntent.getStringExtra("appName"));
		mViewBottomLine.setVisibility(View.VISIBLE);
		
		mTextViewRight.setVisibility(View.VISIBLE);
		mTextViewRight.setTextColor(Color.argb(255, 114, 114, 114));
		mTextViewRight.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(DataLoader.getInstance().isLogin()){
					// The comparison ignores case. taskFinished sets this text to menu_logout
					// after a join or when "myjoin" is "1", and to "加入" otherwise, so the text
					// alone decides which task is sent.
					if (mTextViewRight.getText().toString().equalsIgnoreCase(getResources().getString(R.string.menu_logout))) {
						HashMap<String, Object> params = new HashMap<String, Object>();
		    			params.put("id", mId);
		    			DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_GroupsRemove,params,GroupDetailsActivty.this);
					}else{
						HashMap<String, Object> params = new HashMap<String, Object>();
		    			params.put("id", mId);
		    			DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_GroupsAdd,params,GroupDetailsActivty.this);
					}
				}else{
					// A logged-out user goes to the login screen instead. onReceive sends the add
					// task once the login status changes.
					startActivity(new Intent(GroupDetailsActivty.this,LoginActivity.class));
					overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
				}
			}
		});
		
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pulllistview);
		mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {

			@Override
			public void onRefresh(PullToRefreshView view) {
				HashMap<String, Object> params = new HashMap<String, Object>();
				// The id is read from the intent again on every refresh, so later refreshes keep
				// using the same group.
				mId = mIntent.getStringExtra("id");
				params.put("id", mId);
				DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_GroupsInfo, params, GroupDetailsActivty.this);
			}
		});
		// Starts the first load from onCreate, so the info task runs without any user gesture.
		mPullToRefreshView.startRefreshing();
	}
	private void createUI(){
		// Runs after data has arrived and marks every current child of the refresh container
		// visible.
		for(int i=0;i<mPullToRefreshView.getChildCount();i++){
			mPullToRefreshView.getChildAt(i).setVisibility(View.VISIBLE);
		}
		// The two lists are inflated from the same layout but not attached here. Tab selection
		// adds one of them to the container at a time.
		mListViewEnterprise = (ListView)ViewGroup.inflate(this, R.layout.listview, null);
		mListViewActivitys = (ListView)ViewGroup.inflate(this, R.layout.listview, null);
		mTabBarView = (TabBarView)mainLayout.findViewById(R.id.layout_tabbar);
		mTabNames = getResources().getStringArray(R.array.group_info_tab_name);
		mTabBarView.setAdapter(new TabBarView.TabBarAdapter() {
			
			@Override
			public int getCount() {
				// Fixed at two tabs, so mTabNames must hold at least two entries, because both
				// view builders index it by position.
				return 2;
			}
			
			@Override
			public View getSeletedView(int position) {
				TextView textView = new TextView(GroupDetailsActivty.this);
				textView.setTextColor(Color.WHITE);
				switch (position) {
				case 0:
					// Devices below Ice Cream Sandwich get the _1 background, and later versions
					// get the _2 one.
					if(Utils.getAndroidSDKVersion() < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
						textView.setBackgroundResource(R.drawable.bg_mygroup_tab_left_1);
					else
						textView.setBackgroundResource(R.drawable.bg_mygroup_tab_left_2);
					break;
				case 1:
					if(Utils.getAndroidSDKVersion() < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
						textView.setBackgroundResource(R.drawable.bg_mygroup_tab_right_1);
					else
						textView.setBackgroundResource(R.drawable.bg_mygroup_tab_right_2);
					break;
				default:
					break;
				}
				textView.setGravity(Gravity.CENTER);
				textView.setTextSize(15);
				textView.setText(mTabNames[position]);
				return textView;
			}
			
			@Override
			public View getNOSeletedView(int position) {
				TextView textView = new TextView(GroupDetailsActivty.this);
				textView.setTextColor(Color.argb(255, 13, 88, 181));
				textView.setBackgroundColor(Color.TRANSPARENT);
				textView.setGravity(Gravity.CENTER);
				textView.setTextSize(15);
				textView.setText(mTabNames[position]);
				return textView;
			}
		});
		mTabBarView.setOnItemSelectedListener(new TabBarView.OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(int position) {
				// Position 1 shows the activities list, and any other position shows enterprises.
				// The other list is removed first so the container holds only one of them.
				// setAdapter installs both adapters at once, so whichever tab is chosen first sets
				// up the second tab too.
				if (position==1) {
					mPullToRefreshView.removeView(mListViewEnterprise);
					mPullToRefreshView.otherAddView(mListViewActivitys, new LinearLayout.LayoutParams(
							LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
					if (mListViewActivitys.getAdapter()==null) {
						setAdapter();
					}
				}else {
					mPullToRefreshView.removeView(mListViewActivitys);
					mPullToRefreshView.otherAddView(mListViewEnterprise, new LinearLayout.LayoutParams(
							LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
					if (mListViewEnterprise.getAdapter()==null) {
						setAdapter();
					}
				}
			}
		});
		// Selects the enterprise tab at the start. createUI runs before taskFinished assigns the
		// arrays, so the adapters begin with a count of 0 and are filled by the notify calls that
		// follow.
		mTabBarView.selectItem(0);
	}
	private void setAdapter(){
		mListViewEnterprise.setAdapter(mAdapterEnterprise = new BaseAdapter() {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Cells are created only when no recycled view is given. The cast on the getTag
				// line expects each cell's view to carry its ListViewCell as the tag.
				if(convertView==null){
					ListViewCell listViewCell = new ListViewCell(GroupDetailsActivty.this, ListViewCell.PAGE_GROUP_COMS);
					convertView  = listViewCell.getView();
					convertView.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
				}
				// optJSONObject returns null for a missing or non-object entry, so setData can
				// receive null.
				JSONObject jsObj = mJSONArrayEnterprise.optJSONObject(position);
				ListViewCell listViewCell = (ListViewCell)convertView.getTag();
				listViewCell.setData(jsObj);
				return convertView;
			}
			
			@Override
			public long getItemId(int position) {
				// Ids and items are not used. The click listeners read the JSON array directly by
				// position.
				return 0;
			}
			
			@Override
			public Object getItem(int position) {
				return null;
			}
			
			@Override
			public int getCount() {
				// Returns 0 while the array is null, so the adapter can be attached before any
				// data arrives.
				return mJSONArrayEnterprise==null?0:mJSONArrayEnterprise.length();
			}
		});
		mListViewEnterprise.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(GroupDetailsActivty.this,ComDetailsActivty.class);
				JSONObject jsObj = mJSONArrayEnterprise.optJSONObject(position);
				// If there is no entry at this position, the details screen opens without an "id"
				// extra.
				if(jsObj!=null){
					intent.putExtra("id", jsObj.optString("id"));
				}
				startActivity(intent);
			}
		});
		mListViewActivitys.setAdapter(mAdapterActivitys = new BaseAdapter() {
			
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if(convertView==null){
					ListViewCell listViewCell = new ListViewCell(GroupDetailsActivty.this, ListViewCell.PAGE_GROUP_MSG);
					convertView  = listViewCell.getView();
					convertView.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
				}
				JSONObject jsObj = mJSONArrayActivitys.optJSONObject(position);
				ListViewCell listViewCell = (ListViewCell)convertView.getTag();
				listViewCell.setData(jsObj);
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
				return mJSONArrayActivitys==null?0:mJSONArrayActivitys.length();
			}
		});
		mListViewActivitys.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Activity rows open the group-message screen, while enterprise rows open company
				// details.
				Intent intent = new Intent(GroupDetailsActivty.this,GroupMsgActivity.class);
				JSONObject jsObj = mJSONArrayActivitys.optJSONObject(position);
				if(jsObj!=null){
					intent.putExtra("id", jsObj.optString("id"));
				}
				startActivity(intent);
			}
		});
	}
	/**
	 * Uses the same login and membership branching as the title button, keyed on its current text.
	 */
	public void onLayoutFavorite(View v){
		if(DataLoader.getInstance().isLogin()){
			if(mTextViewRight.getText().toString().equalsIgnoreCase(getResources().getString(R.string.menu_logout))){
				HashMap<String, Object> params = new HashMap<String, Object>();
    			params.put("id", mId);
    			DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_GroupsRemove,params,GroupDetailsActivty.this);
			}else{
				HashMap<String, Object> params = new HashMap<String, Object>();
    			params.put("id", mId);
    			DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_GroupsAdd,params,GroupDetailsActivty.this);
			}
		}else{
			startActivity(new Intent(this,LoginActivity.class));
			overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
		}
		
	}
	@Override
	protected void onReceive(String brodecast) {
		super.onReceive(brodecast);
		// After a login change where the user is now logged in, an add task is sent right away,
		// without checking the button's current membership text.
		if(brodecast.equalsIgnoreCase("BROADCAST_LOGIN_STATUS_CHANGED")){
			if(DataLoader.getInstance().isLogin()){
				HashMap<String, Object> params = new HashMap<String, Object>();
    			params.put("id", mId);
    			DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_GroupsAdd,params,GroupDetailsActivty.this);
			}
		}
	}
	@Override
	public void taskFinished(TaskType type, Object result) {
		// The refresh indicator is stopped for every task type, including add and remove.
		mPullToRefreshView.onRefreshComplete();
		if(result!=null){
			// An Error result is shown as a long toast, and the button text and lists stay as they
			// were.
			if(result instanceof Error){
				Toast.makeText(this, ((Error)result).getMessage(), Toast.LENGTH_LONG).show();
			}else {
				switch (type) {
				case TaskOrMethod_GroupsRemove:
					Toast.makeText(this, "取消成功", Toast.LENGTH_SHORT).show();
					mTextViewRight.setText("加入");
					break;
				case TaskOrMethod_GroupsAdd:
					Toast.makeText(this, "加入成功", Toast.LENGTH_SHORT).show();
					mTextViewRight.setText(getResources().getString(R.string.menu_logout));
					break;
				case TaskOrMethod_GroupsInfo:
					// Expects a GroupsInfo result to be a JSONObject, so any other non-Error type
					// would fail this cast.
					mJSONObject = (JSONObject) result;
					if(mJSONObject!=null){
						if(mIsFirst){
							mIsFirst = false;
							createUI();
						}
						mTextViewTitle.setText(mJSONObject.optString("groupsname"));
						mJSONArrayActivitys = mJSONObject.optJSONArray("activitys");
						mJSONArrayEnterprise = mJSONObject.optJSONArray("enterprises");
						// Membership is read from "myjoin". Only "1" (case ignored) counts as
						// joined.
						if(mJSONObject.optString("myjoin").equalsIgnoreCase("1")){
							mTextViewRight.setText(getResources().getString(R.string.menu_logout));
						}else{
							mTextViewRight.setText("加入");
						}
						// The adapters stay null until a tab selection has run setAdapter, hence
						// the checks.
						if(mAdapterEnterprise!=null)
							mAdapterEnterprise.notifyDataSetChanged();
						if(mAdapterActivitys!=null)
							mAdapterActivitys.notifyDataSetChanged();
					}
					break;
				default:
					break;
				}
				// A successful add or remove broadcasts BROADCAST_IS_ATTENTION_JOIN to any
				// receivers of that action. Info loads do not broadcast.
				if(type!=TaskType.TaskOrMethod_GroupsInfo){
					Intent intent = new Intent();
					intent.setAction("BROADCAST_IS_ATTENTION_JOIN");
					sendBroadcast(intent);
				}
			}
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with XPStat.onResume below so that every pause reported to the stats library has a
		// matching resume.
		XPStat.onPause(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		XPStat.onResume(this);
	}
	
}
