/*
 * Shows search results as an expandable list grouped by data type, and lets the user search again
 * from the search box at the top. onCreate takes the keyword and datatype from the launching
 * intent and starts a search task through DataLoader, with this activity as listener. taskStarted
 * shows progress dialog 0; taskFinished removes it, rebuilds mHashMapObject and mKeyArray from the
 * reply's "searchs" array, then calls initAdapter to rebind the list. The adapter reads those two
 * fields on every call, so both must be replaced before initAdapter runs. onActivityResult fills
 * the box from voice input or classifies a scanned QR code.
 */
package com.lorrazo.NZHGD;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorrazo.NZHGD.layout.AppItemAdapter;
import com.lorrazo.NZHGD.layout.AppItemChildLayout;
import com.lorrazo.NZHGD.layout.AppItemGroupLayout;
import com.lorrazo.NZHGD.layout.Config;
import com.lorrazo.NZHGD.layout.QRCodeResultDialog;
import com.lorrazo.NZHGD.layout.QRSearchLayout;
import com.lorrazo.NZHGD.model.DataLoader;
import com.lorrazo.NZHGD.model.TaskListener;
import com.lorrazo.NZHGD.model.TaskType;
import com.lorrazo.NZHGD.util.Utils;
import com.lorrazo.xpstat.XPStat;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchResultActivity extends Activity implements TaskListener{

	/**
	 * Group order: position i in the list is mKeyArray.get(i), which is also the key into
	 * mHashMapObject. It is rebuilt only when a reply has a non-empty "searchs" array, so
	 * otherwise it keeps the previous keys.
	 */
	private ArrayList<String> mKeyArray;
	private ExpandableListView mExpandableListView;
	private QRSearchLayout mQRSearchLayout;
	/**
	 * Maps each datatype to its result items; null means no results, which the adapter reports as
	 * zero groups.
	 */
	private HashMap<String,ArrayList<JSONObject>> mHashMapObject;
	/**
	 * One map is reused for every request, and each search overwrites its "keyword" and
	 * "datatype".
	 */
	private HashMap<String,Object> mParams;
	private TextView mActivityNavigateText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_result_layout);
		mParams = new HashMap<String,Object>();
		
		mActivityNavigateText = (TextView)findViewById(R.id.activity_navigate_bar_textview_title);
		mActivityNavigateText.setText(getResources().getString(R.string.search_result));
		
		initLayout();
		
		mExpandableListView = (ExpandableListView)findViewById(R.id.search_result_expandablelistview);
		mExpandableListView.setGroupIndicator(null);
		
		// Only this first search uses the intent's datatype; searches started from the box always
		// send "all".
		String keyWord = getIntent().getStringExtra("keyword");
		String datatype = getIntent().getStringExtra("datatype");
		mQRSearchLayout.setText(keyWord);
		mParams.put("keyword", keyWord);
		mParams.put("datatype", datatype);
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_SearchSearch, mParams, this);
	}
	
	/**
	 * Installs a new adapter and click listeners on each call, so the list shows whatever the two
	 * result fields hold at that moment.
	 */
	public void initAdapter()
	{
		mExpandableListView.setAdapter(new AppItemAdapter()
		{
			@Override
			public View getChildView(int groupPosition, int childPosition,
					boolean isLastChild, View convertView, ViewGroup parent) {
				// The group position picks a datatype from mKeyArray, and that key picks the item
				// list in mHashMapObject.
				String type = mKeyArray.get(groupPosition);
				String editStr = mQRSearchLayout.getText();
				JSONObject object = mHashMapObject.get(mKeyArray.get(groupPosition)).get(childPosition);
				AppItemChildLayout appItem;
				// A recycled view is reused as is, and setData runs in both branches so it shows
				// the current row, along with the box's current text.
				if (convertView == null){
					appItem = new AppItemChildLayout(SearchResultActivity.this);
					appItem.setData(type, object, editStr);
				}else{
					appItem = (AppItemChildLayout)convertView;
					appItem.setData(type, object, editStr);
				}
				return appItem;
			}

			@Override
			public int getChildrenCount(int groupPosition) {
				// Short-circuiting stops mKeyArray from being read while the map is null or empty.
				if (mHashMapObject == null || mHashMapObject.size() == 0 || mHashMapObject.get(mKeyArray.get(groupPosition)) == null || mHashMapObject.get(mKeyArray.get(groupPosition)).size() == 0)
				{
					return 0;
				}
				return mHashMapObject.get(mKeyArray.get(groupPosition)).size();
			}

			@Override
			public int getGroupCount() {
				// The map size equals mKeyArray's length because a key is added to mKeyArray only
				// when it is new to the map.
				if (mHashMapObject == null || mHashMapObject.size() == 0)
				{
					return 0;
				}
				return mHashMapObject.size();
			}

			@Override
			public View getGroupView(int groupPosition, boolean isExpanded,
					View convertView, ViewGroup parent) {
				String group = mKeyArray.get(groupPosition);
				AppItemGroupLayout appItem;
				if (convertView == null)
				{
					appItem = new AppItemGroupLayout(SearchResultActivity.this);
					appItem.setData(isExpanded, group);
				}else{
					appItem = (AppItemGroupLayout)convertView;
					appItem.setData(isExpanded, group);
				}
				return appItem;
			}
			
		});
		
		mExpandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// Clicks are routed by datatype, ignoring case. "app" and "service" both open
				// AppDetailsActivity and differ only in the datatype extra and the name field
				// ("appname" or "servicename"). "groups" and "unit" only show a toast, and any
				// other type does nothing.
				String type = mKeyArray.get(groupPosition);
				JSONObject object = mHashMapObject.get(mKeyArray.get(groupPosition)).get(childPosition);
				if (type.equalsIgnoreCase("content"))
				{
					 Intent intent=new Intent(SearchResultActivity.this,MessageContentActivity.class);
					 intent.putExtra("sources",object.optString("sources"));
					 intent.putExtra("createtime",object.optString("createtime"));
					 intent.putExtra("photourl", object.optString("photourl"));
					 intent.putExtra("content",object.optString("content"));
					 intent.putExtra("title", object.optString("title"));
					 startActivity(intent);
				}else if (type.equalsIgnoreCase("app"))
				{
					Intent intent = new Intent(SearchResultActivity.this,AppDetailsActivity.class);
					intent.putExtra("appid",object.optString("id"));
					intent.putExtra("datatype","app");
					intent.putExtra("appName", object.optString("appname"));
					startActivity(intent);
				}else if (type.equalsIgnoreCase("service"))
				{
					Intent intent = new Intent(SearchResultActivity.this,AppDetailsActivity.class);
					intent.putExtra("appid",object.optString("id"));
					intent.putExtra("datatype","service");
					intent.putExtra("appName", object.optString("servicename"));
					startActivity(intent);
				}else if (type.equalsIgnoreCase("activity"))
				{
					 Intent intent=new Intent(SearchResultActivity.this,GroupMsgActivity.class);
					 intent.putExtra("id", object.optString("id"));
					 startActivity(intent);
				}else if (type.equalsIgnoreCase("groups"))
				{
					Toast.makeText(SearchResultActivity.this, "groups===", Toast.LENGTH_SHORT).show();
				}else if (type.equalsIgnoreCase("unit"))
				{
					Toast.makeText(SearchResultActivity.this, "unit===", Toast.LENGTH_SHORT).show();
				}
				return false;
			}
		});
		
		mExpandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			
			// Returning false leaves expanding and collapsing to the list's default handling.
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				
				return false;
			}
		});
	}
	
	
	/**
	 * Must run before onCreate calls mQRSearchLayout.setText, because it looks up the field that
	 * call uses.
	 */
	private void initLayout()
	{
		mQRSearchLayout = (QRSearchLayout)findViewById(R.id.qr_search_layout);
		mQRSearchLayout.setDataType("all");
		mQRSearchLayout.initView(this);
		
		//搜索数据
		mQRSearchLayout.getSearchView().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String key = mQRSearchLayout.getText().toString();
				// An empty box starts no search; for example, "" is skipped and the shown results
				// stay.
				if (key != null && !key.equalsIgnoreCase(""))
				{
					Utils.removeSoftKeyboard(SearchResultActivity.this);
					mParams.put("keyword", key);
					mParams.put("datatype", "all");
					DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_SearchSearch, mParams, SearchResultActivity.this);
				}
			}
		});
	}
	
	/**
	 * Ends this activity and returns to the previous screen.
	 */
	public void goback(View v)
	{
		finish();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// VOICE_SEARCH_REQUESTCODE carries speech recognition results. Only the first entry, the top
		// match, is put into the box; no search is started.
		case Config.VOICE_SEARCH_REQUESTCODE:
		{
			if (resultCode == RESULT_OK)
			{
				ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
				if (matches.size() > 0) {
					mQRSearchLayout.setText(matches.get(0));	
				 }	
			}
		}
			break;
		case Config.DB_CODE_REQUESTCODE:	//二维码   获取解析结果
			
			if (resultCode == RESULT_OK)
			{
				Bundle extras = data.getExtras();
				String msg  = extras.getString("result");
				if (msg.startsWith("smsto:"))
				{
					QRCodeResultDialog.showResultDialog(this, 0, msg);
				}
				else if (msg.startsWith("tel:"))
				{
					QRCodeResultDialog.showResultDialog(this, 1, msg);
				}
				else if (msg.startsWith("http://") || msg.startsWith("https://")) {
					QRCodeResultDialog.showResultDialog(this, 2, msg);
				}else if (msg.matches("^[a-z0-9A-Z]([-|\\.]?[a-z0-9A-Z])+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$")) {
					QRCodeResultDialog.showResultDialog(this, 3, msg);
				}else if (msg.startsWith("MECARD:")) {
					Toast.makeText(this, "名片: " + msg, Toast.LENGTH_SHORT).show();
				}else if (msg.startsWith("WIFI:")) {
					Toast.makeText(this, "wifi : " + msg, Toast.LENGTH_SHORT).show();
				}else {
					Toast.makeText(this, " " + msg, Toast.LENGTH_SHORT).show();
				}
			}
			
			break;
		default:
			break;
		}
	}

	@Override
	public void taskStarted(TaskType type) {
		// Id 0 is built by onCreateDialog as a cancellable progress dialog.
		showDialog(0);
	}

	@Override
	public void taskFinished(TaskType type, Object result) {
		// removeDialog discards dialog 0, so the next showDialog(0) builds a fresh one.
		removeDialog(0);
		if (type == TaskType.TaskOrMethod_SearchSearch)
		{
			if (result != null)
			{
				if (result instanceof Error)
				{
					// On an Error result the list is emptied before its message is shown.
					mHashMapObject = null;
					initAdapter();
					Toast.makeText(this, ((Error)result).getMessage(), Toast.LENGTH_SHORT).show();
				}else{
					// Cleared first, so a missing or empty "searchs" array leaves an empty list.
					mHashMapObject = null;
					JSONArray jsonArray = ((JSONObject)result).optJSONArray("searchs");
					if (jsonArray == null || jsonArray.length() == 0)
					{
						
					}else{
						mHashMapObject = new HashMap<String, ArrayList<JSONObject>>();
						mKeyArray = new ArrayList<String>();
						int size = jsonArray.length();
						for(int i = 0; i < size;i++)
						{
							JSONObject jsonObeject = jsonArray.optJSONObject(i);
							String key = jsonObeject.optString("datatype");
							// Only a datatype with non-empty "datas" gets a map entry and a place in
							// mKeyArray, so both list the same groups; a repeated datatype replaces
							// the earlier list in its first place.
							JSONArray jsonDatasArray = jsonObeject.optJSONArray("datas");
							if (jsonDatasArray != null && jsonDatasArray.length() != 0)
							{
								ArrayList<JSONObject> itemObject = new ArrayList<JSONObject>();
								
								int dataSize = jsonDatasArray.length();
								for (int j = 0; j < dataSize; j++){
									JSONObject dataObject = jsonDatasArray.optJSONObject(j);
									itemObject.add(dataObject);
								}
								if (!mHashMapObject.containsKey(key)) {
									mKeyArray.add(key);
								}
								mHashMapObject.put(key, itemObject);
							}	
						}
					}
					initAdapter();
					
					if (mHashMapObject == null || mHashMapObject.size() == 0)
					{
						
					}else{
						// Only the first group opens automatically, and only when there is at
						// least one group.
						mExpandableListView.expandGroup(0);
					}
				}
			}else{
				// A null result empties the list without a message.
				mHashMapObject = null;
				initAdapter();
			}
		}
	}

	/**
	 * A cancelled search leaves the previously shown results in place.
	 */
	@Override
	public void taskIsCanceled(TaskType type) {
		
	}
	
    @Override  
    protected Dialog onCreateDialog(int id) {  
        Dialog dialog;  
        switch(id) {  
	        case 0:  
	        	ProgressDialog mProgressDialog;
	            mProgressDialog = new ProgressDialog(this);  
	            dialog = mProgressDialog;  
	            mProgressDialog.setMessage(getResources().getString(R.string.search_result_loading));  
	            mProgressDialog.setIndeterminate(false);  
	            mProgressDialog.setCancelable(true);
	            // Cancelling the dialog, for example with Back, also asks DataLoader to close the
	            // running search task.
	            mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					
					public void onCancel(DialogInterface dialog) {
						DataLoader.getInstance().closeTaskWithType(TaskType.TaskOrMethod_SearchSearch);
						return;
					}  
                });  	
            break;  
            default:  
                dialog = super.onCreateDialog(id);  
                break;  
        }     
        return dialog;  
    }
    
    @Override
	protected void onPause() {
		super.onPause();
		// XPStat receives a pause call here, paired with the resume call in onResume.
		XPStat.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		XPStat.onResume(this);
	}
}
