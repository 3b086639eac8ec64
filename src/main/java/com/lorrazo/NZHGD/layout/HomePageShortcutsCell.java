/*
 * Shows a 52 dp row of two to four shortcut tiles and puts an unread-reminder count on the tiles
 * that lead to reminders. setData picks the layout from the cell type, loads each tile's
 * "photourl" image, wires clicks to DataLoader.cityReletype and starts the city reminders task
 * with this cell as listener. taskFinished flattens the result into mReminds, then
 * findUnseenReminds drops every reminder whose id is in the notify log, and the remaining count
 * goes on each tile whose "reletype" is "6". setMsgSize repeats the count later, so setData must
 * run before either of them.
 */
package com.lorrazo.NZHGD.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lorrazo.NZHGD.ImageLoaderConfigs;
import com.lorrazo.NZHGD.R;
import com.lorrazo.NZHGD.handler.CacheHandler;
import com.lorrazo.NZHGD.model.DataLoader;
import com.lorrazo.NZHGD.model.TaskListener;
import com.lorrazo.NZHGD.model.TaskType;
import com.lorrazo.NZHGD.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomePageShortcutsCell extends LinearLayout implements TaskListener{
	
	/**
	 * mReminds holds every reminder from the last task result in one flat list; mUnseenReminds is
	 * the part not found in the notify log, and its length is the badge number.
	 */
	private JSONArray mReminds,mUnseenReminds,mSeenReminds;
	/**
	 * Tile roots; preView3 and preView4 stay null when the chosen layout has fewer tiles, and
	 * mViewGroup is the inflated layout.
	 */
	private View preView1,preView2,preView3,preView4,mViewGroup;
	/**
	 * Badge text views, one per tile, null in the same cases as the matching tile.
	 */
	private TextView mMsg1,mMsg2,mMsg3,mMsg4;
	/**
	 * Reminder ids from the notify log, reloaded each time the unseen reminders are counted.
	 */
	private ArrayList<String> mIdArray;
	
	public HomePageShortcutsCell(Context context) {
		super(context);
		mContext = context;
	}
	
	public HomePageShortcutsCell(Context context,AttributeSet attrs){
		super(context,attrs);
		mContext = context;
	}
	
	private JSONArray mJSONArray;
	private Context mContext;
	/**
	 * 2, 3 or 4: the number of tiles set by the last setData.
	 */
	private int mCellType = 0;
	
	/**
	 * Precondition: celltype is 2, 3 or 4 and jsarr holds at least that many objects, since each
	 * branch reads items 0 to celltype-1 without checks and the shared code after the branches
	 * needs mViewGroup to be set.
	 */
	public void setData(JSONArray jsarr,int celltype){
		mJSONArray = jsarr;
		mCellType = celltype;
		// Cleared first so that, when the cell is bound again with fewer tiles, the null checks
		// here and in setMsgSize don't reach views of the earlier layout.
		preView3 = null;
		preView4 = null;
		mMsg3 = null;
		mMsg4 = null;
		mViewGroup = null;
		
		if (celltype == 2) {
			mViewGroup = (LinearLayout)ViewGroup.inflate(mContext, R.layout.shortcuts_1, null);
			ImageLoader.getInstance().displayImage(jsarr.optJSONObject(0).optString("photourl"), (ImageView)mViewGroup.findViewById(R.id.homepage_shortcuts1_1_imageview), ImageLoaderConfigs.displayImageOptions);
			ImageLoader.getInstance().displayImage(jsarr.optJSONObject(1).optString("photourl"), (ImageView)mViewGroup.findViewById(R.id.homepage_shortcuts1_2_imageview), ImageLoaderConfigs.displayImageOptions);
			
		}else if (celltype == 3) {
			mViewGroup = (LinearLayout)ViewGroup.inflate(mContext, R.layout.shortcuts_2, null);
			preView3 = mViewGroup.findViewById(R.id.homepage_shortcuts_preview3);
			mMsg3 = (TextView)mViewGroup.findViewById(R.id.homepage_shortcuts_msg3);
			ImageLoader.getInstance().displayImage(jsarr.optJSONObject(0).optString("photourl"), (ImageView)mViewGroup.findViewById(R.id.homepage_shortcuts2_1_imageview), ImageLoaderConfigs.displayImageOptions);
			ImageLoader.getInstance().displayImage(jsarr.optJSONObject(1).optString("photourl"), (ImageView)mViewGroup.findViewById(R.id.homepage_shortcuts2_2_imageview), ImageLoaderConfigs.displayImageOptions);
			ImageLoader.getInstance().displayImage(jsarr.optJSONObject(2).optString("photourl"), (ImageView)mViewGroup.findViewById(R.id.homepage_shortcuts2_3_imageview), ImageLoaderConfigs.displayImageOptions);
			
		}else if (celltype == 4) {
			mViewGroup = (LinearLayout)ViewGroup.inflate(mContext, R.layout.shortcuts_3, null);
			preView3 = mViewGroup.findViewById(R.id.homepage_shortcuts_preview3);
			preView4 = mViewGroup.findViewById(R.id.homepage_shortcuts_preview4);
			mMsg3 = (TextView)mViewGroup.findViewById(R.id.homepage_shortcuts_msg3);
			mMsg4 = (TextView)mViewGroup.findViewById(R.id.homepage_shortcuts_msg4);
			ImageLoader.getInstance().displayImage(jsarr.optJSONObject(0).optString("photourl"), (ImageView)mViewGroup.findViewById(R.id.homepage_shortcuts3_1_imageview), ImageLoaderConfigs.displayImageOptions);
			ImageLoader.getInstance().displayImage(jsarr.optJSONObject(1).optString("photourl"), (ImageView)mViewGroup.findViewById(R.id.homepage_shortcuts3_2_imageview), ImageLoaderConfigs.displayImageOptions);
			ImageLoader.getInstance().displayImage(jsarr.optJSONObject(2).optString("photourl"), (ImageView)mViewGroup.findViewById(R.id.homepage_shortcuts3_3_imageview), ImageLoaderConfigs.displayImageOptions);
			ImageLoader.getInstance().displayImage(jsarr.optJSONObject(3).optString("photourl"), (ImageView)mViewGroup.findViewById(R.id.homepage_shortcuts3_4_imageview), ImageLoaderConfigs.displayImageOptions);
		}
		
		// Tiles 1 and 2 exist in every layout, so they are looked up once after the type-specific
		// branch.
		preView1 = mViewGroup.findViewById(R.id.homepage_shortcuts_preview1);
		preView2 = mViewGroup.findViewById(R.id.homepage_shortcuts_preview2);
		mMsg1 = (TextView)mViewGroup.findViewById(R.id.homepage_shortcuts_msg1);
		mMsg2 = (TextView)mViewGroup.findViewById(R.id.homepage_shortcuts_msg2);
		preView1.setOnClickListener(new OnItemListener(jsarr.optJSONObject(0)));
		preView2.setOnClickListener(new OnItemListener(jsarr.optJSONObject(1)));
		
		// Only types 3 and 4 set preView3, and only type 4 sets preView4.
		if (preView3 != null) {
			preView3.setOnClickListener(new OnItemListener(jsarr.optJSONObject(2)));
		}
		if (preView4 != null) {
			preView4.setOnClickListener(new OnItemListener(jsarr.optJSONObject(3)));
		}
		// The width matches the parent; the height is fixed at 52 dp.
		addView(mViewGroup, LayoutParams.MATCH_PARENT, Utils.dipToPixels(mContext, 52));
		
		// The reminders are requested for the current city code; the answer comes back through
		// taskFinished on this cell.
		HashMap<String,Object> params = new HashMap<String, Object>();
		params.put("city", DataLoader.getInstance().getCityCode());
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_CityReminds, params, this);
	}

	/**
	 * Nothing is shown while the task runs or when it is canceled; badges change only in
	 * taskFinished.
	 */
	@Override
	public void taskStarted(TaskType taskType) {
		
	}

	@Override
	public void taskFinished(TaskType taskType, Object result) {
		// A null result or any other task type leaves the badges as they are; an Error shows its
		// message as a short toast.
		if (taskType == TaskType.TaskOrMethod_CityReminds && result != null) {
			if (result instanceof Error) {
				Toast.makeText(mContext, ((Error)result).getMessage(), Toast.LENGTH_SHORT).show();
			}else if (result instanceof JSONObject) {
				JSONObject js = (JSONObject)result;
				// The badge counts the items of every category, the ones the reminders screen
				// marks read.
				JSONArray reminds = js.optJSONArray("reminds");
				// Rebuilt on every result. Example: reminds [{contents:[a,b]},{contents:[c]}]
				// gives mReminds [a,b,c]; a category without "contents" adds nothing.
				mReminds = new JSONArray();
				for (int i = 0; reminds != null && i < reminds.length(); i++) {
					JSONArray contents = reminds.optJSONObject(i).optJSONArray("contents");
					for (int j = 0; contents != null && j < contents.length(); j++) {
						mReminds.put(contents.optJSONObject(j));
					}
				}
				// mUnseenReminds must be refreshed before any badge reads its length.
				findUnseenReminds();
				// Every reminders tile shows the same total. Example: cell type 3 with reletypes
				// "6","2","6" and 3 unseen reminders shows "3" on tiles 1 and 3 and hides tile 2's
				// badge.
				if (mJSONArray.optJSONObject(0).optString("reletype").equalsIgnoreCase("6")) {
					if (mUnseenReminds != null && mUnseenReminds.length() != 0) {
						mMsg1.setVisibility(View.VISIBLE);
						mMsg1.setText(mUnseenReminds.length()+"");
					}else {
						mMsg1.setVisibility(View.GONE);
					}
				}else {
					mMsg1.setVisibility(View.GONE);
				}
				
				if (mJSONArray.optJSONObject(1).optString("reletype").equalsIgnoreCase("6")) {
					if (mUnseenReminds != null && mUnseenReminds.length() != 0) {
						mMsg2.setVisibility(View.VISIBLE);
						mMsg2.setText(mUnseenReminds.length()+"");
					}else {
						mMsg2.setVisibility(View.GONE);
					}
				}else {
					mMsg2.setVisibility(View.GONE);
				}
				
				// Type 2 has no third or fourth badge, so mMsg3 and mMsg4 are only touched for
				// types 3 and 4.
				if (mCellType != 2) {
					if (mCellType == 3) {
						
						if (mJSONArray.optJSONObject(2).optString("reletype").equalsIgnoreCase("6")) {
							if (mUnseenReminds != null && mUnseenReminds.length() != 0) {
								mMsg3.setVisibility(View.VISIBLE);
								mMsg3.setText(mUnseenReminds.length()+"");
							}else {
								mMsg3.setVisibility(View.GONE);
							}
						}else {
							mMsg3.setVisibility(View.GONE);
						}
					}else if (mCellType == 4) {
						if (mJSONArray.optJSONObject(2).optString("reletype").equalsIgnoreCase("6")) {
							if (mUnseenReminds != null && mUnseenReminds.length() != 0) {
								mMsg3.setVisibility(View.VISIBLE);
								mMsg3.setText(mUnseenReminds.length()+"");
							}else {
								mMsg3.setVisibility(View.GONE);
							}
						}else {
							mMsg3.setVisibility(View.GONE);
						}
						
						if (mJSONArray.optJSONObject(3).optString("reletype").equalsIgnoreCase("6")) {
							if (mUnseenReminds != null && mUnseenReminds.length() != 0) {
								mMsg4.setVisibility(View.VISIBLE);
								mMsg4.setText(mUnseenReminds.length()+"");
							}else {
								mMsg4.setVisibility(View.GONE);
							}
						}else {
							mMsg4.setVisibility(View.GONE);
						}
					}
				}
			}
		}
	}

	@Override
	public void taskIsCanceled(TaskType taskType) {
		
	}
	
	/**
	 * Builds mUnseenReminds, the reminders whose id is not in the notify log. Example: reminders
	 * a, b, c with b in the log give a, c and a badge of "2". Null or empty reminders make
	 * mUnseenReminds the same value, which may be null.
	 */
	private void findUnseenReminds(){
		mUnseenReminds = new JSONArray();
		// Must run before the loop, because it refreshes mIdArray, which decides what counts as
		// seen.
		loadSeenReminds();
		if(mReminds == null || mReminds.length() == 0){   //提醒数组大小为0，不显示
			mUnseenReminds = mReminds;
			return;
		}
		
		if (mReminds != null && mReminds.length() != 0) {
			
			for (int i = 0; i < mReminds.length(); i++) {      //判断服务器获取的提醒信息是否是未看过的提醒信息
				JSONObject obj = mReminds.optJSONObject(i);
				
				// With no log, every reminder counts as unseen, so mUnseenReminds becomes mReminds itself.
				if (mIdArray == null || mIdArray.size() == 0) {
					mUnseenReminds = mReminds;
					continue;
				}
				// Ids are compared as strings, so a reminder is unseen unless its "id" text is in
				// the log. Example: log [a, c] and reminders a, b, c, d leave b and d.
				if (!mIdArray.contains(obj.optString("id"))) {
					mUnseenReminds.put(obj);
				}
			}
		}
	}
	
	/**
	 * Reloads the notify log. If reading fails, the error is printed and the previously loaded
	 * list is kept. mSeenReminds collects the reminders whose id is in the log, in log order.
	 */
	private void loadSeenReminds(){
		try {
			// If getNotifyLog returns null, the check below ends the method with mSeenReminds
			// empty.
			mIdArray = CacheHandler.getNotifyLog(mContext);
		} catch (Exception e) {
			e.printStackTrace();
		}
		mSeenReminds = new JSONArray();
		if (mIdArray == null || mIdArray.size() == 0) {
			return;
		}
		
		// An id listed twice in the log adds its reminder twice, and a log id with no matching
		// reminder adds nothing.
		for (String id : mIdArray) {
			if (mReminds != null && mReminds.length() != 0) {
				for (int i = 0; i < mReminds.length(); i++) {
					JSONObject obj = mReminds.optJSONObject(i);
					if (obj != null && obj.optString("id").equals(id)) {
						mSeenReminds.put(obj);
					}
				}
			}
		}
	}
	
	/**
	 * Click handler that keeps one tile's JSON object and passes it, together with the context, to
	 * DataLoader.cityReletype.
	 */
	class OnItemListener implements View.OnClickListener{
		
		JSONObject obj;
		
		public OnItemListener(JSONObject obj){
			super();
			this.obj = obj;
		}
		
		@Override
		public void onClick(View v) {
			DataLoader.getInstance().cityReletype(mContext, obj);
		}
		
	}
	
	/**
	 * Recounts unseen reminders after the notify log may have changed, and updates only badges
	 * that are already visible. A badge whose count drops to zero is hidden, and a hidden badge is
	 * never shown again here, so a tile whose reletype is not "6" stays without a badge. Example:
	 * 3 unseen, then 2 of them logged, shows "1".
	 */
	public void setMsgSize(){
		// Rereads the log through loadSeenReminds before any badge is set.
		findUnseenReminds();
		// The null checks cover calls made before setData and the missing third and fourth badges
		// of smaller types.
		if (mMsg1 != null && mMsg1.getVisibility() == View.VISIBLE) {
			if (mUnseenReminds != null && mUnseenReminds.length() != 0) {
				mMsg1.setText(mUnseenReminds.length()+"");
			}else {
				mMsg1.setVisibility(View.GONE);
			}
		}
		if (mMsg2 != null && mMsg2.getVisibility() == View.VISIBLE) {
			if (mUnseenReminds != null && mUnseenReminds.length() != 0) {
				mMsg2.setText(mUnseenReminds.length()+"");
			}else {
				mMsg2.setVisibility(View.GONE);
			}
		}
		if (mMsg3 != null && mMsg3.getVisibility() == View.VISIBLE) {
			if (mUnseenReminds != null && mUnseenReminds.length() != 0) {
				mMsg3.setText(mUnseenReminds.length()+"");
			}else {
				mMsg3.setVisibility(View.GONE);
			}
		}
		if (mMsg4 != null && mMsg4.getVisibility() == View.VISIBLE) {
			if (mUnseenReminds != null && mUnseenReminds.length() != 0) {
				mMsg4.setText(mUnseenReminds.length()+"");
			}else {
				mMsg4.setVisibility(View.GONE);
			}
		}
	}
}
