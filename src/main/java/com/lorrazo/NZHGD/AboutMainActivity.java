/*
 * Shows the about screen: it styles the header inherited from BaseActivity, shows the app's
 * version name, and wires four rows. Three rows open AboutActivity, and the fourth sends a
 * client-config request through DataLoader with this activity as the receiver. The taskStarted and
 * taskFinished overrides bracket that request with a dialog. On success they hand the returned
 * JSON to Config.getVersionCompare, and on an Error they show its message as a toast. The onPause
 * and onResume overrides forward to XPStat.
 */
package com.lorrazo.NZHGD;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lorrazo.NZHGD.layout.Config;
import com.lorrazo.NZHGD.model.DataLoader;
import com.lorrazo.NZHGD.model.TaskType;
import com.lorrazo.NZHGD.util.Utils;
import com.lorrazo.xpstat.XPStat;

import org.json.JSONObject;

public class AboutMainActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.about_main_activity);
		mainLayout.setBackgroundColor(Color.WHITE);
		
		mainLayout.findViewById(R.id.baeselayout_back_iconview).setBackgroundResource(R.drawable.btn_backh);
		mViewBottomLine.setVisibility(View.VISIBLE);
		mTextViewTitle.setText(getResources().getString(R.string.menu_5));
		mTextViewRight.setVisibility(View.GONE);
		
		((TextView)findViewById(R.id.aboutmain_2)).setText(Utils.getVersionName(this));
		
		// The aboutmain_3, aboutmain_4 and aboutmain_5 rows all start the same AboutActivity with
		// no extras, so they differ only in the row that is tapped.
		findViewById(R.id.aboutmain_3).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AboutMainActivity.this,AboutActivity.class);
				startActivity(intent);
			}
		});
		
		findViewById(R.id.aboutmain_4).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AboutMainActivity.this,AboutActivity.class);
				startActivity(intent);
			}
		});
		
		findViewById(R.id.aboutmain_5).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AboutMainActivity.this,AboutActivity.class);
				startActivity(intent);
			}
		});
		
		findViewById(R.id.aboutmain_6).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Passes no request parameters and gives this activity as the callback target, so
				// the reply arrives in taskFinished below.
				DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_ClientConfig, null, AboutMainActivity.this);
			}
		});
		
	}
	
	@Override
	public void taskStarted(TaskType taskType) {
		super.taskStarted(taskType);
		
		// Only the client-config task opens the dialog; any other task type goes only to the base
		// class.
		if (taskType == TaskType.TaskOrMethod_ClientConfig) {
			// The dialog id DIALOG_NORMAL must match the one removed in taskFinished.
			showDialog(DIALOG_NORMAL);
		}
		
	}
	
	@Override
	public void taskFinished(TaskType taskType, Object obj) {
		super.taskFinished(taskType, obj);
		
		if (taskType == TaskType.TaskOrMethod_ClientConfig) {
			// removeDialog discards the dialog, so the next showDialog(DIALOG_NORMAL) builds it again.
			removeDialog(DIALOG_NORMAL);
			
			// A null result closes the dialog and does nothing else, with no toast and no version
			// check.
			if (obj != null) {
				if (obj instanceof Error) {
					Toast.makeText(this, ((Error) obj).getMessage(), Toast.LENGTH_SHORT).show();
				} else {
					// Any result that is not an Error is taken to be a JSONObject.
					JSONObject jsObj = (JSONObject)obj;
					
					if (jsObj != null) {
						Config.getVersionCompare(this, jsObj, 1, false);
					}
				}
			}
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with XPStat.onResume in onResume, so every visible period is reported as both
		// started and ended.
		XPStat.onPause(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		XPStat.onResume(this);
	}
	
}
