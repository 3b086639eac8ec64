/*
 * The activity is both the engine listener and the wait view of one UnisayRecognizerDialog. record
 * shows the dialog, results arrive through the dialog's handler, and onWaitBegin moves its own
 * work to the UI thread. mRecording decides whether a tap on the mic stops the current recording
 * or starts a new one.
 */
package com.lorrazo.NZHGD;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cyvomex.recognizer.OnEngineListener;
import com.cyvomex.recognizer.interf.NewRecognizerViewListenerInterface;
import com.cyvomex.recognizer.net.HttpGetQtEv;
import com.cyvomex.recognizerDialog.UnisayRecognizerDialog;
import com.lorrazo.NZHGD.model.Configs;

import java.util.Arrays;
import java.util.List;

/**
 * Voice search. Records as soon as it opens and recognises Chinese on the service at the hosts
 * of the setting nzhgd.zd.host (else Configs.mZDHost), port Configs.mZDPort. Opened with a "type"
 * extra it returns RESULT_OK with the best result as "keyword"; without one it opens
 * SearchActivity with that keyword. The mic button stops the recording, or records again after a
 * failure.
 */
public class ZDActivity extends Activity implements OnEngineListener, NewRecognizerViewListenerInterface {
	private TextView mSearchingText;
	private View mProgressView;
	private UnisayRecognizerDialog mDialog;
	private boolean mRecording = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zd_layout);
		mSearchingText = (TextView) findViewById(R.id.zd_searching_text);
		mProgressView = findViewById(R.id.zd_progress_view);
		mDialog = new UnisayRecognizerDialog(this, "", this, this);
		// The speech host setting may name several hosts, comma-separated: a recognition that
		// can't reach one fails over to the next, and the one that answered is tried first.
		if (HttpGetQtEv.hostList.isEmpty()) {
			// hostList is static, so it is filled only once per process. A setting of a,b gives
			// [a, b], and later activities keep whatever order the failovers left.
			HttpGetQtEv.hostList.addAll(Arrays.asList(System.getProperty("nzhgd.zd.host", Configs.mZDHost).split(",")));
		}
		// Only the first host is handed over here, as bytes.
		mDialog.setServer(((String) HttpGetQtEv.hostList.get(0)).getBytes());
		mDialog.setHttpPort(Configs.mZDPort);
		mDialog.setAppID(Configs.APP_ID);
		mDialog.setToChineseEngine();
		findViewById(R.id.zd_finish_view).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mRecording) {
					mDialog.stop();
				} else {
					record();
				}
			}
		});
		record();
	}

	private void record() {
		mRecording = true;
		mSearchingText.setText(R.string.zd_luing);
		mProgressView.setVisibility(View.GONE);
		mDialog.show();
	}

	@Override
	protected void onDestroy() {
		mDialog.close();
		super.onDestroy();
	}

	@Override
	public void onEngineStart() {
	}

	@Override
	public void onEngineEnd() {
	}

	@Override
	public void onEngineResult(List list, int type, String text) {
		// Any result ends the recording state, so the next tap records again.
		mRecording = false;
		mProgressView.setVisibility(View.GONE);
		// Only a non-negative type with at least one string counts, and list.get(0) is the best
		// result.
		if (type >= 0 && list != null && list.size() > 0) {
			String keyword = (String) list.get(0);
			if (getIntent().hasExtra("type")) {
				// A caller that passed the type extra gets the keyword back instead of a new
				// search screen.
				setResult(RESULT_OK, new Intent().putExtra("keyword", keyword));
			} else {
				startActivity(new Intent(this, SearchActivity.class).putExtra("keyword", keyword));
			}
			finish();
		} else {
			// A failure ends the recording too, so one tap on the mic records again.
			mDialog.close();
			// -3 shows the network message; -1, -2 and every other failure show the retry message.
			mSearchingText.setText(type == -3 ? R.string.zd_shibieing_net : R.string.zd_shibieing_retry);
		}
	}

	/**
	 * Called when the recording is over, also from the recording thread.
	 */
	@Override
	public void onWaitBegin() {
		// Views may only be touched on the UI thread, so the changes are posted there.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				mRecording = false;
				mSearchingText.setText(R.string.zd_shibieing);
				mProgressView.setVisibility(View.VISIBLE);
			}
		});
	}

	@Override
	public void onWaitEnd() {
	}
}
