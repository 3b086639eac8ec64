// Stand-in for the Umeng social SDK 3.x WeiXinShareContent: the WeChat share content.
package com.umeng.socialize.media;

public class WeiXinShareContent extends ShareMedia {}
