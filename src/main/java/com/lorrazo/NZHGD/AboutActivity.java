/*
 * Fills the BaseActivity frame with a white background, a visible bottom line and the title. It
 * sets the version text and loads the bundled about page into a WebView whose load progress drives
 * the progress bar.
 */
package com.lorrazo.NZHGD;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import com.lorrazo.NZHGD.layout.ColorProgressBar;
import com.lorrazo.NZHGD.util.Utils;

/**
 * Shows the app's version and the about page that ships with the app (assets/about.html).
 */
public class AboutActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_layout);
		mainLayout.setBackgroundColor(Color.WHITE);
		mViewBottomLine.setVisibility(View.VISIBLE);
		mTextViewTitle.setText(getResources().getString(R.string.menu_5));

		((TextView) findViewById(R.id.about_version_code)).setText(Utils.getVersionName(this));
		final ColorProgressBar progressBar = (ColorProgressBar) findViewById(R.id.about_progress_bar);
		WebView webView = (WebView) findViewById(R.id.about_webview_content);
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				// The WebView reports progress as a value from 0 to 100.
				progressBar.setProgress(progress);
			}
		});
		webView.loadUrl("file:///android_asset/about.html");
	}
}
