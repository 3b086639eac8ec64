/*
 * Shows the registration web page in a WebView, loading the URL stored under "url_register" in the
 * configuration held by DataLoader. onCreate styles the header inherited from BaseActivity, gives
 * it a fixed title, hides its right-hand view and feeds page-load progress into the progress bar;
 * links stay inside the WebView. The "isMenu" extra decides how the activity leaves: when it is
 * true, both the header's back button and the hardware Back key finish with the push-bottom
 * animations, otherwise with the default transition.
 */
package com.lorrazo.NZHGD;

import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lorrazo.NZHGD.layout.ColorProgressBar;
import com.lorrazo.NZHGD.model.DataLoader;
import com.lorrazo.xpstat.XPStat;

import org.json.JSONObject;

public class RegisterActivity extends BaseActivity{
	private WebView webView;
	private ColorProgressBar colorProgressBar;
	/**
	 * Read once in onCreate from the "isMenu" extra; false when the extra is absent.
	 */
	private boolean isMenu=false;
	
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_layout);
		mainLayout.setBackgroundColor(Color.WHITE);
		mainLayout.findViewById(R.id.baeselayout_back_iconview).setBackgroundResource(R.drawable.btn_backh);
		mViewBottomLine.setVisibility(View.VISIBLE);
		mTextViewTitle.setText(getResources().getString(R.string.login_user_register));
		mTextViewRight.setVisibility(View.GONE);
		colorProgressBar = (ColorProgressBar) findViewById(R.id.register_progress_bar);
		webView = (WebView) findViewById(R.id.register_webview_content);
		WebSettings webSettings = webView.getSettings();
		webSettings.setUseWideViewPort(false);
		webSettings.setJavaScriptEnabled(true);

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				colorProgressBar.setProgress(progress);
			}
		});
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
			}
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true after loading here keeps links inside this WebView.
				view.loadUrl(url);
				return true;
			}
		});
		// A null configuration leaves the WebView empty.
		JSONObject obj = DataLoader.getInstance().getConfigurate();
		if(obj != null){
			webView.loadUrl(obj.optString("url_register"));
		}
		
		isMenu = getIntent().getBooleanExtra("isMenu", false);
	}

	@Override
	public void onBtnLeftClick(View v) {
		finish();
		if(isMenu){
			// Called right after finish so the push-bottom animations apply to this exit.
			overridePendingTransition(R.anim.push_bottom_in,R.anim.push_bottom_out);
		}
		
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the activity at once rather than stepping back through WebView pages.
		if(keyCode == android.view.KeyEvent.KEYCODE_BACK){
			finish();
			if(isMenu){
				overridePendingTransition(R.anim.push_bottom_in,R.anim.push_bottom_out);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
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
