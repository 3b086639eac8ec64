// Stand-in for the Umeng social SDK 3.x UMSsoHandler: a single-sign-on handler (the stand-in starts no sign-on screen, so no result comes back to one).
package com.umeng.socialize.controller;

import android.content.Intent;

public class UMSsoHandler {
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {}
}
