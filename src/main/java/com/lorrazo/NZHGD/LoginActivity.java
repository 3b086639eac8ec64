/*
 * Takes an account and password, or runs Sina or Tencent Weibo OAuth, and sends either one to
 * DataLoader as TaskOrMethod_UserLogin. Three radio views choose the usertype sent with account
 * logins; Tencent logins send 4 and Sina logins send 5, with the platform uid as the account. The
 * single params map is cleared and refilled before every request. taskFinished removes progress
 * dialog 0; on success it sets Configs.isLoginTemp, broadcasts BROADCAST_LOGIN_STATUS_CHANGED and
 * closes with the bottom slide animation. onActivityResult passes SSO results to the registered
 * handler so the OAuth listeners are called.
 */
package com.lorrazo.NZHGD;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSsoHandler;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.TencentWBSsoHandler;
import com.lorrazo.NZHGD.model.Configs;
import com.lorrazo.NZHGD.model.DataLoader;
import com.lorrazo.NZHGD.model.TaskListener;
import com.lorrazo.NZHGD.model.TaskType;
import com.lorrazo.xpstat.XPStat;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * this is the login activity
 */
public class LoginActivity extends BaseActivity implements TaskListener{
	/**
	 * the currentRadioID
	 */
	private int currentRadioId = 2;
	private EditText userNameEditText;
	private EditText passWordEditText;
	/**
	 * Holds the three radio views in layout order. It is indexed by position 0 to 2, not by
	 * usertype.
	 */
	private View[] radioBtn = new View[3];
	/**
	 * One map is shared by every login path. Each path clears it before filling, so a later
	 * request replaces the fields of an earlier one.
	 */
	private HashMap<String, Object> params = new HashMap<String, Object>();


	/**
	 * sets up the login page.@see
	 * com.lorrazo.NZHGD.BaseActivity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.login_layout);
		mainLayout.setBackgroundColor(Color.WHITE);
		mainLayout.findViewById(R.id.baeselayout_back_iconview)
		.setBackgroundResource(R.drawable.btn_backh);
		mTextViewTitle.setText(getResources().getString(R.string.login_title));

		mTextViewRight.setVisibility(View.VISIBLE);
		mTextViewRight.setText(getResources().getString(R.string.cancels));
		// The right title text works as a cancel button, closing the page with the same animation
		// as Back.
		mTextViewRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
				LoginActivity.this.overridePendingTransition(
						R.anim.push_bottom_in, R.anim.push_bottom_out);
			}
		});

		initView();

	}

	/*
	 * binds the input fields and the radio buttons
	 */
	private void initView() {
		userNameEditText = (EditText) findViewById(R.id.edit_username);
		passWordEditText = (EditText) findViewById(R.id.edit_password);
		// Masks the typed password while still allowing auto-complete.
		passWordEditText.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE);
		radioBtn[0] = findViewById(R.id.radio_btn1);
		radioBtn[1] = findViewById(R.id.radio_btn2);
		radioBtn[2] = findViewById(R.id.radio_btn3);
	}

	/**
	 * this is the radio group part
	 * @param Id
	 */
	public void radio_view1(View Id) {
		// Positions map to usertype values this way: first to 2, second to 1, third to 3. The
		// check skips a redraw when the choice is already selected.
		if (currentRadioId != 2) {
			currentRadioId = 2;
			seleteUser(0);
		}
	}

	public void radio_view2(View Id) {
		if (currentRadioId != 1) {
			currentRadioId = 1;
			seleteUser(1);
		}
	}

	public void radio_view3(View Id) {
		if (currentRadioId != 3) {
			currentRadioId = 3;
			seleteUser(2);
		}
	}

	private void seleteUser(int position) {
		// Clears every highlight and then marks the chosen one, so exactly one view shows as
		// selected. The loop relies on initView having found all three views.
		for (int i = 0; i < 3; i++) {
			radioBtn[i].setBackgroundResource(R.drawable.landing_choose_img);
		}
		if (radioBtn[position] != null) {
			radioBtn[position]
					.setBackgroundResource(R.drawable.landing_choose_imgh);
		}
	}

	/**
	 * this is going to register page.
	 * @param Id
	 */
	public void register(View Id) {
		Intent intent = new Intent(this, RegisterActivity.class);
		startActivity(intent);
	}

	/**
	 * this is going to forgetPassword page.
	 * @param Id
	 */
	public void forgetPassword(View Id) {
		Intent intent = new Intent(this, ForgetPasswordActivity.class);
		startActivity(intent);
	}

	/**
	 * this is going to commit_btn.
	 * @param Id
	 */
	public void commit_btn(View Id) {
		String account = userNameEditText.getText().toString();
		String userPass = passWordEditText.getText().toString();
		// The account is checked first, so with both fields empty only the name prompt appears.
		if(account != null && !account.equalsIgnoreCase("")){
			if(userPass != null && !userPass.equalsIgnoreCase("")){
				// Dialog 0 is built in onCreateDialog. Cancelling it closes the pending UserLogin
				// task, and taskFinished removes it.
				showDialog(0);
				params.clear();
				// usertype is stored as an Integer taken from the current radio choice.
				params.put("usertype", currentRadioId);
				params.put("account", account);
				params.put("password", userPass);
				DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_UserLogin, params, this);
			}else{
				Toast.makeText(LoginActivity.this, getResources().getString(R.string.login_insert_pass), Toast.LENGTH_SHORT).show();
			}
		}else{
			Toast.makeText(LoginActivity.this, getResources().getString(R.string.login_insert_name), Toast.LENGTH_SHORT).show();
		}
	}
	/*
	 * this is going to finish the page event.@see
	 * com.lorrazo.NZHGD.BaseActivity#onBtnLeftClick(android.view.View)
	 */
	@Override
	public void onBtnLeftClick(View arg0) {
		this.finish();
		LoginActivity.this.overridePendingTransition(
				R.anim.push_bottom_in, R.anim.push_bottom_out);
	}

	/*
	 * @see
	 * com.lorrazo.NZHGD.model.TaskListener#taskStarted(com.lorrazo.NZHGD.model.TaskType)
	 */
	@Override
	public void taskStarted(TaskType taskType) {
		
		
	}

	/*
	 * on a successful login, broadcasts the status change and closes the page.@see
	 * com.lorrazo.NZHGD.model.TaskListener#taskFinished(com.lorrazo.NZHGD.model.TaskType,
	 * java.lang.Object)
	 */
	@Override
	public void taskFinished(TaskType taskType, Object result) {
		// The dialog is removed before the task type is checked, so it goes away for any result.
		removeDialog(0);
		if (taskType == TaskType.TaskOrMethod_UserLogin) {
			// A null result only removes the dialog, and the page stays open.
			if (result != null) {
				if (result instanceof Error) {
					Toast.makeText(LoginActivity.this, ((Error) result).getMessage(), Toast.LENGTH_SHORT).show();
				}else{
					// The flag is set before the broadcast, so any receiver of that action already
					// sees the logged-in state.
					Configs.isLoginTemp =true;
					Intent intent = new Intent();
					intent.setAction("BROADCAST_LOGIN_STATUS_CHANGED");
					sendBroadcast(intent);
					finish();
					LoginActivity.this.overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
				}
			}
		}
	}

	/*
	 * @see
	 * com.lorrazo.NZHGD.model.TaskListener#taskIsCanceled(com.lorrazo.NZHGD.model.TaskType)
	 */
	@Override
	public void taskIsCanceled(TaskType taskType) {
		
		
	}
	
	public void onClickSinaWeiBo(View view) {
		// The SSO handler is set before authorizing; onActivityResult looks it up by request code
		// to finish the OAuth flow.
		NZHGDApplication.getInstance().mUMSocialServiceLogin.getConfig().setSsoHandler(new SinaSsoHandler());
		NZHGDApplication.getInstance().mUMSocialServiceLogin.doOauthVerify(LoginActivity.this, SHARE_MEDIA.SINA,
				new SocializeListeners.UMAuthListener() {

					@Override
					public void onStart(SHARE_MEDIA platform) {
						Toast.makeText(LoginActivity.this, "开始授权", Toast.LENGTH_LONG).show();
					}

					@Override
					public void onError(SocializeException e, SHARE_MEDIA platform) {

					}

					@Override
					public void onComplete(Bundle value, SHARE_MEDIA platform) {
						// 获取uid
						String uid = value != null ? value.getString("uid") : null;
						// A missing Bundle or an empty uid counts as a failed authorization.
						if (!TextUtils.isEmpty(uid)) {
							Toast.makeText(LoginActivity.this, "授权成功", Toast.LENGTH_SHORT).show();
							// Only after a uid arrives is the Sina profile fetched and turned into
							// a login request.
							getPlatformInfoSina();
						} else {
							Toast.makeText(LoginActivity.this, "授权失败", Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onCancel(SHARE_MEDIA platform) {

					}
				});
	}

	public void onClickLogin(View view) {
		NZHGDApplication.getInstance().mUMSocialServiceLogin.getConfig().setSsoHandler(new TencentWBSsoHandler());
		NZHGDApplication.getInstance().mUMSocialServiceLogin.doOauthVerify(LoginActivity.this, SHARE_MEDIA.TENCENT,
				new SocializeListeners.UMAuthListener() {

					@Override
					public void onStart(SHARE_MEDIA platform) {

					}

					@Override
					public void onError(SocializeException e, SHARE_MEDIA platform) {

					}

					@Override
					public void onComplete(Bundle value, SHARE_MEDIA platform) {
						// 获取uid
						String uid = value != null ? value.getString("uid") : null;
						if (!TextUtils.isEmpty(uid)) {
							Toast.makeText(LoginActivity.this, "授权成功", Toast.LENGTH_SHORT).show();
							// For Tencent, the dialog opens when the profile fetch starts and is
							// removed here if the fetch fails.
							NZHGDApplication.getInstance().mUMSocialServiceLogin.getPlatformInfo(LoginActivity.this, SHARE_MEDIA.TENCENT, new SocializeListeners.UMDataListener() {
								@Override
								public void onStart() {
									showDialog(0);
								}

								@Override
	                            public void onComplete(int status, Map<String, Object> info) {
									if(status == 200 && info != null){
										Set<String> mKeys = info.keySet();
										params.clear();
										// Keys are matched case-insensitively. uid becomes account
										// and screen_name becomes username, while the avatar URL
										// is stored on DataLoader and not sent.
										for(String key : mKeys ){
											if(key.equalsIgnoreCase("uid")){
												params.put("account", info.get(key));
											}
											if(key.equalsIgnoreCase("screen_name")){
												params.put("username", info.get(key));
											}
											if(key.equalsIgnoreCase("profile_image_url")){
												DataLoader.getInstance().setOtherUserHeadUrl((String)info.get(key));
											}
										}
										// 4 marks a Tencent login; the server sees no password for
										// this type.
										params.put("usertype", 4);
										DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_UserLogin, params, LoginActivity.this);
									}else{
										removeDialog(0);
										Log.d("TestData","发生错误：" + status);
									}
	                            }
							});
						} else {
							Toast.makeText(LoginActivity.this, "授权失败", Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onCancel(SHARE_MEDIA platform) {

					}
				});
	}

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        /** 使用SSO授权必须添加如下代码 */
        UMSsoHandler ssoHandler = NZHGDApplication.getInstance().mUMSocialServiceLogin.getConfig().getSsoHandler(requestCode);
        if(ssoHandler != null){
           ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

	//--------------------------------auth weibo login-------------------------------------//

	//获取SINA的信息
	private void getPlatformInfoSina(){
		NZHGDApplication.getInstance().mUMSocialServiceLogin.getPlatformInfo(LoginActivity.this, SHARE_MEDIA.SINA, new SocializeListeners.UMDataListener() {


			@Override
			public void onStart() {

			}

			@Override
			public void onComplete(int status, Map<String, Object> info) {
				if(status == 200 && info != null){
					// Sina opens the dialog only once the profile has arrived. On failure no
					// dialog is open, so only a log line is written.
					LoginActivity.this.showDialog(0);
					Set<String> mKeys = info.keySet();
					params.clear();
					for(String key : mKeys ){
						if(key.equalsIgnoreCase("uid")){
							params.put("account", info.get(key));
						}
						if(key.equalsIgnoreCase("screen_name")){
							params.put("username", info.get(key));
						}
						if(key.equalsIgnoreCase("profile_image_url")){
							DataLoader.getInstance().setOtherUserHeadUrl((String)info.get(key));
						}
					}
					// 5 marks a Sina login, sent in the same field that the radio choice fills for
					// account logins.
					params.put("usertype", 5);
					DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_UserLogin, params, LoginActivity.this);
				}else{
					Log.d("TestData","发生错误：" + status);
				}
			}
		});
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onCreateDialog(int)
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case 0:
			ProgressDialog mProgressDialog = new ProgressDialog(this);
			dialog = mProgressDialog;
			mProgressDialog.setMessage(getResources().getString(R.string.login_insert_doing));
			mProgressDialog.setIndeterminate(false);
			// Being cancelable lets the user abort a slow login. The cancel listener closes the
			// pending task so no result is delivered.
			mProgressDialog.setCancelable(true);
			mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					DataLoader.getInstance().closeTaskWithType(TaskType.TaskOrMethod_UserLogin);
				}
			});
			break;
		default:
			// Other ids go to the base class, which may create its own dialogs.
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Any Back press closes the page at once, with the same bottom slide animation as the
		// cancel button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			LoginActivity.this.finish();
			LoginActivity.this.overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onPause() {
		super.onPause();
		// XPStat is paused here and resumed in onResume in step with the activity lifecycle.
		XPStat.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		XPStat.onResume(this);
	}
	
}
