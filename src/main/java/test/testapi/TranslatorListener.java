/*
 * A translation callback that hands its outcome to the activity's UI handler instead of touching
 * views itself.
 */
package test.testapi;

import com.cyvomex.recognizer.OnEngineListener;

import java.util.List;

/**
 * Puts a translation into the text-to-speech box, so it can be spoken next.
 */
final class TranslatorListener implements OnEngineListener {
	final ApiTestActivity activity;

	TranslatorListener(ApiTestActivity activity) {
		this.activity = activity;
	}

	public final void onEngineStart() {
	}

	public final void onEngineEnd() {
	}

	public final void onEngineResult(List list, int type, String text) {
		// Success needs a non-negative type and non-null text; otherwise the type is reported in a
		// toast.
		if (type >= 0 && text != null)
			this.activity.handler.obtainMessage(UiHandler.TRANSLATION, text).sendToTarget();
		else
			this.activity.handler.obtainMessage(UiHandler.TOAST, "Translation failed: " + type).sendToTarget();
	}
}
