/*
 * Activity that receives WeChat callbacks through WXCallbackActivity. onReq and onResp pass
 * straight to the superclass, with onReq also printing a line, and the TaskListener callbacks do
 * nothing.
 */
package com.lorrazo.NZHGD.wxapi;

import android.os.Bundle;

import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.umeng.socialize.view.WXCallbackActivity;
import com.lorrazo.NZHGD.model.TaskListener;
import com.lorrazo.NZHGD.model.TaskType;

public class WXEntryActivity extends WXCallbackActivity implements TaskListener{
	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onReq(BaseReq arg0) {
		super.onReq(arg0);
		System.out.println("resp====222=====");
	}

	@Override
	public void onResp(BaseResp arg0) {
		super.onResp(arg0);
	}

	@Override
	public void taskStarted(TaskType task) {
		
	}

	@Override
	public void taskFinished(TaskType task, Object obj) {
	}

	@Override
	public void taskIsCanceled(TaskType task) {
		
	}
}
