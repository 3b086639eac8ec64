// Stand-in for the Umeng social SDK 3.x UMImage: an image (by URL) attached to a share; nothing is loaded.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
	public UMImage(Context context, String url) {}
}
