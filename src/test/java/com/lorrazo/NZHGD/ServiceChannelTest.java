/*
 * Robolectric tests for the service tab of MainActivity, the add-service screen and its class
 * list, the hot-service fragment in a bare host, and the service directory screen. The helpers
 * find shown TextViews by their exact text with a depth-first walk of the decor view, then climb
 * parents to reach a sibling view with a given id or a list row. Favourites are set directly on
 * the server with service() and read back with mylist(). Tests first put the server's list into a
 * known state and then remove what they added. Screens are built from the Intents their callers
 * queued, and next() takes each Intent from that queue.
 */
package com.lorrazo.NZHGD;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.RecognizerIntent;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.app.zxing.camera.MipcaActivityCapture;
import com.lorrazo.NZHGD.layout.PullToRefreshView;
import com.lorrazo.NZHGD.model.TaskType;

/** The service channel, adding services, service classes, hot services and directories. */
@RunWith(RobolectricTestRunner.class)
public class ServiceChannelTest extends AppTest {

	/** MainActivity on the given bottom tab, past the GPS question. */
	static ActivityController<MainActivity> main(int tab) throws Exception {
		// The tab bar's children are clicked by index. Index 1 is the service tab.
		ActivityController<MainActivity> main = startMain();
		((ViewGroup) main.get().findViewById(R.id.layout_tabbar)).getChildAt(tab).performClick();
		return main;
	}

	/** The screen the intent names, with the image loader set up as MainActivity does at the start. */
	static <T extends Activity> T open(Class<T> screen, Intent intent) {
		// Checks that the queued Intent really targets the expected class before building that
		// screen from it.
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		// The image loader is set up here because the screens are built directly, without
		// MainActivity.
		ImageLoaderConfigs.initImageLoader(RuntimeEnvironment.getApplication());
		ImageLoaderConfigs.initDisplayImageOptions();
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/**
	 * Depth-first walk that lists a parent before its children and includes the root. Only views
	 * that pass isShown() are kept, so views in hidden or detached parts of the tree are skipped,
	 * though their subtrees are still walked.
	 */
	static List<View> views(View root, Class<?> type) {
		List<View> found = new ArrayList<View>();
		if (type.isInstance(root) && root.isShown())
			found.add(root);
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
				found.addAll(views(((ViewGroup) root).getChildAt(i), type));
		return found;
	}

	/** The shown TextView with this text, or null. */
	static TextView text(Activity a, String text) {
		// Returns the first match in walk order, so with duplicate texts the topmost one in the
		// tree wins.
		for (View v : views(a.getWindow().getDecorView(), TextView.class))
			if (((TextView) v).getText().toString().equals(text))
				return (TextView) v;
		return null;
	}

	static TextView waitText(final Activity a, final String text) throws Exception {
		// The lookup runs again after the wait, because the lambda's result is not kept.
		waitFor(() -> text(a, text) != null);
		return text(a, text);
	}

	/** The view with this id next to the shown text (in the same row or slot). */
	static View beside(Activity a, String text, int id) throws Exception {
		// The walk climbs from the text to the nearest ancestor with a descendant of that id.
		// findViewById also checks the view itself, so a text that carries the id returns at once.
		// The id must exist somewhere above the text.
		View v = waitText(a, text);
		while (v.findViewById(id) == null)
			v = (View) v.getParent();
		return v.findViewById(id);
	}

	static Intent to(Class<?> screen) {
		// An explicit Intent for the screen, built on the application context.
		return new Intent(RuntimeEnvironment.getApplication(), screen);
	}

	static Intent next(Activity a) {
		// Returns null when nothing was started. The long-press test relies on that to show no
		// page opened.
		return shadowOf(a).getNextStartedActivity();
	}

	static void clickRow(Activity a, int listId, String text) throws Exception {
		AdapterView<?> list = (AdapterView<?>) a.findViewById(listId);
		View row = waitText(a, text);
		// The walk climbs until the view is a direct child of the list. getPositionForView then
		// gives that child's adapter position, headers included, for performItemClick.
		while (row.getParent() != list)
			row = (View) row.getParent();
		list.performItemClick(row, list.getPositionForView(row), 0);
	}


	/**
	 * Adds or removes one favourite of datatype "service" directly on the server, without going
	 * through any screen.
	 */
	static void service(boolean add, String id) throws Exception {
		HashMap<String, Object> p = new HashMap<String, Object>();
		p.put("datatype", "service");
		p.put("dataid", id);
		request(add ? TaskType.TaskOrMethod_FavoritesAdd : TaskType.TaskOrMethod_FavoritesRemove, p);
	}

	static String ids(JSONArray a) throws Exception {
		// Joins the "id" fields with single spaces: [{"id":"304"},{"id":"305"}] gives "304 305",
		// and an empty array gives "".
		String ids = "";
		for (int i = 0; i < a.length(); i++)
			ids += a.getJSONObject(i).getString("id") + " ";
		return ids.trim();
	}

	/** The ids of the signed-in user's services, as the server now has them. */
	static String mylist() throws Exception {
		// Reads services.mylist from the ServicesIndex reply.
		return ids(((JSONObject) request(TaskType.TaskOrMethod_ServicesIndex, new HashMap<String, Object>()))
				.getJSONObject("services").getJSONArray("mylist"));
	}

	@Test
	public void myServicesOpenPagesAndDeleteOwnService() throws Exception {
		demo();
		// Makes sure 304 is among the user's services before the tab loads its lists.
		service(true, "304");
		MainActivity main = main(1).get();
		beside(main, "社保查询", R.id.service_listcell_preview1).performClick();
		Intent page = next(main);
		assertEquals(WebViewServicesActivity.class.getName(), page.getComponent().getClassName());
		WebViewServicesActivity web = open(WebViewServicesActivity.class, page);
		assertEquals("社保查询", ((TextView) web.findViewById(R.id.baeselayout_title_textview)).getText().toString());
		// The page for this service is the s301 page, loaded into the WebView by URL.
		assertTrue(shadowOf((WebView) web.findViewById(R.id.webview_appsinfo)).getLastLoadedUrl().endsWith("/page/s301.html"));

		AdapterView<?> gallery = (AdapterView<?>) main.findViewById(R.id.service_channel_header_gallery);
		// The header gallery's first item opens the same service, with its name as the "title"
		// extra.
		gallery.performItemClick(gallery.getChildAt(0), 0, 0);
		assertEquals("社保查询", next(main).getStringExtra("title"));

		// A long press shows the delete marks on the user's own services only; lifting the finger opens no page.
		View tile = beside(main, "社保查询", R.id.service_listcell_preview1);
		// A long press is simulated by hand. DOWN is sent, the main looper is advanced one second
		// so the long-press callback fires, then UP is sent with the same down time.
		long down = SystemClock.uptimeMillis();
		tile.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		tile.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
		settle();
		assertNull(next(main));
		// The recommended tile shows no delete mark, while the user's own tile does. Pressing it
		// removes the tile and leaves the server's list empty.
		assertFalse(beside(main, "社保查询", R.id.service_listcell_delview1).isShown());
		View delete = beside(main, "医院挂号", R.id.service_listcell_delview1);
		assertTrue(delete.isShown());
		delete.performClick();
		waitFor(() -> text(main, "医院挂号") == null);
		assertEquals("", mylist());
	}

	@Test
	public void addServiceFromRankingShowsInMyServices() throws Exception {
		demo();
		// Makes sure 305 is not yet a favourite, so adding it is observable.
		service(false, "305");
		ActivityController<MainActivity> controller = main(1);
		MainActivity main = controller.get();
		waitText(main, "社保查询");
		// The loop keeps the last preview1 in walk order, which is the add tile at the end of the
		// grid.
		View add = null; // the last tile
		for (View v : views(main.getWindow().getDecorView(), View.class))
			if (v.getId() == R.id.service_listcell_preview1)
				add = v;
		add.performClick();
		// main is paused while the add screen is in front, so that resume() later reloads the
		// service tab.
		controller.pause();
		ServicesAddActivity adding = open(ServicesAddActivity.class, next(main));
		// A recommended service, among My services already, added again still shows once.
		beside(adding, "公积金查询", R.id.servicesadd_first_addview).performClick();
		// The label becomes 已添加 once the server has accepted the add.
		waitFor(() -> "已添加".equals(((TextView) beside(adding, "公积金查询", R.id.servicesadd_first_addview)).getText().toString()));
		// This switches the add screen to its second list.
		adding.findViewById(R.id.servicesadd_second_textview).performClick();
		beside(adding, "交通违章", R.id.servicesadd_first_addview).performClick();
		waitFor(() -> "已添加".equals(((TextView) beside(adding, "交通违章", R.id.servicesadd_first_addview)).getText().toString()));
		// After both adds, the server's own list holds only 305.
		assertEquals("305", mylist());

		controller.resume();
		waitText(main, "交通违章");
		// The tile added twice must appear exactly once among the shown texts on the reloaded tab.
		assertEquals(1, views(main.getWindow().getDecorView(), TextView.class).stream()
				.filter(v -> "公积金查询".equals(((TextView) v).getText().toString())).count());
		// Removes both added favourites so later tests start from the same server state.
		service(false, "305");
		service(false, "302");
	}

	@Test
	public void addNeedsLoginAndNetwork() throws Exception {
		// While signed out, the add button opens LoginActivity instead of sending a request.
		login(null, null);
		ServicesAddActivity adding = open(ServicesAddActivity.class, to(ServicesAddActivity.class));
		beside(adding, "社保查询", R.id.servicesadd_first_addview).performClick();
		assertEquals(LoginActivity.class.getName(), next(adding).getComponent().getClassName());

		demo();
		// An add the server refuses closes its progress dialog.
		StartupMainTest.answer("favorites/add", "{\"error\":{\"message\":\"服务器忙\"}}");
		try {
			beside(adding, "社保查询", R.id.servicesadd_first_addview).performClick();
			waitFor(() -> "服务器忙".equals(ShadowToast.getTextOfLatestToast()));
			// After the refused add, no dialog remains under id 1001.
			assertNull(shadowOf(adding).getDialogById(1001));
		} finally {
			StartupMainTest.unanswer();
		}
		ConnectivityManager cm = (ConnectivityManager) adding.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the add only shows internet_avaiable_false. The server's list
		// stays empty, as checked next.
		shadowOf(cm).setActiveNetworkInfo(null);
		beside(adding, "社保查询", R.id.servicesadd_first_addview).performClick();
		assertEquals(adding.getString(R.string.internet_avaiable_false), ShadowToast.getTextOfLatestToast());
		assertEquals("", mylist());
	}

	@Test
	public void servicesOfOneClass() throws Exception {
		demo();
		service(false, "304");
		ServicesAddActivity adding = open(ServicesAddActivity.class, to(ServicesAddActivity.class));
		// The third tab lists service classes. A class row opens ServicesClassChildActivity with
		// the class name as its title.
		adding.findViewById(R.id.servicesadd_third_textview).performClick();
		clickRow(adding, R.id.service_add_xlistview, "生活缴费");
		ServicesClassChildActivity child = open(ServicesClassChildActivity.class, next(adding));
		assertEquals("生活缴费", ((TextView) child.findViewById(R.id.baeselayout_title_textview)).getText().toString());
		waitText(child, "水电缴费");
		beside(child, "医院挂号", R.id.servicesadd_first_addview).performClick();
		waitFor(() -> "已添加".equals(((TextView) beside(child, "医院挂号", R.id.servicesadd_first_addview)).getText().toString()));
		assertEquals("304", mylist());
		clickRow(child, R.id.service_classchild_xlistview, "水电缴费");
		// A service row in the class passes its page URL in the "url" extra.
		assertTrue(next(child).getStringExtra("url").endsWith("/page/s303.html"));
		service(false, "304");
	}

	@Test
	public void hotServicesInAHost() throws Exception {
		login(null, null);
		// A plain FragmentActivity hosts HotServiceFragment in android.R.id.content, so the
		// fragment is tested outside MainActivity.
		FragmentActivity host = open(FragmentActivity.class, to(FragmentActivity.class));
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new HotServiceFragment()).commit();
		waitText(host, "社保");
		waitText(host, "医院挂号");

		host.findViewById(R.id.search_voice_view).performClick();
		Intent voice = next(host);
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, voice.getAction());
		ArrayList<String> heard = new ArrayList<String>();
		heard.add("水电");
		shadowOf(host).receiveResult(voice, Activity.RESULT_OK, new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, heard));
		// The recognised phrase fills the fragment's box. The icon then launches
		// SearchResultActivity limited to datatype "service".
		host.findViewById(R.id.search_icon).performClick();
		Intent search = next(host);
		assertEquals(SearchResultActivity.class.getName(), search.getComponent().getClassName());
		assertEquals("水电", search.getStringExtra("keyword"));
		assertEquals("service", search.getStringExtra("datatype"));

		host.findViewById(R.id.db_code).performClick();
		Intent scan = next(host);
		assertEquals(MipcaActivityCapture.class.getName(), scan.getComponent().getClassName());
		shadowOf(host).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "tel:10086"));
		// A tel: result shows a dialog. An https result shows the URL itself as the dialog
		// message.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		host.findViewById(R.id.db_code).performClick();
		scan = next(host);
		shadowOf(host).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "https://127.0.0.1/x"));
		assertEquals("https://127.0.0.1/x", StartupMainTest.message(ShadowDialog.getLatestDialog()));

		clickRow(host, R.id.hotservice_app_gridView, "社保查询");
		Intent dir = next(host);
		assertEquals(HotServiceDirsActivity.class.getName(), dir.getComponent().getClassName());
		assertEquals("301", dir.getStringExtra("id"));
		// A service cell opens its directory with id and type "2". An app cell instead passes its
		// "appid".
		assertEquals("2", dir.getStringExtra("type"));
		clickRow(host, R.id.hotservice_app_gridView, "打车服务");
		assertEquals("202", next(host).getStringExtra("appid"));
	}

	@Test
	public void serviceDirectoryRowsAndFavourite() throws Exception {
		login(null, null);
		ActivityController<MainActivity> main = main(1);
		waitText(main.get(), "社保查询");
		// The tab is paused so that resume() after the favourite reloads it.
		main.pause();
		Intent intent = to(HotServiceDirsActivity.class)
				.putExtra("id", "305").putExtra("type", "2").putExtra("servicename", "交通违章");
		HotServiceDirsActivity dirs = open(HotServiceDirsActivity.class, intent);
		// The row for 出租车 shows 2 in its left number slot.
		assertEquals("2", ((TextView) beside(dirs, "出租车", R.id.hotservice_listitem_left_number)).getText().toString());
		// A pull reloads the rows: the header shows its spinner until the reply, then tells the time.
		((PullToRefreshView) dirs.findViewById(R.id.hotserviece_dirs_pulllistview)).startRefreshing();
		View spinner = dirs.findViewById(R.id.pull_to_refresh_progress);
		assertEquals(View.VISIBLE, spinner.getVisibility());
		// The spinner is hidden again only once the reply has arrived, and the updated-at label
		// then holds text.
		waitFor(() -> spinner.getVisibility() == View.GONE);
		assertTrue(((TextView) dirs.findViewById(R.id.pull_to_refresh_updated_at)).getText().length() > 0);
		clickRow(dirs, R.id.hotserviece_dirs_listview, "公交查询");
		assertEquals("201", next(dirs).getStringExtra("appid"));
		dirs.findViewById(R.id.layout_favorite_nav).performClick();
		// While signed out, the favourite button opens LoginActivity.
		assertEquals(LoginActivity.class.getName(), next(dirs).getComponent().getClassName());

		demo();
		dirs.findViewById(R.id.layout_favorite_nav).performClick();
		// After demo(), the same button adds the directory's service. A second click removes it,
		// each time with its own toast.
		waitFor(() -> dirs.getString(R.string.my_enshrine_add_success).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("305", mylist());
		// Back on the service tab, the new favourite is among My services.
		main.resume();
		waitText(main.get(), "交通违章");
		dirs.findViewById(R.id.layout_favorite_nav).performClick();
		waitFor(() -> dirs.getString(R.string.my_enshrine_remove_success).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", mylist());
	}

	@Test
	public void gridRowsOfThreeAndJoinWithoutEmptySlot() throws Exception {
		login(null, null);
		MainActivity main = main(1).get();
		waitText(main, "水电缴费");
		// taskFinished is called directly with crafted replies, so the adapter's row count can be
		// checked without the server.
		ServiceChannel channel = (ServiceChannel) main.getSupportFragmentManager().findFragmentById(R.id.layout_content_city);
		ListAdapter rows = ((HeaderViewListAdapter) ((ListView) main.findViewById(R.id.service_channel_xlistview)).getAdapter()).getWrappedAdapter();
		// Cells go three to a row. Three recommended services plus the add tile make four cells,
		// so two rows. With both lists empty, only the add tile remains, in one row.
		assertEquals(2, rows.getCount()); // three recommended services and the add tile
		channel.taskFinished(TaskType.TaskOrMethod_ServicesIndex, new JSONObject("{\"services\":{\"recom\":[],\"mylist\":[]}}"));
		assertEquals(1, rows.getCount()); // the add tile alone
		// Own services after an empty recommended list come first, with no empty slot before them.
		channel.taskFinished(TaskType.TaskOrMethod_ServicesIndex, new JSONObject("{\"services\":{\"recom\":[],\"mylist\":[{\"id\":\"9\",\"servicename\":\"路况\"}]}}"));
		// One own service after an empty recommended list makes two cells, the service first and
		// then the add tile, in a single row.
		assertEquals(1, rows.getCount());
		waitText(main, "路况");
		assertNull(text(main, "社保查询"));
	}
}
