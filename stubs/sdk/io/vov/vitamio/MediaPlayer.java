// Stand-in for Vitamio's MediaPlayer: wraps Android's own android.media.MediaPlayer, which does the work.
package io.vov.vitamio;

import android.media.PlaybackParams;

public class MediaPlayer {
	private final android.media.MediaPlayer player;

	/**
	 * Vitamio's player is built from a Context; this one only wraps a given Android player.
	 */
	public MediaPlayer(android.media.MediaPlayer player) {
		this.player = player;
	}

	public void setPlaybackSpeed(float speed) {
		player.setPlaybackParams(new PlaybackParams().setSpeed(speed));
	}

	public interface OnPreparedListener {
		void onPrepared(MediaPlayer mp);
	}

	public interface OnErrorListener {
		boolean onError(MediaPlayer mp, int what, int extra);
	}
}
