/*
 * The dialog's engineListener is read when each message is delivered, so a listener that was
 * cleared in the meantime simply drops the event.
 */
package com.cyvomex.recognizerDialog;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.cyvomex.recognizer.OnEngineListener;

import java.util.List;

/**
 * Hands engine events to the dialog's listener on the main looper. A RESULT message holds the
 * result type in TYPE, the text in CONTENT and the result list as obj; it ends the wait.
 */
final class DialogHandler extends Handler {
	static final int RESULT = 0;
	static final int END = 1;
	final UnisayRecognizerDialog dialog;

	DialogHandler(UnisayRecognizerDialog dialog, Looper looper) {
		super(looper);
		this.dialog = dialog;
	}

	public void handleMessage(Message msg) {
		OnEngineListener listener = this.dialog.engineListener;
		if (msg.what == END) {
			if (listener != null)
				listener.onEngineEnd();
			return;
		}
		Bundle bundle = msg.getData();
		// isWaiting is cleared before the view and the listener hear of the result, so a recording
		// that ends later counts as unwanted in DialogVadListener.
		this.dialog.isWaiting = false;
		this.dialog.view.onWaitEnd();
		if (listener != null)
			listener.onEngineResult((List) msg.obj, bundle.getInt("TYPE"), bundle.getString("CONTENT"));
	}
}
