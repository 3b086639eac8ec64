// Stands in for the speech client's native audio encoder (the requests say sc=opu): the Opus
// encoding is handed on to the pure-Java Concentus codec. Each 20 ms frame comes out as a
// two-byte big-endian packet length followed by the Opus packet, so the frames can be told apart
// in the stream.
package com.cyvomex.engine;

import io.github.jaredmdobson.concentus.OpusApplication;
import io.github.jaredmdobson.concentus.OpusEncoder;
import io.github.jaredmdobson.concentus.OpusException;

public class AudioEncoder {
	private OpusEncoder encoder = null;

	public boolean start() {
		try {
			encoder = new OpusEncoder(16000, 1, OpusApplication.OPUS_APPLICATION_VOIP);
			return true;
		} catch (OpusException e) {
			return false;
		}
	}

	/**
	 * Encodes 16 kHz mono samples into out and returns the bytes written, 0 when not started.
	 */
	public int encode(short[] pcm, byte[] out) {
		if (encoder == null)
			return 0;
		try {
			int n = encoder.encode(pcm, 0, pcm.length, out, 2, out.length - 2);
			out[0] = (byte) (n >> 8);
			out[1] = (byte) n;
			return n + 2;
		} catch (OpusException e) {
			return 0;
		}
	}

	public void close() {
		encoder = null;
	}
}
