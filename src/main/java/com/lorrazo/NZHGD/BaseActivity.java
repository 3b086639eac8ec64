/*
 * Base for activities that share a title-bar frame: onCreate inflates base_layout as mainLayout,
 * and the setContentView(int) override appends each subclass layout inside it instead of replacing
 * it. It also registers a receiver for login-status and avatar broadcasts, forwards each action to
 * onReceive, and unregisters it in onDestroy. Empty TaskListener methods let subclasses override
 * only the callbacks they need.
 */
package com.lorrazo.NZHGD;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrazo.NZHGD.model.TaskListener;
import com.lorrazo.NZHGD.model.TaskType;

public class BaseActivity extends Activity implements TaskListener {

	protected LinearLayout mainLayout;
    protected TextView mTextViewBack;
    protected TextView mTextViewTitle;
    protected TextView mTextViewRight;
    protected View mViewBottomLine;
    protected View mViewBackIcon;
    protected Intent mIntent = null;
    protected BroadcastReceiver mBroadcastReceiver;

    /**
     * Kept apart from the small ids subclasses use, such as AppDetailsActivity's 0 and 1.
     */
    protected final int DIALOG_NORMAL = 1001;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // mainLayout must exist before any setContentView(int) call, so subclasses have to call
        // super.onCreate first.
        mainLayout = (LinearLayout) View.inflate(this, R.layout.base_layout, null);
        // Resolves to Activity's setContentView(View), not the int override below.
        setContentView(mainLayout);
        mViewBackIcon = findViewById(R.id.baeselayout_back_iconview);
        mViewBottomLine = findViewById(R.id.baeselayout_bottomline_view);
        mTextViewBack = (TextView) mainLayout.findViewById(R.id.baeselayout_back_textview);
        mTextViewTitle = (TextView) findViewById(R.id.baeselayout_title_textview);
        mTextViewRight = (TextView) findViewById(R.id.baeselayout_right_textview);

        mIntent = getIntent();
        if (mIntent != null) {
            mTextViewTitle.setText(mIntent.getStringExtra("title"));
        }
        
        IntentFilter forFilter = new IntentFilter();
        forFilter.addAction("BROADCAST_LOGIN_STATUS_CHANGED");
        forFilter.addAction("BROADCAST_AVATAR_CHANGED");
        mBroadcastReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                BaseActivity.this.onReceive(intent.getAction());
            }
        };
        // Registered once per onCreate and removed in onDestroy, so broadcasts reach onReceive for
        // the activity's whole life, paused or not.
        this.registerReceiver(mBroadcastReceiver, forFilter);
    }

    public void setContentView(int id) {
        // Each call adds another child filling the remaining space; calling it twice stacks two
        // layouts.
        View view = View.inflate(this, id, null);
        
        ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT);
        mainLayout.addView(view, param);
    }
    
    /**
     * Closes the activity; the View parameter lets a layout bind it as a click handler.
     */
    public void onBtnLeftClick(View v) {
        finish();
    }
    
	@Override
	public void taskStarted(TaskType type) {
		
	}
	
	@Override
	public void taskFinished(TaskType type, Object result) {
		
	}
	
	@Override
	public void taskIsCanceled(TaskType type) {
		
	}
	
	protected void onReceive(String brodecast) {
		
	}

    protected Dialog onCreateDialog(int id) {
    	
    	// Built before the switch; for ids other than DIALOG_NORMAL it is discarded and Activity's
    	// default result, null, is returned.
    	ProgressDialog progressDialog = new ProgressDialog(this);
    	progressDialog.setIndeterminate(false);
    	progressDialog.setCancelable(true);
    	Dialog dialog = progressDialog;
    	switch (id) {
    	case DIALOG_NORMAL:

    		break;
    	default:
    		dialog = super.onCreateDialog(id);
    		break;
    	}
		return dialog;
    }

    public void onDestroy() {
    	super.onDestroy();
    	this.unregisterReceiver(mBroadcastReceiver);
    }
}
