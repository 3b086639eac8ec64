/*
 * Posts a waiting marker to the result view through the UI handler when the recognizer starts
 * waiting; the end of waiting does nothing.
 */
package test.testapi;

import com.cyvomex.recognizer.interf.NewRecognizerViewListenerInterface;

final class RecognizerViewListener implements NewRecognizerViewListenerInterface {
	final ApiTestActivity activity;

	RecognizerViewListener(ApiTestActivity activity) {
		this.activity = activity;
	}

	public final void onWaitBegin() {
		this.activity.handler.obtainMessage(UiHandler.RESULT, "...").sendToTarget();
	}

	public final void onWaitEnd() {
	}
}
