/*
 * Shows a startup screen before the main screen. It uses the cached startup picture if that file
 * exists and the bundled start_up_bg drawable otherwise. After 2000 ms it opens MainActivity and
 * finishes itself.
 */
package com.lorrazo.NZHGD;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import com.lorrazo.NZHGD.handler.CacheHandler;
import com.lorrazo.NZHGD.layout.Config;
import com.lorrazo.xpstat.XPStat;

import java.io.File;

public class SecondStartupActivity extends Activity {

	private ImageView mBgView;
	private Handler mHandler = new Handler();

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.second_startup_layout);
		mBgView = (ImageView)findViewById(R.id.second_startup_bg_view);
		String path = CacheHandler.getCacheDir(this) + "/" + Config.startupPicName;
		File file = new File(path);
		if (file.exists())
		{
			mBgView.setImageURI(Uri.parse(path));
		}else{
			mBgView.setBackgroundResource(R.drawable.start_up_bg);
		}
		
		// Finishing here keeps Back on the main screen from returning to this splash. The
		// transition is overridden after startActivity and finish so that both activities slide.
		mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				Intent intent = new Intent(SecondStartupActivity.this,MainActivity.class);
				startActivity(intent);	
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			}
		}, 2000);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Left before the delay (Back), the main screen is not opened.
		mHandler.removeCallbacksAndMessages(null);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		XPStat.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		XPStat.onResume(this);
	}
}
