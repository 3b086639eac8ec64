/*
 * start claims the global RecordGuard flag and runs run on a new thread. That thread owns the
 * AudioRecord and feeds each frame to a VadDetector and to the listener. It releases the
 * microphone and the flag before reporting the end. stop only clears a flag, which the loop checks
 * between frames.
 */
package com.cyvomex.recognizer.vad;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.cyvomex.log.RecordGuard;

/**
 * Records 16 kHz mono 16-bit audio in 320-sample (20 ms) frames on its own thread. With autoStop
 * it ends after speech followed by silence, or when no speech came in time; continuous recording
 * goes on through pauses. setParam: 1 longest recording (ms), 2 voice energy threshold, 3 silent
 * frames that end speech, 4 time to wait for speech (ms), 5 voiced frames that make speech.
 */
public class VadRecorder implements Runnable {
	private VadListener listener = null;
	private volatile boolean running = false;
	private boolean autoStop = true;
	private boolean continuous = false;
	private int maxMs = 10000;
	private int threshold = 300;
	private int endFrames = 35;
	private int waitMs = 3000;
	private int minFrames = 5;

	public void setListener(VadListener listener) {
		this.listener = listener;
	}

	public void setAutoStop(boolean autoStop) {
		this.autoStop = autoStop;
	}

	public void setContinuous(boolean continuous) {
		this.continuous = continuous;
	}

	public void setParam(int index, int value) {
		switch (index) {
		case 1: maxMs = value; break;
		case 2: threshold = value; break;
		case 3: endFrames = value; break;
		case 4: waitMs = value; break;
		case 5: minFrames = value; break;
		}
	}

	/**
	 * Does nothing while any recorder holds the microphone.
	 */
	public synchronized void start() {
		// synchronized covers only this recorder; RecordGuard keeps a second recorder from opening
		// the microphone as well.
		if (running || RecordGuard.recording)
			return;
		running = true;
		RecordGuard.recording = true;
		new Thread(this).start();
	}

	public void stop() {
		running = false;
	}

	public void run() {
		// 6400 bytes is 200 ms of audio, used as a floor under the device minimum.
		AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, 16000, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT, Math.max(6400, AudioRecord.getMinBufferSize(16000,
						AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT)));
		VadDetector vad = new VadDetector();
		// The detector's pause threshold stays 0, so the first quiet frame after voice already
		// counts as silence.
		vad.level = threshold;
		int frames = 0, silence = 0;
		record.startRecording();
		listener.onRecordStart();
		// With maxMs 10000 the loop stops after 500 frames.
		while (running && frames * 20 < maxMs) {
			short[] frame = new short[320];
			int n = 0, r;
			while (n < 320 && (r = record.read(frame, n, 320 - n)) > 0)
				n += r;
			// A short frame means read returned 0 or an error code, and that ends the recording.
			if (n < 320)
				break;
			frames++;
			silence = vad.isVoice(frame) ? 0 : silence + 1;
			listener.onRecordData(frame);
			// With the defaults, a recording that has fewer than 5 voiced frames gives up at frame
			// 150 (3000 ms). After 5 voiced frames, 35 silent frames (700 ms) end it, unless it is
			// continuous.
			if (autoStop && (vad.voiced >= minFrames ? !continuous && silence >= endFrames : frames * 20 >= waitMs))
				break;
		}
		running = false;
		record.stop();
		record.release();
		// The flag is cleared only after release, so a recorder started from onRecordEnd can take
		// the microphone.
		RecordGuard.recording = false;
		listener.onRecordEnd(vad.voiced >= minFrames);
	}
}
