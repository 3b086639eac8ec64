// Stand-in for the Umeng social SDK 3.x SHARE_MEDIA: the platforms the app names.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA { SINA, TENCENT, WEIXIN, WEIXIN_CIRCLE, QQ, QZONE, EMAIL, SMS, RENREN, DOUBAN }
