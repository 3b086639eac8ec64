// Stand-in for the Umeng social SDK 3.x share contents' common base (what setShareMedia takes); the stand-in keeps no content.
package com.umeng.socialize.media;

public abstract class ShareMedia {
	public void setShareContent(String text) {}
}
