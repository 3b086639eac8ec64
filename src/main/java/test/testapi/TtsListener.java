/*
 * Reports the end of playback as a toast through the UI handler: a negative byte count means
 * failure, otherwise the count played is shown.
 */
package test.testapi;

import com.cyvomex.recognizer.speak.OnTTSPlayerListener;

final class TtsListener implements OnTTSPlayerListener {
	final ApiTestActivity activity;

	TtsListener(ApiTestActivity activity) {
		this.activity = activity;
	}

	public final void onPlayStart() {
	}

	public final void onPlayEnd(int bytes) {
		this.activity.handler.obtainMessage(UiHandler.TOAST,
				bytes < 0 ? "Playback failed" : "Played " + bytes + " bytes").sendToTarget();
	}
}
