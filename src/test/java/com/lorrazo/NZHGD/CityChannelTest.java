/*
 * Robolectric tests of the city channel on the main screen: its header gallery, shortcut badges
 * and paged topic list, plus the reminder screens, the city list, the location-based choice of
 * city and the weather loader. Each test starts signed out with an empty read log and reaches the
 * channel through city(), which waits for the first page of topics. It then checks the rows,
 * badges and started intents that the server replacement's replies produce. Replies can be
 * replaced through StartupMainTest.answer and are restored by unanswer after every test.
 * chooseCity, scrollUntil and row are shared by several tests, and row finds a topic by its
 * position among the visible children.
 */
package com.lorrazo.NZHGD;

import static com.lorrazo.NZHGD.StartupMainTest.answer;
import static com.lorrazo.NZHGD.StartupMainTest.main;
import static com.lorrazo.NZHGD.StartupMainTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrazo.NZHGD.handler.CacheHandler;
import com.lorrazo.NZHGD.layout.Config;
import com.lorrazo.NZHGD.layout.ListView.XListView;
import com.lorrazo.NZHGD.model.WeatherCN;
import com.lorrazo.NZHGD.vitamio.VideoViewDemo;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The city channel, its items, the reminders and the city choice. */
@RunWith(RobolectricTestRunner.class)
public class CityChannelTest extends AppTest {

	@Before
	public void nothingRead() throws Exception {
		// Logs out so the channel loads as it would for a signed-out user.
		login(null, null);
		// Clears both the read log file and the in-memory list, so no item counts as read from an
		// earlier test; the badge tests depend on this.
		CacheHandler.getNotifyLogFile(RuntimeEnvironment.getApplication()).delete();
		CacheHandler.hasReadNotifyList = null;
	}

	@After
	public void answerAsBefore() {
		// Runs after every test, so a reply replaced with answer does not reach the next test.
		StartupMainTest.unanswer();
	}

	private static ListView list(Activity main) {
		return (ListView) main.findViewById(R.id.city_channel_xlistview);
	}

	/** The topic rows (without the list's header and footer). */
	private static int topics(Activity main) {
		// For example, 5 rows with one header and one footer leave 3 topics.
		return list(main).getCount() - list(main).getHeaderViewsCount() - list(main).getFooterViewsCount();
	}

	/** The row of the i-th topic (drawn on screen). */
	private static View row(Activity main, int i) {
		ListView list = list(main);
		// Converts a topic index to an index among the drawn children. With one header, topic 2
		// and first visible position 0, it is child 3. Once the list scrolls past that row the
		// result is null, which the scrollUntil conditions check for.
		return list.getChildAt(list.getHeaderViewsCount() + i - list.getFirstVisiblePosition());
	}

	/** Scrolls down the channel's list, a half screen at a time, until the condition holds. */
	private static void scrollUntil(Activity main, Callable<Boolean> condition) throws Exception {
		// The condition is checked before any scroll, and the loop stops silently after 200 steps;
		// callers assert afterwards.
		for (int i = 0; i < 200 && !condition.call(); i++) {
			list(main).scrollListBy(list(main).getHeight() / 2);
			// waitFor with a condition that is already true idles the main looper once, so rows
			// bound by the scroll are drawn and their loads posted.
			waitFor(() -> true);
			// A short real pause lets background loads started by the scroll make progress.
			Thread.sleep(20);
		}
	}

	/** The main screen with the first page of the city's topics. */
	private static MainActivity city() throws Exception {
		MainActivity main = main();
		// The screen has no topics until the first page arrives, and every test below relies on at
		// least one.
		waitFor(() -> topics(main) > 0);
		return main;
	}

	private static String text(Activity activity, int id) {
		// Looks up through the window's decor view, so any view of the activity can be found.
		return text(activity.getWindow().getDecorView(), id);
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	@Test
	public void cityHomeShowsGalleryShortcutsAndTopics() throws Exception {
		MainActivity main = city();
		assertEquals("北京", text(main, R.id.channelnavbar_title_textview));
		// The default city is expected to show three gallery items, the third shortcut and three
		// topics.
		assertEquals(3, ((Gallery) main.findViewById(R.id.city_channel_header_gallery)).getCount());
		assertEquals(View.VISIBLE, main.findViewById(R.id.homepage_shortcuts_preview3).getVisibility());
		assertEquals(3, topics(main));
		assertEquals("头条", text(row(main, 0), R.id.topics_titleview));
	}

	@Test
	public void loadMoreTopicsUntilTheServerHasNoMore() throws Exception {
		MainActivity main = city();
		ListView list = list(main);
		View footer = main.findViewById(R.id.city_channel_footer_content);
		// The list draws the last row again (e.g. when its images arrive) before the next page is there.
		list.getAdapter().getView(list.getHeaderViewsCount() + 2, null, list);
		list.getAdapter().getView(list.getHeaderViewsCount() + 2, null, list);
		waitFor(() -> topics(main) == 6);
		// After the wait, settle gives any second load time to show up, so a count still at 6
		// shows no second page was appended.
		settle();
		assertEquals(6, topics(main));
		Set<String> headings = new HashSet<String>();
		// Collects every topic heading seen while scrolling. The loop ends when the footer has
		// gone and 11 distinct headings have appeared, so every loaded topic was drawn.
		scrollUntil(main, () -> {
			for (int c = 0; c < list.getChildCount(); c++) {
				View heading = list.getChildAt(c).findViewById(R.id.topics_titleview);
				if (heading != null) {
					headings.add(((TextView) heading).getText().toString());
				}
			}
			return footer.getVisibility() == View.GONE && headings.size() == 11;
		});
		assertEquals(11, topics(main));
		assertEquals(11, headings.size());
		// A footer that stays gone means the list stopped asking for more pages.
		assertEquals(View.GONE, footer.getVisibility());
		// Pull to refresh loads the first page again.
		((XListView) list).startRefresh();
		// The refreshed list is expected to shrink back to the first page's 3 topics.
		waitFor(() -> topics(main) == 3);
	}

	@Test
	public void remindersBadgeDropsWhenOneIsRead() throws Exception {
		MainActivity main = city();
		// The badge comes with its own request, which may answer after the topics.
		waitFor(() -> "3".equals(text(main, R.id.homepage_shortcuts_msg1)));
		// Shortcut 1 opens the reminders screen, and its intent is then used to build that screen
		// directly.
		main.findViewById(R.id.homepage_shortcuts_preview1).performClick();
		Intent reminders = next(main);
		Activity screen = Robolectric.buildActivity(MyNotificationActivity.class, reminders).setup().get();
		ExpandableListView groups = (ExpandableListView) screen.findViewById(R.id.my_notification_expandableListView);
		// The reminders list is expected to reach five rows before one is opened.
		waitFor(() -> groups.getCount() == 5);
		// Opens the reminder at position 1; the rest of the test expects it to count as read from
		// then on.
		groups.performItemClick(groups.getChildAt(1), 1, 0);
		Intent item = next(screen);
		assertEquals(MessageContentActivity.class.getName(), item.getComponent().getClassName());
		assertEquals("道路施工提醒", item.getStringExtra("title"));
		assertEquals("交管局", item.getStringExtra("sources"));
		// A second copy of the screen reads the read log. The row just opened is expected in grey
		// 153,153,153, and the next, unread row in the darker 104,104,104.
		Activity again = Robolectric.buildActivity(MyNotificationActivity.class, reminders).setup().get();
		ExpandableListView read = (ExpandableListView) again.findViewById(R.id.my_notification_expandableListView);
		waitFor(() -> read.getChildCount() > 2);
		assertEquals(Color.argb(255, 153, 153, 153), ((TextView) read.getChildAt(1).findViewById(R.id.notifi_text)).getCurrentTextColor());
		assertEquals(Color.argb(255, 104, 104, 104), ((TextView) read.getChildAt(2).findViewById(R.id.notifi_text)).getCurrentTextColor());

		// The message screen is expected to show the reminder's body through loadDataWithBaseURL.
		Activity content = Robolectric.buildActivity(MessageContentActivity.class, item).setup().get();
		WebView page = (WebView) content.findViewById(R.id.noti_info_webview_content);
		assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("周末部分道路施工"));

		// Pausing and resuming the main screen recounts the badge: with one of three read, 2
		// remain.
		new Instrumentation().callActivityOnPause(main);
		new Instrumentation().callActivityOnResume(main);
		assertEquals("2", text(main, R.id.homepage_shortcuts_msg1));
	}

	@Test
	public void badgeCountsOnlyItemsMissingFromTheReadLog() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// Marks two items read before the screen opens; the first badge is then expected to show 1
		// and the second badge to be hidden.
		CacheHandler.markRead(context, "811");
		CacheHandler.markRead(context, "821");
		MainActivity main = city();
		waitFor(() -> main.findViewById(R.id.homepage_shortcuts_msg1).getVisibility() == View.VISIBLE);
		assertEquals("1", text(main, R.id.homepage_shortcuts_msg1));
		assertEquals(View.GONE, main.findViewById(R.id.homepage_shortcuts_msg2).getVisibility());
		// Marking one more and sending the login-status broadcast makes the screen recount, and
		// the badge is expected to hide once nothing is unread.
		CacheHandler.markRead(context, "812");
		main.sendBroadcast(new Intent("BROADCAST_LOGIN_STATUS_CHANGED"));
		waitFor(() -> main.findViewById(R.id.homepage_shortcuts_msg1).getVisibility() == View.GONE);
	}

	/** Picks the city of the given row in the city list that the title opens. */
	private static void chooseCity(MainActivity main, int row) throws Exception {
		main.findViewById(R.id.channelnavbar_title_textview).performClick();
		// The title's click starts the city list, and that intent is used to build the list
		// directly.
		Intent choose = next(main);
		Activity cities = Robolectric.buildActivity(CityListActivity.class, choose).setup().get();
		ListView rows = (ListView) cities.findViewById(R.id.city_listview);
		// Three cities are expected before a row is picked.
		waitFor(() -> rows.getCount() == 3);
		rows.performItemClick(rows.getChildAt(row), row, 0);
		// Picking a city is expected to finish the list.
		assertTrue(cities.isFinishing());
		// The results of separately built activities are not delivered on their own, so the list's
		// result code and intent are handed to the main screen here, as the system would on
		// return.
		shadowOf(main).receiveResult(choose, shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());
	}

	@Test
	public void choosingAnotherCityReloadsTheChannel() throws Exception {
		MainActivity main = city();
		// Row 1 is expected to give "上海", with 2 topics and a single gallery item.
		chooseCity(main, 1);
		waitFor(() -> "上海".equals(text(main, R.id.channelnavbar_title_textview)) && topics(main) == 2);
		assertEquals(1, ((Gallery) main.findViewById(R.id.city_channel_header_gallery)).getCount());
		// Guangzhou's first topic has two items for three slots; its second has a stylecode with no layout.
		chooseCity(main, 2);
		waitFor(() -> "广州".equals(text(main, R.id.channelnavbar_title_textview)) && topics(main) == 2);
		// Scrolls until the second topic's row has been drawn, so both rows can be read.
		scrollUntil(main, () -> row(main, 1) != null);
		View row = row(main, 0);
		assertEquals("生活", text(row, R.id.topics_titleview));
		assertEquals("公交查询", text(row, R.id.topics3_text2));
		// With two items for three slots, the third slot's text is hidden and its preview starts
		// nothing.
		assertEquals(View.GONE, row.findViewById(R.id.topics3_text3).getVisibility());
		row.findViewById(R.id.topics3_preview3).performClick();
		assertNull(shadowOf(main).getNextStartedActivity());
		// The second topic, whose stylecode has no layout, is drawn without a heading.
		assertNull(row(main, 1).findViewById(R.id.topics_titleview));
	}

	@Test
	public void itemsOpenTheScreenOfTheirReletype() throws Exception {
		MainActivity main = city();
		Gallery gallery = (Gallery) main.findViewById(R.id.city_channel_header_gallery);
		// Gallery items are clicked by position with no view; item 0 opens an article with id 101,
		// and item 2 leads to id 601.
		gallery.performItemClick(null, 0, 0);
		Intent article = next(main);
		assertEquals(InformationContentActivity.class.getName(), article.getComponent().getClassName());
		assertEquals("101", article.getStringExtra("id"));
		gallery.performItemClick(null, 2, 0);
		assertEquals("601", next(main).getStringExtra("id"));
		// Shortcut 2 opens MyWoActivity, and shortcut 3 opens the details of app 201.
		main.findViewById(R.id.homepage_shortcuts_preview2).performClick();
		assertEquals(MyWoActivity.class.getName(), next(main).getComponent().getClassName());
		main.findViewById(R.id.homepage_shortcuts_preview3).performClick();
		Intent app = next(main);
		assertEquals(AppDetailsActivity.class.getName(), app.getComponent().getClassName());
		assertEquals("201", app.getStringExtra("appid"));
		// Drawing the third topic loads the next page; then it is scrolled to again.
		scrollUntil(main, () -> topics(main) == 6);
		// Then scrolls until the third topic's last preview is on screen, so its click listeners
		// are bound.
		scrollUntil(main, () -> row(main, 2) != null && row(main, 2).findViewById(R.id.topics3_preview3).isShown());
		View services = row(main, 2);
		// The first and third previews open pages, passing a title and a url in the intent.
		services.findViewById(R.id.topics3_preview1).performClick();
		Intent page = next(main);
		assertEquals("市民服务指南", page.getStringExtra("title"));
		assertTrue(page.getStringExtra("url").endsWith("/page/guide.html"));
		services.findViewById(R.id.topics3_preview3).performClick();
		assertTrue(next(main).getStringExtra("url").endsWith("/page/map.html"));

		// Gallery item 1 leads to the video player, which is built from that intent and is
		// expected to load the path it carries.
		gallery.performItemClick(null, 1, 0);
		Intent video = next(main);
		assertEquals(VideoViewDemo.class.getName(), video.getComponent().getClassName());
		Activity player = Robolectric.buildActivity(VideoViewDemo.class, video).setup().get();
		android.widget.VideoView view = (android.widget.VideoView) player.findViewById(R.id.surface_view);
		assertTrue(shadowOf(view).getVideoPath().endsWith("/media/demo.mp4"));
		// A dialog is expected to be showing once the player opens.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void failedCityPublicToastsAndEmptiesTheGallery() throws Exception {
		MainActivity main = city();
		// Replaces the reply to the city/public request with an error whose message is "down", and
		// the refresh below asks for it again.
		answer("city/public", "{\"error\":{\"message\":\"down\"}}");
		((XListView) list(main)).startRefresh();
		// The error's message is expected as a toast.
		waitFor(() -> "down".equals(ShadowToast.getTextOfLatestToast()));
		Gallery gallery = (Gallery) main.findViewById(R.id.city_channel_header_gallery);
		// The gallery is emptied on failure, while the topics, from another request, stay at 3.
		assertEquals(0, gallery.getCount());
		settle();
		assertEquals(3, topics(main));
	}

	@Test
	public void noLocationAsksOnceToOpenTheSettings() throws Exception {
		// Sets the city before launching, so the channel has one without a location fix.
		Config.cityName = "北京";
		MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
		// A positive answer to the first question opens the location settings.
		StartupMainTest.press(DialogInterface.BUTTON_POSITIVE);
		Intent settings = next(first);
		assertEquals("android.settings.LOCATION_SOURCE_SETTINGS", settings.getAction());
		// Returning from the settings with nothing done, the channel still loads for the set city.
		shadowOf(first).receiveResult(settings, Activity.RESULT_CANCELED, null);
		waitFor(() -> topics(first) > 0);
		// Clears the recorded dialogs, so a null below means the second launch asked nothing.
		ShadowDialog.reset();
		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> topics(again) > 0);
		assertNull(ShadowDialog.getLatestDialog());
		// The second launch is expected to keep the city set before the first.
		assertEquals("北京", text(again, R.id.channelnavbar_title_textview));
	}

	@Test
	@org.robolectric.annotation.Config(shadows = CityChannelTest.ShanghaiGeocoder.class)
	public void locationFixPicksTheCity() throws Exception {
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// Enables GPS with a last known fix, and ShanghaiGeocoder turns any fix into the locality
		// "上海市".
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(31.2);
		fix.setLongitude(121.5);
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		Config.cityName = "北京";
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> topics(main) == 2);
		// Expects "上海": the title shows the locality without its trailing "市".
		assertEquals("上海", text(main, R.id.channelnavbar_title_textview));

		// A city picked by hand stays after a sign-in, which rebuilds the channel.
		chooseCity(main, 0);
		waitFor(() -> "北京".equals(text(main, R.id.channelnavbar_title_textview)) && topics(main) == 3);
		// Signs in through the login screen, which rebuilds the channel.
		GroupChannelTest.signIn(Robolectric.buildActivity(LoginActivity.class).setup().get(), "demo", "demo");
		ViewGroup tabs = (ViewGroup) main.findViewById(R.id.layout_tabbar);
		// Switching to the second tab and back to the first makes the channel load again, and
		// settle then lets its requests run.
		tabs.getChildAt(1).performClick();
		tabs.getChildAt(0).performClick();
		settle();
		waitFor(() -> topics(main) > 0);
		// The city picked by hand is kept over the location fix that would give "上海".
		assertEquals("北京", text(main, R.id.channelnavbar_title_textview));
		assertEquals(3, topics(main));
	}

	/** A geocoder that places every fix in Shanghai. */
	@Implements(Geocoder.class)
	public static class ShanghaiGeocoder {
		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			Address address = new Address(Locale.CHINA);
			address.setLocality("上海市");
			return Collections.singletonList(address);
		}
	}

	@Test
	public void weatherLoadsFromTheConfiguredHost() throws Exception {
		// Reads the results right after startDataLoader returns, with no waiting, so the test
		// expects the load to finish within that call.
		WeatherCN.startDataLoader("101010100");
		assertEquals("18", WeatherCN.getNowObject().optString("temp"));
		JSONObject today = WeatherCN.getTodayObject();
		assertEquals("晴", today.optString("weather"));
		assertEquals("多云", WeatherCN.getWeekObject().optString("weather2"));
		// A WeatherCN built with null is used only for imgUrl, whose icon URL is built from
		// today's entry.
		assertTrue(new WeatherCN(null).imgUrl(today).endsWith("/weather/img/a0.gif"));
	}
}
