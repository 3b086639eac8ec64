/*
 * Base fragment that listens for login-status and avatar broadcasts, forwarding each action to
 * onReceive, on a receiver registered with the host activity in onCreate and unregistered in
 * onDestroy. onCreateView returns mainLayout when a subclass has set it, otherwise
 * mPullToRefreshView, detaching the view from any earlier parent so the same instance can be shown
 * again when the fragment's view is recreated.
 */
package com.lorrazo.NZHGD;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorrazo.NZHGD.layout.PullToRefreshView;
import com.lorrazo.NZHGD.model.TaskListener;
import com.lorrazo.NZHGD.model.TaskType;

public class CityBaseFragment extends Fragment implements TaskListener {

    protected ViewGroup mainLayout;
    protected BroadcastReceiver mBroadcastReceiver;
    protected PullToRefreshView mPullToRefreshView;
    protected boolean mLockOnResume = false;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        IntentFilter forFilter = new IntentFilter();
        forFilter.addAction("BROADCAST_LOGIN_STATUS_CHANGED");
        forFilter.addAction("BROADCAST_AVATAR_CHANGED");
        mBroadcastReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                CityBaseFragment.this.onReceive(intent.getAction());
            }
        };
        // The receiver belongs to the host activity, so the same activity has to unregister it in
        // onDestroy.
        this.getActivity().registerReceiver(mBroadcastReceiver, forFilter);
    }
    
    protected void onReceive(String brodecast) {
        
    }
    
    /**
     * Subclasses must set mainLayout or mPullToRefreshView before this runs; mainLayout wins when
     * both are set, and with neither set the else branch dereferences null.
     */
    public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState) {
        ViewGroup parent = null;
        if (mainLayout != null) {
            parent = (ViewGroup) mainLayout.getParent();
            if (parent != null) {
                parent.removeAllViews();
            }
            
            mainLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
            return mainLayout;
        } else {
            // A view has only one parent, so the old parent is cleared before the view is returned
            // again.
            parent = (ViewGroup) mPullToRefreshView.getParent();
            if (parent != null) {
                parent.removeAllViews();
            }
            
            mPullToRefreshView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
            return mPullToRefreshView;
        }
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
    
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate on the same host activity.
        this.getActivity().unregisterReceiver(mBroadcastReceiver);
    }
}
