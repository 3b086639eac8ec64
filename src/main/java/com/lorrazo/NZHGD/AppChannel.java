/*
 * Fragment for the app center home page: a header gallery of focus images with a page indicator
 * sits above a list of app categories. onCreate inflates the layout, builds the header and list,
 * and starts a refresh. The refresh's onRefresh sends an apps-class request with the current city
 * code from DataLoader. taskFinished stores "focusimg" for the gallery and "appclasses" for the
 * list. It shows the header only when there are focus images and then redraws both adapters.
 * Tapping a focus image opens AppDetailsActivity. A login-status broadcast starts a new refresh.
 */
package com.lorrazo.NZHGD;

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
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lorrazo.NZHGD.layout.AppListCell;
import com.lorrazo.NZHGD.layout.ContentAdapter;
import com.lorrazo.NZHGD.layout.ListView.XListView;
import com.lorrazo.NZHGD.model.DataLoader;
import com.lorrazo.NZHGD.model.TaskType;
import com.lorrazo.NZHGD.util.OtherGallery;
import com.lorrazo.NZHGD.util.PageGuide;
import com.lorrazo.NZHGD.util.Utils;
import com.lorrazo.xpstat.XPStat;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppChannel extends CityBaseFragment{
	
	private ListAdapter mListAdapter;
	private XListView mXListView;
	private RelativeLayout mHeaderLayout;
	private OtherGallery mGallery;
	private PageGuide mPageGuide;
	
	/**
	 * Focus images from the "focusimg" key, read by the gallery adapter, the gallery click handler
	 * and the page indicator setup; null until a reply arrives or when the key is absent.
	 */
	private JSONArray mJSArrayFocus;
	/**
	 * Categories from the "appclasses" key, read only by ListAdapter; null until a reply arrives
	 * or when the key is absent.
	 */
	private JSONArray mJSArrayList;
	/**
	 * Kept in a field so taskFinished can tell the gallery to redraw after mJSArrayFocus changes.
	 */
	private BaseAdapter mGalleryAdapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The layout is inflated here without a parent, before the fragment has a view, so
		// initListView can look up the list inside it.
		mainLayout = (ViewGroup)LayoutInflater.from(getActivity()).inflate(R.layout.app_channel_layout, null);
				
        initListView();//1初始化ListView，2设置数据并显示
        mXListView.startRefresh();//调用回调onRefresh()，2下载数据，退出下载后调用taskFinished()
	}
		
	private void initHeader() {
		mHeaderLayout = (RelativeLayout)LayoutInflater.from(getActivity()).inflate(R.layout.app_channel_header, null);
		mGallery = (OtherGallery)mHeaderLayout.findViewById(R.id.app_channel_header_gallery);
		mPageGuide = (PageGuide)mHeaderLayout.findViewById(R.id.app_channel_header_pageguide);
	
		
		// getItem returns null and getItemId returns 0, so the click and selection handlers work
		// from the position alone.
		mGallery.setAdapter(mGalleryAdapter = new BaseAdapter() {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				
				JSONObject jsObj = mJSArrayFocus.optJSONObject(position);
				
				ViewHolder viewHolder = null;
				
				if (convertView == null) {
					viewHolder = new ViewHolder();
					convertView = LayoutInflater.from(getActivity()).inflate(R.layout.app_channel_headercell, null);
					// Each gallery cell is full width and 205 dp tall, converted to pixels for the
					// current screen density.
					convertView.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,Utils.dipToPixels(getActivity(), 205)));
					viewHolder.img = (ImageView)convertView.findViewById(R.id.app_headercell_imageview);
					// The ViewHolder stored in the tag lets a recycled cell skip findViewById.
					convertView.setTag(viewHolder);
				} else {
					
					viewHolder = (ViewHolder)convertView.getTag();
				}
	
				
				// For a null entry no image is loaded, so a recycled cell keeps whatever picture
				// it last showed.
				if (jsObj != null) {		
					ImageLoader.getInstance().displayImage(jsObj.optString("photourl"), viewHolder.img,ImageLoaderConfigs.displayImageOptionsNoBg);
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
				if (mJSArrayFocus != null && mJSArrayFocus.length() != 0) {
					return mJSArrayFocus.length();
				}
				
				return 0;
			}
		});

		mGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Keeps the indicator's highlighted dot in step with the image currently selected
				// in the gallery.
				mPageGuide.setSelect(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		
		mGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Gallery positions match array indexes directly, so no offset is subtracted here.
				JSONObject jsObj = mJSArrayFocus.optJSONObject(position);
				
				Intent intent = new Intent(getActivity(),AppDetailsActivity.class);
				intent.putExtra("appName", jsObj.optString("title"));
				intent.putExtra("appid", jsObj.optString("releid"));
				getActivity().startActivity(intent);
			}
			
		});
	}

	private void initListView() {
		// The header must be built first, because the list adds it as a header view a few steps
		// later.
		initHeader();
		mXListView = (XListView) mainLayout.findViewById(R.id.appchannel_xlistview);		
		mXListView.setVerticalScrollBarEnabled(false);			
		mXListView.setCacheColorHint(Color.TRANSPARENT);
		// The header view is added before the adapter is set below.
		mXListView.addHeaderView(mHeaderLayout);
		mXListView.setXListViewListener(new XListView.IXListViewListener() {
			public void onRefresh() {
					HashMap<String, Object> hashMap = new HashMap<String, Object>();
					// The city code is read on every refresh, so a changed city applies to the
					// next request.
					hashMap.put("city", DataLoader.getInstance().getCityCode());
					DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_AppsClass, hashMap, AppChannel.this);
			};
			public void onLoadMore() {
			};
		});
		if (mListAdapter == null) {
			mListAdapter = new ListAdapter();
			mXListView.setAdapter(mListAdapter);
		} else {
			mListAdapter.notifyDataSetChanged();
		}
		mXListView.setPullLoadEnable(false);
	}
	
	@Override
	public void taskFinished(TaskType taskType, Object obj) {
		super.taskFinished(taskType, obj);
		
		// The refresh indicator stops for any finished task, before the task type is checked.
		mXListView.stopRefresh();
		
		if (taskType == TaskType.TaskOrMethod_AppsClass) {
			if (obj != null) {
				if (obj instanceof Error) {
					Toast.makeText(getActivity(), ((Error) obj).getMessage(), Toast.LENGTH_SHORT).show();
				} else {
					if (obj instanceof JSONObject) {
						JSONObject jsObj = (JSONObject)obj;
						if (jsObj != null) {
							// optJSONArray gives null for a missing key; both adapters treat null
							// as zero items.
							mJSArrayFocus = jsObj.optJSONArray("focusimg");
							mJSArrayList = jsObj.optJSONArray("appclasses");
						
							mGalleryAdapter.notifyDataSetChanged();

							
							// The header is shown only with at least one focus image. With 3
							// images the indicator gets 3 dots, both size values are 8 dp in
							// pixels, and the gallery and indicator reset to the first image.
							if (mJSArrayFocus != null && mJSArrayFocus.length() != 0) {
								initHeaderVisible(View.VISIBLE);
	
								mGallery.setSelection(0);
								
								mPageGuide.setParams(mJSArrayFocus.length(), Utils.dipToPixels(getActivity(), 8), Utils.dipToPixels(getActivity(), 8));
								mPageGuide.setSelect(0);
							} else {
								initHeaderVisible(View.GONE);
							}			
							
							mListAdapter.notifyDataSetChanged();
						}
					}
				}
			}
		}
	}

	
	/**
	 * Applies the same visibility to the header container, the gallery and the indicator together.
	 */
	private void initHeaderVisible(int visible) {
		mHeaderLayout.setVisibility(visible);
		mGallery.setVisibility(visible);
		mPageGuide.setVisibility(visible);
	}
	

	class ListAdapter extends ContentAdapter{
		@Override
		public int getCount() {
			if (mJSArrayList != null && mJSArrayList.length() != 0) {
				return mJSArrayList.length();
			}
			
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Each row is an AppListCell, reused when recycled, and is rebound with the category
			// object at this position.
			JSONObject jsObj = mJSArrayList.optJSONObject(position);
			
			AppListCell listcell = null;
			if (convertView == null) {
				listcell = new AppListCell(getActivity());
			} else {
				listcell = (AppListCell)convertView;
			}
			
			listcell.setData(jsObj);
			return listcell;	
		}
	}

	class ViewHolder {
		ImageView img;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Reports to XPStat through the host activity, because the fragment itself is not a
		// Context.
		XPStat.onPause(getActivity());
	}

	@Override
	public void onResume() {
		super.onResume();
		XPStat.onResume(getActivity());
	}
	@Override
	protected void onReceive(String brodecast) {
		super.onReceive(brodecast);
		
		// The broadcast name is compared ignoring case.
		if(brodecast.equalsIgnoreCase("BROADCAST_LOGIN_STATUS_CHANGED")){
			if(mXListView!=null){
				// The list always ends with stackFromBottom set to false. When it was already
				// false, it is first set to true so the final setter sees a change.
				if(!mXListView.isStackFromBottom()){
					mXListView.setStackFromBottom(true);
				}
				mXListView.setStackFromBottom(false);
				
				// Starting a refresh calls onRefresh, which sends a new apps-class request, so the
				// page reloads after the login status changes.
				mXListView.startRefresh();
			}

		}
	}
}
