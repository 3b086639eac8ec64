// Stand-in for the Umeng social SDK 3.x SinaSsoHandler: the Sina Weibo single-sign-on handler.
package com.umeng.socialize.sso;

import com.umeng.socialize.controller.UMSsoHandler;

public class SinaSsoHandler extends UMSsoHandler {}
