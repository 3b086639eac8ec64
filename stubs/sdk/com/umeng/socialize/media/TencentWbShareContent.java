// Stand-in for the Umeng social SDK 3.x TencentWbShareContent: the Tencent Weibo share content.
package com.umeng.socialize.media;

public class TencentWbShareContent extends ShareMedia {
	public TencentWbShareContent() {}

	public TencentWbShareContent(UMImage image) {}
}
