// Stand-in for the Umeng social SDK 3.x UMWXHandler: the WeChat / WeChat-moments platform settings.
package com.umeng.socialize.controller;

public class UMWXHandler {
	public void setWXTitle(String title) {}
	public void setCircleTitle(String title) {}
}
