/*
 * Engine callback for the test activity. Audio frames arrive as shorts, are converted to bytes and
 * appended to the activity's buffer. On each result the buffered bytes become a new replay stream
 * and the buffer is emptied. Unless the activity has already marked a result as returned, the
 * listener then calls toggleButtons(false) and shows the text or a failure toast.
 */
package test.testapi;

import com.cyvomex.recognizer.OnEngineListenerPlus;

import java.io.ByteArrayInputStream;
import java.util.List;

/**
 * Shows the recognition (best result, then the translation if any) and keeps the recorded speech:
 * each result turns the frames gathered in audioBuffer since the start into audioStream for the
 * replay button.
 */
final class RecognizerEngineListener implements OnEngineListenerPlus {
	final ApiTestActivity activity;

	RecognizerEngineListener(ApiTestActivity activity) {
		this.activity = activity;
	}

	public final void onEngineAudio(short[] data) {
		byte[] bytes = ApiTestActivity.shortsToBytes(data);
		this.activity.audioBuffer.write(bytes, 0, bytes.length);
	}

	public final void onEngineStart() {
	}

	public final void onEngineEnd() {
	}

	public final void onEngineResult(List list, int type, String text) {
		// Taken before the resultReturned check, so the recording is kept even when the text is
		// ignored.
		this.activity.audioStream = new ByteArrayInputStream(this.activity.audioBuffer.toByteArray());
		this.activity.audioBuffer.reset();
		if (this.activity.resultReturned)
			return;
		this.activity.toggleButtons(false);
		// A negative type or an empty list counts as a failure, and the toast shows the type.
		if (type >= 0 && list != null && list.size() > 0)
			this.activity.resultView.setText(list.get(0) + (text != null ? "\n" + text : ""));
		else
			this.activity.showToast("Recognition failed: " + type);
	}
}
