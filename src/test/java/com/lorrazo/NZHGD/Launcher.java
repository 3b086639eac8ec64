/*
 * Walks the chain of screens the app opens on its own. Each activity is built from the Intent the
 * previous one started. The walk ends when a screen starts nothing and shows no dialog before
 * waitFor gives up. Every screen's shown text is printed under its simple class name. A showing
 * dialog is printed, answered with its negative button, and the screen behind it is printed once
 * more before the test returns.
 */
package com.lorrazo.NZHGD;

import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's start here: boots it from its manifest under Robolectric against the server
 * replacement, starts the launcher activity, follows the screens it opens and prints each one's
 * text. Run with: mvn -q test -Dtest=Launcher -Dsurefire.failIfNoSpecifiedTests=false; the speech
 * console with -Dnzhgd.start=test.testapi.ApiTestActivity added.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher extends AppTest {

	@Test
	public void start() throws Exception {
		// The system property nzhgd.start names another activity to start, e.g. the speech console.
		Intent next = new Intent(Intent.ACTION_MAIN).setClassName("com.lorrazo.NZHGD", System.getProperty("nzhgd.start", StartupActivity.class.getName()));
		while (next != null) {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
			final Activity activity = Robolectric.buildActivity(screen, next).setup().get();
			// The one-element array lets the anonymous Callable keep the Intent it read, since
			// captured locals must be effectively final. getNextStartedActivity removes the
			// Intent, so it cannot be read a second time.
			final Intent[] started = new Intent[1];
			try {
				waitFor(new Callable<Boolean>() {
					public Boolean call() {
						started[0] = shadowOf(activity).getNextStartedActivity();
						// Any dialog ends the wait, because getLatestDialog is not tied to this
						// activity.
						return started[0] != null || ShadowDialog.getLatestDialog() != null;
					}
				});
			} catch (AssertionError stays) {
				// No further screen: this one is where the app rests.
			}
			System.out.println("== " + screen.getSimpleName());
			print(activity.getWindow().getDecorView());
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog != null && dialog.isShowing()) {
				// A person answers the first question with its second button and looks again.
				System.out.println("== dialog");
				print(dialog.getWindow().getDecorView());
				((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
				settle();
				settle();
				System.out.println("== " + screen.getSimpleName());
				print(activity.getWindow().getDecorView());
				return;
			}
			next = started[0];
		}
	}

	/**
	 * A hidden view is skipped together with its whole subtree. Empty TextViews print nothing, and
	 * each line is indented by two spaces.
	 */
	private static void print(View view) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
