/*
 * DialogVadListener calls onEngineAudio right after writing each frame to the recognizer.
 */
package com.cyvomex.recognizer;

/**
 * An engine listener that also gets every recorded 320-sample frame, on the recording thread.
 */
public interface OnEngineListenerPlus extends OnEngineListener {
	void onEngineAudio(short[] data);
}
