/*
 * Shows the password-change web page in a WebView, loading the URL stored under "url_changepwd" in
 * the configuration that DataLoader holds. onCreate styles the header inherited from BaseActivity,
 * gives it a fixed title, hides its right-hand view and feeds page-load progress into the progress
 * bar. Links open in the same WebView. The header's back button and the hardware Back key both
 * simply finish the activity.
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

public class PassChangeActivity extends BaseActivity{
	private WebView webView;
	private ColorProgressBar colorProgressBar;
	
	
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pass_change_layout);
		mainLayout.setBackgroundColor(Color.WHITE);
		mainLayout.findViewById(R.id.baeselayout_back_iconview).setBackgroundResource(R.drawable.btn_backh);
		mViewBottomLine.setVisibility(View.VISIBLE);
		mTextViewTitle.setText(getResources().getString(R.string.user_info_passchange));
		mTextViewRight.setVisibility(View.GONE);
		colorProgressBar = (ColorProgressBar) findViewById(R.id.passchange_progress_bar);
		webView = (WebView) findViewById(R.id.passchange_webview_content);
		WebSettings webSettings = webView.getSettings();
		webSettings.setUseWideViewPort(false);
		webSettings.setJavaScriptEnabled(true);

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				// Progress from WebChromeClient runs from 0 to 100.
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
		// If no configuration has been loaded yet this is null and the WebView stays empty.
		JSONObject obj = DataLoader.getInstance().getConfigurate();
		if(obj != null){
			webView.loadUrl(obj.optString("url_changepwd"));
		}
	}

	@Override
	public void onBtnLeftClick(View v) {
		finish();
		
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the activity at once, even after navigating between pages in the WebView.
		if(keyCode == android.view.KeyEvent.KEYCODE_BACK){
			finish();
			return true;
		}
		// Every other key gets the default handling.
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
