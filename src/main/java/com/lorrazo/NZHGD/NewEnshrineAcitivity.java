/*
 * Shows the user's favorites in two tabs, activities (tab 0) and content (tab 1), through a single
 * XListView and a single MessageAdapter1 whose array and delete map are swapped for each tab. Each
 * refresh sends TaskOrMethod_FavoritesList with a datatype of "activity" or "content".
 * taskFinished stores the reply in mJS1 or mJS2 and resets that tab's delete flags. A horizontal
 * swipe marks a row in mDeleteMap1 or mDeleteMap2 so its delete button shows. The button sends
 * TaskOrMethod_FavoritesRemove, and its result reloads the active tab. Tab 1 is fetched only the
 * first time it is selected.
 */
package com.lorrazo.NZHGD;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorrazo.NZHGD.layout.ContentAdapter;
import com.lorrazo.NZHGD.layout.ListView.XListView;
import com.lorrazo.NZHGD.layout.TabBarView;
import com.lorrazo.NZHGD.model.DataLoader;
import com.lorrazo.NZHGD.model.TaskType;
import com.lorrazo.NZHGD.util.Utils;
import com.lorrazo.xpstat.XPStat;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewEnshrineAcitivity extends BaseActivity{
	
	private TabBarView			mTabBarView;
	private String[]			mTabNames;
	
	private XListView			mXListView;
	
	/**
	 * The active tab: 0 is activity favorites and 1 is content favorites. onRefresh, both click
	 * handlers, the swipe handler and the delete request all read it.
	 */
	private int mCurrentType = 0;
	/**
	 * Becomes true once tab 1 has been selected and its first refresh started. Later switches to
	 * tab 1 reuse mJS2 without sending a request.
	 */
	private boolean isLoad2 = false;
	/**
	 * One adapter serves both tabs. setJSArray and setDeleteMap only change what it shows after
	 * notifyDataSetChanged.
	 */
	private MessageAdapter1 		mMessageAdapter1;
	/**
	 * The rows of each tab: the "datas" array of the first "favorites" entry in the reply, or
	 * null.
	 */
	private JSONArray				mJS1;
	private JSONArray				mJS2;
	/**
	 * The array index of the row whose delete button is open in each tab, or -1 when no row is
	 * open.
	 */
	private int				mCurrentPosition1 = -1;
	private int				mCurrentPosition2 = -1;
	/**
	 * Maps an array index to whether that row shows its delete button. taskFinished puts false for
	 * every index of a new list, and the swipe handler sets at most one index to true.
	 */
	private HashMap<Integer,Boolean> mDeleteMap1 = new HashMap<Integer, Boolean>();
	private HashMap<Integer,Boolean> mDeleteMap2 = new HashMap<Integer, Boolean>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Loaded before initTabBar, because the tab views read these names by position.
		mTabNames = getResources().getStringArray(R.array.new_enshrine_tab_name);
		
		setContentView(R.layout.new_enshrine_activity);
		mainLayout.setBackgroundResource(R.drawable.page_bg);
		mViewBackIcon.setBackgroundResource(R.drawable.btn_alerts_back);
		mTextViewBack.setTextColor(Color.argb(255, 254, 255, 251));
		mTextViewTitle.setTextColor(Color.argb(255, 254, 255, 251));
		mTextViewTitle.setText(getResources().getString(R.string.menu_2));
		mTextViewRight.setVisibility(View.GONE);
		initTabBar();
		initListView();
		
		// Starts loading tab 0, which is the first tab shown.
		mXListView.startRefresh();
	}
	
	private void initTabBar() {
		mTabBarView = (TabBarView) findViewById(R.id.new_enshrine_tabbar);
		mTabBarView.setAdapter(new TabBarView.TabBarAdapter() {
			
			@Override
			public int getCount() {
				// There are two tabs, so mTabNames needs at least two entries.
				return 2;
			}
			
			@Override
			public View getSeletedView(int position) {
				TextView textView = new TextView(NewEnshrineAcitivity.this);
				textView.setTextColor(Color.argb(255, 254, 255, 251));
				// A selected tab gets a left or right background according to its position; an
				// unselected tab stays transparent.
				switch (position) {
				case 0:
					textView.setBackgroundResource(R.drawable.itemcheck_left_bg);
					break;
				case 1:
					textView.setBackgroundResource(R.drawable.itemcheck_right_bg);
					break;
				}
				textView.setGravity(Gravity.CENTER);
				textView.setTextSize(15);
				textView.setText(mTabNames[position]);
				return textView;
			}
			
			@Override
			public View getNOSeletedView(int position) {
				TextView textView = new TextView(NewEnshrineAcitivity.this);
				textView.setTextColor(Color.argb(255, 254, 255, 251));
				textView.setBackgroundColor(Color.TRANSPARENT);
				textView.setGravity(Gravity.CENTER);
				textView.setTextSize(15);
				textView.setText(mTabNames[position]);
				return textView;
			}
		});
		
		mTabBarView.setOnItemSelectedListener(new TabBarView.OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(int position) {
				// mCurrentType is set first so that onRefresh, started below, asks for the new
				// tab's datatype.
				mCurrentType = position;
				if (mMessageAdapter1 != null) {
					if (position == 0) {
						mMessageAdapter1.setJSArray(mJS1);
						mMessageAdapter1.setDeleteMap(mDeleteMap1);
						mMessageAdapter1.notifyDataSetChanged();
					} else if (position == 1) {
						// On the first visit to tab 1, the list is emptied and tab 1's delete map
						// is attached while the content favorites load.
						if (!isLoad2) {
							mMessageAdapter1.setJSArray(null);
							mMessageAdapter1.setDeleteMap(mDeleteMap2);
							mMessageAdapter1.notifyDataSetChanged();
							isLoad2 = true;
							mXListView.startRefresh();
						} else {
							mMessageAdapter1.setJSArray(mJS2);
							mMessageAdapter1.setDeleteMap(mDeleteMap2);
							mMessageAdapter1.notifyDataSetChanged();
						}
					}
				}
			}
		});
		// This runs before initListView creates mMessageAdapter1, so the listener's null check
		// leaves only mCurrentType set here.
		mTabBarView.selectItem(0);
	}
	
	private void initListView() {
		mXListView = (XListView) findViewById(R.id.new_enshrine_xlistview);
		mXListView.setVerticalScrollBarEnabled(false);
		mXListView.setCacheColorHint(Color.TRANSPARENT);
		mXListView.setBackgroundColor(Color.TRANSPARENT);
		
		mXListView.setXListViewListener(new XListView.IXListViewListener() {
			
			@SuppressLint("NewApi")
			@Override
			public void onRefresh() {
				// Both tabs use the same task type with a different datatype, so taskFinished has
				// to work out which tab a reply belongs to.
				if (mCurrentType == 0) {
					final HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("datatype", "activity");
					DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_FavoritesList, params, NewEnshrineAcitivity.this);
				} else if (mCurrentType == 1) {
					final HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("datatype", "content");
					DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_FavoritesList, params, NewEnshrineAcitivity.this);
				}
			}
			
			@Override
			public void onLoadMore() {
				
			}
		});
		
		mXListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				JSONObject obj;
				Intent intent;
				switch (mCurrentType) {
				case 0:
					// Before the first reply mJS1 can be null, and GroupMsgActivity then opens
					// without an id.
					obj = mJS1 != null ? mJS1.optJSONObject(position - 1) : null;
					intent = new Intent(NewEnshrineAcitivity.this, GroupMsgActivity.class);
					if (obj != null) {
						intent.putExtra("id", obj.optString("id"));
					}
					break;
				case 1:
					// Same one-row offset as tab 0: position 1 reads element 0. The header, the
					// footer or an empty tab give no article, and nothing opens.
					obj = mJS2 != null ? mJS2.optJSONObject(position - 1) : null;
					if (obj == null) {
						return;
					}
					// The article opens with its id, title and content passed as extras.
					intent = new Intent(NewEnshrineAcitivity.this, InformationContentActivity.class);
					intent.putExtra("id", obj.optString("id"));
					intent.putExtra("title", obj.optString("title"));
					intent.putExtra("content", obj.optString("content"));
					break;
				default:
					return;
				}
				
				startActivity(intent);
			}
			
		});
		
		if (mMessageAdapter1 == null) {
			mMessageAdapter1 = new MessageAdapter1();
			mXListView.setAdapter(mMessageAdapter1);
		} else {
			mMessageAdapter1.notifyDataSetChanged();
		}
		// There is no load-more paging, and onLoadMore stays empty.
		mXListView.setPullLoadEnable(false);
		
		// A horizontal swipe over a row toggles that row's delete button
		mXListView.setOnTouchListener(new View.OnTouchListener() {
			// Hold the touch-down point.
			float	startX	= 0.0f;
			float	startY	= 0.0f;
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				switch (event.getAction()) {

				case MotionEvent.ACTION_DOWN:
					startX = event.getX();
					startY = event.getY();
					break;

				case MotionEvent.ACTION_UP:

					float newX = event.getX();
					float newY = event.getY();
					System.out.println("0011=="+mCurrentPosition1);
					// pointToPosition returns -1 when the point is on no row, which gives -2 here.
					// Subtracting one maps list positions to array indexes, the same way the click
					// handler does.
					int oldPosition = ((ListView)v).pointToPosition((int) startX, (int) startY) - 1;
					int newPosition = ((ListView)v).pointToPosition((int) newX, (int) newY) - 1;
					// A rightward move of more than 50 pixels counts wherever it ends, but a
					// leftward one must also end on the row where it began. For example, down at
					// x=300 and up at x=220 on the same row gives -80, which is below -50, so the
					// row toggles; up at x=280 gives -20, and nothing changes.
					if (newX - startX > 50.0f || (newX - startX < -50.0f && oldPosition == newPosition)) {
						if (mCurrentType == 0) {
							// Swiping the row that is already open closes it; otherwise the row
							// where the swipe began gets the button and every other row is
							// cleared. An empty tab has no rows to open.
							if (mCurrentPosition1 == oldPosition) {
								mDeleteMap1.put(mCurrentPosition1, false);
								mCurrentPosition1 = -1;
							} else {
								mCurrentPosition1 = oldPosition;
								for (int i = 0; mJS1 != null && i < mJS1.length(); i++) {
									if (i == oldPosition) {
										mDeleteMap1.put(i, true);
									} else {
										mDeleteMap1.put(i, false);
									}
								}
							}
							mMessageAdapter1.setJSArray(mJS1);
							mMessageAdapter1.setDeleteMap(mDeleteMap1);
						} else {
							if (mCurrentPosition2 == oldPosition) {
								mDeleteMap2.put(mCurrentPosition2, false);
								mCurrentPosition2 = -1;
							} else {
								mCurrentPosition2 = oldPosition;
								for (int i = 0; mJS2 != null && i < mJS2.length(); i++) {
									if (i == oldPosition) {
										mDeleteMap2.put(i, true);
									} else {
										mDeleteMap2.put(i, false);
									}
								}
							}
							mMessageAdapter1.setJSArray(mJS2);
							mMessageAdapter1.setDeleteMap(mDeleteMap2);
						}
						// One redraw after either branch shows the updated delete map.
						mMessageAdapter1.notifyDataSetChanged();
					} 

					break;
				default:
					break;
				}
				// Returning false leaves the event to the list, so scrolling and item clicks still
				// work after a swipe.
				return false;
			}
		});
	}
	
	@Override
	public void taskFinished(TaskType type, Object result) {
		super.taskFinished(type, result);
		mXListView.stopRefresh();
		if (type == TaskType.TaskOrMethod_FavoritesList) {
			// A list goes to the tab of the datatype it names, which the user may have left while
			// it loaded; a reply that names none (an error) goes to the active tab.
			JSONArray favoritesArray = result instanceof JSONObject ? ((JSONObject)result).optJSONArray("favorites") : null;
			int tab = mCurrentType;
			if (favoritesArray != null && favoritesArray.length() != 0) {
				String datatype = favoritesArray.optJSONObject(0).optString("datatype");
				tab = datatype.equalsIgnoreCase("activity") ? 0 : datatype.equalsIgnoreCase("content") ? 1 : tab;
			}
			// That tab's data is cleared before parsing, so an error or empty result leaves
			// that tab empty.
			if (tab == 0) {
				mJS1 = null;
			} else if (tab == 1) {
				mJS2 = null;
			}
			// Closes the progress dialog that the delete button opened. The reload that follows a
			// removal finishes here.
			removeDialog(DIALOG_NORMAL);
			if (result != null) {
				if (result instanceof Error) {
					Toast.makeText(this, ((Error)result).getMessage(), Toast.LENGTH_SHORT).show();
				} else if (result instanceof JSONObject){
					if (favoritesArray != null && favoritesArray.length() != 0) {
						if (tab == 0) {
							mJS1 = favoritesArray.optJSONObject(0).optJSONArray("datas");
						} else if (tab == 1) {
							mJS2 = favoritesArray.optJSONObject(0).optJSONArray("datas");
						}
					}
					
				}
			}
			// Every index of the new list starts with its delete button hidden.
			if (tab == 0) {
				mMessageAdapter1.setJSArray(mJS1);
				if (mJS1 != null && mJS1.length() != 0) {
					for (int i = 0; i < mJS1.length(); i++) {
						mDeleteMap1.put(i, false);
					}
				}
				mMessageAdapter1.setDeleteMap(mDeleteMap1);
			} else {
				mMessageAdapter1.setJSArray(mJS2);
				if (mJS2 != null && mJS2.length() != 0) {
					for (int i = 0; i < mJS2.length(); i++) {
						mDeleteMap2.put(i, false);
					}
				}
				mMessageAdapter1.setDeleteMap(mDeleteMap2);
			}
			if (tab != mCurrentType) {
				// The list was for the other tab: the active tab keeps showing its own.
				mMessageAdapter1.setJSArray(mCurrentType == 0 ? mJS1 : mJS2);
				mMessageAdapter1.setDeleteMap(mCurrentType == 0 ? mDeleteMap1 : mDeleteMap2);
			}
			mMessageAdapter1.notifyDataSetChanged();
		} else if (type == TaskType.TaskOrMethod_FavoritesRemove) {

			if (mCurrentType == 0) {
				final HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("datatype", "activity");
				DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_FavoritesList, params, NewEnshrineAcitivity.this);
			} else if (mCurrentType == 1) {
				final HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("datatype", "content");
				DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_FavoritesList, params, NewEnshrineAcitivity.this);
			}
		}
	}
	
	class MessageAdapter1 extends ContentAdapter {
		
		/**
		 * getView looks up map for each shown position, so map must be set together with jsArray.
		 */
		JSONArray jsArray;
		HashMap<Integer,Boolean> map;
		
		public void setJSArray(JSONArray array) {
			jsArray = array;
		}
		
		public void setDeleteMap(HashMap<Integer,Boolean> m) {
			map = m;
		}
		
		@Override
		public int getCount() {
			// A null or empty array both give zero rows.
			return (jsArray != null && jsArray.length() != 0)?jsArray.length() : 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			final JSONObject jsObj = jsArray.optJSONObject(position);
			if (null == convertView) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(NewEnshrineAcitivity.this).inflate(
						R.layout.new_enshrine_listcell, null);
				// Each row is 60 dp high, converted to pixels with Utils.dipToPixels.
				convertView.setLayoutParams(new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT, Utils.dipToPixels(
								NewEnshrineAcitivity.this, 60.0f)));
				viewHolder.text = (TextView) convertView
						.findViewById(R.id.textview_name);
				viewHolder.deleteView = (TextView) convertView
						.findViewById(R.id.textview_delete);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			if (jsObj != null) {
				viewHolder.text.setText(jsObj.optString("title"));
				// The button appears only on a row flagged true, which is the single row the swipe
				// handler opened.
				if (map.get(position)) {
					viewHolder.deleteView.setVisibility(View.VISIBLE);
					viewHolder.deleteView.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// The dialog stays open until taskFinished handles the list reload
							// that follows the removal.
							showDialog(DIALOG_NORMAL);
							final HashMap<String, Object> params = new HashMap<String, Object>();
							// The datatype comes from the tab active when the button is clicked,
							// and the row's "id" is sent as dataid.
							if (mCurrentType == 0) {
								params.put("datatype", "activity");
							} else {
								params.put("datatype", "content");
							}
							params.put("dataid", jsObj.optString("id"));
							DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_FavoritesRemove, params, NewEnshrineAcitivity.this);
						}
					});
				} else {
					// A recycled row hides the button again when its flag is false.
					viewHolder.deleteView.setVisibility(View.GONE);
				}
			}
			return convertView;
		}
	}

	/**
	 * Holds each row's title view and delete button.
	 */
	class ViewHolder {
		TextView text;
		TextView deleteView;
	}
	
	/**
	 * The XPStat page calls are paired with the activity's pause and resume.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		XPStat.onPause(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		XPStat.onResume(this);
	}
}
