/*
 * Shows a web page under BaseActivity's title bar. The title comes from the "title" extra and the
 * URL from the "url" extra. The WebView fits the page width and allows zoom, and from API 11 on it
 * uses software rendering. Load progress drives a ColorProgressBar, and pause and resume are
 * reported to XPStat.
 */
package com.lorrazo.NZHGD;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lorrazo.NZHGD.layout.ColorProgressBar;
import com.lorrazo.NZHGD.util.Utils;
import com.lorrazo.xpstat.XPStat;

public class WebViewServicesActivity extends BaseActivity {
	private WebView mWebView;
	private ColorProgressBar mColorProgressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview_services_layout);
		// mainLayout, mViewBottomLine and mTextViewTitle are inherited from BaseActivity; this
		// screen restyles them with a white background, a back icon and a visible bottom line.
		mainLayout.setBackgroundColor(Color.WHITE);
		mainLayout.findViewById(R.id.baeselayout_back_iconview).setBackgroundResource(R.drawable.btn_backh);
		mViewBottomLine.setVisibility(View.VISIBLE);
		Intent intent = this.getIntent();
		String title = intent.getStringExtra("title");
		mTextViewTitle.setText(title);
		initWebView();
	}

	@SuppressLint("NewApi")
	private void initWebView() {
		Intent intent = getIntent();
		mColorProgressBar = (ColorProgressBar) findViewById(R.id.progress_bar_appsinfo);
		mWebView =  (WebView) findViewById(R.id.webview_appsinfo);
		WebSettings webSettings = mWebView.getSettings();
		// A wide viewport with overview mode starts the page zoomed out to fit its full width; the
		// two zoom settings then let the user zoom in.
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setSupportZoom(true);
		// From API 11 on the WebView uses a software layer; any exception is only logged.
		try {
			if (Utils.getAndroidSDKVersion() >= Build.VERSION_CODES.HONEYCOMB ) {
				mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			}
		} catch(Exception e) {
			e.printStackTrace();
		}

		mWebView.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				mColorProgressBar.setProgress(newProgress);  
			}
		});

		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Follows links inside this WebView instead of handing them to another app.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
			}

		});
		System.out.println("==2==="+intent.getStringExtra("url"));

		// The same "url" extra printed above is loaded here.
		mWebView.loadUrl(intent.getStringExtra("url"));
	}

	@Override
	protected void onPause() {
		super.onPause();
		XPStat.onPause(this);
	}

	@Override
	protected void onResume() {
		// Reports the resume to XPStat after the framework call.
		super.onResume();
		XPStat.onResume(this);
	}
}
