/*
 * Forwards the recognizer view's cancel and record events to the owning dialog, and reads and
 * updates the dialog's package-private fields directly.
 */
package com.cyvomex.recognizerDialog;

import com.cyvomex.recognizer.speak.interf.OnRecognizerViewListener;

final class DialogViewListener implements OnRecognizerViewListener {
	final UnisayRecognizerDialog dialog;

	DialogViewListener(UnisayRecognizerDialog dialog) {
		this.dialog = dialog;
	}

	public final void onRecognizerViewCancel()
	{
	    if (this.dialog.engineListener != null) {
	    	this.dialog.engineListener.onEngineEnd();
	    }
	    this.dialog.close();
	}

	public final void onRecognizerViewListClick(String text) {
	}

	public final void onRecognizerViewRecord()
	{
	    // The record event acts as a toggle: while the recognizer is processing it stops the
	    // recorder, and otherwise it starts recording and marks the dialog as waiting.
	    if (this.dialog.recognizer.isProcessing()){
	      this.dialog.recorder.stop();
	    } else
	    {
	    	this.dialog.recorder.start();
	    	this.dialog.isWaiting = true;
	    }
	  }
}
