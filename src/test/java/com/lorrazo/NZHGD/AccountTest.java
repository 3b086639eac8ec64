/*
 * Robolectric tests that drive sign-in, the account web pages, the profile editor and the main
 * menu through real activities, with helpers from AppTest for starting the app, logging in and
 * waiting. A click that starts a screen only queues an intent, so the test builds that activity
 * itself. Popups, dialogs and toasts are read from Robolectric's shadows. Stored results are
 * checked afterwards by calling request with the user-info or client-config task type.
 */
package com.lorrazo.NZHGD;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.lorrazo.NZHGD.layout.Config;
import com.lorrazo.NZHGD.model.DataLoader;
import com.lorrazo.NZHGD.model.TaskType;
import com.lorrazo.NZHGD.wxapi.WXEntryActivity;

/** Sign-in, the account pages, the profile and the main menu. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends AppTest {

	/** Starts the main screen as the app does and answers the location question. */
	static MainActivity main() throws Exception {
		MainActivity main = startMain().get();
		// Returns only once Config.cityCodeMap has entries, because later steps such as the city
		// picker read it.
		waitFor(() -> !Config.cityCodeMap.isEmpty());
		return main;
	}

	/** Opens the main screen's menu. */
	static View menu() throws Exception {
		main().findViewById(R.id.channelnavbar_list_iconview).performClick();
		// The menu is a popup, so the test waits until the application's latest popup is showing
		// and then returns its content.
		waitFor(() -> popup() != null && popup().isShowing());
		return popup().getContentView();
	}

	static PopupWindow popup() {
		// Always the most recent popup, so it points to a new popup as soon as one opens.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** Presses a row of the menu and builds the screen it starts. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T open(View menu, int row) throws Exception {
		menu.findViewById(row).performClick();
		// The click only queues an intent; the named class is loaded by reflection and taken
		// through setup with that same intent.
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// The cast is unchecked, so a row that starts another screen fails with ClassCastException
		// at the caller's assignment.
		return (T) Robolectric.buildActivity((Class<T>) Class.forName(next.getComponent().getClassName()), next).setup().get();
	}


	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void signInFromTheMenu() throws Exception {
		// The test expects the menu's sign-in panel after login(null, null).
		login(null, null);
		View menu = menu();
		assertEquals(View.VISIBLE, menu.findViewById(R.id.menu_login_layout).getVisibility());
		// A row that needs a login opens the sign-in screen first.
		LoginActivity page = open(menu, R.id.menu2);
		// The page's click handlers are called directly with a null view, the same way the buttons
		// would call them.
		page.radio_view2(null);
		((EditText) page.findViewById(R.id.edit_username)).setText("demo");
		((EditText) page.findViewById(R.id.edit_password)).setText("demo");
		page.commit_btn(null);
		// Success shows as the page finishing; then the loader's login state and nickname are
		// checked.
		waitFor(() -> page.isFinishing());
		assertTrue(DataLoader.getInstance().isLogin());
		assertEquals("演示用户", DataLoader.getInstance().getUserInfo().optString("nikename"));
		// The login broadcast turns the open menu to the user's panel.
		assertEquals(View.VISIBLE, menu.findViewById(R.id.menu_user_layout).getVisibility());
		// Two quick taps on the cancel row close the menu once.
		menu.findViewById(R.id.cancle_text).performClick();
		menu.findViewById(R.id.cancle_text).performClick();
		settle();
		// After the double tap and settle(), the popup must be closed.
		assertFalse(popup().isShowing());
	}

	@Test
	public void wrongOrMissingCredentialsKeepTheScreen() throws Exception {
		login(null, null);
		// Built directly rather than through the menu, since only the page's own checks are under
		// test.
		LoginActivity page = Robolectric.buildActivity(LoginActivity.class).setup().get();
		page.commit_btn(null);
		// An empty name is stopped on the page with a toast, and an empty password is stopped the
		// same way next.
		assertEquals(page.getString(R.string.login_insert_name), toast());
		((EditText) page.findViewById(R.id.edit_username)).setText("test");
		page.commit_btn(null);
		assertEquals(page.getString(R.string.login_insert_pass), toast());
		((EditText) page.findViewById(R.id.edit_password)).setText("wrong");
		page.commit_btn(null);
		// The wrong password needs an answer before anything shows, so the test waits for the
		// error toast instead of asserting at once.
		waitFor(() -> "账号或密码错误".equals(toast()));
		assertFalse(page.isFinishing());
		assertFalse(DataLoader.getInstance().isLogin());
	}

	@Test
	public void thirdPartySignIn() throws Exception {
		login(null, null);
		LoginActivity page = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Each third-party handler must finish its page and sign in a different user, told apart
		// by nickname.
		page.onClickSinaWeiBo(null);
		waitFor(() -> page.isFinishing());
		assertEquals("sina_user", DataLoader.getInstance().getUserInfo().optString("nikename"));
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		again.onClickLogin(null);
		waitFor(() -> again.isFinishing());
		assertEquals("tencent_user", DataLoader.getInstance().getUserInfo().optString("nikename"));
		// WeChat, another app, may start the callback screen, which takes its answer and closes.
		Intent answer = new Intent().setClassName(page, WXEntryActivity.class.getName());
		// The callback screen has to be exported so another app can start it, and it must finish
		// straight after setup.
		assertTrue(page.getPackageManager().getActivityInfo(answer.getComponent(), 0).exported);
		assertTrue(Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get().isFinishing());
	}

	@Test
	public void accountPages() throws Exception {
		// The client config holds the URLs each web page is expected to load.
		JSONObject config = (JSONObject) request(TaskType.TaskOrMethod_ClientConfig, null);
		login(null, null);
		RegisterActivity register = open(menu(), R.id.btn_register);
		WebView web = (WebView) register.findViewById(R.id.register_webview_content);
		assertEquals(config.optString("url_register"), shadowOf(web).getLastLoadedUrl());
		// The page's progress drives the bar, which hides itself once the page is whole.
		View bar = register.findViewById(R.id.register_progress_bar);
		// Progress is fed through the web view's chrome client: the bar stays visible at 40 and
		// goes away at 100.
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 40);
		assertEquals(View.VISIBLE, bar.getVisibility());
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
		assertEquals(View.GONE, bar.getVisibility());
		LoginActivity page = Robolectric.buildActivity(LoginActivity.class).setup().get();
		page.forgetPassword(null);
		// Screens started from a page rather than the menu are taken from that activity's own
		// started-intent queue.
		ForgetPasswordActivity forget = Robolectric.buildActivity(ForgetPasswordActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
		assertEquals(config.optString("url_forgetpwd"), shadowOf((WebView) forget.findViewById(R.id.forget_webview_content)).getLastLoadedUrl());
		// The profile row needs a login, so demo() comes first; without it, open would build the
		// sign-in screen.
		demo();
		UserInfomationActivity profile = open(menu(), R.id.menu1);
		profile.findViewById(R.id.user_changepass_layout).performClick();
		PassChangeActivity change = Robolectric.buildActivity(PassChangeActivity.class, shadowOf(profile).getNextStartedActivity()).setup().get();
		assertEquals(config.optString("url_changepwd"), shadowOf((WebView) change.findViewById(R.id.passchange_webview_content)).getLastLoadedUrl());
	}

	@Test
	public void profileSaveRoundTrip() throws Exception {
		demo();
		final UserInfomationActivity profile = open(menu(), R.id.menu1);
		final EditText edu = (EditText) profile.findViewById(R.id.left_info_4);
		// Waits for the user name, so the form is filled before any choice changes.
		waitFor(() -> ((TextView) profile.findViewById(R.id.info_user_name)).getText().length() > 0);
		profile.findViewById(R.id.info_4).performClick();
		ListView list = (ListView) popup().getContentView().findViewById(R.id.info_popup_listview);
		// Education row 2 must show its label and be saved as edubg 3, so the stored code is one
		// more than the row.
		shadowOf(list).performItemClick(2);
		assertEquals("本科", edu.getText().toString());
		profile.findViewById(R.id.info_3).performClick();
		list = (ListView) popup().getContentView().findViewById(R.id.info_popup_listview);
		// The city is picked by its place in the key order of Config.cityCodeMap, which the popup
		// list must follow.
		shadowOf(list).performItemClick(new ArrayList<String>(Config.cityCodeMap.keySet()).indexOf("上海"));
		profile.findViewById(R.id.info_2).performClick();
		Dialog wheel = ShadowDialog.getLatestDialog();
		// The wheel dialog is confirmed without turning it; whatever text it writes into the field
		// is what the server must store.
		wheel.findViewById(R.id.buttonsure).performClick();
		String birthday = ((EditText) profile.findViewById(R.id.left_info_2)).getText().toString();
		((EditText) profile.findViewById(R.id.edit_email)).setText("demo@example.org");
		profile.findViewById(R.id.commit_btn).performClick();
		// Saving is asynchronous; the success toast marks the end before the stored copy is read
		// back.
		waitFor(() -> profile.getString(R.string.user_info_commit_success).equals(toast()));
		JSONObject info = (JSONObject) request(TaskType.TaskOrMethod_UserInfo, null);
		assertEquals("3", info.optString("edubg"));
		assertEquals("310000", info.optString("citycode"));
		assertEquals(birthday, info.optString("birthday"));
		assertEquals("demo@example.org", info.optString("email"));
		// The sex not picked again keeps its value.
		assertEquals("1", info.optString("sex"));
	}

	/** The device's media store, which files handed to the camera are registered with. */
	public static class Media extends ContentProvider {
		/**
		 * Every call returns the same fixed content URI under EXTRA_STREAM; the other operations
		 * do nothing.
		 */
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
			return out;
		}

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			return null;
		}

		public String getType(Uri u) {
			return null;
		}

		public Uri insert(Uri u, ContentValues v) {
			return null;
		}

		public int delete(Uri u, String s, String[] a) {
			return 0;
		}

		public int update(Uri u, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	@Test
	public void avatarFromCameraOrGallery() throws Exception {
		// Registered under the media store authority, so calls the profile makes to it get this
		// provider's answer.
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		demo();
		final UserInfomationActivity profile = open(menu(), R.id.menu1);
		waitFor(() -> ((TextView) profile.findViewById(R.id.info_user_name)).getText().length() > 0);
		String before = DataLoader.getInstance().getUserInfo().optString("logoimg");
		profile.findViewById(R.id.head_imageview_icon).performClick();
		popup().getContentView().findViewById(R.id.headview_btn_pic).performClick();
		Intent gallery = shadowOf(profile).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		// A picked gallery image must lead straight to an intent carrying the same data URI.
		shadowOf(profile).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/1")));
		assertEquals("content://media/external/images/1", shadowOf(profile).getNextStartedActivity().getDataString());
		profile.findViewById(R.id.head_imageview_icon).performClick();
		popup().getContentView().findViewById(R.id.headview_btn_camera).performClick();
		Intent camera = shadowOf(profile).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera result has no data intent, yet the profile must still go on to a crop intent.
		shadowOf(profile).receiveResult(camera, Activity.RESULT_OK, null);
		Intent crop = shadowOf(profile).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		Bitmap picture = Bitmap.createBitmap(180, 180, Bitmap.Config.ARGB_8888);
		// The crop result carries a 180 by 180 bitmap in its data extra; after saving, logoimg
		// must change and end in .jpg.
		shadowOf(profile).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", picture));
		profile.findViewById(R.id.commit_btn).performClick();
		waitFor(() -> profile.getString(R.string.user_info_commit_success).equals(toast()));
		String after = ((JSONObject) request(TaskType.TaskOrMethod_UserInfo, null)).optString("logoimg");
		assertFalse(before.equals(after));
		assertTrue(after, after.endsWith(".jpg"));
	}

	@Test
	public void profileShowsTheUserAndRejectsABadEmail() throws Exception {
		// Signs in the test account; its stored email must survive the rejected save.
		login("test", "123456");
		final UserInfomationActivity profile = open(menu(), R.id.menu1);
		waitFor(() -> ((EditText) profile.findViewById(R.id.left_info_4)).getText().length() > 0);
		// The fields show the user info, the choices by their place in client/dicts.
		assertEquals("北京 本科 基础套餐 500M", text(profile, R.id.left_info_3) + " " + text(profile, R.id.left_info_4) + " "
				+ text(profile, R.id.left_info_5) + " " + text(profile, R.id.left_info_6));
		((EditText) profile.findViewById(R.id.edit_email)).setText("test@");
		profile.findViewById(R.id.commit_btn).performClick();
		// An address without a domain is stopped with a toast, and the stored email stays as it
		// was.
		assertEquals(profile.getString(R.string.user_info_commit_email_fail), toast());
		assertEquals("test@example.com", ((JSONObject) request(TaskType.TaskOrMethod_UserInfo, null)).optString("email"));
	}

	@Test
	public void menuShowsTheUserAndSignsOut() throws Exception {
		login("test", "123456");
		View menu = menu();
		assertEquals(View.VISIBLE, menu.findViewById(R.id.menu_user_layout).getVisibility());
		assertTrue(((TextView) menu.findViewById(R.id.user_textview)).getText().toString().endsWith("测试用户"));
		// The user line must end with the nickname, and wo_textview must contain 120.
		assertTrue(((TextView) menu.findViewById(R.id.wo_textview)).getText().toString().contains("120"));
		menu.findViewById(R.id.btn_logout).performClick();
		// Sign-out is asynchronous; once it finishes, the open menu must be back on the sign-in
		// panel and the loader must hold no user info.
		waitFor(() -> !DataLoader.getInstance().isLogin());
		assertEquals(View.VISIBLE, menu.findViewById(R.id.menu_login_layout).getVisibility());
		assertNull(DataLoader.getInstance().getUserInfo());
	}
}
