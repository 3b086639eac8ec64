/*
 * When the fetch fails, onPlayEnd(-1) comes without a preceding onPlayStart.
 */
package com.cyvomex.recognizer.speak;

/**
 * TTSPlayer events, on its playing thread. onPlayEnd gets the bytes played, or -1 when the
 * speech could not be fetched or read.
 */
public interface OnTTSPlayerListener {
	void onPlayStart();

	void onPlayEnd(int bytes);
}
