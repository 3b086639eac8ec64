// Stand-in for Vitamio's VideoView: Android's own android.widget.VideoView, playing as soon as a path is set and prepared.
package io.vov.vitamio.widget;

import android.content.Context;
import android.util.AttributeSet;

import io.vov.vitamio.MediaPlayer;

public class VideoView extends android.widget.VideoView {
	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setVideoPath(String path) {
		super.setVideoPath(path);
		start();
	}

	public void setOnPreparedListener(final MediaPlayer.OnPreparedListener l) {
		// Each callback gets a new wrapper, whereas Vitamio passes its own player object.
		super.setOnPreparedListener(mp -> l.onPrepared(new MediaPlayer(mp)));
	}

	public void setOnErrorListener(final MediaPlayer.OnErrorListener l) {
		super.setOnErrorListener((mp, what, extra) -> l.onError(new MediaPlayer(mp), what, extra));
	}
}
