/*
 * Shows the password-recovery web page inside a WebView. The page address comes from the
 * "url_forgetpwd" key of DataLoader's configuration object, and a ColorProgressBar follows the
 * page-load progress. Links followed on that page stay in the same WebView.
 */
package com.lorrazo.NZHGD;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.lorrazo.NZHGD.layout.ColorProgressBar;
import com.lorrazo.NZHGD.model.DataLoader;
import com.lorrazo.xpstat.XPStat;

import org.json.JSONObject;

public class ForgetPasswordActivity extends BaseActivity {

	private TextView activityNavigateText;
	private WebView webView;
	private ColorProgressBar colorProgressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forget_password_layout);

		mainLayout.setBackgroundColor(Color.WHITE);
		mainLayout.findViewById(R.id.baeselayout_back_iconview).setBackgroundResource(R.drawable.btn_backh);
		mViewBottomLine.setVisibility(View.VISIBLE);
		mTextViewTitle.setText(getResources().getString(R.string.login_user_lost_pass));
		mTextViewRight.setVisibility(View.GONE);

		colorProgressBar = (ColorProgressBar) findViewById(R.id.forget_progress_bar);
		webView = (WebView) findViewById(R.id.forget_webview_content);

		WebSettings webSettings = webView.getSettings();
		webSettings.setUseWideViewPort(false);
		// JavaScript is enabled so that the recovery page can run its scripts inside the WebView.
		webSettings.setJavaScriptEnabled(true);
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				// WebChromeClient reports progress from 0 to 100, and each value is passed
				// straight to the bar.
				colorProgressBar.setProgress(progress);
			}
		});

		webView.setWebViewClient(new WebViewClient() {
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Each followed link is loaded into this same WebView, and returning true tells
				// the WebView that the app has handled the URL.
				view.loadUrl(url);
				return true;
			}

		});

		JSONObject object = DataLoader.getInstance().getConfigurate();
		// When getConfigurate returns null, no page is loaded and the WebView stays blank.
		if (object != null) {
			webView.loadUrl(object.optString("url_forgetpwd"));
		}

	}

	/**
	 * Closes the screen; its single View parameter matches the signature of a click handler named
	 * in a layout.
	 */
	public void goback(View v) {
		finish();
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
