/*
 * Shows a full-screen menu popup anchored to the bottom of the screen. Its content switches
 * between a login/register section and a user section, depending on DataLoader's login state.
 * showPopup builds and wires the layout through initPopupLayout, then opens the window. setData
 * fills the user section, and the broadcast receiver reruns it when a login-status broadcast
 * arrives. Logout runs through DataLoader with this object as its TaskListener, so taskStarted and
 * taskFinished open and close a progress dialog around it before the status broadcast is sent.
 */
package com.lorrazo.NZHGD.layout;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorrazo.NZHGD.AboutMainActivity;
import com.lorrazo.NZHGD.FeedBackActivity;
import com.lorrazo.NZHGD.LoginActivity;
import com.lorrazo.NZHGD.MysignupActivity;
import com.lorrazo.NZHGD.NewEnshrineAcitivity;
import com.lorrazo.NZHGD.OrdersActivity;
import com.lorrazo.NZHGD.R;
import com.lorrazo.NZHGD.RegisterActivity;
import com.lorrazo.NZHGD.UserInfomationActivity;
import com.lorrazo.NZHGD.model.Configs;
import com.lorrazo.NZHGD.model.DataLoader;
import com.lorrazo.NZHGD.model.TaskListener;
import com.lorrazo.NZHGD.model.TaskType;

import org.json.JSONObject;

public class MenuPopupView implements TaskListener {
	
	Context context;
	private PopupWindow mPopupWindow;
	private RelativeLayout mMainLayout;
	private View mTopView;
	private RelativeLayout mLoginLayout;
	private RelativeLayout mUserLayout;
	/**
	 * Holds only the most recently created progress dialog; showVersionDialog(1) can dismiss only
	 * that one.
	 */
	private ProgressDialog versionDialog;
	
	private TextView mLoginView;
	private TextView mRegister;
	private TextView mUserNameView;
	private TextView mWoView;
	private TextView mUpdateView;
	private TextView mLogoutView;
	private TextView mCancleView;
	
	/**
	 * Kept in a field so the dismiss listener can unregister the same instance that the
	 * constructor registered.
	 */
	protected BroadcastReceiver mBroadcastReceiver;


	/**
	 * The context must be an Activity, because the click handlers cast it to call
	 * overridePendingTransition. The receiver is registered here and unregistered when the window
	 * closes, however it is closed.
	 */
	public MenuPopupView(Context _context) {
		context = _context;
		
		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction("BROADCAST_LOGIN_STATUS_CHANGED");
		iFilter.addAction("BROADCAST_AVATAR_CHANGED");
		// The receiver reruns setData so that the menu switches sections when a login change is
		// broadcast, including the one this popup sends after logout.
		context.registerReceiver(mBroadcastReceiver = new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				if(intent.getAction() == "BROADCAST_LOGIN_STATUS_CHANGED") {
					setData();
				}

			}
		}, iFilter);
	}
	

	/**
	 * Each call inflates a fresh layout and creates a new PopupWindow, replacing the fields from
	 * any earlier call. The window fills the screen, closes on an outside touch, and is focusable
	 * so the layout can receive the back key handled in initPopupLayout.
	 */
	public void showPopup(View view) {
		initPopupLayout();
		mPopupWindow = new PopupWindow(mMainLayout, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setAnimationStyle(R.style.AnimBottom);
		mPopupWindow.setBackgroundDrawable(context.getResources().getDrawable(
				R.drawable.nulls));
		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				context.unregisterReceiver(mBroadcastReceiver);
			}
		});
		mPopupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
		mPopupWindow.update();
		// The top view starts INVISIBLE (set in initPopupLayout) and appears only 350 ms after the
		// window is shown; dismiss hides it again before closing.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				mTopView.setVisibility(View.VISIBLE);
			}
		}, 350);
		
	}
	
	/**
	 * Inflates the menu layout, stores its views in the fields and wires each click target. It
	 * ends with setData so the visible section matches the current login state when the menu first
	 * appears.
	 */
	private void initPopupLayout() {
		mMainLayout = (RelativeLayout) LayoutInflater.from(context).inflate(
				R.layout.popub_main_menu, null);
		mMainLayout.setFocusable(true);
		
		mLoginLayout = (RelativeLayout) mMainLayout.findViewById(R.id.menu_login_layout);
		mUserLayout = (RelativeLayout) mMainLayout.findViewById(R.id.menu_user_layout);
		
		mLoginView = (TextView) mMainLayout.findViewById(R.id.btn_login);
		mRegister = (TextView) mMainLayout.findViewById(R.id.btn_register);
		mUserNameView = (TextView) mMainLayout.findViewById(R.id.user_textview);
		mWoView = (TextView) mMainLayout.findViewById(R.id.wo_textview);
		mUpdateView = (TextView) mMainLayout.findViewById(R.id.update_textview);
		mLogoutView = (TextView) mMainLayout.findViewById(R.id.btn_logout);
		mCancleView = (TextView) mMainLayout.findViewById(R.id.cancle_text);
		
		// The top view also acts as a tap-to-close area: clicking it dismisses the menu.
		mTopView = mMainLayout.findViewById(R.id.menu_top);
		mTopView.setVisibility(View.INVISIBLE);
		mTopView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		// Login and register open their screens without dismissing the menu, unlike the menu4 to
		// menu6 entries below.
		mLoginView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent logIntent = new Intent(context, LoginActivity.class);
				context.startActivity(logIntent);
				((Activity)context).overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
			}
		});
		
		mRegister.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent logIntent = new Intent(context, RegisterActivity.class);
				// Only the register screen gets an extra, isMenu=true; the other launches pass
				// none.
				logIntent.putExtra("isMenu", true);
				context.startActivity(logIntent);
				((Activity)context).overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
			}
		});
		
		mCancleView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		mLogoutView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// This click only starts the logout task with this popup as listener; the section
				// switch and the broadcast happen in taskFinished.
				DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_UserLogout, null, MenuPopupView.this);
				
				
			}
		});
		
		// menu1 to menu3 need a login: when logged in they close the menu and open their screen,
		// otherwise they open the login screen with the slide-up transition and leave the menu
		// open.
		mMainLayout.findViewById(R.id.menu1).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(DataLoader.getInstance().isLogin()) {
					dismiss();
					Intent uIntent = new Intent(context, UserInfomationActivity.class);
					context.startActivity(uIntent);
				} else {
					Intent logIntent = new Intent(context, LoginActivity.class);
					context.startActivity(logIntent);
					((Activity)context).overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
				}
				
			}
		});
		mMainLayout.findViewById(R.id.menu2).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(DataLoader.getInstance().isLogin()) {
					dismiss();
					Intent eIntent = new Intent(context, NewEnshrineAcitivity.class);
					context.startActivity(eIntent);
				} else {
					Intent logIntent = new Intent(context, LoginActivity.class);
					context.startActivity(logIntent);
					((Activity)context).overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
				}
			}
		
		});
		mMainLayout.findViewById(R.id.menu3).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if(DataLoader.getInstance().isLogin()) {
					dismiss();
					Intent sIntent = new Intent(context, MysignupActivity.class);
					context.startActivity(sIntent);
				} else {
					Intent logIntent = new Intent(context, LoginActivity.class);
					context.startActivity(logIntent);
					((Activity)context).overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
				}
				
				
			}
		});
		// menu4 to menu6 skip the login check and dismiss before starting their screen.
		mMainLayout.findViewById(R.id.menu4).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
				Intent fIntent = new Intent(context, FeedBackActivity.class);
				context.startActivity(fIntent);
				
			}
		});
		mMainLayout.findViewById(R.id.menu5).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
				Intent aMainIntent = new Intent(context, AboutMainActivity.class);
				context.startActivity(aMainIntent);
				
			}
		});
		
		mMainLayout.findViewById(R.id.menu6).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
				Intent aMainIntent = new Intent(context, OrdersActivity.class);
				context.startActivity(aMainIntent);
				
			}
		});
		
		// Back presses reach this listener because the window and the layout are focusable. Only
		// the key-down is consumed; the matching key-up returns false.
		mMainLayout.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if ((event.getAction() == KeyEvent.ACTION_DOWN)
						&& (keyCode == KeyEvent.KEYCODE_BACK)) {
					dismiss();
					return true;
				}
				return false;
			}
		});
		setData();
		
	}
	
	/**
	 * Shows exactly one of the login and user sections, according to DataLoader.isLogin(). When
	 * the user is logged in but getUserInfo() returns null, the user section becomes visible with
	 * whatever text it already held.
	 */
	private void setData() {
		if(DataLoader.getInstance().isLogin()) {
			mLoginLayout.setVisibility(View.GONE);
			mUserLayout.setVisibility(View.VISIBLE);
			JSONObject obj = DataLoader.getInstance().getUserInfo();
			if(obj != null) {
				// The score line is menu_wo, a space, the score, then menu_wo_ge. optString gives
				// an empty string for a missing score, nickname or update value.
				String scoretxt = context.getResources().getString(R.string.menu_wo) + " " + obj.optString("score") + context.getResources().getString(R.string.menu_wo_ge);
				SpannableString spanName = new SpannableString(scoretxt);
				// The red span starts at the fixed index 7 and covers the score's length. For
				// example, score "120" colours characters 7 to 9. This lines up with the score
				// only while menu_wo plus the space is 7 characters long.
				spanName.setSpan(new ForegroundColorSpan(Color.argb(0xFF, 0xE7, 0x43, 0x3B)), 7, 7+obj.optString("score").length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				mWoView.setText(spanName);
				mUserNameView.setText(context.getResources().getString(R.string.menu_user) + " " + obj.optString("nikename"));
				mUpdateView.setText(context.getResources().getString(R.string.menu_update) + " " + obj.optString("update"));
			}
		} else {
			mUserLayout.setVisibility(View.GONE);
			mLoginLayout.setVisibility(View.VISIBLE);
		}
		
	}
	
	/**
	 * Does nothing before showPopup(). The top view is hidden at once, and the window closes 10 ms
	 * later (a window already closed stays so).
	 */
	public void dismiss() {
		
		if (mPopupWindow != null) {
			mTopView.setVisibility(View.INVISIBLE);
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					mPopupWindow.dismiss();
				}
			}, 10);
		}
		
	}


	/**
	 * Logout and client-config tasks each open a new progress dialog when they start.
	 */
	@Override
	public void taskStarted(TaskType type) {
		if(type == TaskType.TaskOrMethod_UserLogout) {
			showVersionDialog(0);
		}
		if(type == TaskType.TaskOrMethod_ClientConfig) {
			showVersionDialog(0);
		}
		
	}


	@Override
	public void taskFinished(TaskType type, Object result) {
		// The dialog is closed for every finished task type, before the type is checked.
		showVersionDialog(1);
		if(type == TaskType.TaskOrMethod_UserLogout) {
			// After logout, the sections are switched directly here. The broadcast then reaches
			// other receivers, including this popup's own receiver while it is registered, which
			// reruns setData.
			Configs.isLoginTemp = true;
			mUserLayout.setVisibility(View.GONE);
			mLoginLayout.setVisibility(View.VISIBLE);
			
			Intent loginIntent = new Intent();
			loginIntent.setAction("BROADCAST_LOGIN_STATUS_CHANGED");
			context.sendBroadcast(loginIntent);
		} else if(type == TaskType.TaskOrMethod_ClientConfig) {
			// A ClientConfig result that is an Error has its message shown in a toast. Any other
			// non-null result is cast to JSONObject and passed to Config.getVersionCompare. A null
			// result is ignored.
			if(result != null) {
				if(result instanceof Error) {
					Toast.makeText(context, ((Error)result).getMessage(), Toast.LENGTH_SHORT).show();
				} else {
					JSONObject obj = (JSONObject)result;
					if(obj != null) {
						Config.getVersionCompare(context, obj, 1, false);
					}
				}
			}
			
		}
		
	}


	@Override
	public void taskIsCanceled(TaskType type) {
		
		
	}
	
	/**
	 * id 0 creates and shows a new cancelable dialog with an empty message, overwriting the field.
	 * id 1 dismisses the dialog in the field if there is one. Other ids do nothing.
	 */
	private void showVersionDialog(int id) {
		switch (id) {
		case 0:
			versionDialog = new ProgressDialog(context);
			versionDialog.setMessage("");
			versionDialog.setIndeterminate(false);
			versionDialog.setCancelable(true);	
			versionDialog.setCanceledOnTouchOutside(false);
			versionDialog.show();
			break;
		case 1:
			if(versionDialog != null) {
				versionDialog.dismiss();
			}
			break;

		}
	}

}
