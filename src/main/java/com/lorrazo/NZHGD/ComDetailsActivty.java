/*
 * Shows a details page for one organization whose id comes from the launching intent: a
 * pull-to-refresh container holding an image gallery with a page indicator, plus two tabs that
 * swap between an introduction text and a list of activities. Pulling to refresh sends a
 * GroupsEnterprise task through DataLoader; taskFinished gets the JSON object back, builds the tab
 * UI after the first non-null result, then fills the views and notifies both adapters. Follow
 * state lives in the text of the title bar's right-hand view, and that text decides whether a tap
 * sends a remove or an add request. Successful add and remove results update that text and
 * broadcast BROADCAST_IS_ATTENTION_JOIN.
 */
package com.lorrazo.NZHGD;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lorrazo.NZHGD.layout.ListViewCell;
import com.lorrazo.NZHGD.layout.OtherScrollView;
import com.lorrazo.NZHGD.layout.PullToRefreshView;
import com.lorrazo.NZHGD.layout.TabBarView;
import com.lorrazo.NZHGD.model.DataLoader;
import com.lorrazo.NZHGD.model.TaskType;
import com.lorrazo.NZHGD.util.OtherGallery;
import com.lorrazo.NZHGD.util.PageGuide;
import com.lorrazo.NZHGD.util.Utils;
import com.lorrazo.xpstat.XPStat;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Passes itself to DataLoader.startTaskForResult for every request, so each result comes back
 * through taskStarted and taskFinished.
 */
public class ComDetailsActivty extends BaseActivity {
	private ListView mListView;
	private PullToRefreshView mPullToRefreshView;
	private TabBarView mTabBarView;
	private TextView mTextViewComDetail;
	private OtherScrollView mScrollViewComDetail;
	/**
	 * mTabNames is indexed by tab position, so it needs at least two entries; mStateNames is
	 * handed to every activity list cell.
	 */
	private String[] mTabNames, mStateNames;
	private BaseAdapter mAdapter, mGalleryAdapter;
	/**
	 * Both arrays are replaced on each successful load, and the adapters read them directly, so a
	 * null array shows as an empty list or gallery.
	 */
	private JSONArray mJSONArray, mJSONArrayMedias;
	private ImageLoader mImageLoader = ImageLoader.getInstance();
	private JSONObject mJSONObject;

	private OtherGallery mGallery;
	private PageGuide mPageGuide;
	private View mLayoutGallery;

	/**
	 * Read from the intent extra "id" on every refresh and sent as the id for follow and unfollow
	 * requests.
	 */
	private String mId;

	/**
	 * Lets createUI run once, on the first non-null enterprise result, so tabs and their listeners
	 * are not built again on later refreshes.
	 */
	private boolean mIsFirst = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_com_details);
		mainLayout.setBackgroundColor(Color.WHITE);
		mainLayout.findViewById(R.id.baeselayout_back_iconview).setBackgroundResource(R.drawable.btn_backh);

		mTextViewTitle.setText(mIntent.getStringExtra("appName"));

		mViewBottomLine.setVisibility(View.VISIBLE);

		mTextViewRight.setVisibility(View.VISIBLE);
		mTextViewRight.setTextColor(Color.argb(255, 114, 114, 114));

		mTextViewRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (DataLoader.getInstance().isLogin()) {
					// The label acts as the follow state. If it matches the cancels string
					// (ignoring case), the user already follows and a tap removes the follow; any
					// other text adds one.
					if (mTextViewRight.getText().toString()
							.equalsIgnoreCase(getResources().getString(R.string.cancels))) {
						HashMap<String, Object> params = new HashMap<String, Object>();
						params.put("id", mId);
						DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_GroupsRemoveFriendship,
								params, ComDetailsActivty.this);
					} else {
						HashMap<String, Object> params = new HashMap<String, Object>();
						params.put("id", mId);
						DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_GroupsAddFriendship, params,
								ComDetailsActivty.this);

					}
				} else {
					// When the user is not logged in, the login screen opens instead. After login,
					// onReceive sends the add request.
					startActivity(new Intent(ComDetailsActivty.this, LoginActivity.class));
					overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);

				}
			}
		});
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pulllistview);
		mLayoutGallery = findViewById(R.id.layout_gallery);
		mGallery = (OtherGallery) findViewById(R.id.gallery);
		mPageGuide = (PageGuide) findViewById(R.id.pageguide);
		// Kept in mGalleryAdapter so that taskFinished can notify it after replacing
		// mJSONArrayMedias.
		mGallery.setAdapter((mGalleryAdapter = new BaseAdapter() {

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
				// Returns zero until the first result arrives, so the gallery starts empty.
				return mJSONArrayMedias == null ? 0 : mJSONArrayMedias.length();
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ViewHolder viewHolder = null;
				JSONObject jsObj = mJSONArrayMedias.optJSONObject(position);

				if (convertView == null) {
					viewHolder = new ViewHolder();
					convertView = LayoutInflater.from(ComDetailsActivty.this).inflate(R.layout.com_details_gallerycell,
							null);

					// Each cell fills the gallery width and is 150dp tall, converted to pixels for
					// the device density.
					convertView
							.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.MATCH_PARENT, Utils.dipToPixels(ComDetailsActivty.this, 150)));

					viewHolder.img = (ImageView) convertView.findViewById(R.id.com_detail_cell);

					convertView.setTag(viewHolder);
				} else {
					viewHolder = (ViewHolder) convertView.getTag();
				}

				// Only entries that are JSON objects get an image request, using their "icon"
				// string as the image URI.
				if (jsObj != null) {
					ImageLoader.getInstance().displayImage(jsObj.optString("icon"), viewHolder.img,
							ImageLoaderConfigs.displayImageOptionsNoBg);
				}
				return convertView;
			}
		}));

		mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {

			@Override
			public void onRefresh(PullToRefreshView view) {
				HashMap<String, Object> params = new HashMap<String, Object>();
				// The id is read again on every refresh, so mId is only set once the first refresh
				// has started.
				mId = mIntent.getStringExtra("id");
				params.put("id", mId);
				DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_GroupsEnterprise, params,
						ComDetailsActivty.this);
			}
		});

		mGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Keeps the page indicator dot in step with the gallery's current image.
				mPageGuide.setSelect(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		// Starts the first load; the refresh listener above sends the enterprise request.
		mPullToRefreshView.startRefreshing();
	}

	private void createUI() {
		// Makes every child of the refresh container visible now that data exists.
		for (int i = 0; i < mPullToRefreshView.getChildCount(); i++) {
			mPullToRefreshView.getChildAt(i).setVisibility(View.VISIBLE);
		}

		// The list is inflated here but not attached; selecting tab 1 adds it to the refresh
		// container.
		mListView = (ListView) ViewGroup.inflate(this, R.layout.listview, null);

		mTextViewComDetail = new TextView(this);
		mTextViewComDetail.setTextColor(Color.GRAY);

		mTextViewComDetail.setTextSize(13);

		// The introduction text sits in a scroll view padded 22dp on the left and right.
		mScrollViewComDetail = new OtherScrollView(this);
		mScrollViewComDetail.setPadding(Utils.dipToPixels(this, 22), 0, Utils.dipToPixels(this, 22), 0);

		mScrollViewComDetail.addView(mTextViewComDetail, new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT));

		mTabBarView = (TabBarView) mainLayout.findViewById(R.id.layout_tabbar);

		mTabNames = getResources().getStringArray(R.array.com_info_tab_name);

		mTabBarView.setAdapter(new TabBarView.TabBarAdapter() {

			@Override
			public int getCount() {
				// Always two tabs: 0 is the introduction and 1 is the activities list.
				return 2;
			}

			@Override
			public View getSeletedView(int position) {
				TextView tv = new TextView(ComDetailsActivty.this);

				tv.setTextColor(Color.WHITE);

				switch (position) {
				case 0:
					// Below API 14 (Ice Cream Sandwich) the _1 background drawables are used, and
					// the _2 ones otherwise.
					if (Utils.getAndroidSDKVersion() < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
						tv.setBackgroundResource(R.drawable.bg_mygroup_tab_left_1);
					else
						tv.setBackgroundResource(R.drawable.bg_mygroup_tab_left_2);
					break;
				case 1:
					if (Utils.getAndroidSDKVersion() < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
						tv.setBackgroundResource(R.drawable.bg_mygroup_tab_right_1);
					else
						tv.setBackgroundResource(R.drawable.bg_mygroup_tab_right_2);
					break;
				}
				tv.setGravity(Gravity.CENTER);
				tv.setTextSize(15);
				tv.setText(mTabNames[position]);

				return tv;
			}

			@Override
			public View getNOSeletedView(int position) {
				TextView tv = new TextView(ComDetailsActivty.this);

				tv.setTextColor(Color.argb(255, 13, 88, 181));
				tv.setBackgroundColor(Color.TRANSPARENT);
				tv.setGravity(Gravity.CENTER);
				tv.setTextSize(15);
				tv.setText(mTabNames[position]);

				return tv;
			}
		});

		mTabBarView.setOnItemSelectedListener(new TabBarView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(int position) {
				// Each switch removes the other tab's view from the refresh container and adds
				// this one, so only one of them is attached at a time. The list adapter is created
				// the first time the activities tab is shown.
				if (position == 1) {
					mPullToRefreshView.removeView(mScrollViewComDetail);
					mPullToRefreshView.otherAddView(mListView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.MATCH_PARENT));
					if (mListView.getAdapter() == null) {
						setAdapter();
					}
				} else {
					mPullToRefreshView.removeView(mListView);
					mPullToRefreshView.otherAddView(mScrollViewComDetail, new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
				}
			}
		});
		// Shows the introduction first and attaches its scroll view.
		mTabBarView.selectItem(0);
	}

	private void setAdapter() {
		mStateNames = getResources().getStringArray(R.array.activitys_state);

		mListView.setAdapter(mAdapter = new BaseAdapter() {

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
				return mJSONArray == null ? 0 : mJSONArray.length();
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {

				if (convertView == null) {
					// ListViewCell builds the row and stores itself as the row's tag; the binding
					// step below reads it back from the tag, recycled rows included.
					convertView = new ListViewCell(ComDetailsActivty.this, ListViewCell.PAGE_COM_ACTIVITYS)
							.getView();

					convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
							AbsListView.LayoutParams.WRAP_CONTENT));
				}

				// optJSONObject returns null for an index that is out of range or holds something
				// other than an object, and setData receives that null.
				JSONObject jsObj = mJSONArray.optJSONObject(position);
				((ListViewCell) convertView.getTag()).setData(jsObj, mStateNames);

				return convertView;
			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(ComDetailsActivty.this, GroupMsgActivity.class);

				// If the entry is not an object, GroupMsgActivity starts without an "id" extra.
				final JSONObject jsObj = mJSONArray.optJSONObject(position);
				if (jsObj != null) {
					intent.putExtra("id", jsObj.optString("id"));
				}

				startActivity(intent);

			}
		});
	}

	/**
	 * Does the same toggle as the title-bar listener, except that the login screen opens without
	 * the bottom slide animation.
	 */
	public void onLayoutFavorite(View v) {
		if (DataLoader.getInstance().isLogin()) {
			if (mTextViewRight.getText().toString().equalsIgnoreCase(getResources().getString(R.string.cancels))) {
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("id", mId);
				DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_GroupsRemoveFriendship, params, this);
			} else {
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("id", mId);
				DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_GroupsAddFriendship, params, this);

			}
		} else {
			startActivity(new Intent(this, LoginActivity.class));
		}

	}

	@Override
	public void taskStarted(TaskType type) {
		// The enterprise load shows progress in the pull-to-refresh header, so only follow tasks
		// show the modal dialog.
		if (type != TaskType.TaskOrMethod_GroupsEnterprise) {
			showDialog(DIALOG_NORMAL);
		}
	}

	@Override
	public void taskFinished(TaskType type, Object result) {
		// Runs for every task type before the result is checked, so a failed follow request also
		// ends the refresh state and closes the dialog.
		mPullToRefreshView.onRefreshComplete();

		removeDialog(DIALOG_NORMAL);
		if (result != null) {
			// Failures arrive as an Error object and its message is shown in a toast. A null
			// result changes nothing.
			if (result instanceof Error) {
				Toast.makeText(ComDetailsActivty.this, ((Error) result).getMessage(), Toast.LENGTH_LONG).show();
			} else {
				switch (type) {
				case TaskOrMethod_GroupsEnterprise:

					mJSONObject = (JSONObject) result;

					if (mJSONObject != null) {
						if (mIsFirst) {
							mIsFirst = false;
							createUI();
						}

						((TextView) findViewById(R.id.textview_msg)).setText(String.format(
								getString(R.string.com_details), " " + mJSONObject.optString("unitname"), " "
										+ mJSONObject.optString("address"), " " + mJSONObject.optString("telephone"),
								" " + mJSONObject.optString("site")));

						// The header text set above fills the com_details format with the unit
						// name, address, telephone and site, each with a leading space.
						mTextViewComDetail.setText(mJSONObject.optString("introduction"));
						mTextViewTitle.setText(mJSONObject.optString("unitname"));
						mJSONArray = mJSONObject.optJSONArray("activitys");

						mJSONArrayMedias = mJSONObject.optJSONArray("medias");

						// The gallery block is hidden when "medias" is missing or empty. Otherwise
						// the page guide gets one dot per media item, using the 8dp size
						// parameters, with the first dot selected.
						if (mJSONArrayMedias != null && mJSONArrayMedias.length() != 0) {
							mLayoutGallery.setVisibility(View.VISIBLE);
							mPageGuide.setParams(mJSONArrayMedias.length(), Utils.dipToPixels(this, 8),
									Utils.dipToPixels(this, 8));
							mPageGuide.setSelect(0);
						} else {
							mLayoutGallery.setVisibility(View.GONE);
						}

						// Notifying after the new array is assigned lets the gallery rebuild its
						// cells, and setSelection(0) starts again from the first image.
						mGalleryAdapter.notifyDataSetChanged();
						mGallery.setSelection(0);

						// optString returns an empty string rather than null for a missing key, so
						// a missing or empty "myatt" leaves the label as it was. A value of "1"
						// means followed; any other value shows the add-follow text.
						if (mJSONObject.optString("myatt") != null && mJSONObject.optString("myatt").length() > 0) {
							if (mJSONObject.optString("myatt").equalsIgnoreCase("1")) {
								mTextViewRight.setText(getResources().getString(R.string.cancels));
							} else {
								mTextViewRight.setText(getResources().getString(R.string.com_add_focus));
							}
						}

						// mAdapter stays null until the activities tab is first opened.
						if (mAdapter != null) {
							mAdapter.notifyDataSetChanged();
						}
					}

					break;
				case TaskOrMethod_GroupsAddFriendship:
					Toast.makeText(ComDetailsActivty.this, "关注成功", Toast.LENGTH_SHORT).show();
					mTextViewRight.setText(getResources().getString(R.string.cancels));
					break;
				case TaskOrMethod_GroupsRemoveFriendship:
					Toast.makeText(ComDetailsActivty.this, "取消成功", Toast.LENGTH_SHORT).show();
					mTextViewRight.setText(getResources().getString(R.string.com_add_focus));
					break;
				default:
					break;
				}

				// Any successful task other than the enterprise load sends the broadcast,
				// including add and remove.
				if (type != TaskType.TaskOrMethod_GroupsEnterprise) {
					Intent intent = new Intent();
					intent.setAction("BROADCAST_IS_ATTENTION_JOIN");
					sendBroadcast(intent);
				}

			}
		}
	}

	@Override
	protected void onReceive(String brodecast) {
		super.onReceive(brodecast);
		// Once a login-status broadcast arrives and the user is logged in, an add request is sent
		// for mId whatever the label currently says.
		if (brodecast.equalsIgnoreCase("BROADCAST_LOGIN_STATUS_CHANGED") && DataLoader.getInstance().isLogin()) {
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("id", mId);
			DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_GroupsAddFriendship, params, this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// XPStat.onPause here pairs with XPStat.onResume below, bracketing the time the page is in
		// the foreground.
		XPStat.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		XPStat.onResume(this);
	}

	/**
	 * Holds a gallery cell's image view in the cell's tag so that a recycled cell skips the
	 * findViewById lookup.
	 */
	class ViewHolder {
		ImageView img;
	}

}
