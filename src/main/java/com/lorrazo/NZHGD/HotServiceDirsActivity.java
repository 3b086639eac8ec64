/*
 * Shows one service directory as a list of apps and lets a logged-in user add or remove the
 * directory as a favorite. onCreate reads the directory id, title and layout type from the
 * inherited intent and starts a pull-to-refresh whose listener requests the directory's services
 * through DataLoader. taskFinished stores the returned array in jsonArray, which ListViewAdapter
 * renders, and sets the favorite star from the same response. The favorite button sends add or
 * remove requests behind a progress dialog whose id, 0 for add and 1 for remove, links
 * onLayoutFavorite, onCreateDialog and the dialog removal. A guest is sent to log in first, and
 * onReceive sends the add once the login broadcast arrives.
 */
package com.lorrazo.NZHGD;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.lorrazo.NZHGD.layout.Config;
import com.lorrazo.NZHGD.layout.HotServiceLitemItemLayout;
import com.lorrazo.NZHGD.layout.PullToRefreshView;
import com.lorrazo.NZHGD.model.DataLoader;
import com.lorrazo.NZHGD.model.TaskType;

import java.util.HashMap;

public class HotServiceDirsActivity extends BaseActivity{
	
	/**
	 * One map is reused for every request, so the "datatype" and "dataid" keys put by a favorite
	 * request stay in it and are sent again with later list refreshes.
	 */
	private HashMap<String, Object> mParams = new HashMap<String, Object>();
	private String mDataType = "service", mDataId, mLayoutType;
	private View mFavoriteView;
	private ListView mListView;
	private PullToRefreshView mPullToRefreshView;
	private ListViewAdapter mListViewAdapter;
	private org.json.JSONArray jsonArray;
	private boolean isLinearity;
	/**
	 * Drives the star icon; it is set from the list response's "myfav" field and flipped only
	 * after a favorite request succeeds.
	 */
	private boolean isFavorite = false;
	/** Set when the favorite button sends a guest to log in, so the login adds the favorite. */
	private boolean isFavoriteAsked = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hotservice_dirs_layout);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.hotserviece_dirs_pulllistview);
		mListView = (ListView) findViewById(R.id.hotserviece_dirs_listview);
		initFavoriteBtnView();
		initListView();
		mTextViewTitle.setText(mIntent.getStringExtra("servicename"));
		mDataId = mIntent.getStringExtra("id");
		mLayoutType =mIntent.getStringExtra("type");
		// Only "2" and "3" change the mode: "2" sets isLinearity true and "3" false, while a
		// missing, empty or other value leaves the initial false; every row gets the flag in
		// getView.
		if (mLayoutType!=null && !mLayoutType.equalsIgnoreCase("")) {
			if (mLayoutType.equalsIgnoreCase("2")) {
				isLinearity = true;
			}else if (mLayoutType.equalsIgnoreCase("3")) {
				isLinearity =false;
			}
		}
		initRefresh();
		mPullToRefreshView.startRefreshing();
	}
	/**
	 * this method is for the top layout that property "favorite"
	 */
	private void initFavoriteBtnView() {
		findViewById(R.id.layout_favorite_nav).setVisibility(View.VISIBLE);
		mFavoriteView = findViewById(R.id.View_favorite_nav);
		
	}
	/**
	 * this method is for viewlist Initialization and the data
	 */
	private void initListView() {
		if (mListViewAdapter==null) {
			mListViewAdapter = new ListViewAdapter();
			mListView.setAdapter(mListViewAdapter);
		}else{
			mListViewAdapter.notifyDataSetChanged();
		}
		// Positions index straight into jsonArray, the array getCount sizes the list from, so a
		// tapped row passes that entry's "appid", and its "servicename" as "appName", to the
		// details screen.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(HotServiceDirsActivity.this,AppDetailsActivity.class);
				intent.putExtra("appid", jsonArray.optJSONObject(position).optString("appid"));
				intent.putExtra("appName", jsonArray.optJSONObject(position).optString("servicename"));
				startActivity(intent);
			}
		});
		
	}
	/**
	 * this method is a pull down to refresh
	 */
	private void initRefresh() {
		mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
			
			@Override
			public void onRefresh(PullToRefreshView view) {
				mParams.put("id", mDataId);
				DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_AppsServices, mParams, HotServiceDirsActivity.this);
				
			}
		});
		
	}
	/**updates the favorite icon to the current favorite state
	 * 
	 */
	private void initFavoriteView(){
		if (isFavorite) {//收藏
			mFavoriteView.setBackgroundResource(R.drawable.star);
		}else{
			mFavoriteView.setBackgroundResource(R.drawable.starh);
		}
		Config.isFavoriteUpdate = true;//收藏数据更新。
	}
	
	/**click handler of the favorite button
	 * 
	 * @param view
	 */
	public void onLayoutFavorite(View view){
		// When logged in, the star's state picks the request: off sends an add behind dialog 0, on
		// sends a remove behind dialog 1; isFavorite changes only once feedBackFavorite sees
		// success.
		if (DataLoader.getInstance().isLogin()) {//Determine the login state
			if (!isFavorite) {//not yet a favorite
				showDialog(0);
				mParams.put("datatype", mDataType);
				mParams.put("dataid", mDataId);
				DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_FavoritesAdd, mParams, this);
			}else{
				showDialog(1);
				mParams.put("datatype", mDataType);
				mParams.put("dataid", mDataId);
				DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_FavoritesRemove, mParams, this);
			}
		}else{
			Toast.makeText(this, getResources().getString(R.string.apps_info_login), Toast.LENGTH_SHORT).show();
			// Remembered so onReceive can send the add after login without the user pressing the
			// button again.
			isFavoriteAsked = true;
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
		}
		
	}
	/**remove Favorite's Dialog 
	 * 
	 * @param taskType
	 */
	private void removeFavoriteDialog(TaskType taskType){
		// Used only for error results; removeDialog discards the managed dialog, so the next
		// showDialog with that id builds a fresh one through onCreateDialog.
		if (taskType==TaskType.TaskOrMethod_FavoritesAdd) {
			removeDialog(0);
			
		}else if(taskType==TaskType.TaskOrMethod_FavoritesRemove){
			removeDialog(1);
		}
	}
	 /**
	  * Runs after every non-error result of any task but acts only on the two favorite task types;
	  * a list result matches neither branch.
	  */
	 private void feedBackFavorite(TaskType taskType){
	    	if (taskType==TaskType.TaskOrMethod_FavoritesAdd) {
				removeDialog(0);
				isFavorite = true;
				initFavoriteView();
				Toast.makeText(this, getResources().getString(R.string.my_enshrine_add_success), Toast.LENGTH_SHORT).show();
			}
			if (taskType==TaskType.TaskOrMethod_FavoritesRemove) {
				removeDialog(1);
				isFavorite = false;
				initFavoriteView();
				Toast.makeText(this, getResources().getString(R.string.my_enshrine_remove_success), Toast.LENGTH_SHORT).show();
			}
	    }
	@Override
	public void taskStarted(TaskType taskType) {
		
	}

	@Override
	public void taskFinished(TaskType taskType, Object result) {
		mPullToRefreshView.onRefreshComplete();
		if (result!=null) {
			
			// An error closes the matching favorite dialog, shows the message and returns before
			// the list code, so the star and the list keep their previous state.
			if (result instanceof Error) {
				removeFavoriteDialog(taskType);
				Toast.makeText(this, ((Error)result).getMessage(), Toast.LENGTH_SHORT).show();
				return;
				
			}
			feedBackFavorite(taskType);
			
		}else{
			
			feedBackFavorite(taskType);
		}
		if (taskType== TaskType.TaskOrMethod_AppsServices) {
			// A null list result skips this block and keeps the old list. When logged in, a
			// "myfav" of "1", in any case, lights the star; a guest gets it off.
			org.json.JSONObject object = (org.json.JSONObject) result;
			if (object!=null) {
				jsonArray = object.optJSONArray("services");

				mListViewAdapter.notifyDataSetChanged();
				if (DataLoader.getInstance().isLogin()) {//Determine the login state
					if (object.optString("myfav").equalsIgnoreCase("1")) {
						isFavorite = true;
					}else{
						isFavorite = false;
					}
				}else{
					isFavorite = false;
				}
				initFavoriteView();
			}
		}
	}

	@Override
	public void taskIsCanceled(TaskType taskType) {
		
	}
	/**
	 * Ids 0 and 1 build progress dialogs that cannot be cancelled, so they stay until taskFinished
	 * removes them; other ids fall through to the platform default.
	 */
	@Override
	protected Dialog onCreateDialog(int id){
		Dialog dialog = null;
		switch (id){
		case 0://add dialog
			dialog = new ProgressDialog(this);
			((ProgressDialog)dialog).setMessage(getResources().getString(R.string.my_enshrine_add_doing));
			((ProgressDialog)dialog).setIndeterminate(false);
			dialog.setCancelable(false);
			break;
		case 1://remove dialog
			dialog = new ProgressDialog(this);
			((ProgressDialog)dialog).setMessage(getResources().getString(R.string.my_enshrine_remove_doing));
			((ProgressDialog)dialog).setIndeterminate(false);
			dialog.setCancelable(false);
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	protected void onReceive(String action) {
		super.onReceive(action);
		// A login asked for by the favorite button sends the add it was asked for.
		if (action.equalsIgnoreCase("BROADCAST_LOGIN_STATUS_CHANGED")) {
			// The flag is cleared before the request so a repeated login broadcast does not send a
			// second add; a broadcast while still logged out leaves the flag set.
			if (DataLoader.getInstance().isLogin() && isFavoriteAsked){
				isFavoriteAsked = false;
				showDialog(0);
				mParams.put("datatype", mDataType);
				mParams.put("dataid", mDataId);
				DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_FavoritesAdd, mParams, this);
			}
		}
	}
	/**adapter of the service list
	 */
	class ListViewAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// Returns 0 before any list has loaded or when it is empty, so getView is not asked
			// for a row while jsonArray is null.
			return jsonArray!=null&&jsonArray.length()!=0?jsonArray.length():0;

		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// New and recycled rows alike get setData with the row's JSON, its position and the
			// current layout mode.
			org.json.JSONObject jsonObject = jsonArray.optJSONObject(position);
			if (convertView==null) {
				convertView = new HotServiceLitemItemLayout(HotServiceDirsActivity.this);
				((HotServiceLitemItemLayout)convertView).setData(isLinearity,position,jsonObject);
			}else{
				((HotServiceLitemItemLayout)convertView).setData(isLinearity,position,jsonObject);
			}
			return convertView;
		}
		
	
	
	}
	

}
