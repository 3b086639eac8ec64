/*
 * Builds one HTML page from the launching Intent's extras and shows it in a WebView inside the
 * BaseActivity frame, with the load progress driving the progress bar.
 */
package com.lorrazo.NZHGD;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.lorrazo.NZHGD.layout.ColorProgressBar;

/**
 * Shows one reminder or content item from the extras "title", "sources", "createtime",
 * "photourl" and "content" (an HTML fragment).
 */
public class MessageContentActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_content_layout);
		mainLayout.setBackgroundColor(Color.WHITE);
		mViewBottomLine.setVisibility(View.VISIBLE);

		final ColorProgressBar progressBar = (ColorProgressBar) findViewById(R.id.noti_info_progress_bar);
		WebView webView = (WebView) findViewById(R.id.noti_info_webview_content);
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				progressBar.setProgress(progress);
			}
		});

		Intent intent = getIntent();
		String photo = intent.getStringExtra("photourl");
		// Extras are concatenated as they are, so a missing extra shows as the text null. The
		// image appears only for a non-empty photourl and is stretched to full width.
		String html = "<html><head><meta http-equiv=\"Content-Type\" content=\"text/html charset=utf-8\" /></head><body>"
				+ "<h3>" + intent.getStringExtra("title") + "</h3>"
				+ "<p><font color=#999999>" + intent.getStringExtra("sources") + " " + intent.getStringExtra("createtime") + "</font></p>"
				+ (photo == null || photo.length() == 0 ? "" : "<img src=\"" + photo + "\" width=\"100%\" />")
				+ "<font color=#333333>" + intent.getStringExtra("content") + "</font></body></html>";
		// loadDataWithBaseURL takes the markup unescaped, so the # in the colour values isn't read
		// as a URL fragment. Because no base URL is given, the photo needs an absolute address.
		webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
	}
}
