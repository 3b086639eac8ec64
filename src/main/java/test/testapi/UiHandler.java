/*
 * A Handler built with no looper argument runs on the thread that constructs it, so listener
 * threads post messages here to change the activity's views.
 */
package test.testapi;

import android.os.Handler;
import android.os.Message;

/**
 * Shows what the background listeners report: RESULT in the result view, TRANSLATION in the
 * text-to-speech box, TOAST as a toast; obj holds the text.
 */
final class UiHandler extends Handler {
	static final int RESULT = 0;
	static final int TRANSLATION = 1;
	static final int TOAST = 2;

	final ApiTestActivity activity;

	UiHandler(ApiTestActivity activity) {
		this.activity = activity;
	}

	public void handleMessage(Message msg) {
		// Every message must carry a String in obj; any what other than RESULT or TRANSLATION is
		// shown as a toast.
		String text = (String) msg.obj;
		if (msg.what == RESULT)
			this.activity.resultView.setText(text);
		else if (msg.what == TRANSLATION)
			this.activity.ttsEdit.setText(text);
		else
			this.activity.showToast(text);
	}
}
