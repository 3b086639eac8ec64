// Stand-in for Vitamio's R: the two strings the speech test screen reads, numbered as in the app's own R.
package io.vov.vitamio;

public final class R {
	public static final class string {
		public static final int permission_write_providers_description = com.lorrazo.NZHGD.R.string.permission_write_providers_description;
		public static final int VideoView_error_title = com.lorrazo.NZHGD.R.string.VideoView_error_title;
	}
}
