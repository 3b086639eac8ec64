/*
 * Runs on the recording thread and calls the dialog's recognizer, view and listener directly from
 * there.
 */
package com.cyvomex.recognizerDialog;

import com.cyvomex.recognizer.OnEngineListenerPlus;
import com.cyvomex.recognizer.vad.VadListener;

/**
 * Joins the recorder to the recognizer: a recording opens a session, every frame is written to it
 * (and handed to an OnEngineListenerPlus), and the end closes it for the result. A recording
 * without speech, or one the dialog closed, is dropped; without speech the listener gets -2.
 */
final class DialogVadListener implements VadListener {
	final UnisayRecognizerDialog dialog;

	DialogVadListener(UnisayRecognizerDialog dialog) {
		this.dialog = dialog;
	}

	public final void onRecordStart() {
		this.dialog.recognizer.open();
	}

	public final void onRecordData(short[] frame) {
		this.dialog.recognizer.write(frame);
		if (this.dialog.engineListener instanceof OnEngineListenerPlus)
			((OnEngineListenerPlus) this.dialog.engineListener).onEngineAudio(frame);
	}

	public final void onRecordEnd(boolean speech) {
		// A recording is wanted only when speech was heard and the dialog is still waiting; an
		// unwanted one is cancelled before it is closed.
		boolean wanted = speech && this.dialog.isWaiting;
		if (wanted)
			this.dialog.view.onWaitBegin();
		else
			this.dialog.recognizer.cancel();
		this.dialog.recognizer.close();
		// A dialog that is no longer waiting gets nothing; only a recording without speech in a
		// waiting dialog posts the cancel.
		if (!wanted && this.dialog.isWaiting)
			UnisayRecognizerDialog.postCancelMessage(this.dialog);
	}
}
