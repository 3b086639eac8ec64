/*
 * Robolectric tests that drive search through the app's own screens. Each screen is built from the
 * Intent the previous one recorded, so extras travel as they would on a device. start() goes from
 * the splash into MainActivity, declines the location question and picks a tab. The tests check
 * that the search popups send the keyword, that each kind of hit opens its own screen, that
 * grouped results mark the word and drop empty types, and that the article screen handles
 * favourite, share and back. next() and getNextStartedActivity() take the oldest queued Intent, so
 * each click must be checked before the next one.
 */
package com.lorrazo.NZHGD;

import static com.lorrazo.NZHGD.GroupChannelTest.find;
import static com.lorrazo.NZHGD.GroupChannelTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.app.zxing.camera.MipcaActivityCapture;
import com.lorrazo.NZHGD.layout.TabBarView;
import com.lorrazo.NZHGD.model.TaskType;

@RunWith(RobolectricTestRunner.class)
public class SearchTest extends AppTest {

	/** The app from its splash to the main screen past its location question, on the given tab. */
	static MainActivity start(int tab) throws Exception {
		// setup() runs the splash through create, start and resume, so it launches its next
		// screen. That Intent, not a hand-built one, is what MainActivity gets.
		Activity splash = Robolectric.buildActivity(StartupActivity.class).setup().get();
		// This only peeks, so the Intent stays queued for getNextStartedActivity() on the next
		// line to take.
		waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
		// The location question appears only after MainActivity has started, so the test waits for
		// it. The cast assumes the latest dialog is an AlertDialog, and BUTTON_NEGATIVE declines
		// it.
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		((TabBarView) main.findViewById(R.id.layout_tabbar)).selectItem(tab);
		// Called after selectItem so the tab switch has taken effect before callers look up views
		// inside the new tab.
		settle();
		return main;
	}

	/**
	 * Returns the content of the most recent PopupWindow in the whole application. It must be
	 * called after the click that opens the wanted popup, or it returns an older one.
	 */
	static View popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	/** Taps the search hit (grid cell) that shows the name. */
	static void hit(Activity a, String name) {
		((View) find(a, name).getParent().getParent()).findViewById(R.id.enshrine_preview).performClick();
	}

	/** Searches the word from the city tab's search popup. */
	static SearchActivity searchFromCityTab(String word) throws Exception {
		// Tab 0 is the one whose nav bar has channelnavbar_right_searchview.
		MainActivity main = start(0);
		main.findViewById(R.id.channelnavbar_right_searchview).performClick();
		EditText popupBox = (EditText) popup().findViewById(R.id.searchnavbar_edittext_view);
		popupBox.setText(word);
		// IME_ACTION_SEARCH stands in for the keyboard's search key, which is how the popup box
		// starts a search.
		popupBox.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// GroupChannelTest.open builds the SearchActivity that main launched from its queued
		// Intent.
		return open(main, SearchActivity.class);
	}

	/**
	 * The short class name is relative to the app package, for example ".ZDActivity". It throws if
	 * nothing was started, because the queued Intent is null.
	 */
	static String next(Activity a) {
		return shadowOf(a).getNextStartedActivity().getComponent().getShortClassName();
	}

	@Test
	public void popupsOpenSearchWithTheWordTypedOrTapped() throws Exception {
		// Pressing search on an empty box only shows the search_null toast and starts nothing, so
		// the later getNextStartedActivity() sees only the typed search.
		MainActivity main = start(0);
		main.findViewById(R.id.channelnavbar_right_searchview).performClick();
		EditText box = (EditText) popup().findViewById(R.id.searchnavbar_edittext_view);
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals(main.getString(R.string.search_null), ShadowToast.getTextOfLatestToast());
		box.setText("查询");
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		Intent search = shadowOf(main).getNextStartedActivity();
		assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
		assertEquals("查询", search.getStringExtra("keyword"));
		main.findViewById(R.id.channelnavbar_right_searchview).performClick();
		popup().findViewById(R.id.search_micview).performClick();
		// In the city tab's popup, the mic opens ZDActivity instead of sending a speech intent
		// directly.
		assertEquals(".ZDActivity", next(main));

		((TabBarView) main.findViewById(R.id.layout_tabbar)).selectItem(1);
		settle();
		main.findViewById(R.id.channelnavbar_edittext_view).performClick();
		View words = popup();
		waitFor(() -> find(words, "图书馆") != null);
		find(words, "图书馆").performClick();
		search = shadowOf(main).getNextStartedActivity();
		assertEquals("图书馆", search.getStringExtra("keyword"));
		main.findViewById(R.id.channelnavbar_edittext_view).performClick();
		popup().findViewById(R.id.searchnavbar_micview).performClick();
		assertEquals(".ZDActivity", next(main));
	}

	@Test
	public void searchShowsARowPerTypeAndEachHitOpensItsScreen() throws Exception {
		SearchActivity search = searchFromCityTab("查询");
		waitFor(() -> find(search, "社保查询") != null);
		// Each section label must be present, one row per result type.
		for (String label : new String[] {"服务", "应用", "资讯"}) {
			assertNotNull(label, find(search, label));
		}
		// hit() clicks the grid cell holding the name. A service hit opens HotServiceDirsActivity,
		// and an app hit opens AppDetailsActivity.
		hit(search, "社保查询");
		assertEquals(".HotServiceDirsActivity", next(search));
		hit(search, "公交查询");
		assertEquals(".AppDetailsActivity", next(search));

		// The search screen's own box searches again in place, replacing the rows shown.
		EditText box = (EditText) search.findViewById(R.id.searchnavbar_edittext_view);
		box.setText("图书馆");
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitFor(() -> find(search, "市图书馆") != null);
		hit(search, "市图书馆");
		assertEquals(".ComDetailsActivty", next(search));
		hit(search, "图书馆延长开放时间");
		assertEquals(".InformationContentActivity", next(search));

		// The empty-box toast is checked at once because no request is made. The no-result toast
		// comes only after the server replies, hence the waitFor.
		box.setText("");
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals(search.getString(R.string.search_null), ShadowToast.getTextOfLatestToast());
		box.setText("没有这个词");
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitFor(() -> search.getString(R.string.search_not_data).equals(ShadowToast.getTextOfLatestToast()));

		// The mic on this screen starts an activity for a result with type extra 1. getIntExtra
		// defaults to 0, so a missing extra fails the check.
		search.findViewById(R.id.search_micview).performClick();
		Intent voice = shadowOf(search).getNextStartedActivity();
		assertEquals(1, voice.getIntExtra("type", 0));
		// The returned "keyword" extra starts a new search without any further tap.
		shadowOf(search).receiveResult(voice, Activity.RESULT_OK, new Intent().putExtra("keyword", "亲子"));
		waitFor(() -> find(search, "周末亲子阅读") != null);
		hit(search, "周末亲子阅读");
		assertEquals(".GroupMsgActivity", next(search));
	}

	@Test
	public void groupedResultsHighlightTheWordAndOpenTheirScreens() throws Exception {
		// The Intent the hot services search bar (QRSearchLayout) sends, from within the main screen.
		Intent intent = new Intent(start(1), SearchResultActivity.class);
		// datatype "service" restricts the search to services, as the hot-service bar does.
		SearchResultActivity result = Robolectric.buildActivity(SearchResultActivity.class,
				intent.putExtra("keyword", "查询").putExtra("datatype", "service")).setup().get();
		waitFor(() -> find(result, "社保查询") != null);
		CharSequence name = ((TextView) find(result, "社保查询")).getText();
		// The match is highlighted when the text is a Spanned with at least one span over it.
		assertTrue(name instanceof android.text.Spanned && ((android.text.Spanned) name).getSpans(0, name.length(), Object.class).length > 0);
		// Each row's second line is the hit's summary; an activity's first line is its unit.
		assertNotNull(find(result, "社保缴费与待遇查询。"));
		ExpandableListView list = (ExpandableListView) result.findViewById(R.id.search_result_expandablelistview);
		// Flat position 0 is the first group's header, so position 1 is its first child row.
		list.performItemClick(find(result, "社保查询"), 1, 0);
		Intent details = shadowOf(result).getNextStartedActivity();
		assertEquals(AppDetailsActivity.class.getName(), details.getComponent().getClassName());
		// The row click passes its group's datatype on to the details screen.
		assertEquals("service", details.getStringExtra("datatype"));

		EditText box = (EditText) result.findViewById(R.id.search_edittext_view);
		box.setText("图书馆");
		// Clicking search_icon runs the typed search, without the IME action.
		result.findViewById(R.id.search_icon).performClick();
		waitFor(() -> find(result, "图书馆延长开放时间") != null);
		assertNotNull(find(result, "每晚开放至21点。"));
		list.performItemClick(find(result, "图书馆延长开放时间"), 1, 0);
		assertEquals(".MessageContentActivity", next(result));
		// The enterprise group draws its hits too.
		list.expandGroup(1);
		waitFor(() -> find(result, "市图书馆") != null);

		result.findViewById(R.id.search_voice_view).performClick();
		Intent voice = shadowOf(result).getNextStartedActivity();
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, voice.getAction());
		ArrayList<String> words = new ArrayList<String>();
		words.add("亲子");
		// The first of the recognised phrases fills the box. The search itself waits for the icon
		// click.
		shadowOf(result).receiveResult(voice, Activity.RESULT_OK, new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, words));
		assertEquals("亲子", box.getText().toString());
		result.findViewById(R.id.search_icon).performClick();
		waitFor(() -> find(result, "周末亲子阅读") != null);
		// The expanded enterprise group stays open across a new search.
		assertNotNull(find(result, "市图书馆"));
		// Types listed without hits take no group: the one with hits is the first, opened group.
		StartupMainTest.answer("search/search", "{\"searchs\":[{\"datatype\":\"app\",\"datas\":[]},{\"datatype\":\"content\"},"
				+ "{\"datatype\":\"service\",\"datas\":[{\"id\":\"303\",\"servicename\":\"水电缴费\",\"summary\":\"水费、电费在线缴纳。\"}]}]}");
		// The canned reply is undone in finally, so a failed check does not leave it in place for
		// later steps.
		try {
			result.findViewById(R.id.search_icon).performClick();
			waitFor(() -> find(result, "水电缴费") != null);
			assertEquals(1, list.getExpandableListAdapter().getGroupCount());
		} finally {
			StartupMainTest.unanswer();
		}
		// db_code opens the QR scanner. A scanned tel: result then shows a dialog whose window
		// contains the number.
		result.findViewById(R.id.db_code).performClick();
		Intent scan = shadowOf(result).getNextStartedActivity();
		assertEquals(MipcaActivityCapture.class.getName(), scan.getComponent().getClassName());
		shadowOf(result).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "tel:10086"));
		assertNotNull(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "10086"));
	}

	@Test
	public void articleFavouriteShareAndBack() throws Exception {
		demo();
		SearchActivity search = searchFromCityTab("地铁");
		waitFor(() -> find(search, "地铁新线开通") != null);
		hit(search, "地铁新线开通");
		InformationContentActivity article = open(search, InformationContentActivity.class);
		WebView web = (WebView) article.findViewById(R.id.infoc_webview_content);
		// The article's body reaches the WebView through loadDataWithBaseURL, not as a URL.
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("新线今日开通运营"));
		TextView fav = (TextView) article.findViewById(R.id.infoc_webview_bottomtight_text);
		// An add the server refuses says so, and the button stays.
		StartupMainTest.answer("favorites/add", "{\"error\":{\"message\":\"服务器忙\"}}");
		try {
			fav.performClick();
			// The server's error message is shown as a toast.
			waitFor(() -> "服务器忙".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			StartupMainTest.unanswer();
		}
		settle();
		assertTrue(fav.isEnabled());
		fav.performClick();
		// A successful add disables the button and relabels it zx_collection_ok.
		waitFor(() -> !fav.isEnabled());
		assertEquals(article.getString(R.string.zx_collection_ok), fav.getText().toString());
		// The favourite is removed directly on the server, for content id 101, so later tests do
		// not start with it. Only the server's state is changed; the button stays disabled.
		java.util.HashMap<String, Object> p = new java.util.HashMap<String, Object>();
		p.put("datatype", "content");
		p.put("dataid", "101");
		request(TaskType.TaskOrMethod_FavoritesRemove, p);

		article.findViewById(R.id.infoc_webview_bottomleft_text).performClick();
		ShadowAlertDialog board = shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog());
		// clickOnItem(0) picks the first share target. GroupChannelTest.requests returns the
		// request text sent while the action ran, and it must name the sharelog method with this
		// article's type and id.
		String sent = GroupChannelTest.requests(() -> board.clickOnItem(0));
		assertTrue(sent, sent.contains("datatype=content") && sent.contains("dataid=101") && sent.contains("client/sharelog.do"));

		// A link opens inside the page; the title bar's 返回 walks the page's history first.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://127.0.0.1/page/guide.html");
		assertEquals("http://127.0.0.1/page/guide.html", shadowOf(web).getLastLoadedUrl());
		// With history available, back calls goBack once and leaves the activity open. Without
		// history, the same button finishes it.
		shadowOf(web).setCanGoBack(true);
		View back = article.findViewById(R.id.baeselayout_back_layout);
		back.performClick();
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		assertFalse(article.isFinishing());
		shadowOf(web).setCanGoBack(false);
		back.performClick();
		assertTrue(article.isFinishing());
	}
}
