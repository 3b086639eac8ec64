/*
 * Shows a services screen: a header gallery of focus images above a list whose rows each hold
 * three service entries, both filled from one services-index request for the current city code.
 * Pull-to-refresh, the login-status broadcast and resuming after a services or favourites change
 * all start that request. taskFinished parses the reply into the shared mJSArrayFocus and
 * mJSArrayList arrays and then notifies both adapters. A long click on the gallery or a cell turns
 * on delete mode through OnDeleteServices; deleting an entry shows a progress dialog, sends a
 * favourites-remove request and, when that finishes, reloads the index.
 */
package com.lorrazo.NZHGD;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lorrazo.NZHGD.layout.Config;
import com.lorrazo.NZHGD.layout.ListView.XListView;
import com.lorrazo.NZHGD.layout.ServicesListCell;
import com.lorrazo.NZHGD.model.Configs;
import com.lorrazo.NZHGD.model.DataLoader;
import com.lorrazo.NZHGD.model.TaskListener;
import com.lorrazo.NZHGD.model.TaskType;
import com.lorrazo.NZHGD.util.OtherGallery;
import com.lorrazo.NZHGD.util.PageGuide;
import com.lorrazo.NZHGD.util.Utils;
import com.lorrazo.xpstat.XPStat;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceChannel extends CityBaseFragment implements TaskListener{

	private XListView mXListView;
	private JSONArray mJSArrayList;
	/**
	 * Delete-mode flag passed to every list cell in getView; onLongClick sets it only while logged
	 * in, and unDelete or a logout clears it.
	 */
	private boolean isDelete = false;
	private OnDeleteServices mOnDeleteServices;
	private LinearLayout mHeaderLayout;
	private JSONArray mJSArrayFocus;
	private OtherGallery mGallery;
	private BaseAdapter mGalleryAdapter;
	private PageGuide mPageGuide;
	private ListAdapter mListAdapter;
	/**
	 * Set when a delete starts; once true, every later index reply dismisses mDeleteDialog through
	 * showRemoveDialog(1).
	 */
	private boolean isDialog = false;
	private ProgressDialog mDeleteDialog;
	private int mItemCount = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mainLayout = (ViewGroup)LayoutInflater.from(getActivity()).inflate(R.layout.service_channel, null);
		// Built first so mOnDeleteServices is already set when getView hands it to each cell.
		initOnDeleteServices();
		initListView();
		mXListView.startRefresh();
	}

	public void initOnDeleteServices(){
        mOnDeleteServices = new OnDeleteServices() {
			@Override
			public void onDelete(String dataId) {
				// Marks that a dialog is open, so the index reply that follows the removal
				// dismisses it.
				isDialog = true;
				showRemoveDialog(0);
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("datatype", "service");
				params.put("dataid", dataId);
				// The reply reaches taskFinished as FavoritesRemove, which reloads the whole index
				// rather than editing the list locally.
				DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_FavoritesRemove, params, ServiceChannel.this);
			}
			
			@Override
			public void onLongClick() {
				// Delete mode is entered only while logged in; further long clicks do nothing once
				// it is on.
				if (DataLoader.getInstance().isLogin() && isDelete==false) {
					isDelete = true;
					mListAdapter.notifyDataSetChanged();
				}
				
			}
			
			@Override
			public void unDelete() {
				if(isDelete){
					isDelete = false;
					mListAdapter.notifyDataSetChanged();
				}
			}
		}; 
	}
	
	private void initHeader(){
		mHeaderLayout = (LinearLayout)LayoutInflater.from(getActivity()).inflate(R.layout.service_channel_header, null);
		mGallery = (OtherGallery)mHeaderLayout.findViewById(R.id.service_channel_header_gallery);
		mPageGuide = (PageGuide)mHeaderLayout.findViewById(R.id.service_channel_header_pageguide);
		
		
		// The gallery adapter reads mJSArrayFocus at call time, so taskFinished only has to
		// replace that array and call notifyDataSetChanged.
		mGallery.setAdapter(mGalleryAdapter = new BaseAdapter() {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				JSONObject jsObj = mJSArrayFocus.optJSONObject(position);
				ViewHolder viewHolder;
				if(convertView==null){
					viewHolder = new ViewHolder();
					convertView = LayoutInflater.from(getActivity()).inflate(R.layout.service_channel_headercell, null);
					// Each cell fills the gallery width at a fixed 205dp height; the preview view
					// is hidden once, when the cell is first inflated.
					convertView.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, Utils.dipToPixels(getActivity(), 205)));
					viewHolder.img = (ImageView)convertView.findViewById(R.id.service_headercell_imageview);
					viewHolder.preView = convertView.findViewById(R.id.service_headercell_preview);
					viewHolder.preView.setVisibility(View.GONE);
					convertView.setTag(viewHolder);
				}else{
					viewHolder = (ViewHolder)convertView.getTag();
				}
				// A position past the array gives null from optJSONObject, and a recycled cell
				// then keeps its previous image.
				if (jsObj != null) {
					ImageLoader.getInstance().displayImage(jsObj.optString("photourl"), viewHolder.img, ImageLoaderConfigs.displayImageOptionsNoBg);
				}
				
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
				return mJSArrayFocus==null?0:mJSArrayFocus.length();
			}

		});
		mGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Keeps the page indicator in step with the gallery position.
				mPageGuide.setSelect(position);
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});
		mGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Opens the focus item's sweburl in WebViewServicesActivity, with its title passed
				// as the screen title.
				JSONObject object = mJSArrayFocus.optJSONObject(position);
				Intent intent = new Intent(getActivity(),WebViewServicesActivity.class);
				intent.putExtra("title", object.optString("title"));
				intent.putExtra("url", object.optString("sweburl"));
				startActivity(intent);
			}
		});
		mGallery.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				if(!isDelete){
					mOnDeleteServices.onLongClick();
				}
				// Returning false reports the long click as not consumed.
				return false;
			}
		});
	}
	private void initListView(){
		// The header must be inflated before addHeaderView below, and it is added before
		// setAdapter.
		initHeader();
		mXListView = (XListView)mainLayout.findViewById(R.id.service_channel_xlistview);
		mXListView.setVerticalScrollBarEnabled(false);
		mXListView.setCacheColorHint(Color.TRANSPARENT);
		mXListView.addHeaderView(mHeaderLayout);
		mXListView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("city", DataLoader.getInstance().getCityCode());
				DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_ServicesIndex, params, ServiceChannel.this);
			}
			
			@Override
			public void onLoadMore() {
				
			}
		});
		// Keeps an existing adapter and only refreshes it if this setup runs again.
		if (mListAdapter==null) {
			mListAdapter = new ListAdapter();
			mXListView.setAdapter(mListAdapter);
		}else{
			mListAdapter.notifyDataSetChanged();
		}
		// Paging is off because onLoadMore does nothing; the whole list comes from one request.
		mXListView.setPullLoadEnable(false);
	}
	
	@Override
	public void taskFinished(TaskType type, Object result) {
		// Every task reply stops the pull-to-refresh animation, including a favourites removal,
		// which then starts a new index request.
		mXListView.stopRefresh();
		if (type==TaskType.TaskOrMethod_ServicesIndex) {
			if(isDialog){
				showRemoveDialog(1);
			}
			JSONObject lastObj = new JSONObject();
			if(result!=null){
				// On an Error reply the previous lists stay as they were and only a toast is
				// shown.
				if (result instanceof Error) {
					Toast.makeText(getActivity(), ((Error) result).getMessage(), Toast.LENGTH_SHORT).show();
				}else if (result instanceof JSONObject) {
					// The list is reset before parsing, so a reply without a services object
					// leaves only the trailing flag entry, which is one row.
					mJSArrayList = new JSONArray();	
		            try {
						// lastObj, with flag 0, is appended after all services as the last entry
						// of the list.
						lastObj.put("flag", 0);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					JSONObject obj = (JSONObject)result;
					
					if (obj!=null) {
						JSONObject servicesObj = obj.optJSONObject("services");
						if(servicesObj != null){
							mJSArrayFocus = servicesObj.optJSONArray("focusimg");
							
							if (mJSArrayFocus!=null && mJSArrayFocus.length()!=0) {
								// The indicator count equals the number of focus images, with 8dp
								// sizes; an empty or missing focusimg leaves the indicator
								// unchanged.
								mPageGuide.setParams(mJSArrayFocus.length(), Utils.dipToPixels(getActivity(), 8), Utils.dipToPixels(getActivity(), 8));
								mPageGuide.setSelect(0);
							}
							mGalleryAdapter.notifyDataSetChanged();
							mGallery.setSelection(0);
							
							// Recommended entries come before the user's own list. For example, 2
							// recom plus 3 mylist plus the flag entry give 6 entries, which is two
							// rows of three.
							mJSArrayList = DataLoader.getInstance().joinJSONArray(
									servicesObj.optJSONArray("recom"), 
									servicesObj.optJSONArray("mylist")) ;
						}
					}
					
					// If the joined array is null, no flag entry is added and getCount keeps its
					// previous row count.
					if(mJSArrayList!=null){
						mJSArrayList.put(lastObj);
					}
					
					mListAdapter.notifyDataSetChanged();
				}
			}
		}else if (type==TaskType.TaskOrMethod_FavoritesRemove) {
			// Reloads the index after a removal; its reply dismisses the delete dialog and
			// rebuilds the list.
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("city", DataLoader.getInstance().getCityCode());
			DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_ServicesIndex, params, ServiceChannel.this);
		}
	}
	@Override
	public void taskStarted(TaskType type) {
	}
	@Override
	public void taskIsCanceled(TaskType type) {
	}
	
	
	
	
	/**
	 * Link between the list cells and this fragment for deleting a favourite service, entering
	 * delete mode and leaving it.
	 */
	public interface OnDeleteServices{
		public void onDelete(String dataId);
		public void onLongClick();
		public void unDelete();
	}


	class ViewHolder{
		ImageView img;
		View preView;
	}
	
	
	
	/**
	 * Groups mJSArrayList into rows of three; each ServicesListCell receives the row position, the
	 * whole array and the delete flag.
	 */
	class ListAdapter extends BaseAdapter{

		// Each row shows three services
		@Override
		public int getCount() {
			// Rows hold three services each: 6 entries give 2 rows, 7 give 7/3+1 = 3 rows with one
			// in the last, 1 or 2 give one row. mItemCount is a field, so a null or empty list returns the count from
			// the previous call.
			if(mJSArrayList!=null && mJSArrayList.length() != 0){
				if(mJSArrayList.length() % 3 == 0){
					mItemCount = mJSArrayList.length()/3;
				}
				else{
					mItemCount = mJSArrayList.length()/3 +1;
				}
			}
			return mItemCount;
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			ServicesListCell servicesListCell;
			if(convertView==null){
				servicesListCell = new ServicesListCell(getActivity());
			}else{
				// Recycled rows are reused as cells and get the listener and data again on every
				// call.
				servicesListCell = (ServicesListCell)convertView;
			}
			servicesListCell.setListener(mOnDeleteServices);
			servicesListCell.setData(position,mJSArrayList,isDelete);
			return servicesListCell;
		}
	}
	
 
	@Override
	protected void onReceive(String brodecast) {
		super.onReceive(brodecast);
		// On a login change, delete mode is cleared if the user is now logged out, and the list is
		// then reloaded.
		if(brodecast.equalsIgnoreCase("BROADCAST_LOGIN_STATUS_CHANGED")){
			if (!DataLoader.getInstance().isLogin()) {
				isDelete = false;
			}
			if(mXListView!=null){
				// Stack-from-bottom is switched on and then off, so the list always ends
				// top-anchored before the refresh starts.
				if(!mXListView.isStackFromBottom()){
					mXListView.setStackFromBottom(true);
				}
				mXListView.setStackFromBottom(false);
				mXListView.startRefresh();
			}
		}
	}
	private void showRemoveDialog(int id) {
		// An id of 0 creates and shows a new cancelable progress dialog, 1 dismisses the last one
		// if it exists, and any other id does nothing.
		switch (id) {
		case 0:
			mDeleteDialog = new ProgressDialog(getActivity());
			mDeleteDialog.setMessage("");
			mDeleteDialog.setIndeterminate(false);
			mDeleteDialog.setCancelable(true);
			mDeleteDialog.setCanceledOnTouchOutside(false);
			mDeleteDialog.show();
			break;
		case 1:
			if (mDeleteDialog != null) {
				mDeleteDialog.dismiss();
			}
			break;
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		// The flags are checked after the XPStat resume call, and the refresh resets
		// stack-from-bottom the same way onReceive does.
		XPStat.onResume(getActivity());
		// The flags are cleared before reloading, so each addition, or a favourite changed on
		// another screen, causes a single refresh on resume.
		if(Configs.isAddServices || Config.isFavoriteUpdate){
			Configs.isAddServices = false;
			Config.isFavoriteUpdate = false;
			if(mXListView!=null){
				if(!mXListView.isStackFromBottom()){
					mXListView.setStackFromBottom(true);
				}
				mXListView.setStackFromBottom(false);
				mXListView.startRefresh();
			}
		}
	}
	@Override
	public void onPause() {
		super.onPause();
		XPStat.onPause(getActivity());
	}
}
