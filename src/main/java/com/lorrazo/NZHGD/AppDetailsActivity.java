/*
 * Shows the details of one app or service, whose id arrives as the "appid" extra, inside a
 * pull-to-refresh list whose only content is a header view. The list's refresh listener asks the
 * DataLoader singleton for an AppsInfo task, and taskFinished fills the header from the returned
 * JSONObject and wires the download button. The activity also listens for add and remove favorite
 * tasks: onLayoutFavorite shows progress dialog 0 or 1 and starts the task, and taskFinished
 * closes that dialog, flips isFavorite and raises a static Config flag. mAppsInfoParams and
 * mFavoriteParams are reused across requests.
 */
package com.lorrazo.NZHGD;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lorrazo.NZHGD.layout.Config;
import com.lorrazo.NZHGD.layout.HorizontalAppList;
import com.lorrazo.NZHGD.layout.HorizontalImgList;
import com.lorrazo.NZHGD.layout.ListView.XListView;
import com.lorrazo.NZHGD.model.DataLoader;
import com.lorrazo.NZHGD.model.TaskListener;
import com.lorrazo.NZHGD.model.TaskType;
import com.lorrazo.xpstat.XPStat;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppDetailsActivity extends BaseActivity implements TaskListener {
	
	private TextView mTextViewDownLoad;
	private TextView mTextViewRecommend;
	private ImageView mImageView;
	private TextView mTextViewName;
	
	private TextView mTextViewContent;
	private TextView mTextViewDetail;
	private TextView mTextSize;
	private TextView mTextVersion;
	private HorizontalAppList mHList;
	private HorizontalImgList mHorizontalImgList;
	private XListView mXListView;
	private JSONArray  mSuggestionsJSONArray;
	private JSONArray  mJSArrayImg;

	private ImageLoader mImageLoader = ImageLoader.getInstance();
	
	private String mAppId;
	LinearLayout mHeaderContainer;
	private View mLine3;
    private String mDataType  ="app";
    private HashMap<String, Object> mAppsInfoParams = new HashMap<String, Object>();
    private HashMap<String, Object> mFavoriteParams = new HashMap<String, Object>();
	/**
	 * Starts false each time the activity is created, so the first tap on the favorite control
	 * always sends an add request.
	 */
	private boolean isFavorite =false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_details_layout);
		// Must run after setContentView, because the xlistview it looks up lives in the layout
		// that BaseActivity's override has just appended to mainLayout.
		initFindView();
		// mIntent was set by BaseActivity.onCreate; a missing extra leaves the id null and it is
		// sent as is.
		mAppId = mIntent.getStringExtra("appid");
		// Callers name what the id is ("app" or "service"); without the extra it is an app.
		if (mIntent.hasExtra("datatype")) {
			mDataType = mIntent.getStringExtra("datatype");
		}
		mainLayout.setBackgroundColor(Color.WHITE);
		mainLayout.findViewById(R.id.baeselayout_back_iconview).setBackgroundResource(R.drawable.btn_backh);
        // Replaces the title BaseActivity took from the "title" extra; taskFinished later
        // overwrites it again with the server's "appname".
        mTextViewTitle.setText(mIntent.getStringExtra("appName"));
        mViewBottomLine.setVisibility(View.VISIBLE);
        // Must be filled before the refresh starts, because onRefresh reads this map when it sends
        // the request.
        mAppsInfoParams.put("id",mAppId);
       // The AppsInfo request is sent only from onRefresh below, so the first load depends on this
       // refresh start.
       mXListView.startRefresh();
	}
	
	private void initFindView()
	{
		mXListView = (XListView) findViewById(R.id.xlistview);
		mXListView.setVerticalScrollBarEnabled(false);
		mXListView.setCacheColorHint(Color.TRANSPARENT);
		// The header is wrapped in a container so its visibility can be toggled as one unit; it
		// stays GONE until an AppsInfo result arrives.
		mHeaderContainer = new LinearLayout(this);
		RelativeLayout mHeaderView = (RelativeLayout) LayoutInflater.from(
	            this).inflate(R.layout.page_app_details, null);
		mHeaderContainer.addView(mHeaderView);
		mHeaderContainer.setVisibility(View.GONE);
	    mXListView.addHeaderView(mHeaderContainer);
	    
        mTextViewDownLoad = (TextView) mHeaderView.findViewById(R.id.textview_download);
	    mLine3 = mHeaderView.findViewById(R.id.view_details_lines3);
	    mTextViewRecommend = (TextView) mHeaderView.findViewById(R.id.textview_details_recommend);
	    mImageView = (ImageView) mHeaderView.findViewById(R.id.image_left);
	    mTextViewName = (TextView) mHeaderView.findViewById(R.id.textview_name);
	    
	    mTextVersion = (TextView) mHeaderView.findViewById(R.id.textview_version);
	    mTextSize = (TextView) mHeaderView.findViewById(R.id.textview_size);
	    mTextViewDetail = (TextView) mHeaderView.findViewById(R.id.textview_details);
	    mHList = (HorizontalAppList) mHeaderView.findViewById(R.id.app_details_list);
	    mHorizontalImgList = (HorizontalImgList) mHeaderView.findViewById(R.id.appchannel_details_hi);
	    // Empty adapter: the list only shows the header view
	    mXListView.setAdapter(new BaseAdapter() {
			
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				return null;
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
				return 0;
			}
		});
	    mXListView.setXListViewListener(new XListView.IXListViewListener() {
			
			@Override
			public void onRefresh() {
				DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_AppsInfo,mAppsInfoParams,AppDetailsActivity.this);
				
			}
			
			@Override
			public void onLoadMore() {
				
			}
		});
	    // Only pull-to-refresh is used; onLoadMore is empty, so loading more is switched off.
	    mXListView.setPullLoadEnable(false);
	}

	private void markFavoritesUpdated()
	{
		// A static flag, so it outlives this activity and is set after both a successful add and a
		// successful remove.
		Config.isFavoriteUpdate = true;
	}
	@Override
	public void taskStarted(TaskType type) {
		
	}
	
	@Override
	public void taskIsCanceled(TaskType type) {
		
	}
	
	@Override
	public void taskFinished(TaskType type, Object result) {
		// Runs for every task type, favorite results included, since this activity is the listener
		// for all three.
		mXListView.stopRefresh();
		// On failure the favorite dialog of that type is closed but isFavorite is left as it was,
		// so tapping again repeats the same request; for AppsInfo the header keeps whatever it
		// showed before.
		if ((result != null) && (result instanceof Error)) {
			removeFavoriteDialog(type);
			Toast.makeText(AppDetailsActivity.this, ((Error) result).getMessage(), Toast.LENGTH_SHORT).show();
			return;
		} else {
			// Does nothing when the type is AppsInfo, so it is safe to call before the AppsInfo
			// branch.
			feedBackFavorite(type);
			if (type == TaskType.TaskOrMethod_AppsInfo) {
				final JSONObject  object = (JSONObject) result;
				// A null result leaves the header hidden and the download button without a
				// listener.
				if (null != object) {
					
					mHeaderContainer.setVisibility(View.VISIBLE);
					mTextViewName.setText(object.optString("appname"));
					mTextViewTitle.setText(object.optString("appname"));
					mImageLoader.displayImage(object.optString("iconimg"), mImageView,
							ImageLoaderConfigs.displayImageOptions);
					// Label, a tab, then the value; optString gives an empty string when the key
					// is absent, so only the label shows.
					mTextVersion.setText(getResources().getString(R.string.app_details_version)+'\t'+object.optString("androidversion"));
					mTextSize.setText(getResources().getString(R.string.app_details_size)+'\t'+object.optString("androidsize"));
					mTextViewDetail.setText(String.format(getString(R.string.app_content),object.optString("description")));
					// The screenshot row and the divider mLine3 are shown together, only for a
					// non-empty "medias" array; a missing key, a value that is not an array
					// (optJSONArray gives null) or an empty array hides both.
					if (object.has("medias")) {
						mJSArrayImg = object.optJSONArray("medias");
						if (null != mJSArrayImg && mJSArrayImg.length() != 0) {
							mHorizontalImgList.setVisibility(View.VISIBLE);
							mLine3.setVisibility(View.VISIBLE);
							mHorizontalImgList.setData(mJSArrayImg);
						}else
						{
							mHorizontalImgList.setVisibility(View.GONE);
							mLine3.setVisibility(View.GONE);
						}
					}else
					{
						mHorizontalImgList.setVisibility(View.GONE);
						mLine3.setVisibility(View.GONE);
					}
					// Same rule for the "suggestions" row, which has no divider of its own.
					if (object.has("suggestions")) {
						mSuggestionsJSONArray = object.optJSONArray("suggestions");
						if (null != mSuggestionsJSONArray && mSuggestionsJSONArray.length() != 0) {
							mHList.setVisibility(View.VISIBLE);
							mHList.setData(mSuggestionsJSONArray);
						}else
						{
							mHList.setVisibility(View.GONE);
						}
					}else
					{
						mHList.setVisibility(View.GONE);	
					}
					
					// The listener captures this response's object; each later successful refresh
					// replaces it with one bound to the newer data.
					mTextViewDownLoad.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
							// When "isandroid" is "1" (case ignored), it first tries to launch the
							// installed package named by "androiduuid". A package that is not
							// installed gives a null launch intent, startActivity then throws, and
							// the catch falls back to "androidurl".
							if (object.optString("isandroid").equalsIgnoreCase("1")) {
								
								try {
									
									PackageManager packageManager = getPackageManager();
									Intent intent = packageManager.getLaunchIntentForPackage(object.optString("androiduuid"));
									startActivity(intent);
									
								} catch (Exception e) {
									// App not installed: open the download url
									Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(object.optString("androidurl")));  

									startActivity(intent); 
								}
							}else {
								// Any other "isandroid" value opens "androidurl" in the in-app web
								// view screen through the "url" extra.
								Intent intent = new Intent(AppDetailsActivity.this, WebViewAppainfoActivity.class);
								intent.putExtra("url",object.optString("androidurl"));
								startActivity(intent);
							}
						}
					});
				}
				return;
			}
			
			return;
		}

	}
	
	/**
	 * Reached only for non-Error results; each branch closes its progress dialog before the toast.
	 */
	private void feedBackFavorite(TaskType type) {
		if (type == TaskType.TaskOrMethod_FavoritesAdd) {
			this.removeFavoriteDialog(type);
			isFavorite = true;
			// Toast for adding favorite successful
			markFavoritesUpdated();
			Toast.makeText(this, this.getResources().getString(R.string.my_enshrine_add_success), Toast.LENGTH_SHORT).show();
		}
		if (type == TaskType.TaskOrMethod_FavoritesRemove) {
			this.removeFavoriteDialog(type);
			isFavorite = false;
			// Toast for removing favorite successful
			markFavoritesUpdated();
			Toast.makeText(this, this.getResources().getString(R.string.my_enshrine_remove_success), Toast.LENGTH_SHORT).show();
		}

	}
	
	/**
	 * Ids 0 and 1 match onCreateDialog; removeDialog discards the dialog, so the next showDialog
	 * builds a fresh one.
	 */
	private void removeFavoriteDialog(TaskType type) {
		if (type == TaskType.TaskOrMethod_FavoritesAdd) {
			this.removeDialog(0);
		} else if (type == TaskType.TaskOrMethod_FavoritesRemove) {
			this.removeDialog(1);
		}
	}
	
	
	
	
	/**
	 * Logged in, isFavorite picks add or remove; both send the same map, whose "datatype" and
	 * "dataid" are overwritten each time. The dialog is shown before the task starts, so the
	 * removeDialog in taskFinished has a shown dialog to close. Logged out, no request is sent and
	 * the login screen opens instead.
	 */
	public void onLayoutFavorite(View v){
		if (DataLoader.getInstance().isLogin()) {
			// Add and remove favorite
			if (!isFavorite) {
				// Alert adding favorite request
				showDialog(0);
				mFavoriteParams.put("datatype", mDataType);
				mFavoriteParams.put("dataid", mAppId);
				DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_FavoritesAdd,mFavoriteParams , this);
				
			} else {
				// Alert removing a favorite request
				showDialog(1);
				mFavoriteParams.put("datatype", mDataType);
				mFavoriteParams.put("dataid", mAppId);
				DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_FavoritesRemove,mFavoriteParams , this);
				
			}
		} else {
			// relogin screen
			Toast.makeText(this, this.getResources().getString(R.string.apps_info_login), Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			
		}
	}
	
	
	
	/**
	 * Id 0 serves adding and id 1 removing; cancelling either closes the pending task of that
	 * type. Other ids go to the base class, which handles DIALOG_NORMAL.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		
		Dialog dialog = null;
		switch (id) {
		case 0:
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(this.getResources().getString(R.string.my_enshrine_add_doing));
			progressDialog.setIndeterminate(false);
			progressDialog.setCancelable(true);
			// Addition Favorite
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					// cancel the task request
					DataLoader.getInstance().closeTaskWithType(TaskType.TaskOrMethod_FavoritesAdd);
				}
			});
			break;
		case 1:
			progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(this.getResources().getString(R.string.my_enshrine_remove_doing));
			progressDialog.setIndeterminate(false);
			progressDialog.setCancelable(true);
			// Cancel Favorite
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					// cancel the task request
					DataLoader.getInstance().closeTaskWithType(TaskType.TaskOrMethod_FavoritesRemove);
				}
			});
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}
	
	/**
	 * Receives the action of a login-status or avatar broadcast from BaseActivity's receiver and
	 * adds nothing to the base behaviour.
	 */
	@Override
	protected void onReceive(String brodecast) {
		super.onReceive(brodecast);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		 // Paired with the XPStat.onResume call below, so each visible period is bracketed by a
		 // resume and a pause.
		 XPStat.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		 XPStat.onResume(this);
	}

}
