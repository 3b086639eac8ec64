/*
 * One process-wide flag, volatile so that a clear made on the recording thread is seen by other
 * threads.
 */
package com.cyvomex.log;

/**
 * Lets one recording run at a time: VadRecorder holds the flag while it owns the microphone.
 */
public class RecordGuard {
	public static volatile boolean recording = false;

	public static boolean isBlocked() {
		return recording;
	}
}
