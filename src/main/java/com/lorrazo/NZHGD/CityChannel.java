/*
 * Shows a city channel: a list whose header holds a swipeable gallery of focus images with a page
 * indicator and a row of shortcuts, followed by topic rows loaded three at a time. A refresh runs
 * a chain of DataLoader tasks whose results all come back in taskFinished: the city list (after an
 * optional GPS lookup), then the city's public data for the header, then the first topics. The
 * adapter asks for each further page through LoadMoreListener, keyed by the last topic's id.
 * Picking another city or a login-status broadcast gives the list an empty adapter and restarts
 * the chain at the public-data step, marked by isChangeCity.
 */
package com.lorrazo.NZHGD;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lorrazo.NZHGD.layout.CityAdapter;
import com.lorrazo.NZHGD.layout.Config;
import com.lorrazo.NZHGD.layout.GPSHandler;
import com.lorrazo.NZHGD.layout.HomePageShortcutsCell;
import com.lorrazo.NZHGD.layout.ListView.XListView;
import com.lorrazo.NZHGD.model.Configs;
import com.lorrazo.NZHGD.model.DataLoader;
import com.lorrazo.NZHGD.model.GpsItem;
import com.lorrazo.NZHGD.model.SharedPreferenceItem;
import com.lorrazo.NZHGD.model.TaskListener;
import com.lorrazo.NZHGD.model.TaskType;
import com.lorrazo.NZHGD.model.ViewGroupConfig;
import com.lorrazo.NZHGD.util.OtherGallery;
import com.lorrazo.NZHGD.util.PageGuide;
import com.lorrazo.NZHGD.util.Utils;
import com.lorrazo.xpstat.XPStat;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class CityChannel extends CityBaseFragment implements TaskListener{  
	
	/**
	 * Focus-image entries for the header gallery, read from the "focusimg" array of the
	 * public-data result; null gives the gallery no items.
	 */
	private JSONArray mJSArrayFocus;
	/**
	 * The "shortcuts" array from the same result; null or empty hides the shortcut row.
	 */
	private JSONArray mJSArrayShortcuts;
	/**
	 * All topics held so far; a first page replaces it and each further page is appended to it.
	 */
	private JSONArray mJSArrayTopic ;
	private HomePageShortcutsCell mHomePageShortcutsCell;
	private BaseAdapter mGalleryAdapter;
	private XListView mXListView;  
	private LinearLayout mHeaderLayout;
	private OtherGallery mGallery;
	private PageGuide mPageGuide;
	private TextView mNavCityView;
	LoadMoreListener mLoadMoreListener;
	private LinearLayout mFooterLayout;
	private CityAdapter mCityAdapter;
	/**
	 * Id of the last topic held, sent as "previd" so the next page starts after it.
	 */
	private String mPrevid;
	/**
	 * True while the current CityTop request is a next-page load, so its result is appended
	 * instead of replacing the list; every refresh clears it.
	 */
	private boolean isLoadMore = false;
	/**
	 * Set by a next-page request until its CityTop result arrives, blocking a second request
	 * meanwhile.
	 */
	private boolean isLoadingMore = false;
	private GPSHandler mGpsHandler;
	/**
	 * City returned by the location lookup on the background thread and read back in onPostExecute
	 * on the main thread; null or empty means no location.
	 */
	private String mTempCity;
	/**
	 * Set after a city change or a login-status broadcast: the next refresh skips the city list,
	 * and the first CityTop result that is not an error clears the old topics and resets the flag.
	 */
	private boolean isChangeCity = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {  
		super.onCreate(savedInstanceState); 
		mainLayout = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.city_channel,null);
		// initLoadMore must run before initListView, because the adapter is handed
		// mLoadMoreListener there and would otherwise get null.
		initLoadMore();
		initListView();
		// Starts the pull-to-refresh; the data arrives through the task chain in taskFinished.
		mXListView.startRefresh();
	}   
	
	/**
	 * Takes the navigation bar's city label from the host, shows it, and makes a tap on it open
	 * the city picker.
	 */
	public void setLayout(TextView textview) {
		mNavCityView = textview;
		mNavCityView.setVisibility(View.VISIBLE);
		mNavCityView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The city picker opens only when Configs.isGD is set; its result comes back under
				// request code Config.CITY_LIST_REQUESTCODE.
				if (Configs.isGD) {
					Intent intent=new Intent(getActivity(),CityListActivity.class);
	            	startActivityForResult(intent,Config.CITY_LIST_REQUESTCODE);
				}				
			}
		});
	}
	/**
	 * Keeps a gallery cell's views in the cell's tag so a reused cell skips the lookups.
	 */
	class ViewHolder{
		ImageView img;
		View preView;
	}
	
	private void initHeader(){
		
		mHeaderLayout=(LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.city_channel_header,null);
		mGallery=(OtherGallery) mHeaderLayout.findViewById(R.id.city_channel_header_gallery);  
		mPageGuide = (PageGuide) mHeaderLayout.findViewById(R.id.city_channel_header_pageguide);
		mHomePageShortcutsCell = (HomePageShortcutsCell) mHeaderLayout.findViewById(R.id.city_channel_header_shortcuts);
		// The adapter reads mJSArrayFocus on every call, so replacing that array and calling
		// notifyDataSetChanged is enough to change the images.
		mGallery.setAdapter(mGalleryAdapter=new BaseAdapter() {
			
			@Override
			public View getView(int position, View convertView, ViewGroup arg2) {
				ViewHolder  viewHolder;
				JSONObject jsObj = mJSArrayFocus.optJSONObject(position);
				if (convertView==null) {
					viewHolder=new ViewHolder();
					convertView=LayoutInflater.from(getActivity()).inflate(R.layout.city_channel_headercell, null);
					// Each cell fills the width and is 205 dp tall; its preview view is hidden
					// once, when the cell is created.
					convertView.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.dipToPixels(getActivity(), 205)));
					viewHolder.img=(ImageView) convertView.findViewById(R.id.homepage_headercell_imageview);
					viewHolder.preView=convertView.findViewById(R.id.homepage_headercell_preview);
					viewHolder.preView.setVisibility(View.GONE);
					convertView.setTag(viewHolder);
				}else {
					viewHolder=(ViewHolder) convertView.getTag();
				}
				// optJSONObject gives null for a missing or non-object entry, and then no image
				// request is made.
				if (jsObj!=null) {
					ImageLoader.getInstance().displayImage(jsObj.optString("photourl"), viewHolder.img, ImageLoaderConfigs.displayImageOptionsNoBg);
				}
				return convertView;
			}
			
			@Override
			public long getItemId(int arg0) {				
				return 0;
			}
			
			@Override
			public Object getItem(int arg0) {				
				return null;
			}
			
			@Override
			public int getCount() {				
				return mJSArrayFocus == null ? 0 : mJSArrayFocus.length();
			}
		});
		
		mGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Keeps the page indicator's highlighted dot on the same index as the gallery.
				mPageGuide.setSelect(position);

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
		mGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// Gallery positions match indexes in mJSArrayFocus, since the adapter draws its
				// cells from that array.
				JSONObject object=mJSArrayFocus.optJSONObject(position);
				DataLoader.getInstance().cityReletype(getActivity(), object);

			}
		});
		
		 
		  
	}
	private void initListView(){    
		// initHeader runs first so the header can be added before setAdapter, which older ListView
		// versions require.
		initHeader();
		mXListView=(XListView) mainLayout.findViewById(R.id.city_channel_xlistview);    
		mXListView.setVerticalScrollBarEnabled(false);      
		mXListView.setCacheColorHint(Color.TRANSPARENT); 
		mXListView.addHeaderView(mHeaderLayout);
		mXListView.setXListViewListener(new XListView.IXListViewListener() {
			
			@SuppressLint("NewApi")
			@Override
			public void onRefresh() {
				// Every refresh loads a first page, so its result replaces the topic list.
				isLoadMore = false;
				// After a city change the city list is already known, so the chain starts at the
				// public data.
				if (isChangeCity) {
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("city", DataLoader.getInstance().getCityCode());
					DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_CityPublic, params, CityChannel.this);
				}else if (!Configs.isGpsTaken) {
					// The app's first load locates the city, not a channel rebuilt after a sign-in or
					// sign-out; both paths of the GPS task end in CityList.
					Configs.isGpsTaken = true;
					mGpsHandler = new GPSHandler(getActivity());
					new GPSHandlerAsycTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}else {
					// GPS was already tried in this run: reload the city list, which then leads on
					// to public data and topics.
					DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_CityList, null, CityChannel.this);
				}
			}
			
			// Paging comes from the adapter through LoadMoreListener, and pull-loading is turned
			// off below, so nothing happens here.
			@Override
			public void onLoadMore() {

			}
		}); 
		// On the path from onCreate mCityAdapter is still null here, so a new adapter is made with
		// an empty topic array.
		if (mCityAdapter==null) {
			mCityAdapter=new CityAdapter(getActivity());
			mCityAdapter.setTopicArr(mJSArrayTopic);
			mCityAdapter.setLoadMore(mLoadMoreListener);
			mXListView.setAdapter(mCityAdapter); 
		}else {
			mCityAdapter.notifyDataSetChanged();
		}
		mXListView.setPullLoadEnable(false);
		initChannelFooter();
	}
private void initChannelFooter(){
	// The footer is added as a non-selectable view and starts hidden; a topic page with rows shows
	// it.
	mFooterLayout=(LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.city_channel_footer, null);
	setFooterVisible(View.GONE);
	mXListView.addFooterView(mFooterLayout, null, false);
}
/**
 * Shows or hides the footer and its three parts together, and copies the result into the shared
 * ViewGroupConfig.mFooterVisible flag.
 */
private void setFooterVisible(int visible){
	mFooterLayout.setVisibility(visible);
	mFooterLayout.findViewById(R.id.city_channel_footer_content).setVisibility(visible);
	mFooterLayout.findViewById(R.id.city_channel_footer_hint_textview).setVisibility(visible);
	mFooterLayout.findViewById(R.id.city_channel_footer_progressbar).setVisibility(visible);
	if (visible==View.VISIBLE) {
		ViewGroupConfig.mFooterVisible = true;		
	}else {
		ViewGroupConfig.mFooterVisible = false;
	}
}
	private void loadMoreTopics(){
		// The last row is drawn again (e.g. when its images arrive) while its page loads: one
		// request at a time, or the same page is appended twice.
		if (isLoadingMore) {
			return;
		}
		isLoadingMore = true;
		isLoadMore=true;
		// Example: with held topics ending in id "13", the request asks for the current city's 3
		// topics after "13".
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("city", DataLoader.getInstance().getCityCode()); 
		params.put("previd", mPrevid);
		params.put("size", "3");
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_CityTop, params, CityChannel.this);

	}
public interface LoadMoreListener{
	void loadMore();
}
/**
 * The listener routes the adapter's end-of-list call to loadMoreTopics; it has to exist before
 * initListView hands it over.
 */
public void initLoadMore(){
	mLoadMoreListener=new LoadMoreListener()  {
		
		@Override
		public void loadMore() {
			loadMoreTopics();
			
		} 
	};
}
@SuppressLint("NewApi")
@Override
public void onActivityResult(int requestCode, int resultCode, Intent data) {
	super.onActivityResult(requestCode, resultCode, data);
	// A city was picked: store its name, hide the footer, drop the topics and give the list a
	// fresh, empty adapter.
	if (requestCode==Config.CITY_LIST_REQUESTCODE&&resultCode==Activity.RESULT_OK) {
		// Set before the broadcast below, so onReceive skips its own adapter rebuild and its
		// refresh starts from the public data.
		isChangeCity = true;
		Config.cityName = data.getStringExtra("cityname");
		mNavCityView.setText(Config.cityName);
		setFooterVisible(View.GONE);
		mCityAdapter=null;
		mJSArrayTopic = null;
		mCityAdapter=new CityAdapter(getActivity());
		mCityAdapter.setLoadMore(mLoadMoreListener);
		mXListView.setAdapter(mCityAdapter);
		
		// The same broadcast a login change sends; onReceive answers it by restarting the refresh.
		Intent intent = new Intent();
		intent.setAction("BROADCAST_LOGIN_STATUS_CHANGED");
		getActivity().sendBroadcast(intent);
	} else if (requestCode==Config.GPS_REQUESTCODE) {
		// returning from the location settings screen
		GPSHandlerAsycTask gpsHandlerAsycTask = new GPSHandlerAsycTask(); 
		// executeOnExecutor needs API 11; older versions fall back to execute.
		if (Utils.getAndroidSDKVersion() >= Build.VERSION_CODES.HONEYCOMB) { 
			gpsHandlerAsycTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR); 
		} else { 
			gpsHandlerAsycTask.execute(); 
		} 		
	}
	
}

/**
 * Runs the location lookup off the main thread and, back on it, chooses between the GPS prompt and
 * loading the city list.
 */
class GPSHandlerAsycTask extends AsyncTask{

	@Override
	protected Object doInBackground(Object... params) {
		// startGetLocation runs on the background thread; its city travels through the mTempCity
		// field, not the return value.
		mTempCity = mGpsHandler.startGetLocation();
		return null;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		if (mTempCity==null||mTempCity.equalsIgnoreCase("")) {
			GpsItem item = null;
			try {
				// A failed read is logged and handled as if nothing had been saved.
				item = SharedPreferenceItem.getGpsCookie(getActivity());
			} catch (Exception e) {				
				e.printStackTrace();
			}
			if (item==null) {
				item = new GpsItem();
			}
			// the GPS prompt is shown only once
			if (!item.isFlagGps) {
				item.isFlagGps = true;
				try {
					SharedPreferenceItem.saveGpsCookie(getActivity(), item);
				} catch (Exception e) {					
					e.printStackTrace();
				}
				showGPSDialog();
			}else {
				if (mNavCityView!=null) {
					mNavCityView.setText(Config.cityName);
				}
				DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_CityList, null, CityChannel.this);
			}
		}else {
			// A location was found: the name kept by the handler replaces Config.cityName before
			// the city list loads.
			Config.cityName = mGpsHandler.getCity();
			if (mNavCityView != null) {
				mNavCityView.setText(Config.cityName);
			}
			DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_CityList, null, CityChannel.this);
		}		
	}	
}
/**
 * Asks the user to turn on location. Confirming opens the location settings; declining keeps the
 * current city and loads the city list.
 */
public void showGPSDialog(){    
	new AlertDialog.Builder(getActivity())    
	.setIcon(R.drawable.alert_dialog_icon)     
	.setTitle(getActivity().getResources().getString(R.string.gps_title))    
	.setMessage(getActivity().getResources().getString(R.string.gps_content)) 
	.setPositiveButton(getActivity().getResources().getString(R.string.gps_open),     
		new DialogInterface.OnClickListener() {          
		
		public void onClick(DialogInterface dialog, int which) {    
			Intent intent = new Intent();
			intent.setAction("android.settings.LOCATION_SOURCE_SETTINGS");  
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {   
				// Returning from settings with Config.GPS_REQUESTCODE runs the GPS task again.
				startActivityForResult(intent, Config.GPS_REQUESTCODE);    
			} catch (ActivityNotFoundException ex) {  
				// Used when no activity handles the location settings action; a second failure is
				// ignored.
				intent.setAction("android.settings.SETTINGS");   
				try {    
					startActivityForResult(intent, Config.GPS_REQUESTCODE);    
				} catch (Exception e) {     
				}    
			}   
		}   
	})    
	.setNegativeButton(getActivity().getResources().getString(R.string.gps_cancle),      
		new DialogInterface.OnClickListener() {         
		
		public void onClick(DialogInterface dialog, int which) {     
			if (mNavCityView!=null) {
				mNavCityView.setText(Config.cityName);
			}
			DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_CityList, null, CityChannel.this);
		}    
	}) 
	.show();
	 
}
	@Override
	public void taskStarted(TaskType type) {
		
	}

	@Override
	public void taskFinished(TaskType type, Object result) {
	
		// Every task this fragment starts reports here, one after another: a CityList result
		// starts CityPublic, a CityPublic result starts CityTop, and a CityTop result ends the
		// refresh.
		if (type==TaskType.TaskOrMethod_CityList) {
			if (result!=null) {
				// An Error result is shown as a toast, but the chain still goes on to the public
				// data.
				if (result instanceof Error) {
					Toast.makeText(getActivity(), ((Error) result).getMessage(), Toast.LENGTH_SHORT).show();
				}else if(result instanceof  JSONObject){
					JSONObject obj=(JSONObject) result;
					if (obj!=null) {
						JSONArray cityArray = obj.optJSONArray("citys");
						if (cityArray != null && cityArray.length() != 0) {
							// Each entry maps its "cityname" to its "code" in Config.cityCodeMap;
							// a repeated name overwrites the earlier code.
							for (int i = 0; i < cityArray.length(); i++) {
								JSONObject ob = cityArray.optJSONObject(i);
								Config.cityCodeMap.put(ob.optString("cityname"), ob.optString("code"));
							}
						}
						DataLoader.getInstance().setCityListJSONObject(obj);
					}
				}
			}
			mNavCityView.setText(Config.cityName);
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("city", DataLoader.getInstance().getCityCode()); 
			DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_CityPublic, params, CityChannel.this);
			
		}else if (type==TaskType.TaskOrMethod_CityPublic) {
			// Cleared first so an error result or a missing key leaves no old header data.
			mJSArrayFocus = null;
			mJSArrayShortcuts = null;
			if (result!=null) { 
				if (result instanceof Error) {
					Toast.makeText(getActivity(), ((Error) result).getMessage(), Toast.LENGTH_SHORT).show(); 
				}else {
					JSONObject obj=(JSONObject) result;
					mJSArrayFocus=obj.optJSONArray("focusimg");  
					mJSArrayShortcuts = obj.optJSONArray("shortcuts");
					if (mJSArrayFocus != null && mJSArrayFocus.length() != 0) {
						// Example: 4 focus images give an indicator of 4 dots, set up with two 8
						// dp sizes, with the first dot selected.
						mPageGuide.setParams(mJSArrayFocus.length(), Utils.dipToPixels(getActivity(), 8), Utils.dipToPixels(getActivity(), 8));
						mPageGuide.setSelect(0);
					}
					// The gallery goes back to the first image whenever new data arrives.
					mGallery.setSelection(0);
				} 
			}
			// Also after an error, so the gallery drops the focus images it no longer has.
			mGalleryAdapter.notifyDataSetChanged();
			
			if(mJSArrayShortcuts != null && mJSArrayShortcuts.length() != 0){			
				// The old shortcut views are removed before setData adds the new ones.
				mHomePageShortcutsCell.removeAllViews();
				mHomePageShortcutsCell = (HomePageShortcutsCell) mHeaderLayout.findViewById(R.id.city_channel_header_shortcuts);
				mHomePageShortcutsCell.setVisibility(View.VISIBLE);
				mHomePageShortcutsCell.setData(mJSArrayShortcuts, mJSArrayShortcuts.length());
			}else {
				mHomePageShortcutsCell.setVisibility(View.GONE);
			}
			
			// The first page asks for 3 topics and sends no previd.
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("city", DataLoader.getInstance().getCityCode());
			params.put("size", "3");
			DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_CityTop, params, CityChannel.this);
		}else if (type == TaskType.TaskOrMethod_CityTop) {
			// Every CityTop result, an error included, ends the pull-to-refresh and releases the
			// next-page guard.
			mXListView.stopRefresh();
			isLoadingMore = false;
			if (result!=null) {

				if (result instanceof Error) {
					Toast.makeText(getActivity(), ((Error) result).getMessage(), Toast.LENGTH_SHORT).show();
				} else {
					JSONObject obj = (JSONObject) result;
					// First result after a city change: drop the previous city's topics before any
					// merge.
					if (isChangeCity) {
						isChangeCity = false;
						mJSArrayTopic=null;
					} 
						
					if (isLoadMore) {
						// Example: 3 held topics plus a page of 3 make 6, and mPrevid becomes the
						// sixth topic's id.
						JSONArray mNewArray=obj.optJSONArray("topics");

						if (mNewArray!=null) {
							mJSArrayTopic=DataLoader.getInstance().joinJSONArray(mJSArrayTopic, mNewArray);
							setFooterVisible(View.VISIBLE);
							if (mJSArrayTopic != null && mJSArrayTopic.length() != 0) {
								mPrevid=mJSArrayTopic.optJSONObject(mJSArrayTopic.length()-1).optString("id");
							} 
						}else {
							// A page with no "topics" array hides the footer.
							setFooterVisible(View.GONE);
						}
					}else {
						// A first page replaces everything; when it is empty the footer keeps its
						// current state and mPrevid its old value.
						mJSArrayTopic=obj.optJSONArray("topics");
						if (mJSArrayTopic!=null&&mJSArrayTopic.length()!=0) {
							setFooterVisible(View.VISIBLE); 
							mPrevid=mJSArrayTopic.optJSONObject(mJSArrayTopic.length()-1).optString("id");
							
						} 
					}
					mCityAdapter.setTopicArr(mJSArrayTopic);
					mCityAdapter.notifyDataSetChanged();
				}
			}

		} 
	}

	@Override
	public void taskIsCanceled(TaskType type) {
		
	}
	
	@Override
	public void onResume() {
		super.onResume(); 
		// XPStat is told of each resume here and each pause in onPause, in pairs.
		XPStat.onResume(getActivity());
		// Configs.isMsg is a one-shot flag: it is cleared here and the shortcut row's message
		// count is updated once.
		if (Configs.isMsg) {
			Configs.isMsg = false;
			mHomePageShortcutsCell.setMsgSize();
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		XPStat.onPause(getActivity());
	}

	@Override
	protected void onReceive(String brodecast) {
		super.onReceive(brodecast);
		// A login-status change reloads the channel: the list gets an empty adapter unless a city
		// change already gave it one, then a refresh runs from the public data.
		if (brodecast.equalsIgnoreCase("BROADCAST_LOGIN_STATUS_CHANGED")) {
			if (mXListView != null) { 
				if (!isChangeCity) {
					setFooterVisible(View.GONE);
					mCityAdapter=null;
					mJSArrayTopic = null;
					mCityAdapter=new CityAdapter(getActivity());
					mCityAdapter.setLoadMore(mLoadMoreListener);
					mXListView.setAdapter(mCityAdapter);
				}
				isChangeCity = true;
				// Setting stackFromBottom to true first makes the following false a real change,
				// so the list lays itself out again from the top.
				if (!mXListView.isStackFromBottom()) {
					mXListView.setStackFromBottom(true);
				}				
				mXListView.setStackFromBottom(false);
				mXListView.startRefresh();				
			}
		}
	}  
}
