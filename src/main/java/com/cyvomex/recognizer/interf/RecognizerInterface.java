/*
 * Frames are written in order between open and close; the setters choose the engine direction,
 * continuous mode and user info.
 */
package com.cyvomex.recognizer.interf;

/**
 * A recognition session: open, write 320-sample frames, close for the result.
 */
public interface RecognizerInterface {
	boolean open();

	boolean write(short[] data);

	void close();

	void cancel();

	boolean isProcessing();

	void setS2N();

	void setToCH2ENEngine();

	void setToEN2CHEngine();

	void setToContinuous(int type);

	void setUserInfo(String user);
}
