/*
 * Drives the group channel, which is tab 3 of the main screen, and the group, enterprise, event
 * and comment screens it leads to, the way a user would. Each next screen is built from the Intent
 * the current one started, so its extras arrive exactly as sent. Rows are found and tapped by the
 * text they show. After a UI action the result is checked on screen and again by fetching the item
 * straight from the server with request. Tests that care what was sent capture the URLs printed
 * while an action runs.
 */
package com.lorrazo.NZHGD;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.HashMap;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.support.v4.app.FragmentActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.lorrazo.NZHGD.layout.ListViewCell;
import com.lorrazo.NZHGD.layout.TabBarView;
import com.lorrazo.NZHGD.model.TaskType;
import com.umeng.socialize.bean.SHARE_MEDIA;

@RunWith(RobolectricTestRunner.class)
public class GroupChannelTest extends AppTest {

	/** The main screen past its location question, on the given tab. */
	static MainActivity main(int tab) throws Exception {
		// Callers search the chosen tab's text next, so the switch is followed by settle before
		// returning.
		MainActivity main = startMain().get();
		((TabBarView) main.findViewById(R.id.layout_tabbar)).selectItem(tab);
		settle();
		return main;
	}

	/** The screen the given one started, built from the Intent it sent. */
	static <T extends Activity> T open(Activity from, Class<T> screen) throws Exception {
		// Robolectric's getNextStartedActivity removes the Intent it returns, so each started
		// screen can be opened only once. The assertion stops the test if a different screen was
		// started, instead of building the wrong class.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		// Building from the sent Intent passes its extras, such as the id, into the new screen's
		// setup.
		T activity = Robolectric.buildActivity(screen, next).setup().get();
		settle();
		return activity;
	}

	/** Fills in and sends the login screen the given one opened. */
	static void loginThere(Activity from, String account, String password) throws Exception {
		// The given screen must already have started the login screen, or open fails its class
		// assertion.
		signIn(open(from, LoginActivity.class), account, password);
	}

	/** Fills in and sends the login screen; demo signs in with the second user type. */
	static void signIn(LoginActivity login, String account, String password) throws Exception {
		((EditText) login.findViewById(R.id.edit_username)).setText(account);
		((EditText) login.findViewById(R.id.edit_password)).setText(password);
		if (account.equals("demo")) {
			login.radio_view2(null);
		}
		login.commit_btn(null);
		// The login screen finishes itself after a good login, so a rejected login ends up failing
		// in waitFor rather than in a later assertion.
		waitFor(() -> login.isFinishing());
		settle();
	}


	/**
	 * Starts from the decor view so the whole window is searched, not just the content layout.
	 */
	static View find(Activity a, String text) {
		return find(a.getWindow().getDecorView(), text);
	}

	/**
	 * Depth-first search for the first shown TextView whose text contains the substring; buttons
	 * are included since Button extends TextView. isShown is false for anything under a hidden
	 * parent, so text on a tab that is not displayed is not found. Null means nothing matched,
	 * which tests use to assert that text is absent.
	 */
	static View find(View view, String text) {
		if (view.isShown() && view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
			return view;
		}
		// The instanceof check in the condition makes the loop run zero times for views that are
		// not groups.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View v = find(((ViewGroup) view).getChildAt(i), text);
			if (v != null) {
				return v;
			}
		}
		return null;
	}

	/** Taps the list row (or grid cell) that shows the text. */
	static void tapRow(Activity a, String text) {
		// The text has to be shown; there is no not-found case here.
		View v = find(a, text);
		// Climbs from the text's view until it reaches a view with its own click listener or a
		// direct child of a ListView. For example, a title inside a row layout climbs to the row
		// whose parent is the list.
		while (!(v.getParent() instanceof ListView) && !v.hasOnClickListeners()) {
			v = (View) v.getParent();
		}
		if (v.hasOnClickListeners()) {
			v.performClick();
		} else {
			// Rows of a list are clicked through the list so its item listener gets the adapter
			// position, which counts header views. A plain performClick on the row would not reach
			// that listener.
			ListView list = (ListView) v.getParent();
			int position = list.getPositionForView(v);
			list.performItemClick(v, position, 0);
		}
	}

	/**
	 * Reads an item by id directly from the server, so tests can confirm that a UI action changed
	 * server state. The cast assumes success; a failed request returns an Error, and then the cast
	 * throws.
	 */
	static JSONObject get(TaskType type, String id) throws Exception {
		HashMap<String, Object> p = new HashMap<String, Object>();
		p.put("id", id);
		return (JSONObject) request(type, p);
	}

	/** The app's request lines (Task prints each URL) while the action runs. */
	static String requests(Runnable action) throws Exception {
		// The buffer is decoded as UTF-8 on both ends, so non-ASCII parameters in the printed URLs
		// compare correctly. settle runs inside the capture so that output from work the action
		// queued lands in the buffer too. The finally puts System.out back even if the action
		// throws.
		PrintStream out = System.out;
		ByteArrayOutputStream seen = new ByteArrayOutputStream();
		System.setOut(new PrintStream(seen, true, "UTF-8"));
		try {
			action.run();
			settle();
		} finally {
			System.setOut(out);
		}
		return seen.toString("UTF-8");
	}

	@Test
	public void channelShowsActivitiesGroupsAndClassesAndReloadsOnLogin() throws Exception {
		// login(null, null) leaves the app logged out, so the channel shows its logged-out
		// content.
		login(null, null);
		MainActivity main = main(3);
		assertNotNull(find(main, "周末亲子阅读"));
		TabBarView nav = (TabBarView) main.findViewById(R.id.channelnavbar_group_tabbar);
		nav.selectItem(2);
		settle();
		assertNotNull(find(main, "兴趣"));
		assertNotNull(find(main, "摄影爱好者"));
		nav.selectItem(1);
		settle();
		// When logged out, inner tab 1 shows the recommended enterprises and a bottom button that
		// leads to the login screen.
		assertNotNull(find(main, main.getString(R.string.recommend_enterprise)));
		main.findViewById(R.id.group_bottom_btn).performClick();
		loginThere(main, "test", "123456");
		// Logging in makes the channel reload this tab. The attention and join labels appear and
		// the logged-out prompt disappears, which proves the list was replaced rather than added
		// to.
		waitFor(() -> find(main, main.getString(R.string.attention)) != null);
		assertNotNull(find(main, main.getString(R.string.join)));
		assertNull(find(main, "登录后查看您的圈子"));
	}

	@Test
	public void firstTabChosenIsTheListShown() throws Exception {
		// MyGroupChannel is hosted in a bare FragmentActivity but driven by the main screen's tab
		// bar through setLayout. The test therefore checks that the tab bar alone decides which
		// list the fragment shows. Selecting tab 2 and then tab 0 must bring the activities back
		// and hide the groups.
		login(null, null);
		TabBarView nav = (TabBarView) startMain().get().findViewById(R.id.channelnavbar_group_tabbar);
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		MyGroupChannel channel = new MyGroupChannel();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, channel).commit();
		settle();
		channel.setLayout(nav);
		nav.selectItem(2);
		settle();
		assertNotNull(find(host, "摄影爱好者"));
		nav.selectItem(0);
		settle();
		assertNotNull(find(host, "周末亲子阅读"));
		assertNull(find(host, "摄影爱好者"));
	}

	@Test
	public void groupDetailRowTakesAShortStartTime() throws Exception {
		// A start time that is not a date, such as 待定, is shown as given. It is followed by the
		// item_comment_null string and then the comment count, so the text is 待定 + that string +
		// 2.
		ImageLoaderConfigs.initImageLoader(RuntimeEnvironment.getApplication());
		ImageLoaderConfigs.initDisplayImageOptions();
		ListViewCell cell = new ListViewCell(RuntimeEnvironment.getApplication(), ListViewCell.PAGE_GROUP_LIST1);
		cell.setData(new JSONObject().put("title", "读书会").put("starttime", "待定").put("commentnum", "2"));
		assertEquals("待定" + RuntimeEnvironment.getApplication().getString(R.string.item_comment_null) + "2",
				((TextView) cell.getView().findViewById(R.id.grouplist1_textview2)).getText().toString());
	}

	@Test
	public void groupJoinAndLeave() throws Exception {
		// Path: groups tab, then the group 志愿者联盟, whose second tab lists its activities.
		demo();
		MainActivity main = main(3);
		((TabBarView) main.findViewById(R.id.channelnavbar_group_tabbar)).selectItem(2);
		settle();
		tapRow(main, "志愿者联盟");
		GroupDetailsActivty group = open(main, GroupDetailsActivty.class);
		assertNotNull(find(group, "志愿者协会"));
		((TabBarView) group.findViewById(R.id.layout_tabbar)).selectItem(1);
		settle();
		assertNotNull(find(group, "社区清洁日"));
		TextView button = (TextView) group.findViewById(R.id.baeselayout_right_textview);
		// While not a member, the title bar's right button reads 加入. After joining it reads the
		// menu_logout string, and the server's myjoin flag for group 402 turns to 1.
		assertEquals("加入", button.getText().toString());
		button.performClick();
		waitFor(() -> "加入成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(main.getString(R.string.menu_logout), button.getText().toString());
		assertEquals("1", get(TaskType.TaskOrMethod_GroupsInfo, "402").optString("myjoin"));
		// The channel was told: its "my groups" tab now lists the group joined.
		((TabBarView) main.findViewById(R.id.channelnavbar_group_tabbar)).selectItem(1);
		waitFor(() -> find(main, main.getString(R.string.join)) != null);
		assertNotNull(find(main, "志愿者联盟"));
		// A second press leaves the group, and the flag for 402 returns to 0.
		button.performClick();
		waitFor(() -> "取消成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("0", get(TaskType.TaskOrMethod_GroupsInfo, "402").optString("myjoin"));
	}

	@Test
	public void enterpriseFollowAndUnfollow() throws Exception {
		// Path: groups tab, then the group 摄影爱好者, then its enterprise 市图书馆 in ComDetailsActivty.
		// The second tab there lists the enterprise's activities with their state. The follow
		// button toggles the server's myatt flag for 501 from 0 to 1 and back.
		demo();
		MainActivity main = main(3);
		((TabBarView) main.findViewById(R.id.channelnavbar_group_tabbar)).selectItem(2);
		settle();
		tapRow(main, "摄影爱好者");
		GroupDetailsActivty group = open(main, GroupDetailsActivty.class);
		tapRow(group, "市图书馆");
		ComDetailsActivty unit = open(group, ComDetailsActivty.class);
		assertNotNull(find(unit, "文化路1号"));
		assertTrue(unit.findViewById(R.id.layout_gallery).isShown());
		((TabBarView) unit.findViewById(R.id.layout_tabbar)).selectItem(1);
		settle();
		assertNotNull(find(unit, "周末亲子阅读"));
		assertNotNull(find(unit, "未开始"));
		TextView button = (TextView) unit.findViewById(R.id.baeselayout_right_textview);
		assertEquals(unit.getString(R.string.com_add_focus), button.getText().toString());
		button.performClick();
		waitFor(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("1", get(TaskType.TaskOrMethod_GroupsEnterprise, "501").optString("myatt"));
		button.performClick();
		waitFor(() -> "取消成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("0", get(TaskType.TaskOrMethod_GroupsEnterprise, "501").optString("myatt"));
	}

	@Test
	public void eventPageSignUpFavouriteAndShare() throws Exception {
		// The event 社区清洁日 is opened from the channel's first tab while logged out.
		login(null, null);
		MainActivity main = main(3);
		tapRow(main, "社区清洁日");
		GroupMsgActivity event = open(main, GroupMsgActivity.class);
		assertNotNull(find(event, "和平街"));
		// Sign-up asked while logged out goes on after the login.
		event.findViewById(R.id.textview_apply).performClick();
		// Signing in as demo uses the second user type, as signIn does for that account.
		loginThere(event, "demo", "demo");
		waitFor(() -> event.getString(R.string.sign_succeed).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("1", get(TaskType.TaskOrMethod_GroupsActivity, "602").optString("mysu"));
		event.findViewById(R.id.textview_fav).performClick();
		// The favourite button is disabled once the favourite is saved, so waiting for that is
		// waiting for the request to finish.
		waitFor(() -> !event.findViewById(R.id.textview_fav).isEnabled());
		assertEquals("1", get(TaskType.TaskOrMethod_GroupsActivity, "602").optString("myfav"));
		event.findViewById(R.id.textview_share).performClick();
		ShadowAlertDialog board = shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog());
		// clickOnItem(4) picks the fifth entry on the share board. The captured request must log
		// that platform together with dataid 602.
		String sent = requests(() -> board.clickOnItem(4));
		// The captured log is the assertion message, so a failure prints what was actually sent.
		assertTrue(sent, sent.contains("client/sharelog.do") && sent.contains("share=weibo") && sent.contains("dataid=602"));
		// A share posted elsewhere through the same service is logged by the page too and toasts its outcome.
		sent = requests(() -> ShareCallBackConfig.getInstance().snsPostSharePlat(event, SHARE_MEDIA.WEIXIN));
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		assertTrue(sent, sent.contains("share=weixin"));
		// The favourite on 602 is removed through the API at the end, so the item is no longer
		// favourited.
		HashMap<String, Object> p = new HashMap<String, Object>();
		p.put("datatype", "activity");
		p.put("dataid", "602");
		request(TaskType.TaskOrMethod_FavoritesRemove, p);
	}

	@Test
	public void favouriteOrCommentAskedLoggedOutIsNoSignUp() throws Exception {
		// Checks that a pending sign-up is dropped when its login screen is left with 返回. A later
		// favourite asks for its own login, and completing that login must send no groups/signup
		// request.
		login(null, null);
		MainActivity main = main(3);
		tapRow(main, "周末亲子阅读");
		GroupMsgActivity event = open(main, GroupMsgActivity.class);
		// 报名 opens the login screen, which is left with 返回; then 收藏 asks for a login.
		event.findViewById(R.id.textview_apply).performClick();
		open(event, LoginActivity.class).onBtnLeftClick(null);
		event.findViewById(R.id.textview_fav).performClick();
		// loginThere throws checked exceptions, which a Runnable cannot, so they are rethrown
		// wrapped.
		String sent = requests(() -> {
			try {
				loginThere(event, "test", "123456");
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		assertFalse(sent, sent.contains("groups/signup"));
		// Logs out again so the comment button must ask for a login. Once the login succeeds, the
		// comment screen opens.
		login(null, null);
		event.findViewById(R.id.textview_comment).performClick();
		loginThere(event, "test", "123456");
		assertEquals(CommentActivity.class.getName(), shadowOf(event).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void commentsPageSendAndVoice() throws Exception {
		// Comment screen reached from the event 周末亲子阅读, logged in through demo.
		demo();
		MainActivity main = main(3);
		tapRow(main, "周末亲子阅读");
		GroupMsgActivity event = open(main, GroupMsgActivity.class);
		event.findViewById(R.id.textview_comment).performClick();
		CommentActivity comments = open(event, CommentActivity.class);
		assertNotNull(find(comments, "谢谢参与"));
		EditText box = (EditText) comments.findViewById(R.id.edit_comment);
		// Sending an empty box only toasts 不能为空.
		box.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals("不能为空", ShadowToast.getTextOfLatestToast());
		// nanoTime makes the text unique, so a comment left by an earlier run cannot satisfy the
		// wait.
		String text = "评论" + System.nanoTime();
		box.setText(text);
		box.onEditorAction(EditorInfo.IME_ACTION_DONE);
		// The box itself holds the text until the send succeeds and empties it.
		waitFor(() -> box.length() == 0 && find(comments, text) != null);
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
		// Load more past the last page.
		((View) comments.findViewById(R.id.xlistview_footer_content).getParent()).performClick();
		waitFor(() -> comments.getString(R.string.comment_null).equals(ShadowToast.getTextOfLatestToast()));
		comments.findViewById(R.id.voice_search_view).performClick();
		// Voice input starts a screen with type 2. Its RESULT_OK reply carries a keyword extra
		// that is written into the box.
		Intent voice = shadowOf(comments).getNextStartedActivity();
		assertEquals(2, voice.getIntExtra("type", 0));
		shadowOf(comments).receiveResult(voice, Activity.RESULT_OK, new Intent().putExtra("keyword", "说的话"));
		assertEquals("说的话", box.getText().toString());
	}
}
