/*
 * Runs on the engine's worker thread. Each call only posts a message, so the real handling happens
 * on the handler's looper.
 */
package com.cyvomex.recognizerDialog;

import android.os.Bundle;
import android.os.Message;

import com.cyvomex.recognizer.OnEngineListener;

import java.util.List;

/**
 * Carries the engine's result and end to the main thread through the dialog's handler. The start
 * is not passed on: show() already reported it.
 */
final class DialogEngineListener implements OnEngineListener {
	final UnisayRecognizerDialog dialog;

	DialogEngineListener(UnisayRecognizerDialog dialog) {
		this.dialog = dialog;
	}

	public final void onEngineStart() {
	}

	public final void onEngineEnd() {
		this.dialog.handler.sendEmptyMessage(DialogHandler.END);
	}

	public final void onEngineResult(List list, int type, String text) {
		// The list travels as the message object, and the type and text travel in a bundle,
		// matching what DialogHandler unpacks.
		Message message = this.dialog.handler.obtainMessage(DialogHandler.RESULT, list);
		Bundle bundle = new Bundle();
		bundle.putInt("TYPE", type);
		bundle.putString("CONTENT", text);
		message.setData(bundle);
		message.sendToTarget();
	}
}
