// Stand-in for the Umeng social SDK 3.x SinaShareContent: the Sina Weibo share content.
package com.umeng.socialize.media;

public class SinaShareContent extends ShareMedia {
	public SinaShareContent() {}

	public SinaShareContent(UMImage image) {}
}
