// Stands in for the speech client's native Speex codec. No Speex encoder is served here, so
// WaveToSpx is a plain stand-in that hands the 16-bit PCM back unchanged.
package com.cyvomex.recognizer;

public class Codecs {
	private static final Codecs instance = new Codecs();

	public static Codecs getInstanse() {
		return instance;
	}

	public Object WaveToSpx(byte[] pcm) {
		return pcm;
	}
}
