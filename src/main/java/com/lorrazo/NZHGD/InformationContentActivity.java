/*
 * Shows one city information item in a WebView and lets a logged-in user add it to favorites or
 * share it. onCreate shows a progress dialog and asks DataLoader for TaskOrMethod_CityContent
 * using the intent's "id". taskFinished stores the response's "content" object in mContentObj,
 * wraps its body in an HTML shell, loads it, and sets the favorite button from "myfav". Adding a
 * favorite always triggers a reload of the same item, so the button state refreshes from the
 * server. A completed share is logged back through TaskOrMethod_ClientSharelog, and back
 * navigation walks the WebView history before the page closes.
 */
package com.lorrazo.NZHGD;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.UMWXHandler;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.CircleShareContent;
import com.umeng.socialize.media.MailShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.SmsShareContent;
import com.umeng.socialize.media.TencentWbShareContent;
import com.umeng.socialize.media.WeiXinShareContent;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.TencentWBSsoHandler;
import com.lorrazo.NZHGD.layout.ColorProgressBar;
import com.lorrazo.NZHGD.model.DataLoader;
import com.lorrazo.NZHGD.model.TaskType;
import com.lorrazo.NZHGD.util.HtmlToText;
import com.lorrazo.NZHGD.util.Utils;
import com.lorrazo.xpstat.XPStat;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * this the city information content
 */
public class InformationContentActivity extends BaseActivity {

	private WebView mWebView;
	private TextView mShareView, mCollectionView;
	/**
	 * Set only from a loaded CityContent response and null until then; the share button does
	 * nothing while it is null, because initShare reads its title.
	 */
	private JSONObject mContentObj;
	private ColorProgressBar mColorProgressBar;

	/**
	 * Built when the activity is created. initShare reconfigures it on every share click, and
	 * onDestroy unregisters the post listener from it.
	 */
	UMSocialService mUMSocialServiceShare = UMServiceFactory.getUMSocialService("com.umeng.share", RequestType.SOCIAL);
	/**
	 * mimeType and encoding are passed to loadDataWithBaseURL when the content HTML is shown.
	 */
	private String mimeType = "text/html";
	private String encoding = "UTF-8";

	/**
	 * Reports a successful share to the server, tagged by platform.
	 */
	SocializeListeners.SnsPostListener mSnsPostListener = new SocializeListeners.SnsPostListener() {

		@Override
		public void onStart() {

		}

		@Override
		public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
			// 200 is a share that went out; a failed or cancelled one is not logged.
			if (eCode != 200) {
				return;
			}
			// Sina and Tencent both map to "weibo", and both WeChat targets map to "weixin". Any
			// other platform is logged with an empty share value.
			String paltformString="";
			if(platform ==  SHARE_MEDIA.SINA){
				paltformString = "weibo";
			}else if(platform ==  SHARE_MEDIA.TENCENT){
				paltformString = "weibo";
			}else if(platform ==  SHARE_MEDIA.WEIXIN){
				paltformString = "weixin";
			}else if(platform ==  SHARE_MEDIA.WEIXIN_CIRCLE){
				paltformString = "weixin";
			}else if(platform ==  SHARE_MEDIA.EMAIL){
				paltformString = "email";
			}else if(platform ==  SHARE_MEDIA.SMS){
				paltformString = "sms";
			}
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("datatype", "content");
			params.put("dataid", mIntent.getStringExtra("id"));
			params.put("share", paltformString);
			// The server's reply comes back to taskFinished under ClientSharelog, whose branch
			// does nothing with it.
			DataLoader.getInstance().startTaskForResult(
					TaskType.TaskOrMethod_ClientSharelog, params, InformationContentActivity.this);
			
		}
	};

	/*
	 * Sets up the page layout and requests the content.@see
	 * com.lorrazo.NZHGD.BaseActivity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.infomation_content_layout);

		// Restyles the inherited title bar for this page: white background, the dark back icon and
		// a visible bottom line.
		mainLayout.setBackgroundColor(Color.WHITE);
		mainLayout.findViewById(R.id.baeselayout_back_iconview).setBackgroundResource(R.drawable.btn_backh);
		mViewBottomLine.setVisibility(View.VISIBLE);

		// Views must be bound before the request starts, because taskFinished writes to mWebView,
		// mTextViewTitle and mCollectionView.
		initLayout();
		// This dialog is removed in taskFinished when the CityContent result arrives, whether or
		// not it is an Error.
		showDialog(DIALOG_NORMAL);
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("id", getIntent().getStringExtra("id"));
		DataLoader.getInstance().startTaskForResult(
				TaskType.TaskOrMethod_CityContent, params, this);
	}

	/**
	 * initialize all the components
	 */
	private void initLayout() {
		mShareView = (TextView) findViewById(R.id.infoc_webview_bottomleft_text);
		mCollectionView = (TextView) findViewById(R.id.infoc_webview_bottomtight_text);
		mColorProgressBar = (ColorProgressBar) findViewById(R.id.infoc_progress_bar);
		mWebView = (WebView) findViewById(R.id.infoc_webview_content);
		final WebSettings webSettings = mWebView.getSettings();
		webSettings.setUseWideViewPort(false);
		// JavaScript is enabled and the single-column layout reflows text to the screen width,
		// since the content is plain HTML text.
		webSettings.setJavaScriptEnabled(true);
// 设置布局
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		mWebView.setWebChromeClient(new WebChromeClient() { // webview 加载监听
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// newProgress runs from 0 to 100 for each page load, including links followed
				// inside the view.
				mColorProgressBar.setProgress(newProgress);
			}
		});
		mWebView.setWebViewClient(new WebViewClient() {
// 返回true时，链接都在当前的WebView中打开，不进行跳转
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading every link here builds the WebView history that goback and onKeyDown
				// step back through.
				view.loadUrl(url);
				return true;  
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
			}

		});

		mShareView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A logged-out user is sent to LoginActivity instead. That page closes itself
				// after a successful login, returning here.
				if (DataLoader.getInstance().isLogin()) {
					// Guarded because initShare reads mContentObj for the mail title; clicks
					// before the content loads are ignored.
					if(mContentObj != null){
						initShare();
					}
				} else {
					Intent mIntent = new Intent(InformationContentActivity.this, LoginActivity.class);
					startActivity(mIntent);
					overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
				}
			}
		});
		mCollectionView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (DataLoader.getInstance().isLogin()) {
					// Without a connection only a toast is shown and no request or dialog starts.
					if (Utils.isInternetAvaiable(InformationContentActivity.this)) {
						// This dialog is dismissed when the follow-up CityContent reload finishes,
						// not by the favorite response itself.
						showDialog(DIALOG_NORMAL);
						HashMap<String, Object> params = new HashMap<String, Object>();
						params.put("datatype", "content");
						params.put("dataid", getIntent().getStringExtra("id"));
						DataLoader.getInstance().startTaskForResult(
								TaskType.TaskOrMethod_FavoritesAdd, params, InformationContentActivity.this);
					} else {
						Toast.makeText(InformationContentActivity.this,
								getResources().getString(R.string.internet_avaiable_false), Toast.LENGTH_SHORT).show();
					}
				} else {
					Intent mIntent = new Intent(InformationContentActivity.this, LoginActivity.class);
					startActivity(mIntent);
					overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
				}
			}
		});
	}
/**
 * Share initialization
 */
	private void initShare() {
		// 配置需要分享的相关平台
		mUMSocialServiceShare.getConfig()
				.setSsoHandler(
						new SinaSsoHandler());
		// The SSO handlers and WeChat handlers are set again on every share click, on the same
		// shared service.
		mUMSocialServiceShare.getConfig()
				.setSsoHandler(
						new TencentWBSsoHandler());

		UMWXHandler wxHandler = mUMSocialServiceShare.getConfig().supportWXPlatform(getApplicationContext(), "WX_APP_ID_PLACEHOLDER",
				"");
		// Both WeChat targets use the app name as the share title.
		wxHandler.setWXTitle(getApplicationContext().getResources().getString(R.string.app_name));

		UMWXHandler circleHandler = mUMSocialServiceShare.getConfig().supportWXCirclePlatform(getApplicationContext(), "WX_APP_ID_PLACEHOLDER",
				"");
		circleHandler.setCircleTitle(getApplicationContext().getResources().getString(R.string.app_name));
		
		// Renren, Douban and Qzone are dropped from the share panel.
		mUMSocialServiceShare.getConfig().removePlatform(SHARE_MEDIA.RENREN,SHARE_MEDIA.DOUBAN, SHARE_MEDIA.QZONE);

		// Registered on every share click. onDestroy unregisters it once.
		mUMSocialServiceShare.registerListener(mSnsPostListener);

		// 根据不同的平台设置不同的分享内容：微博和短信的内容最多145个字符
		String shareContent = HtmlToText.html2Text(getIntent().getStringExtra("content"));
		String shareSMSContent = "";
		// Example: a 200-character text keeps all 200 in shareSMSContent for WeChat, Circle and
		// mail, while shareContent is cut to its first 145 for Sina, Tencent and SMS. An empty
		// text leaves shareSMSContent as "" and shareContent unchanged.
		if (shareContent != null && !shareContent.equalsIgnoreCase("")) {
			shareSMSContent = shareContent;
			if(shareContent.length()>145){
				shareContent = shareContent.substring(0, 145);
			}
		}

		WeiXinShareContent weixinContent = new WeiXinShareContent();
		weixinContent.setShareContent(shareSMSContent);
		mUMSocialServiceShare.setShareMedia(weixinContent);

		CircleShareContent circleMedia = new CircleShareContent();
		circleMedia.setShareContent(shareSMSContent);
		mUMSocialServiceShare.setShareMedia(circleMedia);

		MailShareContent mailContent = new MailShareContent();
		// The mail subject is the loaded item's title; its body is the untruncated text.
		mailContent.setTitle(mContentObj.optString("title"));
		mailContent.setShareContent(shareSMSContent);
		mUMSocialServiceShare.setShareMedia(mailContent);

		SinaShareContent sinaContent = new SinaShareContent();
		sinaContent.setShareContent(shareContent);
		mUMSocialServiceShare.setShareMedia(sinaContent);

		TencentWbShareContent tencentContent = new TencentWbShareContent();
		tencentContent.setShareContent(shareContent);
		mUMSocialServiceShare.setShareMedia(tencentContent);

		SmsShareContent smsContent = new SmsShareContent();
		smsContent.setShareContent(shareContent);
		mUMSocialServiceShare.setShareMedia(smsContent);

		// Opens the platform picker. A finished post reaches mSnsPostListener.onComplete.
		mUMSocialServiceShare.openShare(InformationContentActivity.this, false);

	}

	/** The title bar's 返回 steps back through the page's history, like the Back key. */
	@Override
	public void onBtnLeftClick(View v) {
		// The title-bar back button shares the Back key's behaviour.
		goback(v);
	}

	/**
	 * goes back in the web view history, or closes the page
	 * @param v
     */
	public void goback(View v) {
		// Steps back only while the WebView has history from followed links. Otherwise the
		// activity closes.
		if (mWebView.canGoBack()) { 
			mWebView.goBack(); // goBack()表示返回WebView的上一页面 
		} else {
			finish();
		}
	}

	/*
	 * the back key walks the web view history before closing.@see
	 * android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first key event of a press is handled, so holding Back does not step through
		// several pages. Repeats fall through to super.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			if (mWebView.canGoBack()) {
				mWebView.goBack(); // goBack()表示返回WebView的上一页面
			} else {
				finish();
			}
			// The event is consumed in both cases, so the default Back handling never runs here.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/*
	 * after adding a favorite, or failing to, the content is reloaded; loaded content is
	 * shown in the web view. @see
	 * com.lorrazo.NZHGD.model.TaskListener#taskFinished(com.lorrazo.NZHGD.model.TaskType,
	 * java.lang.Object)
	 */
	@Override
	public void taskFinished(TaskType taskType, Object result) {
		super.taskFinished(taskType, result);
		// The reload runs whatever the favorite result is. The toast shows the Error's message or
		// the success string.
		if (taskType == TaskType.TaskOrMethod_FavoritesAdd) {
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("id", getIntent().getStringExtra("id"));
			DataLoader.getInstance().startTaskForResult(
					TaskType.TaskOrMethod_CityContent, params, this);
			Toast.makeText(InformationContentActivity.this, result instanceof Error ? ((Error) result).getMessage()
					: getResources().getString(R.string.my_enshrine_add_success), Toast.LENGTH_SHORT).show();
		} else if (taskType == TaskType.TaskOrMethod_CityContent) {
			// Removes the dialog opened by onCreate or by the favorite click.
			removeDialog(DIALOG_NORMAL);
			// A null result only dismisses the dialog and leaves the page as it was.
			if (result != null) {
				if (result instanceof Error) {
					Toast.makeText(InformationContentActivity.this,((Error) result).getMessage(), Toast.LENGTH_SHORT).show();
				} else {
					JSONObject value = (JSONObject) result;
					if (value != null) {
						mContentObj = value.optJSONObject("content");
						if (mContentObj != null) {
							mTextViewTitle.setText(mContentObj.optString("title"));
							// The item's "content" is put in raw through %s, so its own HTML
							// markup renders inside the 16px span.
							String txtHtml = "<html><head><meta http-equiv=\"Content-Type\" content=\"text/html charset=utf-8\" />"+
                                          "<body></div><font color = #333333><p><span style=\"font-size:16px;\">%s</span></p><br><br></font></div></body></html>";
							String contentStr = String.format(txtHtml, mContentObj.optString("content"));
							// With a null base URL, links inside the content have no base to
							// resolve against.
							mWebView.loadDataWithBaseURL(null,contentStr, mimeType, encoding, null);
							
							// "0" means the item is not yet a favorite, so the button stays
							// clickable. Any other value disables it and shows the done label. If
							// the key is missing, the button is left as it was.
							if(mContentObj.has("myfav")){
								if(mContentObj.optString("myfav").equalsIgnoreCase("0")){
									mCollectionView.setEnabled(true);
									mCollectionView.setText(getResources().getString(R.string.zx_collection));
								}else{
									mCollectionView.setEnabled(false);
									mCollectionView.setText(getResources().getString(R.string.zx_collection_ok));
								}
							}
						}
					}
				}
			}
		} else  if (taskType == TaskType.TaskOrMethod_ClientSharelog) {
			
		}
	}

	/*
	 * unregisters the share listener.@see com.lorrazo.NZHGD.BaseActivity#onDestroy()
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops the listener registered by initShare so the shared service no longer calls back
		// into this finished activity.
		if(mUMSocialServiceShare != null){
			mUMSocialServiceShare.unregisterListener(mSnsPostListener);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// XPStat.onPause here and XPStat.onResume below are called in pairs with the lifecycle.
		XPStat.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		XPStat.onResume(this);
	}
}
