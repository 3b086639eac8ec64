/*
 * Shows an order page fetched from the server in a WebView and lets the user send the text message
 * that the same response describes. onCreate shows a waiting dialog and starts the
 * ClientOrderservice task; taskFinished closes the dialog, keeps the JSON in mObj, sets the title
 * and renders "content" as HTML. The send button calls sendSmsMessage, which checks the SIM and
 * sends "smscontent" to "portno" as one or several parts, each with a sent PendingIntent
 * broadcasting SENT_SMS_ACTION. The receiver registered in onCreate counts those broadcasts
 * through mPartsLeft and mPartFailed, then closes the dialog and shows the outcome; onDestroy
 * unregisters it.
 */
package com.lorrazo.NZHGD;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.lorrazo.NZHGD.layout.ColorProgressBar;
import com.lorrazo.NZHGD.model.DataLoader;
import com.lorrazo.NZHGD.model.TaskType;
import com.lorrazo.xpstat.XPStat;

import java.util.ArrayList;

import org.json.JSONObject;

public class OrdersActivity extends BaseActivity{
	public static final String SENT_SMS_ACTION = "SENT_SMS_ACTION";
	
	private ColorProgressBar mColorProgressBar;
	private WebView mWebView;
	private JSONObject mObj;
	private TelephonyManager mTelephonyManager;
	/**
	 * Text shown when the SIM is not ready; isSimExist rewrites it on each send, and states it
	 * does not map leave the previous text, which starts empty.
	 */
	private String mSimStateText = "";
	/**
	 * Used with encoding by loadDataWithBaseURL in taskFinished.
	 */
	private String mimeType = "text/html";
	private String encoding = "UTF-8";
	/**
	 * Built with the activity, registered in onCreate and unregistered in onDestroy.
	 */
	private SMSSendResultReceiver mSMSReceiver = new SMSSendResultReceiver();
	/** Parts of the message being sent whose result has not arrived yet, and whether one failed. */
	private int mPartsLeft;
	private boolean mPartFailed;
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.orders_layout);
		mainLayout.setBackgroundColor(Color.WHITE);
		mainLayout.findViewById(R.id.baeselayout_back_iconview).setBackgroundResource(R.drawable.btn_backh);
		mViewBottomLine.setVisibility(View.VISIBLE);
		mColorProgressBar = (ColorProgressBar) findViewById(R.id.order_progress_bar);
		mWebView = (WebView) findViewById(R.id.order_webview_content);
		WebSettings webSettings = mWebView.getSettings();
		// Wide viewport off plus single-column layout keep the generated HTML within the screen
		// width.
		webSettings.setUseWideViewPort(false);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				mColorProgressBar.setProgress(progress);
			}
		});
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
			}
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the link here and returning true keeps navigation inside this WebView.
				view.loadUrl(url);
				return true;
			}
		});
		findViewById(R.id.orders_send_view).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The DIALOG_NORMAL dialog stays up until the send broadcasts arrive or sendSmsMessage
				// fails; each of those paths calls removeDialog(DIALOG_NORMAL).
				showDialog(DIALOG_NORMAL);
				sendSmsMessage();
			}
		});
		
		// The filter holds only SENT_SMS_ACTION, the action every sent PendingIntent below
		// carries.
		IntentFilter filter = new IntentFilter();
		filter.addAction(SENT_SMS_ACTION);
		registerReceiver(mSMSReceiver, filter);
		
		
		// Stays up until taskFinished sees the ClientOrderservice result.
		showDialog(DIALOG_NORMAL);
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_ClientOrderservice, null, this);
	}

	private void sendSmsMessage(){
		// Must run before getSimState, because it assigns mTelephonyManager, which getSimState
		// dereferences, and refreshes mSimStateText.
		isSimExist(this);//先判断SIM卡状态
		if(getSimState() == TelephonyManager.SIM_STATE_READY){//SIM状态正常
			
			try {
				// Relies on mObj from taskFinished; if the button is pressed before that, mObj is
				// null and the exception ends in the catch block below. optString gives an empty
				// string for a missing key.
				String destPhone = mObj.optString("portno");
				String message = mObj.optString("smscontent");

				SmsManager smsMgr = SmsManager.getDefault();
				Intent send = new Intent();
				send.setAction(SENT_SMS_ACTION);
				// Used only on the single-part path; the multipart path builds one intent per
				// part.
				PendingIntent carrierMessagePendingIntent = PendingIntent.getBroadcast(this, 0,
						send, PendingIntent.FLAG_ONE_SHOT);
				// 70 characters is one SMS in UCS-2 encoding. Longer bodies are split by
				// divideMessage and sent as one multipart message; each part reports its own result.
				mPartsLeft = 1;
				mPartFailed = false;
				if(message.length() > 70){//长短信
					ArrayList<String> divideMessage = smsMgr.divideMessage(message);
					ArrayList<PendingIntent> sentIntents = new ArrayList<PendingIntent>();
					for (int i = 0; i < divideMessage.size(); i++) {
						// Each part gets its own request code i but the same action, so the
						// receiver counts them all; if divideMessage returns 3 parts, mPartsLeft
						// becomes 3.
						sentIntents.add(PendingIntent.getBroadcast(this, i, send, PendingIntent.FLAG_ONE_SHOT));
					}
					mPartsLeft = divideMessage.size();
					smsMgr.sendMultipartTextMessage(destPhone, null, divideMessage, sentIntents, null);
				}else{//短信
					smsMgr.sendTextMessage(destPhone, null, message, carrierMessagePendingIntent, null);
				}
				
			} catch (Exception e) {
				// No sent broadcast is expected after this, so the dialog opened by the click is
				// closed here.
				removeDialog(DIALOG_NORMAL);
				Toast.makeText(OrdersActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
			}
		}else{//SIM卡异常
			// The toast shows the text isSimExist chose, for example when no card is present.
			removeDialog(DIALOG_NORMAL);
			Toast.makeText(OrdersActivity.this, mSimStateText, Toast.LENGTH_SHORT).show();
		}
		

		
	}
	/**
	 * Valid only after isSimExist has set mTelephonyManager.
	 */
	private int getSimState(){
		return mTelephonyManager.getSimState();
		
	}
	//判断SIM卡是否存在
	private void isSimExist(Context context){
		// Maps the current SIM state to the text sendSmsMessage shows when the state is not READY.
		mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		int simState = mTelephonyManager.getSimState();
		switch (simState) {
		case TelephonyManager.SIM_STATE_ABSENT:
			mSimStateText = "无卡";
			break;
		case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
			mSimStateText = "需要NetworkPIN解锁";
			break;
		case TelephonyManager.SIM_STATE_PIN_REQUIRED:
			mSimStateText = "需要PIN解锁";
			break;
		case TelephonyManager.SIM_STATE_PUK_REQUIRED:
			mSimStateText = "需要PUN解锁";
			break;
		case TelephonyManager.SIM_STATE_READY:
			mSimStateText = "良好";
			break;
		case TelephonyManager.SIM_STATE_UNKNOWN:
			mSimStateText = "未知状态";
			break;
		default:
			break;
		}
	}


	/**
	 * Closes the waiting dialog once every part of the message has reported. Any result code other
	 * than RESULT_OK, for any part, is reported as a failure.
	 */
	class SMSSendResultReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// Failure is sticky: one non-OK part marks the whole message failed, whatever the
			// other parts report.
			mPartFailed |= getResultCode() != Activity.RESULT_OK;
			// Returns until the last expected part arrives; with 3 parts, the first two broadcasts
			// bring the count to 2 and 1 and return, and the third reaches 0 and goes on.
			if (--mPartsLeft > 0) {
				return;
			}
			removeDialog(DIALOG_NORMAL);
			if(intent.getAction().equalsIgnoreCase(SENT_SMS_ACTION)){
				// The switch sees only the combined result: RESULT_OK when no part failed, generic
				// failure otherwise.
				switch(mPartFailed ? SmsManager.RESULT_ERROR_GENERIC_FAILURE : Activity.RESULT_OK) {
			    case Activity.RESULT_OK:
			        // send success handling
			    	System.out.println("==11===22====Send Message to success!");
					Toast.makeText(OrdersActivity.this, getResources().getString(R.string.orders_success), Toast.LENGTH_SHORT).show();
			        break;
			    default:
			        // send fail handling
			    	System.out.println("==11===22====Send Message to fail!");
					Toast.makeText(OrdersActivity.this, "发送失败", Toast.LENGTH_SHORT).show();
			}

			}
		}
		
	
	}
	@Override
	public void taskStarted(TaskType type) {
		super.taskStarted(type);
	}

	@Override
	public void taskFinished(TaskType type, Object result) {
		super.taskFinished(type, result);
		
		if(type == TaskType.TaskOrMethod_ClientOrderservice){
			// The dialog closes whatever the result, including null and errors.
			removeDialog(DIALOG_NORMAL);
			if(result != null){
				
				// An Error result carries a message, which is shown and leaves mObj unchanged.
				if(result instanceof Error){
					Toast.makeText(this, ((Error)result).getMessage(), Toast.LENGTH_SHORT).show();
				}else{
					mObj = (JSONObject)result;
					
					if(mObj != null){
						mTextViewTitle.setText(mObj.optString("title"));
						// The template has a single %s, filled with "content" as-is, so markup in
						// it renders as HTML.
						String txtHtml = "<html><head><meta http-equiv=\"Content-Type\" content=\"text/html charset=utf-8\" /><body bgcolor =\"#ffffff\"></div><font color = #333333><p><span style=\"font-size:16px;\">%s</span></p></font></div></body></html>";
						String contentText = String.format(txtHtml, mObj.optString("content"));
						// A null base URL, with mimeType and encoding from the fields, renders the
						// string directly.
						mWebView.loadDataWithBaseURL(null, contentText, mimeType, encoding, null);
					}
				}
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with XPStat.onResume in onResume.
		XPStat.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		XPStat.onResume(this);
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		// Pairs with registerReceiver in onCreate.
		if(mSMSReceiver != null){
			unregisterReceiver(mSMSReceiver);
		}
	}

	

}
