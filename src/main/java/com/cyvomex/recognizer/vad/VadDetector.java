package com.cyvomex.recognizer.vad;

/**
 * Energy voice detection: a frame is voice when its mean absolute sample value exceeds the
 * threshold. It counts the voiced frames since reset.
 */
public class VadDetector {
	/**
	 * Silent frames (20 ms each) after which the Recognizer stops collecting and streams.
	 */
	public static final int MIN_SILENCE_FRAMES = 10;

	private int threshold = 300;
	int voiced = 0;

	public void setThreshold(int threshold) {
		this.threshold = threshold;
	}

	public void reset() {
		voiced = 0;
	}

	public boolean isVoice(short[] frame) {
		long sum = 0;
		for (int i = 0; i < frame.length; i++)
			sum += Math.abs(frame[i]);
		if (frame.length == 0 || sum / frame.length <= threshold)
			return false;
		voiced++;
		return true;
	}
}
