// Stand-in for the old WeChat SDK's WXAPIFactory: hands out a handle whose registration always succeeds, with no WeChat behind it.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public final class WXAPIFactory {
	public static IWXAPI createWXAPI(Context context, String appId, boolean check) {
		// registerApp always answers true here, whereas the WeChat SDK's answer depends on an
		// installed WeChat.
		return id -> true;
	}
}
