/*
 * DialogVadListener calls onWaitBegin, and DialogHandler calls onWaitEnd before passing the result
 * on.
 */
package com.cyvomex.recognizer.interf;

/**
 * The view of a recognition dialog: onWaitBegin when the recording is over and the result is
 * awaited, onWaitEnd when the wait is over. Either may come from a background thread.
 */
public interface NewRecognizerViewListenerInterface {
	void onWaitBegin();

	void onWaitEnd();
}
