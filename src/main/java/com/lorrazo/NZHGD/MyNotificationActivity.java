/*
 * Shows city reminders for the current city as an expandable list, where each group is one entry
 * of the server's "reminds" array and each child is one entry of that group's "contents" array.
 * onCreate installs the pull-to-refresh listener and then starts refreshing. Each refresh sends
 * the city code through DataLoader as a TaskOrMethod_CityReminds task, with this activity as
 * listener. taskFinished stores the returned array, attaches the adapter and expands every group.
 * Tapping a child marks it read through CacheHandler and opens MessageContentActivity with that
 * item's fields.
 */
package com.lorrazo.NZHGD;

import android.app.Activity;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.lorrazo.NZHGD.handler.CacheHandler;
import com.lorrazo.NZHGD.layout.MyNotificationGroupItem;
import com.lorrazo.NZHGD.layout.MyNotificationItem;
import com.lorrazo.NZHGD.layout.PullToRefreshView;
import com.lorrazo.NZHGD.model.Configs;
import com.lorrazo.NZHGD.model.DataLoader;
import com.lorrazo.NZHGD.model.TaskListener;
import com.lorrazo.NZHGD.model.TaskType;
import com.lorrazo.xpstat.XPStat;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyNotificationActivity extends Activity implements TaskListener
{
	/**
	 * Built once in onCreate and reads remindsjsonArray directly, so replacing that field is how
	 * new data reaches the list.
	 */
	private ListViewAdapter listViewAdapter;
	
	/**
	 * Null until the first successful CityReminds result; each later result replaces it wholesale.
	 */
	private JSONArray remindsjsonArray;
	
	private PullToRefreshView pullToRefreshView;
	
	private ExpandableListView expandableListView;
	
	private TextView activityNavigateText;
	
	/**
	 * Reused across refreshes; only the "city" key is written, and it is overwritten with the
	 * current city code on every refresh.
	 */
	private HashMap<String, Object> params = new HashMap<String, Object>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.my_notification_layout);
		activityNavigateText = (TextView) this.findViewById(R.id.activity_navigate_bar_textview_title);
		activityNavigateText.setText(this.getResources().getString(R.string.my_city_notifi));
	    pullToRefreshView = (PullToRefreshView) this.findViewById(R.id.pulllistview_notifi);
	    expandableListView = (ExpandableListView) this.findViewById(R.id.my_notification_expandableListView);
	    expandableListView.setGroupIndicator(null);
	    listViewAdapter=new ListViewAdapter();
	    // The refresh listener is installed before startRefreshing so it is in place when the
	    // first refresh begins.
	    initRefresh();
	    pullToRefreshView.startRefreshing();
	}
	
	
	public void goback(View v) 
	{
		this.finish();
	}
	
	 // 初始化ListView的方法
    public void initListView()
    {
    	// Setting the adapter again after each result makes the list rebuild its rows from the
    	// newly stored remindsjsonArray.
    	expandableListView.setAdapter(listViewAdapter);
    	expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener()
		{
			@Override 
			public boolean onGroupClick( ExpandableListView parent, View v, int groupPosition, long id)
			{
				// Returning false leaves the click unhandled, so the list still expands or
				// collapses the group itself.
				return false;
			}
		});
    	expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener()
		{
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,final int childPosition, long id)
			{
				// Guards clicks that arrive before any data has loaded or after an empty result.
				if(remindsjsonArray == null || remindsjsonArray.length() == 0)
				{
					return false;
				}
				// Group and child positions index the same arrays the adapter draws from, so a tap
				// maps directly onto reminds[group].contents[child].
				JSONObject detailsObject = remindsjsonArray.optJSONObject(groupPosition).optJSONArray("contents").optJSONObject(childPosition);
				if(detailsObject != null)
				{
						// The item's "id" is what CacheHandler records as read, before the detail
						// screen opens.
						CacheHandler.markRead(MyNotificationActivity.this, detailsObject.optString("id"));
						// Tells the city channel to recount its unread badge on resume.
						Configs.isMsg = true;
						// Each of the six extras uses optString, so a field missing from the item
						// arrives as an empty string rather than failing.
						Intent itent = new Intent(MyNotificationActivity.this, MessageContentActivity.class);
						itent.putExtra("sources", detailsObject.optString("sources"));
						itent.putExtra("createtime", detailsObject.optString("createtime"));
						itent.putExtra("photourl", detailsObject.optString("photourl"));
						itent.putExtra("content", detailsObject.optString("content"));
						itent.putExtra("title", detailsObject.optString("title"));
						itent.putExtra("classname",  detailsObject.optString("classname"));
						MyNotificationActivity.this.startActivity(itent);
				}
				// Returning false either way leaves the click to the list's default handling.
				return false;
			}
		});
    }
    
    
    // 初始化刷新控件的方法
    private void initRefresh()
    {
    	pullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() 
		{
			@Override
			public void onRefresh(PullToRefreshView view)
			{
				// The city code is read at refresh time, so a city change made elsewhere is picked
				// up on the next pull.
				params.put("city", DataLoader.getInstance().getCityCode());
				DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_CityReminds, params, MyNotificationActivity.this);
			}
		});
    }
    
    
	
	@Override
	public void taskStarted(TaskType taskType)
	{
	}

	@Override
	public void taskFinished(TaskType taskType, Object result)
	{
		// Stopped first, for every task type and outcome, so the spinner does not stay visible
		// after an error or empty result.
		pullToRefreshView.onRefreshComplete();
		if (taskType == TaskType.TaskOrMethod_CityReminds)
		{
			if (result != null)
			{   
			    if ((result) instanceof Error)
			    {
					// An Error result is dropped silently, and the list keeps whatever it showed
					// before.
					return;
			    }
			    
				JSONObject countJsonObject = (JSONObject) result;
				// Only a response carrying "reminds" replaces the data; any other JSON leaves the
				// previous list in place.
				if(countJsonObject != null && countJsonObject.has("reminds"))
				{
					remindsjsonArray = countJsonObject.optJSONArray("reminds");
					initListView();
					// 展开所有Group
	                for (int i = 0, count = listViewAdapter.getGroupCount(); i < count; i++)
	                {
	                	expandableListView.expandGroup(i);
	                }
				}
			}
			else
			{
				System.out.println("result==============null");
			}
		} 
	}

	@Override
	public void taskIsCanceled(TaskType taskType)
	{
	}
	
	/**
	 * Maps remindsjsonArray onto the expandable list with fixed ids and no stored observers; every
	 * count and row is recomputed from the field on each call.
	 */
	class ListViewAdapter implements ExpandableListAdapter{
		
		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild,	View convertView, ViewGroup parent)
		{
			
			// 获取当前Group下的Item内容
			JSONObject jsonObject = null;
			// When the group's "contents" is missing or empty, jsonObject stays null and null is
			// handed to setData.
			if(remindsjsonArray.optJSONObject(groupPosition).optJSONArray("contents") == null || remindsjsonArray.optJSONObject(groupPosition).optJSONArray("contents").length() == 0)
			{
			}
			else
			{
				jsonObject = remindsjsonArray.optJSONObject(groupPosition).optJSONArray("contents").optJSONObject(childPosition);
			}
			MyNotificationItem notificationItem;
			// A recycled convertView is reused by casting, which relies on every child row being a
			// MyNotificationItem.
			if (convertView == null)
			{
				notificationItem = new MyNotificationItem(MyNotificationActivity.this);
				notificationItem.setData(jsonObject);
			}
			else
			{
				notificationItem = (MyNotificationItem) convertView;
				notificationItem.setData(jsonObject);
			}
			return notificationItem;
		}

		@Override
		public int getChildrenCount(int groupPosition)
		{
			// Example: reminds with two groups whose contents hold 3 and 0 items gives 3 and 0. A
			// group without "contents" also gives 0, as does any group while remindsjsonArray is
			// null or empty.
			return (remindsjsonArray!=null && remindsjsonArray.length() != 0) ? ((remindsjsonArray.optJSONObject(groupPosition).optJSONArray("contents") != null 
					&& remindsjsonArray.optJSONObject(groupPosition).optJSONArray("contents").length() != 0) ? remindsjsonArray.optJSONObject(groupPosition).optJSONArray("contents").length() : 0 ) : 0;
		}

		@Override
		public Object getGroup(int groupPosition)
		{
			return null;
		}

		@Override
		public int getGroupCount()
		{
			// Zero while no data has loaded, so the list draws nothing before the first result.
			return (remindsjsonArray!=null && remindsjsonArray.length() != 0) ? remindsjsonArray.length() : 0 ;
		}

		@Override
		public long getGroupId(int groupPosition)
		{
			return 0;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,	View convertView, ViewGroup parent)
		{
			
			JSONObject jsonObject = remindsjsonArray.optJSONObject(groupPosition);
			MyNotificationGroupItem notificationItem;
			if (convertView == null)
			{
				notificationItem = new MyNotificationGroupItem(MyNotificationActivity.this);
				// isExpanded is passed through so the group row can draw its open or closed state.
				notificationItem.setData(jsonObject,isExpanded);
			}
			else
			{
			  notificationItem = (MyNotificationGroupItem) convertView;
			  notificationItem.setData(jsonObject,isExpanded);
			}
			return notificationItem;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition)
		{
			// Children must be selectable for the child click listener to receive taps.
			return true;
		}

		@Override
		public boolean areAllItemsEnabled()
		{
			return false;
		}

		@Override
		public void onGroupExpanded(int groupPosition)
		{
			
		}

		@Override
		public void onGroupCollapsed(int groupPosition)
		{
			
		}

		@Override
		public long getChildId(int groupPosition, int childPosition)
		{
			return 0;
		}

		@Override
		public long getCombinedChildId(long groupId, long childId)
		{
			return 0;
		}

		@Override
		public long getCombinedGroupId(long groupId)
		{
			return 0;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition)
		{
			return null;
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer)
		{}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer)
		{}

		@Override
		public boolean hasStableIds()
		{
			return false;
		}

		@Override
		public boolean isEmpty()
		{
			return false;
		}
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		// Reports the pause to XPStat after the superclass has run.
		XPStat.onPause(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Reports the resume to XPStat after the superclass has run.
		XPStat.onResume(this);
	}
}
