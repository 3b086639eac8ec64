/*
 * Shows the page named by the intent's "url" extra in a WebView with JavaScript enabled. A
 * ColorProgressBar follows the load progress, and pause and resume are reported to XPStat.
 */
package com.lorrazo.NZHGD;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lorrazo.NZHGD.layout.ColorProgressBar;
import com.lorrazo.xpstat.XPStat;

public class WebViewAppainfoActivity extends BaseActivity {
	private WebView webView;
	private ColorProgressBar colorProgressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview_appinfo_layout);
		initWebView();
	}

	private void initWebView() {
		Intent intent = getIntent();
		colorProgressBar = (ColorProgressBar) findViewById(R.id.progress_bar_appsinfo);
		webView = (WebView) findViewById(R.id.webview_appsinfo);
		WebSettings webSettings = webView.getSettings();
		// With the wide viewport off, the page is laid out at the view's own width.
		webSettings.setUseWideViewPort(false);
		webSettings.setJavaScriptEnabled(true);

		webView.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Passes the 0–100 load progress straight to the bar.
				colorProgressBar.setProgress(newProgress);
			}
		});

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the link in this same WebView and returning true keeps navigation inside
				// the app.
				view.loadUrl(url);
				return true;
			}

			// Load errors are ignored; the WebView shows whatever it renders.
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
			}

		});

		webView.loadUrl(intent.getStringExtra("url"));
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The XPStat calls mirror the activity's pause and resume.
		XPStat.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		XPStat.onResume(this);
	}
}
