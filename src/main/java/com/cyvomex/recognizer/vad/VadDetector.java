/*
 * VadRecorder creates one detector per recording, sets level and calls isVoice for every frame.
 * Afterwards it reads voiced to decide whether speech was heard.
 */
package com.cyvomex.recognizer.vad;

/**
 * Energy voice detection: a frame is voice when its mean absolute sample value exceeds the level.
 * The threshold is a pause, in 20 ms frames, that still counts as speech: that many quiet frames
 * after a voiced one are voice too. It counts the voiced frames since reset.
 */
public class VadDetector {
	/**
	 * Silent frames (20 ms each) after which the Recognizer stops collecting and streams.
	 */
	public static final int MIN_SILENCE_FRAMES = 10;

	int level = 300;
	private int threshold = 0;
	private int quiet = Integer.MAX_VALUE;
	int voiced = 0;

	public void setThreshold(int threshold) {
		this.threshold = threshold;
	}

	public void reset() {
		voiced = 0;
		quiet = Integer.MAX_VALUE;
	}

	public boolean isVoice(short[] frame) {
		long sum = 0;
		for (int i = 0; i < frame.length; i++)
			sum += Math.abs(frame[i]);
		// The mean is an integer: samples 200 and -500 sum to 700, giving a mean of 350, which
		// beats level 300. An empty frame counts as quiet without any division.
		if (frame.length == 0 || sum / frame.length <= level) {
			// Quiet before any speech is no pause in it.
			quiet = quiet == Integer.MAX_VALUE ? quiet : quiet + 1;
			// With threshold 2, the first two quiet frames after voice still return true.
			return quiet <= threshold;
		}
		quiet = 0;
		voiced++;
		return true;
	}
}
