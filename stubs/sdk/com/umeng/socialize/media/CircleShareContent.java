// Stand-in for the Umeng social SDK 3.x CircleShareContent: the WeChat moments share content.
package com.umeng.socialize.media;

public class CircleShareContent extends ShareMedia {}
