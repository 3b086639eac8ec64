// Stand-in for the Umeng social SDK 3.x SmsShareContent: the SMS share content.
package com.umeng.socialize.media;

public class SmsShareContent extends ShareMedia {
	public SmsShareContent() {}

	public SmsShareContent(UMImage image) {}
}
