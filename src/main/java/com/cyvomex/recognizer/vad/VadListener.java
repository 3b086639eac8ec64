/*
 * onRecordStart comes once, then onRecordData for each frame, then onRecordEnd once after the
 * microphone is released.
 */
package com.cyvomex.recognizer.vad;

/**
 * VadRecorder events, all on the recording thread.
 */
public interface VadListener {
	void onRecordStart();

	void onRecordData(short[] frame);

	/** speech: whether enough voiced frames were heard. */
	void onRecordEnd(boolean speech);
}
