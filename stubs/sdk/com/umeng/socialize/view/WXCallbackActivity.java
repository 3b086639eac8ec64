// Stand-in for the Umeng social SDK 3.x WXCallbackActivity: the screen WeChat calls back; a request or answer from WeChat ends it.
package com.umeng.socialize.view;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;

public class WXCallbackActivity extends Activity {
	/** WeChat starts this screen with its answer: the starting intent is handed on as one. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Passes an empty BaseResp and never reads the starting intent, unlike the SDK.
		onResp(new BaseResp());
	}

	public void onReq(BaseReq req) {
		finish();
	}

	public void onResp(BaseResp resp) {
		finish();
	}
}
