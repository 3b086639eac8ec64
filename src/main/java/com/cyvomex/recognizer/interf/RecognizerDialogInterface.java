/*
 * One setter that takes the server to use, as a string.
 */
package com.cyvomex.recognizer.interf;

public interface RecognizerDialogInterface {
	void setServer(String server);
}
