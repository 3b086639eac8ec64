// Stand-in for Vitamio's LibsChecker: there are no native libraries to check; Android's own player does the work.
package io.vov.vitamio;

import android.app.Activity;

public final class LibsChecker {
	public static boolean checkVitamioLibs(Activity activity) {
		// Always true here, whereas Vitamio's check returns false while its native libraries are
		// not yet initialised.
		return true;
	}
}
