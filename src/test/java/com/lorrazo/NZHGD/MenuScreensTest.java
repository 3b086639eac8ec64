/*
 * Opens the side-menu screens, either through AccountTest's helpers or directly with Robolectric.
 * It checks their lists, buttons, web content and toasts against the server's replies. List
 * helpers look only at drawn children and wait on adapter counts without headers and footers.
 * Tests that add favourites or replace the order-service reply undo that before they end. SMS
 * orders are checked through Robolectric's SmsManager shadow, firing each sent PendingIntent with
 * a result code to trigger the screen's success or failure toast.
 */
package com.lorrazo.NZHGD;

import static com.lorrazo.NZHGD.AccountTest.menu;
import static com.lorrazo.NZHGD.AccountTest.open;
import static com.lorrazo.NZHGD.AccountTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.util.ReflectionHelpers;

import com.android.internal.telephony.ISms;
import com.lorrazo.NZHGD.model.TaskType;

/** My Wo, sign-ups, favourites, feedback, About and ordering by SMS. */
@RunWith(RobolectricTestRunner.class)
public class MenuScreensTest extends AppTest {

	/** Waits until the list holds the given number of rows from the server and has drawn them. */
	static void rows(final ListView list, final int count) throws Exception {
		// Headers and footers are left out of the count. For example, 10 adapter items with one
		// header and one footer pass for count 8. getChildCount() > 1 also requires that rows have
		// been drawn, not just counted.
		waitFor(() -> list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == count && list.getChildCount() > 1);
	}

	/** The row of the list whose button is labelled so. */
	static View button(ListView list, String label) {
		// Only drawn children are searched, so a row scrolled out of view is not found. A missing
		// label throws an AssertionError whose message is the label.
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView b = (TextView) list.getChildAt(i).findViewById(R.id.wo_list3);
			if (b != null && label.contentEquals(b.getText())) {
				return b;
			}
		}
		throw new AssertionError(label);
	}

	@Test
	public void myWo() throws Exception {
		login(null, null);
		final MainActivity main = AccountTest.main();
		// The city channel's "My Wo" shortcut (reletype 7).
		waitFor(() -> main.findViewById(R.id.homepage_shortcuts_preview2) != null);
		// The shortcut exists only after the home page has loaded its shortcuts, hence the wait
		// above.
		main.findViewById(R.id.homepage_shortcuts_preview2).performClick();
		final MyWoActivity wo = Robolectric.buildActivity(MyWoActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		// wo_top2 is the logged-out header; myWoSignedIn checks wo_top1 instead.
		assertEquals(View.VISIBLE, wo.findViewById(R.id.wo_top2).getVisibility());
		ListView list = (ListView) wo.findViewById(R.id.wo_xlistview);
		rows(list, 8);
		// When logged out, a task row's 去登录 button opens the login screen.
		button(list, "去登录").performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(wo).getNextStartedActivity().getComponent().getClassName());
		wo.findViewById(R.id.wo_btn2_layout).performClick();
		final WebView web = (WebView) wo.findViewById(R.id.wo_webview);
		// The explanation page is loaded into the WebView as data, not as a URL, so it is read
		// back from getLastLoadDataWithBaseURL.
		waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("沃币说明"));
		// A button that names a main tab switches it by broadcast and closes the screen.
		wo.findViewById(R.id.wo_btn1_layout).performClick();
		button(list, "去添加").performClick();
		assertTrue(wo.isFinishing());
		settle();
		// The main screen got the broadcast and now shows the channel's centre layout.
		assertEquals(View.VISIBLE, main.findViewById(R.id.channelnavbar_center_layout).getVisibility());
	}

	@Test
	public void myWoSignedIn() throws Exception {
		login("test", "123456");
		MyWoActivity wo = Robolectric.buildActivity(MyWoActivity.class).setup().get();
		// When logged in, the header shows the user's name and a points figure of 120.
		assertEquals(View.VISIBLE, wo.findViewById(R.id.wo_top1).getVisibility());
		assertTrue(((TextView) wo.findViewById(R.id.wo_text1)).getText().toString().contains("测试用户"));
		assertTrue(((TextView) wo.findViewById(R.id.wo_text2)).getText().toString().contains("120"));
		ListView list = (ListView) wo.findViewById(R.id.wo_xlistview);
		rows(list, 8);
		// The sign-in task is done: its button is greyed out.
		assertFalse(button(list, wo.getString(R.string.wo_finish)).isEnabled());
		button(list, "去注册").performClick();
		assertEquals(RegisterActivity.class.getName(), shadowOf(wo).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void mySignups() throws Exception {
		login("test", "123456");
		// The first drawn child is not a row here, so the first server row is child 1 and item
		// position 1.
		final MysignupActivity page = open(menu(), R.id.menu3);
		ListView list = (ListView) page.findViewById(R.id.signup_xlistview);
		rows(list, 1);
		assertEquals("周末亲子阅读", ((TextView) list.getChildAt(1).findViewById(R.id.signcell_title)).getText().toString());
		shadowOf(list).performItemClick(1);
		Intent event = shadowOf(page).getNextStartedActivity();
		assertEquals(GroupMsgActivity.class.getName(), event.getComponent().getClassName());
		// The row's activity id, 601, travels in the Intent's id extra.
		assertEquals("601", event.getStringExtra("id"));
	}

	/** The list row that shows the title. */
	static View row(ListView list, String title) {
		// Unlike button, a missing title returns null so that tests can wait for a row to appear
		// or vanish.
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView t = (TextView) list.getChildAt(i).findViewById(R.id.textview_name);
			if (t != null && title.contentEquals(t.getText())) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	/** A sideways swipe over the list at the given height. */
	static void swipe(ListView list, float y) throws Exception {
		// Sends only a down and an up event, 190 px apart horizontally at the same y and 100 ms
		// apart in event time, with no move events between them.
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 200, y, 0));
	}

	/**
	 * Sets a favourite directly through the API so the list has known rows, and removes it again
	 * afterwards.
	 */
	static void favourite(String datatype, String id, boolean add) throws Exception {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("datatype", datatype);
		params.put("dataid", id);
		request(add ? TaskType.TaskOrMethod_FavoritesAdd : TaskType.TaskOrMethod_FavoritesRemove, params);
	}

	@Test
	public void favourites() throws Exception {
		demo();
		favourite("activity", "602", true);
		favourite("content", "102", true);
		final NewEnshrineAcitivity page = open(menu(), R.id.menu2);
		final ListView list = (ListView) page.findViewById(R.id.new_enshrine_xlistview);
		waitFor(() -> row(list, "社区清洁日") != null);
		// A sideways swipe over the row shows its delete button.
		View cell = row(list, "社区清洁日");
		// The row's vertical centre in list coordinates, so the swipe lands on that row.
		float y = cell.getTop() + cell.getHeight() / 2f;
		swipe(list, y);
		settle();
		// The row is looked up again after settling rather than reusing cell.
		View delete = row(list, "社区清洁日").findViewById(R.id.textview_delete);
		assertEquals(View.VISIBLE, delete.getVisibility());
		delete.performClick();
		waitFor(() -> row(list, "社区清洁日") == null);
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("datatype", "activity");
		// The server's activity favourites must no longer include 602.
		assertFalse(request(TaskType.TaskOrMethod_FavoritesList, params).toString().contains("\"602\""));
		// The contents tab, swiped and left before its list arrives: the list still goes to that tab.
		ViewGroup tabs = (ViewGroup) page.findViewById(R.id.new_enshrine_tabbar);
		tabs.getChildAt(1).performClick();
		swipe(list, list.getHeight() - 5);
		tabs.getChildAt(0).performClick();
		settle();
		// Back on tab 0, the article from the contents tab must not show, even though its reply
		// may arrive after the switch.
		assertNull(row(list, "图书馆延长开放时间"));
		// There a row opens the article.
		tabs.getChildAt(1).performClick();
		waitFor(() -> row(list, "图书馆延长开放时间") != null);
		// The position comes from getPositionForView, so header views are counted just as the item
		// listener expects.
		shadowOf(list).performItemClick(list.getPositionForView(row(list, "图书馆延长开放时间")));
		Intent article = shadowOf(page).getNextStartedActivity();
		assertEquals(InformationContentActivity.class.getName(), article.getComponent().getClassName());
		assertEquals("102", article.getStringExtra("id"));
		// Only 102 is removed here; 602 was already deleted through the screen.
		favourite("content", "102", false);
	}

	@Test
	public void feedback() throws Exception {
		login(null, null);
		final FeedBackActivity page = open(menu(), R.id.menu4);
		TextView send = (TextView) page.findViewById(R.id.baeselayout_right_textview);
		send.performClick();
		// Sending an empty box only toasts feedback_null.
		assertEquals(page.getString(R.string.feedback_null), toast());
		final EditText box = (EditText) page.findViewById(R.id.edit_content);
		box.setText("路灯坏了");
		send.performClick();
		waitFor(() -> page.getString(R.string.feedback_commit_succes).equals(toast()));
		// A successful send empties the box.
		assertEquals("", box.getText().toString());
	}

	@Test
	public void about() throws Exception {
		final AboutMainActivity page = open(menu(), R.id.menu5);
		// Both About screens show version 1.0, which is also the version the update check reports
		// as current.
		assertEquals("1.0", ((TextView) page.findViewById(R.id.aboutmain_2)).getText().toString());
		page.findViewById(R.id.aboutmain_4).performClick();
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
		assertEquals("1.0", ((TextView) about.findViewById(R.id.about_version_code)).getText().toString());
		assertEquals("file:///android_asset/about.html", shadowOf((WebView) about.findViewById(R.id.about_webview_content)).getLastLoadedUrl());
		page.findViewById(R.id.aboutmain_6).performClick();
		// The update check answers that this version is the current one.
		waitFor(() -> String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage()).endsWith(" V1.0"));
	}

	@Test
	public void orderBySms() throws Exception {
		// The title comes from the server's order-service reply, so the test waits for it before
		// reading.
		final OrdersActivity page = open(menu(), R.id.menu6);
		final TextView title = (TextView) page.findViewById(R.id.baeselayout_title_textview);
		waitFor(() -> title.getText().length() > 0);
		assertEquals("业务订购", title.getText().toString());
		assertTrue(shadowOf((WebView) page.findViewById(R.id.order_webview_content)).getLastLoadDataWithBaseURL().data.contains("发送短信订购"));
		page.findViewById(R.id.orders_send_view).performClick();
		// The number and text are the portno and smscontent fields of the order-service reply.
		ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("10655000", sms.getDestinationAddress());
		assertEquals("DG", sms.getText());
		// Firing the message's sent PendingIntent with RESULT_OK is what makes the screen toast
		// orders_success.
		sms.getSentIntent().send(page, Activity.RESULT_OK, null);
		waitFor(() -> page.getString(R.string.orders_success).equals(toast()));
	}

	@Test
	public void orderFailsWithoutSimOrWhenNotSent() throws Exception {
		final OrdersActivity page = Robolectric.buildActivity(OrdersActivity.class).setup().get();
		final TextView title = (TextView) page.findViewById(R.id.baeselayout_title_textview);
		waitFor(() -> title.getText().length() > 0);
		TelephonyManager phone = (TelephonyManager) page.getSystemService(Context.TELEPHONY_SERVICE);
		// With no SIM the screen toasts 无卡 and nothing reaches SmsManager. With the SIM ready the
		// send goes ahead, and a generic failure result toasts 发送失败.
		shadowOf(phone).setSimState(TelephonyManager.SIM_STATE_ABSENT);
		page.findViewById(R.id.orders_send_view).performClick();
		assertEquals("无卡", toast());
		assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
		shadowOf(phone).setSimState(TelephonyManager.SIM_STATE_READY);
		page.findViewById(R.id.orders_send_view).performClick();
		shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getSentIntent().send(page, SmsManager.RESULT_ERROR_GENERIC_FAILURE, null);
		waitFor(() -> "发送失败".equals(toast()));
	}

	@Test
	public void longOrderIsOneMessageThatFailsWithAnyPart() throws Exception {
		// Ten copies of a 10-character phrase make 100 characters. That is more than the 70 one
		// UCS-2 SMS holds, so SmsManager splits the text into two parts.
		String text = "";
		for (int i = 0; i < 10; i++) {
			text += "订购城市资讯每日推送";
		}
		// The order-service reply is replaced by one carrying the long text, and the finally
		// restores it however the test ends.
		StartupMainTest.answer("client/orderservice", "{\"title\":\"业务订购\",\"content\":\"\",\"portno\":\"10655000\",\"smscontent\":\"" + text + "\"}");
		// The phone's SMS service, which splits the text into parts.
		ShadowServiceManager.addBinderService("isms", ISms.class, ReflectionHelpers.createNullProxy(ISms.class));
		// Caching is turned off so TelephonyManager looks up the isms service again and finds the
		// one just registered.
		TelephonyManager.disableServiceHandleCaching();
		try {
			final OrdersActivity page = Robolectric.buildActivity(OrdersActivity.class).setup().get();
			final TextView title = (TextView) page.findViewById(R.id.baeselayout_title_textview);
			waitFor(() -> title.getText().length() > 0);
			page.findViewById(R.id.orders_send_view).performClick();
			ShadowSmsManager.TextMultipartParams sms = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
			// The screen sends the text once as a multipart message; the parts joined back equal
			// the original.
			assertEquals(text, String.join("", sms.getParts()));
			assertEquals(2, sms.getSentIntents().size());
			// One part succeeding toasts nothing. A failure in any part toasts 发送失败, so the parts
			// count as a single send.
			sms.getSentIntents().get(0).send(page, Activity.RESULT_OK, null);
			settle();
			assertNull(toast());
			sms.getSentIntents().get(1).send(page, SmsManager.RESULT_ERROR_GENERIC_FAILURE, null);
			waitFor(() -> "发送失败".equals(toast()));
		} finally {
			StartupMainTest.unanswer();
		}
	}
}
