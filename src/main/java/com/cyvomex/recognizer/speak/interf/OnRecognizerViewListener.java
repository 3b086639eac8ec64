/*
 * Callbacks through which a speech recognizer view reports user actions to its host.
 */
package com.cyvomex.recognizer.speak.interf;

public interface OnRecognizerViewListener {
	void onRecognizerViewCancel();

	void onRecognizerViewListClick(String text);

	void onRecognizerViewRecord();
}
