/*
 * Activity that plays the media named by the url intent extra in a Vitamio VideoView with a media
 * controller. A non-cancelable loading dialog covers the wait. It is dismissed three seconds after
 * the player reports prepared, or at once on an error, which also shows a toast. Without a url,
 * only a toast is shown.
 */
package com.lorrazo.NZHGD.vitamio;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.lorrazo.NZHGD.R;

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.VideoView;

public class VideoViewDemo extends Activity {
  private VideoView mVideoView;
  private ProgressDialog mPD;

  private String path = "";
  @Override
  public void onCreate(Bundle icicle) {
    super.onCreate(icicle);
    // When the library check fails, onCreate returns before any layout is set.
    if (!LibsChecker.checkVitamioLibs(this))
      return;
    setContentView(R.layout.videoview);
    mVideoView = (VideoView) findViewById(R.id.surface_view);
    path = getIntent().getStringExtra("url");
    if (path == null || path.equalsIgnoreCase("")) {
      Toast
          .makeText(
              VideoViewDemo.this,
              "Please edit VideoViewDemo Activity, and set path"
                  + " variable to your media file URL/path", Toast.LENGTH_LONG)
          .show();

    } else {
    	
    	// Not cancelable, so it closes only through the prepared or error callbacks.
    	mPD = new ProgressDialog(VideoViewDemo.this);
        mPD.setCancelable(false);
        mPD.setMessage(getResources().getString(R.string.xlistview_header_hint_loading));     
        mPD.show();
      mVideoView.setVideoPath(path);
      mVideoView.setMediaController(new MediaController(this));
      mVideoView.requestFocus();

      mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
        public void onPrepared(MediaPlayer mediaPlayer) {
          mediaPlayer.setPlaybackSpeed(1.0f);
          
          // The dialog stays up for 3000 ms after preparation. The null and isShowing checks let
          // the error path dismiss it first without trouble.
          new Handler().postDelayed(new Runnable() {
					
				@Override
				public void run() {
					if (mPD != null && mPD.isShowing()) {
			        	mPD.dismiss();
			        }
					
				}
			}, 3000); 
          
        }
      });
      
      mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				System.out.println("==44===="+what+"=="+extra);
				if (mPD != null && mPD.isShowing()) {
		        	mPD.dismiss();
		        }
				Toast.makeText(VideoViewDemo.this,
    					getResources().getString(R.string.video_init_error), Toast.LENGTH_LONG).show();
			 // Returning false reports the error as not handled by this listener.
			 return false;
			}
		});
      
    }
   
  }
}
