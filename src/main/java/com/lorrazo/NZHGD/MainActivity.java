/*
 * Hosts the app's main screen: a bottom tab bar swaps four channel fragments into one content
 * area, and a top bar shows or hides its title, search, center and group-tab views to match the
 * chosen channel. Tabs change on tap, through selectPage, or when one of five broadcast actions
 * arrives. A barcode scan result is sorted by its text prefix into a dialog or a toast. The menu
 * button may first fetch user info through DataLoader, showing loading dialog 0 until taskFinished
 * opens the menu. The back key asks before shutting down the whole process.
 */
package com.lorrazo.NZHGD;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.zxing.camera.MipcaActivityCapture;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.lorrazo.NZHGD.layout.Config;
import com.lorrazo.NZHGD.layout.MenuPopupView;
import com.lorrazo.NZHGD.layout.QRCodeResultDialog;
import com.lorrazo.NZHGD.layout.SearchBarPopupView;
import com.lorrazo.NZHGD.layout.TabBarView;
import com.lorrazo.NZHGD.layout.TopBarSearchPopup;
import com.lorrazo.NZHGD.model.Configs;
import com.lorrazo.NZHGD.model.DataLoader;
import com.lorrazo.NZHGD.model.TaskListener;
import com.lorrazo.NZHGD.model.TaskType;
import com.lorrazo.NZHGD.util.Utils;
import com.lorrazo.xpstat.XPStat;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements TaskListener so DataLoader can report the user-info request back through
 * taskFinished.
 */
public class MainActivity extends FragmentActivity implements TaskListener {
	protected View mRightView;
	protected View mLeftView;
	
	protected View mSearchView;
	protected TextView mTitleView;
	
	protected EditText mEditTextView;
	protected FrameLayout mCenterLayout;
	protected TabBarView mTabBarView;
	
	/**
	 * Both TypedArrays stay open for the activity's life because the bottom adapter reads
	 * drawables from them by position on each tab build; onDestroy recycles them.
	 */
	protected TypedArray mTabRes;
	protected TypedArray mTabResSelected;
	protected String[] mTabNames;
	/**
	 * Index equals bottom tab position: 0 CityChannel, 1 ServiceChannel, 2 AppChannel, 3
	 * MyGroupChannel. Only slot 0 is ever replaced, and only in the selection listener.
	 */
	protected Fragment[] mFragment;
	/**
	 * Assigned in the selection listener; onResume calls into it, so a tab must be selected before
	 * the first resume.
	 */
	protected Fragment mCurrentFragment;
	protected BroadcastReceiver mBroadcastReceiver;
	
	protected FragmentTransaction mFragmentTransaction;
	protected FragmentManager mFragmentManager;
	protected TabBarView mNavTabBarView;
	protected String[] mGroupTabNames;
	protected View mMicView;
	protected View mViewPerson;
	protected JSONArray mJSONArray;
	protected BaseAdapter mListViewAdapter;
	/**
	 * Tab positions already pushed onto the back stack, so a position adds a back-stack entry only
	 * on its first visit.
	 */
	protected ArrayList<Integer> mIdList = new ArrayList<Integer>(); 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ImageLoaderConfigs.initImageLoader(MainActivity.this);
		ImageLoaderConfigs.initDisplayImageOptions();
		setContentView(R.layout.page_city);
		
		mFragmentManager = getSupportFragmentManager();
		
		
		// Resources are loaded before the adapters are set because the adapter callbacks index
		// these arrays by tab position.
		mTabRes = getResources().obtainTypedArray(R.array.tab_res);
		mTabResSelected = getResources().obtainTypedArray(R.array.tab_res_selected);
		mTabNames = getResources().getStringArray(R.array.bottom_tab_name);
		mGroupTabNames = getResources().getStringArray(R.array.mygroup_tab_name);
		
		mFragment = new Fragment[4];
		mFragment[0] = new CityChannel();
		mFragment[1] = new ServiceChannel();
		mFragment[2] = new AppChannel();
		mFragment[3] = new MyGroupChannel();
		
		
		mTitleView = (TextView) findViewById(R.id.channelnavbar_title_textview);

		mEditTextView = (EditText) findViewById(R.id.channelnavbar_edittext_view);
		mLeftView = findViewById(R.id.channelnavbar_list_iconview);
		mRightView = findViewById(R.id.channelnavbar_right_qrview);
		mSearchView = findViewById(R.id.channelnavbar_right_searchview);
		mLeftView.setVisibility(View.VISIBLE);
		
		mNavTabBarView =(TabBarView) findViewById(R.id.channelnavbar_group_tabbar);
		
		mCenterLayout = (FrameLayout) findViewById(R.id.channelnavbar_center_layout);
		mMicView = findViewById(R.id.channelnavbar_micview);
		((CityChannel)mFragment[0]).setLayout(mTitleView);
		((MyGroupChannel)mFragment[3]).setLayout(mNavTabBarView);
		// Group tab adapter with three tabs; position indexes mGroupTabNames, so that array needs
		// at least three entries.
		mNavTabBarView.setAdapter(new TabBarView.TabBarAdapter() {
			@Override
			public View getSeletedView(int position) {
				TextView textView = new TextView(MainActivity.this);
				textView.setTextColor(Color.WHITE);
				// Outer tabs 0 and 2 get left and right end backgrounds, with separate drawables
				// below Ice Cream Sandwich; the middle tab is a plain blue fill. Selected text is
				// white.
				switch (position) {
				case 0:
					if (Utils.getAndroidSDKVersion() < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
						textView.setBackgroundResource(R.drawable.bg_mygroup_tab_left_1);
					} else {
						textView.setBackgroundResource(R.drawable.bg_mygroup_tab_left_2);
					}
					break;
				case 1:
					textView.setBackgroundColor(Color.argb(255, 13, 88, 181));
					break;
				case 2:
					if (Utils.getAndroidSDKVersion() < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
						textView.setBackgroundResource(R.drawable.bg_mygroup_tab_right_1);
					} else {
						textView.setBackgroundResource(R.drawable.bg_mygroup_tab_right_2);
					}
					break;
				}
				
				textView.setGravity(Gravity.CENTER);
				textView.setTextSize(14);
				textView.setText(mGroupTabNames[position]);
				return textView;
			}
			
			
			@Override
			public View getNOSeletedView(int position) {
				TextView textView = new TextView(MainActivity.this);
				textView.setTextColor(Color.argb(255, 13, 88, 181));
				textView.setBackgroundColor(Color.TRANSPARENT);
				textView.setGravity(Gravity.CENTER);
				textView.setTextSize(14);
				textView.setText(mGroupTabNames[position]);
				return textView;
			}
			
			
			@Override
			public int getCount() {
				return 3;
			}
		});
		
		mTabBarView = (TabBarView) findViewById(R.id.layout_tabbar);
		// Bottom adapter, four tabs each inflated from bottom_tab. Selected tabs use
		// mTabResSelected with light blue text, others mTabRes with grey text; mTabNames and both
		// TypedArrays need at least four entries.
		mTabBarView.setAdapter(new TabBarView.TabBarAdapter() {
			@Override
			public View getSeletedView(int position) {
				View v=ViewGroup.inflate(MainActivity.this, R.layout.bottom_tab, null);
				TextView textView = (TextView) v.findViewById(R.id.textview_tab);
				textView.setTextColor(Color.argb(255, 105, 188, 240));
				View view = v.findViewById(R.id.view_tab);
				view.setBackgroundDrawable(mTabResSelected.getDrawable(position));
				textView.setText(mTabNames[position]);
			
				return v;
			}
			
			
			@Override
			public View getNOSeletedView(int position) {
				View v=ViewGroup.inflate(MainActivity.this, R.layout.bottom_tab, null);
				TextView textView = (TextView) v.findViewById(R.id.textview_tab);
				textView.setTextColor(Color.argb(255, 102, 102, 102));
				View view = v.findViewById(R.id.view_tab);
				view.setBackgroundDrawable(mTabRes.getDrawable(position));
				textView.setText(mTabNames[position]);
				return v;
			}
			
			
			@Override
			public int getCount() {
				return 4;
			}
		});
		mTabBarView.setOnItemSelectedListener(new TabBarView.OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(int position) {
				// Set first, then overwritten in the City branch if slot 0 is rebuilt.
				mCurrentFragment = mFragment[position];
				mFragmentTransaction = mFragmentManager.beginTransaction();

				if(mFragment[position] instanceof CityChannel) {
					// The login flag is consumed once: slot 0 gets a new CityChannel wired to the
					// title view, and this transaction is pushed to the back stack even if
					// position 0 is already in mIdList. Clearing the flag makes later City
					// selections reuse that instance.
					if(Configs.isLoginTemp) {
						Configs.isLoginTemp = false;
						mFragment[0] = new CityChannel();
						((CityChannel) mFragment[0]).setLayout(mTitleView);
						mCurrentFragment = mFragment[0];
						mFragmentTransaction.addToBackStack(null);
					}
					
					// Each channel has its own top-bar layout: City shows title and search,
					// Service and App show the center layout, MyGroup shows the group tab bar.
					mTitleView.setVisibility(View.VISIBLE);
					mSearchView.setVisibility(View.VISIBLE);
					mCenterLayout.setVisibility(View.GONE);
					mNavTabBarView.setVisibility(View.GONE);
				} else if (mFragment[position] instanceof ServiceChannel || mFragment[position] instanceof AppChannel) {
					mTitleView.setVisibility(View.GONE);
					mSearchView.setVisibility(View.GONE);
					mNavTabBarView.setVisibility(View.GONE);
					mCenterLayout.setVisibility(View.VISIBLE);
				}
				else if (mFragment[position] instanceof MyGroupChannel) {
					mTitleView.setVisibility(View.GONE);
					mSearchView.setVisibility(View.GONE);
					mCenterLayout.setVisibility(View.GONE);
					mNavTabBarView.setVisibility(View.VISIBLE);
				}
				// Reads mFragment[position] again, so after a rebuild position 0 shows the new
				// CityChannel.
				mFragmentTransaction.replace(R.id.layout_content_city,
						mFragment[position]);
				// Example: selecting 0, 1, 0 leaves mIdList as [0, 1] with two back-stack entries;
				// the second visit to 0 adds none.
				if (!mIdList.contains(position)) {
					mIdList.add(position);
					mFragmentTransaction.addToBackStack(null);
				}
				// Allowing state loss lets a switch commit even after the activity's state was
				// saved, for example when a broadcast arrives; the cost is that this change may
				// not be restored.
				mFragmentTransaction.commitAllowingStateLoss();
				
			}
		});//添加选择事件
		
		
		mTabBarView.selectItem(0);
		
		mLeftView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Kept so taskFinished can anchor the menu popup to the same view once the user
				// info arrives.
				mClickView = v;
				String token = DataLoader.getInstance().getUsertoken();
				// With a null or empty token, or with user info already cached, the menu opens at
				// once; otherwise loading dialog 0 shows and user info is requested, and the menu
				// opens later in taskFinished.
				if(token == null || token.equalsIgnoreCase("")) {
					MenuPopupView popView = new MenuPopupView(MainActivity.this);
					popView.showPopup(v);
				}else {
					if(DataLoader.getInstance().getUserInfo() != null) {
						MenuPopupView popView = new MenuPopupView(MainActivity.this);
						popView.showPopup(v);
					}else {
						MainActivity.this.showDialog(0);
						DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_UserInfo, null, MainActivity.this);
					}
				}
				
			}
		});
		
		mSearchView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TopBarSearchPopup topBarSearchPopup = new TopBarSearchPopup(
						MainActivity.this);
				topBarSearchPopup.showPopup(v);
			}
		});
		
		// The scanner runs for a result under Config.DB_CODE_REQUESTCODE, which onActivityResult
		// matches.
		mRightView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MainActivity.this, MipcaActivityCapture.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
				startActivityForResult(intent, Config.DB_CODE_REQUESTCODE);				
			}
		});
		
		mEditTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SearchBarPopupView searchBarPopupView = new SearchBarPopupView(MainActivity.this);
				searchBarPopupView.showPopup(v);
				
			}
		});
	
		
		mMicView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this, ZDActivity.class);
				startActivity(intent);
			}
		});
		
		//注册广播
		IntentFilter intentFilter = new IntentFilter();
		// Any sender of these actions can switch tabs; the receiver maps each action to a tab
		// selection.
		intentFilter.addAction("BROADCAST_MENU_SERVICES");
		intentFilter.addAction("BROADCAST_MENU_APP");
		intentFilter.addAction("BROADCAST_MENU_GROUP_1");
		intentFilter.addAction("BROADCAST_MENU_GROUP_2");
		intentFilter.addAction("BROADCAST_MENU_GROUP_3");
		mBroadcastReceiver = new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				// Actions are compared case-insensitively. GROUP_1, GROUP_2 and GROUP_3 open tab 3
				// and then set group tab 1, 0 and 2. Slot 3 is never replaced, so the cast always
				// reaches the fragment on screen.
				if (intent.getAction().equalsIgnoreCase("BROADCAST_MENU_SERVICES")) {
					mTabBarView.selectItem(1);
				} else if (intent.getAction().equalsIgnoreCase("BROADCAST_MENU_APP")) {
					mTabBarView.selectItem(2);
				} else if (intent.getAction().equalsIgnoreCase("BROADCAST_MENU_GROUP_1")) {
					mTabBarView.selectItem(3);
					((MyGroupChannel)mFragment[3]).setNavTab(1);
				}  else if (intent.getAction().equalsIgnoreCase("BROADCAST_MENU_GROUP_2")) {
					mTabBarView.selectItem(3);
					((MyGroupChannel)mFragment[3]).setNavTab(0);
				}  else if (intent.getAction().equalsIgnoreCase("BROADCAST_MENU_GROUP_3")) {
					mTabBarView.selectItem(3);
					((MyGroupChannel)mFragment[3]).setNavTab(2);
				} 
			}
		};
		// Registered in onCreate and unregistered in onDestroy, so the receiver lives exactly as
		// long as the activity.
		registerReceiver(mBroadcastReceiver, intentFilter);
	}
	/**
	 * Lets other code switch tabs through the same path as a tap.
	 */
	public void selectPage(int position) {
		mTabBarView.selectItem(position);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case Config.DB_CODE_REQUESTCODE:
				// Only a successful scan is read, from the "result" extra. Prefixes are tested
				// before the email pattern: "tel:123" goes to dialog type 1, and types 0 to 3
				// stand for smsto, tel, http or https, and email.
				if (resultCode == RESULT_OK) {
					Bundle bundle = data.getExtras();
					String qrcodeResult = bundle.getString("result");
					//获得扫描结果后，判断更进一步具体操作
					if(qrcodeResult.startsWith("smsto:")){
						QRCodeResultDialog.showResultDialog(MainActivity.this, 0, qrcodeResult);
					}else if(qrcodeResult.startsWith("tel:")){
						QRCodeResultDialog.showResultDialog(MainActivity.this, 1, qrcodeResult);
					}else if(qrcodeResult.startsWith("http://") || qrcodeResult.startsWith("https://")){
						QRCodeResultDialog.showResultDialog(MainActivity.this, 2, qrcodeResult);
					}else if (qrcodeResult.matches("^[a-z0-9A-Z]([-|\\.]?[a-z0-9A-Z])+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$")) {
						QRCodeResultDialog.showResultDialog(MainActivity.this, 3, qrcodeResult);
					}else if (qrcodeResult.startsWith("MECARD:")) {
						Toast.makeText(MainActivity.this, "名片: " + qrcodeResult, Toast.LENGTH_SHORT).show();
					}else if (qrcodeResult.startsWith("WIFI:")) {
						Toast.makeText(MainActivity.this, "wifi : " + qrcodeResult,
								Toast.LENGTH_SHORT).show();									
					}else{
						Toast.makeText(MainActivity.this, " " + qrcodeResult,
								Toast.LENGTH_SHORT).show();									
					}
				}
				break;
			default:
				break;
		}
	}
	
	
	@Override
	public void onResume() {
		
		super.onResume();
		
		// Forwards the resume to the active channel fragment.
		mCurrentFragment.onResume();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		//反注册广播
		unregisterReceiver(mBroadcastReceiver);
		// Recycled after the receiver is removed; the adapters must not build tab views after
		// this.
		mTabRes.recycle();
		mTabResSelected.recycle();
	}
	
	private DisplayImageOptions mDisplayImageOptions;
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the press-down of Back is consumed, so each press opens one dialog, and returning
		// true keeps the default Back handling from finishing the activity.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			showExitAlertDialog();
			return true;
		} else {
			return super.dispatchKeyEvent(event);
		}
	}
	protected void showExitAlertDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
		builder.setIcon(R.drawable.alert_dialog_icon).setTitle(R.string.canc)
		.setMessage(R.string.canc_or_not).
		setNegativeButton(R.string.cancels, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		}).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				// Exit order: pending DataLoader tasks are closed and the XPStat calls run before
				// finish, then System.exit(0) ends the process.
				DataLoader.getInstance().closeAllTasks();
				XPStat.onAppEnd(MainActivity.this);
				XPStat.statStart(MainActivity.this);
				MainActivity.this.finish();
				System.exit(0);
				
			}
		}).show();
	}	
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog	dialogToReturn;
		// A ProgressDialog is built for every id, but only id 0 returns it; other ids use the
		// superclass result. Id 0 is the cancelable loading dialog shown during the user-info
		// fetch.
		ProgressDialog mLoadingDialog = new ProgressDialog(this);
		dialogToReturn = mLoadingDialog;
		mLoadingDialog.setIndeterminate(false);
		mLoadingDialog.setCancelable(true);
		
		switch (id) {
		case 0:
			break;
		default:
			dialogToReturn = super.onCreateDialog(id);
			break;
		}
		return dialogToReturn;
	}
	protected View mClickView;
	@Override
	public void taskStarted(TaskType taskType) {
		
	}
	@Override
	public void taskFinished(TaskType taskType, final Object result) {
		// Only user-info results are handled. The loading dialog is removed on any result, so the
		// next showDialog(0) builds a new one. A JSONObject result is cached through setUserInfo,
		// so later menu taps skip the fetch, and the menu opens on the view stored in mClickView.
		if(taskType == TaskType.TaskOrMethod_UserInfo) {
			removeDialog(0);
            if (result != null && !(result instanceof Error) && result instanceof JSONObject) {
            	DataLoader.getInstance().setUserInfo((JSONObject)result);
            	MenuPopupView popView = new MenuPopupView(this);
				popView.showPopup(mClickView);
            }
		}
	}
	@Override
	public void taskIsCanceled(TaskType taskType) {
		
	}
}
