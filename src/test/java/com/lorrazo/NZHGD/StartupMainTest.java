/*
 * Robolectric tests for the splash and its version check, the about screen, the main screen's
 * tabs, broadcasts and back key, the user menu, handling of scanned QR text and the titled frame.
 * answer() swaps the handler of one method on the in-test HTTP server, and unanswer() drops every
 * swapped handler. Other test classes call both of these, while @After undoes them here after each
 * test. dialog() waits for a showing question that is not a progress dialog, and press() clicks
 * one of its buttons and then runs the main looper. That lets the click's effects, such as a
 * started Intent, be checked straight away.
 */
package com.lorrazo.NZHGD;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.time.Duration;

import javax.imageio.ImageIO;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.app.zxing.camera.MipcaActivityCapture;
import com.lorrazo.NZHGD.handler.CacheHandler;
import com.lorrazo.NZHGD.layout.Config;
import com.lorrazo.NZHGD.layout.TabBarView;
import com.lorrazo.NZHGD.model.DataLoader;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Start-up, version check, main screen, user menu, QR scan and the titled frame. */
@RunWith(RobolectricTestRunner.class)
public class StartupMainTest extends AppTest {

	/**
	 * The paths whose handlers answer() has replaced. The list is static and shared by every test
	 * class that calls answer().
	 */
	private static final List<String> answered = new ArrayList<String>();

	/** Makes the server answer a method (e.g. "client/config") with this text until the test ends. */
	static void answer(String method, final String json) {
		// The method becomes a server path, for example "client/config" gives
		// "/nzhgd2/mobile/client/config.do".
		String path = "/nzhgd2/mobile/" + method + ".do";
		// A second answer for the same path first removes the earlier handler, since
		// HttpServer.createContext rejects a path that already has one.
		if (answered.remove(path)) {
			http().removeContext(path);
		}
		http().createContext(path, x -> {
			// The body is sent as UTF-8, and its length is taken in bytes, because Chinese
			// characters take several bytes each.
			byte[] b = json.getBytes("UTF-8");
			x.sendResponseHeaders(200, b.length);
			x.getResponseBody().write(b);
			// Closing the exchange completes the response, so the app's request does not wait for
			// more.
			x.close();
		});
		answered.add(path);
	}

	@After
	public void answerAsBefore() {
		unanswer();
	}

	/** The server's own answers again. */
	static void unanswer() {
		for (String path : answered) {
			// Removes every replaced path and forgets them, so a second call does nothing.
			http().removeContext(path);
		}
		answered.clear();
	}

	/** The question showing now (not a progress dialog). */
	static AlertDialog dialog() throws Exception {
		// ProgressDialog is a subclass of AlertDialog, so it is excluded explicitly. The wait also
		// requires the dialog to be showing.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog)
				&& ShadowDialog.getLatestDialog().isShowing());
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/** Presses a button of the dialog showing now. */
	static void press(int which) throws Exception {
		dialog().getButton(which).performClick();
		// Runs tasks posted by the click handler before the caller checks results.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String message(Dialog dialog) {
		return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
	}

	static Intent next(final Activity activity) throws Exception {
		// The one-element array lets the lambda keep the Intent it takes from the queue.
		final Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}

	/** The main screen past its first question (no location: do not open the settings). */
	static MainActivity main() throws Exception {
		// The city name is set before MainActivity is built. The test then waits until the nav bar
		// title has text.
		Config.cityName = "北京";
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		press(DialogInterface.BUTTON_NEGATIVE);
		waitFor(() -> ((TextView) main.findViewById(R.id.channelnavbar_title_textview)).getText().length() > 0);
		return main;
	}

	@Test
	public void splashOffersTheUpdateThenShowsTheLeadPicture() throws Exception {
		// The test server's real port goes into the config URLs, so the app downloads the lead
		// picture from it.
		String host = "http://127.0.0.1:" + http().getAddress().getPort();
		// currversion 9.0 is above the installed version and minversion is empty, so the update is
		// offered with the description as its message.
		answer("client/config", "{\"minversion\":\"\",\"currversion\":\"9.0\",\"description\":\"9.0 新版\",\"url_upgrade\":\"" + host
				+ "/page/upgrade.html\",\"loadpic\":\"" + host + "/img/lead.png\"}");
		StartupActivity splash = Robolectric.buildActivity(StartupActivity.class).setup().get();
		AlertDialog update = dialog();
		assertEquals("9.0 新版", message(update));
		File lead = new File(CacheHandler.getCacheDir(splash), "startup.jpg");
		// The lead picture is saved as startup.jpg in the cache while the update question is still
		// showing.
		waitFor(lead::exists);
		press(DialogInterface.BUTTON_NEGATIVE);
		Intent second = next(splash);
		assertEquals(SecondStartupActivity.class.getName(), second.getComponent().getClassName());
		Activity picture = Robolectric.buildActivity(SecondStartupActivity.class, second).setup().get();
		// Two seconds on the main looper let the picture screen move on to MainActivity.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(MainActivity.class.getName(), next(picture).getComponent().getClassName());
	}

	@Test
	public void splashErrorGoesStraightOnAndForcedUpdateOpensTheUpgradePage() throws Exception {
		// An error reply to the config request sends the splash straight on to MainActivity.
		answer("client/config", "{\"error\":{\"message\":\"down\"}}");
		StartupActivity splash = Robolectric.buildActivity(StartupActivity.class).setup().get();
		assertEquals(MainActivity.class.getName(), next(splash).getComponent().getClassName());

		File lead = new File(CacheHandler.getCacheDir(splash), "startup.jpg");
		// An existing lead picture is deleted when the new config has an empty loadpic.
		lead.createNewFile();
		// minversion 9.0 forces the update. The positive button opens url_upgrade with ACTION_VIEW
		// and finishes the splash.
		answer("client/config", "{\"minversion\":\"9.0\",\"currversion\":\"9.0\",\"loadpic\":\"\",\"url_upgrade\":\"http://127.0.0.1/up\"}");
		splash = Robolectric.buildActivity(StartupActivity.class).setup().get();
		AlertDialog forced = dialog();
		assertEquals(splash.getString(R.string.version_please_update), message(forced));
		assertFalse(lead.exists());
		press(DialogInterface.BUTTON_POSITIVE);
		Intent upgrade = shadowOf(splash).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, upgrade.getAction());
		assertEquals("http://127.0.0.1/up", upgrade.getDataString());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void aboutChecksForTheNewestVersion() throws Exception {
		login(null, null);
		MainActivity main = main();
		main.findViewById(R.id.channelnavbar_list_iconview).performClick();
		PopupWindow menu = shadowOf(main.getApplication()).getLatestPopupWindow();
		menu.getContentView().findViewById(R.id.menu5).performClick();
		Intent about = next(main);
		AboutMainActivity screen = Robolectric.buildActivity(AboutMainActivity.class, about).setup().get();
		screen.findViewById(R.id.aboutmain_6).performClick();
		// With the server's default config the about check reports the installed version, V1.0.
		assertEquals(screen.getString(R.string.version_already_now) + " V1.0", message(dialog()));
		// Version parts compare as numbers: an installed 1.10 is newer than the server's 1.9.
		press(DialogInterface.BUTTON_POSITIVE);
		shadowOf(screen.getPackageManager()).getInternalMutablePackageInfo(screen.getPackageName()).versionName = "1.10";
		answer("client/config", "{\"minversion\":\"1.9\",\"currversion\":\"1.9\"}");
		screen.findViewById(R.id.aboutmain_6).performClick();
		// When the installed version is not older, the message names the server's version, here
		// V1.9.
		assertEquals(screen.getString(R.string.version_already_now) + " V1.9", message(dialog()));
	}

	@Test
	public void tabsBroadcastsAndBackOnTheMainScreen() throws Exception {
		MainActivity main = main();
		View tabs = main.findViewById(R.id.layout_tabbar);
		// The BROADCAST_MENU_SERVICES broadcast alone switches the content area to ServiceChannel.
		main.sendBroadcast(new Intent("BROADCAST_MENU_SERVICES"));
		settle();
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.layout_content_city) instanceof ServiceChannel);
		// The tab bar's children are found by ids 0, 1 and 2.
		tabs.findViewById(2).performClick();
		settle();
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.layout_content_city) instanceof AppChannel);
		assertEquals(View.VISIBLE, main.findViewById(R.id.channelnavbar_center_layout).getVisibility());
		// The suffix 1 of BROADCAST_MENU_GROUP_1 selects position 1 of the group tab bar, which
		// replaces the title text.
		main.sendBroadcast(new Intent("BROADCAST_MENU_GROUP_1"));
		settle();
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.layout_content_city) instanceof MyGroupChannel);
		TabBarView groupBar = (TabBarView) main.findViewById(R.id.channelnavbar_group_tabbar);
		assertEquals(View.VISIBLE, groupBar.getVisibility());
		assertEquals(1, groupBar.getCurrentPosition());
		assertEquals(View.GONE, main.findViewById(R.id.channelnavbar_title_textview).getVisibility());
		tabs.findViewById(0).performClick();
		settle();
		assertEquals(View.VISIBLE, main.findViewById(R.id.channelnavbar_title_textview).getVisibility());
		// The back key only asks canc_or_not and leaves the activity running.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(main.getString(R.string.canc_or_not), message(dialog()));
		assertFalse(main.isFinishing());
	}

	@Test
	public void userMenuLoadsTheUserInfoFirst() throws Exception {
		login("test", "123456");
		// Clearing the cached user info makes the menu click load it first. The popup is checked
		// only after it has arrived.
		DataLoader.getInstance().setUserInfo(null);
		MainActivity main = main();
		main.findViewById(R.id.channelnavbar_list_iconview).performClick();
		waitFor(() -> DataLoader.getInstance().getUserInfo() != null);
		settle();
		PopupWindow menu = shadowOf(main.getApplication()).getLatestPopupWindow();
		assertTrue(menu.isShowing());
		TextView user = (TextView) menu.getContentView().findViewById(R.id.user_textview);
		// The menu's user label is menu_user, a space, then the loaded "nikename".
		assertEquals(main.getString(R.string.menu_user) + " " + DataLoader.getInstance().getUserInfo().optString("nikename"), user.getText().toString());
		login(null, null);
	}

	@Test
	public void scanFromTheBarOffersTheCall() throws Exception {
		File png = File.createTempFile("qrcode", ".png");
		// Draws a 100 by 100 QR code for a tel: URI. Pixel i is at x = i % 100, y = i / 100, black
		// where the matrix bit is set and white elsewhere.
		BitMatrix code = new QRCodeWriter().encode("tel:10086", BarcodeFormat.QR_CODE, 100, 100);
		BufferedImage image = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
		for (int i = 0; i < 100 * 100; i++) {
			image.setRGB(i % 100, i / 100, code.get(i % 100, i / 100) ? 0 : 0xffffff);
		}
		ImageIO.write(image, "png", png);
		// The picture's path is set in this system property before the scanner screen is built.
		System.setProperty("nzhgd.scan.image", png.getPath());
		MainActivity main = main();
		main.findViewById(R.id.channelnavbar_right_qrview).performClick();
		Intent scan = next(main);
		Activity scanner = Robolectric.buildActivity(MipcaActivityCapture.class, scan).setup().get();
		// The scanner's own result code and Intent are passed back to main as its activity result.
		shadowOf(main).receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
		assertEquals("tel:10086", message(dialog()));
		press(DialogInterface.BUTTON_POSITIVE);
		Intent dial = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		assertEquals("tel:10086", dial.getDataString());
	}

	@Test
	public void scanResultsPickTheirAction() throws Exception {
		MainActivity main = main();
		Intent scan = new Intent(main, MipcaActivityCapture.class);
		// Each case is the scanned text, the expected data string and, for smsto:, the expected
		// sms_body. For example, "smsto:<number>:hello:world" gives data "smsto:<number>" and body
		// "hello:world", and a bare address becomes mailto:.
		String[][] cases = {{"smsto:10086:hello:world", "smsto:10086", "hello:world"}, {"smsto:10086", "smsto:10086", ""},
				{"someone@example.org", "mailto:someone@example.org"}, {"http://127.0.0.1/x", "http://127.0.0.1/x"},
				{"https://127.0.0.1/x", "https://127.0.0.1/x"}};
		for (String[] c : cases) {
			// Starting for a result with code 10002 lets receiveResult match the reply to a
			// pending request.
			main.startActivityForResult(scan, 10002);
			shadowOf(main).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", c[0]));
			press(DialogInterface.BUTTON_POSITIVE);
			Intent action = shadowOf(main).getNextStartedActivity();
			assertEquals(c[1], action.getDataString());
			if (c[0].startsWith("smsto:")) {
				assertEquals(c[2], action.getStringExtra("sms_body"));
			}
		}
		main.startActivityForResult(scan, 10002);
		shadowOf(main).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "plain words"));
		// Text that is neither a URI nor an address shows only a toast, prefixed with a space, and
		// no question.
		assertEquals(" plain words", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void titledFrameShowsTheTitleGoesBackAndHearsLogins() throws Exception {
		login(null, null);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MessageContentActivity.class).putExtra("title", "限行提醒");
		Activity frame = Robolectric.buildActivity(MessageContentActivity.class, intent).setup().get();
		// The frame's title bar shows the "title" extra, and its back area finishes the activity.
		assertEquals("限行提醒", ((TextView) frame.findViewById(R.id.baeselayout_title_textview)).getText().toString());
		frame.findViewById(R.id.baeselayout_back_layout).performClick();
		assertTrue(frame.isFinishing());

		Activity wo = Robolectric.buildActivity(MyWoActivity.class).setup().get();
		// MyWoActivity hides wo_top1 while signed out. After a login, the status broadcast alone
		// makes it visible.
		assertEquals(View.GONE, wo.findViewById(R.id.wo_top1).getVisibility());
		login("test", "123456");
		wo.sendBroadcast(new Intent("BROADCAST_LOGIN_STATUS_CHANGED"));
		settle();
		assertEquals(View.VISIBLE, wo.findViewById(R.id.wo_top1).getVisibility());
		login(null, null);
	}
}
