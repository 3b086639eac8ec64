// Stand-in for the Umeng social SDK 3.x TencentWBSsoHandler: the Tencent Weibo single-sign-on handler.
package com.umeng.socialize.sso;

import com.umeng.socialize.controller.UMSsoHandler;

public class TencentWBSsoHandler extends UMSsoHandler {}
