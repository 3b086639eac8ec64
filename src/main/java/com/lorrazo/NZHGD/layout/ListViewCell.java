/*
 * Builds and fills one list row for several screens, with the layout and behaviour chosen by an
 * integer mode id. The constructor inflates the layout for that mode, sets up any controls it
 * needs and tags the view with this object. setData then casts a positional argument list whose
 * order and types depend on the mode, writes texts and images into the view, and attaches click
 * handlers that start other activities. The JSON fields and the row position are shared state:
 * setData writes them, and the handlers it installs read them later when tapped.
 */
package com.lorrazo.NZHGD.layout;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lorrazo.NZHGD.AppCenterSecondaryActivity;
import com.lorrazo.NZHGD.AppDetailsActivity;
import com.lorrazo.NZHGD.ComDetailsActivty;
import com.lorrazo.NZHGD.GroupDetailsActivty;
import com.lorrazo.NZHGD.ImageLoaderConfigs;
import com.lorrazo.NZHGD.R;
import com.lorrazo.NZHGD.WebViewAppainfoActivity;
import com.lorrazo.NZHGD.util.PageGuide;
import com.lorrazo.NZHGD.util.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

public class ListViewCell {
	/**
	 * Mode ids: the value passed to the constructor fixes both the inflated layout and how setData
	 * reads its arguments for the life of this cell.
	 */
	public static final int PAGE_MENU = 1000;// 菜单
	public static final int PAGE_APP_CENTER = 1001;// 应用中心
	public static final int PAGE_APP_CENTER_CHILD = 1002;// 应用中心展开
	public static final int PAGE_APP_CENTER_2 = 1005;// 应用中心二级菜单
	public static final int PAGE_GROUP_CLASSIFY = 1003;// 群组分类
	public static final int PAGE_MY_GROUP_UP = 1006;// 我创建的
	public static final int PAGE_MY_GROUP_DOWN = 1007;// 我加入的
	public static final int PAGE_GROUP_MSG = 1004;// 群组消息
	public static final int PAGE_COM_ACTIVITYS = 1008;// 活动
	public static final int PAGE_GROUP_COMS = 1009;// 加入群列表
	public static final int PAGE_COMMENT = 1010;// 评论
	public static final int PAGE_GROUP_LIST1 = 1011;// 群详细

	private Context mContext;
	private View mViewGroup;
	/**
	 * Set once in the constructor; every branch in setData and in the listeners switches on it.
	 */
	private int mCurrentId = 0;
	/**
	 * Row or group index from the last setData, used by listeners to expand groups and to index
	 * mGalleryPages.
	 */
	private int mCurrentPosition = 0;
	private HorizontalGridView mHorizontalGridView;
	private PageGuide mPageGuide;
	/**
	 * Caller-owned array of remembered grid pages, indexed by row position; only the
	 * PAGE_GROUP_CLASSIFY mode assigns it, so it stays null in the other grid modes.
	 */
	private int[] mGalleryPages;
	private JSONArray mJSArr;
	private JSONObject mJSObj;
	private ImageLoader imageLoader = ImageLoader.getInstance();

	public View getView() {
		return mViewGroup;
	}

	/**
	 * Inflates with a null parent, so the returned row has no parent until the list attaches it.
	 */
	public ListViewCell(Context context, int id) {
		mContext = context;
		mCurrentId = id;
		switch (id) {
		case PAGE_MENU:
			mViewGroup = ViewGroup.inflate(context, R.layout.listview_cell_menu, null);
			break;
		case PAGE_APP_CENTER:
		case PAGE_APP_CENTER_CHILD:
		case PAGE_APP_CENTER_2:
			mViewGroup = ViewGroup.inflate(context, R.layout.listview_cell_appcenter, null);
			// The child rows show a download button; the top-level and second-level rows show the
			// right arrow instead.
			if (mCurrentId == PAGE_APP_CENTER_CHILD) {
				mViewGroup.findViewById(R.id.textview_download).setVisibility(View.VISIBLE);
			} else
				mViewGroup.findViewById(R.id.view_right).setVisibility(View.VISIBLE);
			break;
		case PAGE_GROUP_CLASSIFY:
		case PAGE_MY_GROUP_UP:
		case PAGE_MY_GROUP_DOWN:
			mViewGroup = ViewGroup.inflate(context, R.layout.listview_cell_mygroup, null);
			mHorizontalGridView = (HorizontalGridView) mViewGroup.findViewById(R.id.horizontalGridView);
			mPageGuide = (PageGuide) mViewGroup.findViewById(R.id.pageguide);
			mPageGuide.setRes(R.drawable.page_guid_blue, R.drawable.page_guid_blue_trans);
			mHorizontalGridView.setMatrix(2, 4);
			mHorizontalGridView.setSpace(Utils.dipToPixels(mContext, 10), 0);
			// Stores the selected page under the current row position, so rebinding this row later
			// in setData can restore the page the user left it on. In the two "my group" modes
			// mGalleryPages is null, so only the page guide moves.
			mHorizontalGridView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					if (mGalleryPages != null)
						mGalleryPages[mCurrentPosition] = arg2;
					mPageGuide.setSelect(arg2);
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {

				}
			});
			break;
		case PAGE_GROUP_MSG:
			mViewGroup = ViewGroup.inflate(context, R.layout.listview_cell_groupmsg, null);
			break;
		case PAGE_COM_ACTIVITYS:// 活动
			mViewGroup = ViewGroup.inflate(context, R.layout.listview_cell_com_activitys, null);
			break;
		case PAGE_GROUP_COMS:// 加入群列表
			mViewGroup = ViewGroup.inflate(context, R.layout.listview_cell_group_coms, null);
			break;
		case PAGE_COMMENT:
			mViewGroup = ViewGroup.inflate(context, R.layout.listview_cell_comment, null);
			break;
		case PAGE_GROUP_LIST1:// 群详细
			mViewGroup = ViewGroup.inflate(context, R.layout.group_listcell1, null);
			break;
		}
		// Lets code that holds only the row view recover this cell through getTag() and call
		// setData again when the row is reused.
		mViewGroup.setTag(this);
	}

	@SuppressWarnings("deprecation")
	public void setData(final Object... args) {
		switch (mCurrentId) {
		case PAGE_MENU:
			TextView tv_title = (TextView) mViewGroup.findViewById(R.id.textview_title);
			tv_title.setText((String) args[0]);
			mViewGroup.findViewById(R.id.view_icon).setBackgroundDrawable((Drawable) args[1]);
			mCurrentPosition = (Integer) args[2];
			// The row gets the pressed background only when its own position equals the selected
			// one; for example 3 and 3 highlight it, while 3 and 5 restore the normal item
			// background.
			if (mCurrentPosition == (Integer) args[3])
				mViewGroup.setBackgroundResource(R.drawable.shape_item_press);
			else
				mViewGroup.setBackgroundResource(R.drawable.btn_item);
			break;
		case PAGE_APP_CENTER:
		case PAGE_APP_CENTER_2:
			mJSObj = (JSONObject) args[0];
			mCurrentPosition = (Integer) args[1];
			((TextView) mViewGroup.findViewById(R.id.textview_title)).setText(mJSObj.optString("classname"));
			if ((Boolean) args[2])
				mViewGroup.findViewById(R.id.view_expand).setBackgroundResource(R.drawable.btn_retract);
			else
				mViewGroup.findViewById(R.id.view_expand).setBackgroundResource(R.drawable.btn_develop);
			// For PAGE_APP_CENTER the && stops before args[4], so callers of that mode may pass
			// only four arguments.
			if (mCurrentId == PAGE_APP_CENTER_2 && !(Boolean) args[4]) {// 不显示向右
				mViewGroup.findViewById(R.id.view_right).setVisibility(View.GONE);
			}else{
				// A reused row may have hidden the arrow for an earlier item.
				mViewGroup.findViewById(R.id.view_right).setVisibility(View.VISIBLE);
				mViewGroup.findViewById(R.id.view_right).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Uses the expanded flag from the last setData: a group bound as collapsed
						// is expanded on tap, and one bound as expanded is collapsed.
						if (!(Boolean) args[2]) {
							((ExpandableListView) args[3]).expandGroup(mCurrentPosition);
						} else {
							((ExpandableListView) args[3]).collapseGroup(mCurrentPosition);
						}
					}
				});
			}
			mViewGroup.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Only top-level rows open the secondary screen; a PAGE_APP_CENTER_2 row gets
					// the listener but does nothing when tapped.
					if (mCurrentId == PAGE_APP_CENTER) {
						Intent intent = new Intent(mContext, AppCenterSecondaryActivity.class);
						intent.putExtra("title", mContext.getString(R.string.title_appcenter));
						intent.putExtra("id", mJSObj.optString("id"));
						intent.putExtra("classname", mJSObj.optString("classname"));
						intent.putExtra("iconimg", mJSObj.optString("iconimg"));
						intent.putExtra("summary", mJSObj.optString("summary"));
						mContext.startActivity(intent);
					}
				}
			});
			imageLoader.displayImage(mJSObj.optString("iconimg"), (ImageView) mViewGroup.findViewById(R.id.image_left), ImageLoaderConfigs.displayImageOptions);
			break;
		case PAGE_APP_CENTER_CHILD:
			mJSObj = (JSONObject) args[0];
			((TextView) mViewGroup.findViewById(R.id.textview_content)).setText(mJSObj.optString("summary"));
			mCurrentPosition = (Integer) args[1];
			((TextView) mViewGroup.findViewById(R.id.textview_title)).setText(mJSObj.optString("appname"));
			mViewGroup.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, AppDetailsActivity.class);
					intent.putExtra("title", mContext.getString(R.string.title_app_details));
					intent.putExtra("appName", mJSObj.optString("appname"));
					intent.putExtra("appid", mJSObj.optString("id"));
					mContext.startActivity(intent);
				}
			});
			mViewGroup.findViewById(R.id.textview_download).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Compared case-insensitively with "1". Any other value, including a missing
					// key, opens androidurl in WebViewAppainfoActivity instead.
					if (mJSObj.optString("isandroid").equalsIgnoreCase("1")) {// 判断是否安卓应用
						try {
							PackageManager pm = mContext.getPackageManager();
							Intent intent=new Intent();
							// When the package has no launch intent this returns null and starting
							// it fails; the catch then opens androidurl with ACTION_VIEW.
							intent = pm.getLaunchIntentForPackage(mJSObj.optString("androiduuid"));
							mContext.startActivity(intent);
						} catch (Exception e) {
							Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(mJSObj.optString("androidurl")));
							mContext.startActivity(intent);
						}
					}else{
						Intent intent1 = new Intent(mContext,WebViewAppainfoActivity.class);
						intent1.putExtra("url", mJSObj.optString("androidurl"));
						mContext.startActivity(intent1);
					}
				}
			});
			imageLoader.displayImage(mJSObj.optString("iconimg"), (ImageView) mViewGroup.findViewById(R.id.image_left), ImageLoaderConfigs.displayImageOptions);
			break;
		case PAGE_GROUP_CLASSIFY:
		case PAGE_MY_GROUP_UP:
		case PAGE_MY_GROUP_DOWN:
			if (mCurrentId == PAGE_GROUP_CLASSIFY) {
				mGalleryPages = (int[]) args[0];
				mCurrentPosition = (Integer) args[1];
				mJSObj = (JSONObject) args[2];
				mJSArr = mJSObj.optJSONArray("groups");
				((TextView) mViewGroup.findViewById(R.id.textview_title)).setText(mJSObj.optString("classname"));
			} else {// 我的群组
				mJSArr = (JSONArray) args[0];
				((TextView) mViewGroup.findViewById(R.id.textview_title)).setText((String) args[1]);
			}
			// A category with no groups hides the whole row and returns before any adapter,
			// listener or page guide is set up.
			if (mJSArr == null || mJSArr.length() == 0) {
				mViewGroup.setVisibility(View.GONE);
				return;
			}
			mViewGroup.setVisibility(View.VISIBLE);
			// A new adapter on each bind. It reads mJSArr and mCurrentId when the grid asks for
			// cells, so it always shows the array from the latest setData.
			mHorizontalGridView.setHorizontalGridViewAdapter(new BaseAdapter() {

				@Override
				public View getView(int arg0, View arg1, ViewGroup arg2) {
					// Inflates a fresh cell for every position and ignores the recycled view, and
					// it points mJSObj at that item as a side effect.
					View view = ViewGroup.inflate(mContext, R.layout.gridview_cell_group, null);
					ImageView imageView = (ImageView) view.findViewById(R.id.image);
					TextView textView = (TextView) view.findViewById(R.id.textview);
					imageView.setScaleType(ImageView.ScaleType.FIT_XY);
					mJSObj = mJSArr.optJSONObject(arg0);
					if (mJSObj != null) {
						if (mCurrentId == PAGE_MY_GROUP_UP) {// 我的公团
							imageLoader.displayImage(mJSObj.optString("unitlogo"), imageView, ImageLoaderConfigs.displayImageOptions);
							textView.setText(mJSObj.optString("unitname"));
						} else {// 我的群组
							imageLoader.displayImage(mJSObj.optString("groupslogo"), imageView, ImageLoaderConfigs.displayImageOptions);
							textView.setText(mJSObj.optString("groupsname"));
						}
					}
					return view;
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
					return mJSArr == null ? 0 : mJSArr.length();
				}
			});
			mHorizontalGridView.setOnItemClickListener(new HorizontalGridView.OnItemClickListener() {

				@Override
				public void onItemClick(int arg0) {
					Intent intent;
					if (mCurrentId == PAGE_MY_GROUP_UP)
						intent = new Intent(mContext, ComDetailsActivty.class);
					else
						intent = new Intent(mContext, GroupDetailsActivty.class);
					mJSObj = mJSArr.optJSONObject(arg0);
					if (mJSObj != null)
						intent.putExtra("id", mJSObj.optString("id"));
					mContext.startActivity(intent);
				}
			});
			mPageGuide.setRes(R.drawable.page_guid_blue, R.drawable.page_guid_blue_trans);
			// Called after the new adapter is set, so getPage() is read against this bind's items;
			// both size values are 8dp converted to pixels.
			mPageGuide.setParams(mHorizontalGridView.getPage(), Utils.dipToPixels(mContext, 8), Utils.dipToPixels(mContext, 8));
			if (mCurrentId == PAGE_GROUP_CLASSIFY) {
				// Restores the page stored for this position, so a category scrolled to its second
				// page shows that page again after its row is recycled; the caller's array must
				// have an entry for every position.
				mPageGuide.setSelect(mGalleryPages[mCurrentPosition]);
				mHorizontalGridView.setSelection(mGalleryPages[mCurrentPosition]);
			} else {
				// The "my group" rows keep no per-row page and always start on the first one.
				mHorizontalGridView.setSelection(0);
			}
			break;
		case PAGE_GROUP_MSG:
			mJSObj = (JSONObject) args[0];
			if (mJSObj != null) {
				((TextView) mViewGroup.findViewById(R.id.textview_title)).setText(mJSObj.optString("title"));
				((TextView) mViewGroup.findViewById(R.id.textview_content)).setText(String.format(mContext.getString(R.string.num_join), mJSObj.optString("actnum")));
				imageLoader.displayImage(mJSObj.optString("unitlogo"), (ImageView) mViewGroup.findViewById(R.id.image_left), ImageLoaderConfigs.displayImageOptions);
				imageLoader.displayImage(mJSObj.optString("photo"), (ImageView) mViewGroup.findViewById(R.id.image_down), ImageLoaderConfigs.displayImageOptions);
			}
			break;
		case PAGE_COM_ACTIVITYS:// 活动
			mJSObj = (JSONObject) args[0];
			String[] state_activity = (String[]) args[1];
			if (mJSObj != null) {
				((TextView) mViewGroup.findViewById(R.id.textview_title)).setText(mJSObj.optString("title"));
				((TextView) mViewGroup.findViewById(R.id.textview_content)).setText(mJSObj.optString("content"));
				((TextView) mViewGroup.findViewById(R.id.textview_mark)).setText(state_activity[mJSObj.optInt("status")]);
				((TextView) mViewGroup.findViewById(R.id.textview_num)).setText(mJSObj.optString("auditreward") + "/" + mJSObj.optString("signupreward"));
			}
			break;
		case PAGE_GROUP_COMS://加入群列表
			// This mode has no null check, so args[0] must be a JSONObject.
			mJSObj=(JSONObject) args[0];
			((TextView) mViewGroup.findViewById(R.id.textview_content)).setText(mJSObj.optString("introduction"));
			((TextView) mViewGroup.findViewById(R.id.textview_title)).setText(mJSObj.optString("unitname"));
			imageLoader.displayImage(mJSObj.optString("unitlogo"), (ImageView) mViewGroup.findViewById(R.id.image_left), ImageLoaderConfigs.displayImageOptions);
			break;
		case PAGE_COMMENT:
			mJSObj = (JSONObject) args[0];
			if (mJSObj != null) {
				imageLoader.displayImage(mJSObj.optString("logoimg"), (ImageView) mViewGroup.findViewById(R.id.image_left), ImageLoaderConfigs.displayImageOptions);
				((TextView) mViewGroup.findViewById(R.id.textview_name)).setText(mJSObj.optString("nikename"));
				((TextView) mViewGroup.findViewById(R.id.textview_date)).setText(mJSObj.optString("createtime"));
				((TextView) mViewGroup.findViewById(R.id.textview_content)).setText(mJSObj.optString("content"));
				// mJSObj now points at the nested reply, not the comment. The reply block is shown
				// or hidden on every bind so that a reused row does not keep an earlier comment's
				// reply.
				mJSObj = mJSObj.optJSONObject("reply");
				if (mJSObj != null) {
					mViewGroup.findViewById(R.id.layour_reply).setVisibility(View.VISIBLE);
					((TextView) mViewGroup.findViewById(R.id.textview_reply_date)).setText(mJSObj.optString("createtime"));
					((TextView) mViewGroup.findViewById(R.id.textview_reply_content)).setText(mJSObj.optString("content"));
				} else
					mViewGroup.findViewById(R.id.layour_reply).setVisibility(View.GONE);
			}
			break;
		case PAGE_GROUP_LIST1:// 群详细
			mJSObj = (JSONObject) args[0];
			if (mJSObj != null) {
				((TextView) mViewGroup.findViewById(R.id.grouplist1_textview1)).setText(mJSObj.optString("title"));
				// The date part of the start time: its first 10 characters, or all of a shorter one.
				String starttime = mJSObj.optString("starttime");
				((TextView) mViewGroup.findViewById(R.id.grouplist1_textview2)).setText(starttime.substring(0, Math.min(10, starttime.length())) + mContext.getString(R.string.item_comment_null) + mJSObj.optString("commentnum"));
				// Loads the photo asynchronously through the shared loader with the app-wide
				// display options.
				imageLoader.displayImage(mJSObj.optString("photo"), (ImageView) mViewGroup.findViewById(R.id.grouplist1_image_up), ImageLoaderConfigs.displayImageOptions);
			}
			break;
		}
	}
}
