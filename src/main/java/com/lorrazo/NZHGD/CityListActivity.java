/*
 * Shows a tappable list of cities and returns the chosen one to the screen that opened it.
 * onCreate first uses the city list already held by DataLoader. If that is missing or empty, it
 * shows a progress dialog and asks DataLoader to fetch the list, and the reply arrives in
 * taskFinished. Either way the array is stored in cityJSONArray, which the inner adapter reads on
 * every redraw, and initLayout attaches or refreshes that adapter. Tapping a different city sets
 * an OK result with its name and code, then closes.
 */
package com.lorrazo.NZHGD;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorrazo.NZHGD.layout.CityListItemLayout;
import com.lorrazo.NZHGD.layout.Config;
import com.lorrazo.NZHGD.model.DataLoader;
import com.lorrazo.NZHGD.model.TaskType;
import com.lorrazo.xpstat.XPStat;

import org.json.JSONArray;
import org.json.JSONObject;

public class CityListActivity extends BaseActivity
{
	private ListView listview=null;
	/**
	 * Shared by the adapter and the row click listener; while it is null or empty the adapter
	 * reports zero rows.
	 */
	private JSONArray cityJSONArray = null;
	private JSONObject object = null;
	private TextView cityCurrentView;
	private ListAdapter listAdapter;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.city_list);
		mainLayout.setBackgroundResource(R.drawable.page_bg);
		mViewBackIcon.setBackgroundResource(R.drawable.btn_alerts_back);
		mTextViewBack.setTextColor(Color.argb(255, 254, 255, 251));
		mTextViewTitle.setTextColor(Color.argb(255, 254, 255, 251));
		mTextViewTitle.setText(getResources().getString(R.string.title_city_list));
		
		mTextViewRight.setVisibility(View.VISIBLE);
		mTextViewRight.setTextColor(Color.argb(255, 254, 255, 251));
		mTextViewRight.setText(getResources().getString(R.string.yes));
		// Closes without calling setResult, so the caller receives the default RESULT_CANCELED.
		mTextViewRight.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				finish();
			}
			
		});
		cityCurrentView = (TextView)this.findViewById(R.id.city_current_view);
		cityCurrentView.setText(Config.cityName);
		listview = (ListView)this.findViewById(R.id.city_listview);
		// Runs before any data is available so the list starts with an empty adapter; the later
		// call only notifies it.
		initLayout();
		boolean isCache=false;
		object = DataLoader.getInstance().getCityListJSONObject();
		if(object!=null)
		{
			cityJSONArray = object.optJSONArray("citys");
			if(cityJSONArray!=null&&cityJSONArray.length()!=0)
			{
				isCache = true;
				initLayout();
			}
		}
		// No cached city list: load it from the server
		if(!isCache)
		{
			// Dialog id 0 is built in onCreateDialog; cancelling that dialog closes the pending
			// city-list task.
			this.showDialog(0);
			DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_CityList, null, this);
		}
	}
	private void initLayout()
	{
		// The adapter is created once and reused, since it reads cityJSONArray directly rather
		// than holding its own copy.
		if(listAdapter==null)
		{
			listAdapter = new ListAdapter();
			listview.setAdapter(listAdapter);
		}else {
			listAdapter.notifyDataSetChanged();
		}
		
		// A new listener replaces the previous one each time initLayout runs.
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,	int position, long id) {
				// Only report a result when a different city was picked
				if(!cityJSONArray.optJSONObject(position).optString("cityname").equalsIgnoreCase(Config.cityName))
				{
					// The names are compared ignoring case, so a tap on the current city finishes
					// with no result.
					Intent resultIntent=new Intent();
					resultIntent.putExtra("cityname", cityJSONArray.optJSONObject(position).optString("cityname"));
					resultIntent.putExtra("citycode", cityJSONArray.optJSONObject(position).optString("code"));
					setResult(Activity.RESULT_OK, resultIntent);
				}
				finish();
			}
			
		});
	}
	@Override
	public void taskStarted(TaskType taskType) {
		
	}

	@SuppressWarnings("deprecation")
	@Override
	public void taskFinished(TaskType taskType, Object taskResult) {
		// The loading dialog is removed whatever the outcome, including errors and a null result.
		this.removeDialog(0);
		if(taskResult!=null)
		{
			// An Error result only shows its message; any other result is cast to JSONObject, but
			// only for the city-list task type.
			if(taskResult instanceof Error)
			{
				Toast.makeText(this, ((Error)taskResult).getMessage(), Toast.LENGTH_SHORT).show();
			}else {
				if(taskType==TaskType.TaskOrMethod_CityList)
				{
					object = (JSONObject) taskResult;
					if(object!=null)
					{
						if(object.has("citys"))
						{
							cityJSONArray = object.optJSONArray("citys");
							// A reply whose citys array is empty is reported as a failure, the
							// same as a reply without that key.
							if(cityJSONArray!=null&&cityJSONArray.length()!=0)
							{
								initLayout();
							}else
							{
								Toast.makeText(this, getResources().getString(R.string.city_list_data_fail), Toast.LENGTH_SHORT).show();
							}
						}else {
							Toast.makeText(this, getResources().getString(R.string.city_list_data_fail), Toast.LENGTH_SHORT).show();
						}
					}			
				}
			}
		}else {
			Toast.makeText(this, getResources().getString(R.string.city_list_data_fail), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void taskIsCanceled(TaskType taskType) {
		
	}
	@SuppressWarnings("deprecation")
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog;
		switch(id)
		{
		// Only id 0 gets a custom dialog; other ids fall through to the framework default.
		case 0:
			ProgressDialog prgDlg=new ProgressDialog(this);
			dialog = prgDlg;
			prgDlg.setMessage(getResources().getString(R.string.pull_to_refresh_refreshing_label));
			prgDlg.setIndeterminate(false);
			// Lets the back key dismiss the dialog, which triggers the cancel listener below.
			prgDlg.setCancelable(true);
			prgDlg.setOnCancelListener(new DialogInterface.OnCancelListener()
			{
				@Override
				public void onCancel(DialogInterface dialog)
				{
					DataLoader.getInstance().closeTaskWithType(TaskType.TaskOrMethod_CityList);
				}
				
			});
			break;
		default:
			dialog=super.onCreateDialog(id);
			break;				
		}
		return dialog;		
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		// XPStat.onPause and XPStat.onResume are paired with the activity lifecycle calls.
		XPStat.onPause(this);
		
	}
	@Override
	protected void onResume()
	{
		super.onResume();
		XPStat.onResume(this);		
	}
	
	class ListAdapter extends BaseAdapter
	{

		@Override
		public int getCount() {
			if(cityJSONArray!=null&&cityJSONArray.length()!=0)
			{
				return cityJSONArray.length();
			}
			return 0;
		}

		@Override
		public Object getItem(int position) {
			// Rows carry no item object or id, so the click handler reads cityJSONArray by
			// position instead.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			JSONObject cityObject = cityJSONArray.optJSONObject(position);
			CityListItemLayout items;
			// Recycled rows are reused as CityListItemLayout and filled again with the city at
			// this position.
			if(convertView ==null)
			{
				items = new CityListItemLayout(CityListActivity.this);
			}else {
				items = (CityListItemLayout)convertView;
			}
			items.setData(cityObject);
			return items;
		}
		
	}
}
