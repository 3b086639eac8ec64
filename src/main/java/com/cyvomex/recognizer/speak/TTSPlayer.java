/*
 * play(String) copies the host and builds the query on the caller's thread, then a worker POSTs
 * the text and passes the reply stream to playStream. play(InputStream) goes straight to
 * playStream. playStream reads the whole stream into memory, opens an AudioTrack, writes
 * everything in one blocking call and frees the track.
 */
package com.cyvomex.recognizer.speak;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.cyvomex.recognizer.EngineDefaults;
import com.cyvomex.recognizer.net.HttpGetQtEv;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Speaks text: play(String) fetches 16 kHz mono 16-bit PCM from the service (t=tts with language
 * l, gender g and speed spd) and plays it; play(InputStream) plays such PCM. Both work on a thread
 * of their own.
 */
public class TTSPlayer {
	private OnTTSPlayerListener listener;
	private String host = EngineDefaults.host();
	private float speed = 1.0f;
	private String language = "ch";
	private int gender = 1;

	public TTSPlayer(Context context, OnTTSPlayerListener listener) {
		this.listener = listener;
	}

	public void setTTSHost(String host) {
		this.host = host;
	}

	public void setTTSVoiceSpeedLevel(float speed) {
		this.speed = speed;
	}

	public void setLanguageToChinese() {
		language = "ch";
	}

	public void setLanguageToEnglish() {
		language = "en";
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public void play(final String text) {
		final String host = this.host;
		// With the defaults the query is t=tts&l=ch&g=1&spd=1.0; settings changed afterwards don't
		// affect this request.
		final String query = "t=tts&l=" + language + "&g=" + gender + "&spd=" + speed;
		new Thread() {
			public void run() {
				try {
					playStream(HttpGetQtEv.post(host, EngineDefaults.port(), query, text.getBytes("UTF-8")));
				} catch (IOException e) {
					// A failed fetch never reaches playStream, so onPlayStart is not called.
					listener.onPlayEnd(-1);
				}
			}
		}.start();
	}

	public void play(final InputStream in) {
		new Thread() {
			public void run() {
				playStream(in);
			}
		}.start();
	}

	/**
	 * A stream that can be reset is rewound afterwards, so it plays again next time.
	 */
	void playStream(InputStream in) {
		listener.onPlayStart();
		ByteArrayOutputStream pcm = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		int n;
		try {
			while ((n = in.read(b)) > 0)
				pcm.write(b, 0, n);
			// A stream without mark support is closed, since nothing could replay it.
			if (in.markSupported())
				in.reset();
			else
				in.close();
		} catch (IOException e) {
			listener.onPlayEnd(-1);
			return;
		}
		// 3200 bytes is 100 ms of 16 kHz 16-bit mono, used as a floor under the device minimum.
		AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, 16000, AudioFormat.CHANNEL_OUT_MONO,
				AudioFormat.ENCODING_PCM_16BIT, Math.max(3200, AudioTrack.getMinBufferSize(16000,
						AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT)), AudioTrack.MODE_STREAM);
		track.play();
		// Clearing the low bit drops a trailing odd byte so that only whole samples go out: 4097
		// bytes play as 4096.
		int played = track.write(pcm.toByteArray(), 0, pcm.size() & ~1);
		track.stop();
		track.release();
		// played is the value write returned, which can be a negative AudioTrack error code.
		listener.onPlayEnd(played);
	}
}
