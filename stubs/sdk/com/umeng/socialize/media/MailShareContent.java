// Stand-in for the Umeng social SDK 3.x MailShareContent: the e-mail share content.
package com.umeng.socialize.media;

public class MailShareContent extends ShareMedia {
	public void setTitle(String title) {}
}
