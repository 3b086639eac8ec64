/*
 * Shows the hot services page: a search bar, a hot search words panel and a grid of services. Each
 * pull-to-refresh chains two DataLoader requests: first the hot words for the "service" data type,
 * then, only after those succeed, the service list with id 0, which fills the grid. Tapping a grid
 * cell opens either an app's details or a HotServiceDirsActivity directory. onActivityResult
 * handles voice recognition and QR scan results by request code.
 */
package com.lorrazo.NZHGD;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.lorrazo.NZHGD.layout.Config;
import com.lorrazo.NZHGD.layout.HotSearchLayout;
import com.lorrazo.NZHGD.layout.HotServiceGridAdapter;
import com.lorrazo.NZHGD.layout.PullToRefreshView;
import com.lorrazo.NZHGD.layout.QRCodeResultDialog;
import com.lorrazo.NZHGD.layout.QRSearchLayout;
import com.lorrazo.NZHGD.model.DataLoader;
import com.lorrazo.NZHGD.model.TaskListener;
import com.lorrazo.NZHGD.model.TaskType;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

public class HotServiceFragment extends CityBaseFragment implements TaskListener {

	private HotSearchLayout mHotWordsTotalLayout;
	private HotServiceGridAdapter hotServiceGridAdapter;
	private GridView hotserviceGridView;
	private HashMap<String, Object> params = new HashMap<String, Object>();
	private HashMap<String, Object> downParams = new HashMap<String, Object>();
	private QRSearchLayout mQRSearchLayout;
	private JSONArray serviceJSONArray;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The whole page is inflated into the inherited mPullToRefreshView, and the grid and
		// search views are looked up inside it.
		mPullToRefreshView = (PullToRefreshView)LayoutInflater.from(getActivity()).inflate(R.layout.hotservice_layout, null);
		hotserviceGridView = (GridView) mPullToRefreshView.findViewById(R.id.hotservice_app_gridView);
		initView();
		initRefresh();//refresh method
		mPullToRefreshView.startRefreshing();
	}
	
	private void initView() {
		mQRSearchLayout = (QRSearchLayout)mPullToRefreshView.findViewById(R.id.qr_search_layout);
		mQRSearchLayout.setDataType("service");
		mQRSearchLayout.initView(this);
		mHotWordsTotalLayout = (HotSearchLayout)mPullToRefreshView.findViewById(R.id.hotsearch_word_layout);
		
	}

	private void initLayout(){
		// The adapter is created once; later loads give it the new array and notify it. The click
		// listener is set again on each load and reads serviceJSONArray at tap time, so it sees
		// the latest list.
		if (hotServiceGridAdapter==null) {
			hotServiceGridAdapter = new HotServiceGridAdapter(getActivity());
			hotServiceGridAdapter.setJSONArray(serviceJSONArray);
			hotserviceGridView.setAdapter(hotServiceGridAdapter);
		}else{
			hotServiceGridAdapter.setJSONArray(serviceJSONArray);
			hotServiceGridAdapter.notifyDataSetChanged();
		}
		hotserviceGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent;
				// Type "1" is a single app and opens its details with datatype "app"; any other
				// type, such as "2" or "3" that HotServiceDirsActivity maps to its layout mode,
				// opens a directory by id.
				if (!serviceJSONArray.optJSONObject(position).optString("type").equalsIgnoreCase("1")) {
				intent = new Intent(getActivity(), HotServiceDirsActivity.class);
				intent.putExtra("id", serviceJSONArray.optJSONObject(position).optString("id"));
				intent.putExtra("type", serviceJSONArray.optJSONObject(position).optString("type"));
				intent.putExtra("servicename", serviceJSONArray.optJSONObject(position).optString("servicename"));
				}else{
				intent = new Intent(getActivity(), AppDetailsActivity.class);
				intent.putExtra("appid", serviceJSONArray.optJSONObject(position).optString("appid"));
				intent.putExtra("datatype", "app");
				intent.putExtra("appName", serviceJSONArray.optJSONObject(position).optString("servicename"));
				}
				startActivity(intent);
				
			}
		});
		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		System.out.println("----------result------");
		switch (requestCode){
		case Config.VOICE_SEARCH_REQUESTCODE:{
			// speech recognizer result
			if (resultCode == Activity.RESULT_OK){
				ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);

				// Recognizer results are ordered by confidence, so the first match goes into the
				// search text.
				if (matches.size()>0){
					mQRSearchLayout.setText(matches.get(0));
				}
			}
			break;
		}
		case Config.DB_CODE_REQUESTCODE:{
			// QR code scan result
			if (resultCode == Activity.RESULT_OK) {
				String result = data.getExtras().getString("result");
				if (result.startsWith("smsto:")){
					QRCodeResultDialog.showResultDialog(getActivity(), 0, result);
				} else if (result.startsWith("tel:")){
					QRCodeResultDialog.showResultDialog(getActivity(), 1, result);
				} else if (result.startsWith("http://") || result.startsWith("https://")) {   
					QRCodeResultDialog.showResultDialog(getActivity(), 2, result);
				} else if(result.matches("^[a-z0-9A-Z]([-|\\.]?[a-z0-9A-Z])+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$")) {
					QRCodeResultDialog.showResultDialog(getActivity(), 3, result);
				} else if (result.startsWith("MECARD:")){
					Toast.makeText(getActivity(), "名片: " + result, Toast.LENGTH_SHORT).show();
				} else if (result.startsWith("WIFI:")){
					Toast.makeText(getActivity(), "wifi : " + result, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getActivity(), " " + result, Toast.LENGTH_SHORT).show();
				}

			} 
		}
		}
	}
	private void initRefresh() {
		mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
			
			@Override
			public void onRefresh(PullToRefreshView view) {
				params.put("datatype", "service");
				DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_SearchHot, params, HotServiceFragment.this);
				
			}
		});
		
	}

	@Override
	public void taskStarted(TaskType taskType) {
		
	}

	@Override
	public void taskFinished(TaskType taskType, Object result) {
		if (taskType==TaskType.TaskOrMethod_SearchHot) {
			// A null hot-words result ends the refresh without loading the grid, as does an error;
			// only a successful hot-words load goes on to request the services.
			if (result==null) {
				refreshComplete();
				return;
			}
			if (result!=null) {
				if(result instanceof Error){
					refreshComplete();
					Toast.makeText(getActivity(), ((Error)result).getMessage(), Toast.LENGTH_SHORT).show();
					return;
				}else{
					mHotWordsTotalLayout.setVisibility(View.VISIBLE);
					org.json.JSONObject jsonObject = (org.json.JSONObject) result;
					mHotWordsTotalLayout.setData(jsonObject);
				}
			}
			// Because downParams is separate from params, the "datatype" key of the hot-words
			// request is not sent with the service list request.
			downParams.put("id", 0);
			DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_AppsServices, downParams, this);
		}
		if (taskType==TaskType.TaskOrMethod_AppsServices) {
			// The refresh ends here whatever the result; an error keeps the previous grid, and a
			// null result changes nothing.
			refreshComplete();
			if (result!=null) {
				if(result instanceof Error){
					Toast.makeText(getActivity(), ((Error)result).getMessage(), Toast.LENGTH_SHORT).show();
				}else{
					org.json.JSONObject jsonObject = (org.json.JSONObject) result;
					serviceJSONArray = jsonObject.optJSONArray("services");
					initLayout();
				}
			}
		}
	}

	@Override
	public void taskIsCanceled(TaskType taskType) {
		
	}
	private void refreshComplete() {
		mPullToRefreshView.onRefreshComplete();
	}
}
