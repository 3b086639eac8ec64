/*
 * Robolectric tests of the app channel, each run against the server replacement. A test signs in
 * or out through AppTest's requests, opens a screen, and clicks a row, button or gallery item. It
 * then checks the intent that follows or the view that changed. Screen lookups, clicks and intent
 * checks go through helpers imported from ServiceChannelTest. favourites reads the server's
 * favourite list directly, so a click's effect is checked on the server side; pages builds a group
 * grid cell with no screen, to count its page dots.
 */
package com.lorrazo.NZHGD;

import static com.lorrazo.NZHGD.ServiceChannelTest.beside;
import static com.lorrazo.NZHGD.ServiceChannelTest.clickRow;
import static com.lorrazo.NZHGD.ServiceChannelTest.ids;
import static com.lorrazo.NZHGD.ServiceChannelTest.main;
import static com.lorrazo.NZHGD.ServiceChannelTest.next;
import static com.lorrazo.NZHGD.ServiceChannelTest.open;
import static com.lorrazo.NZHGD.ServiceChannelTest.text;
import static com.lorrazo.NZHGD.ServiceChannelTest.to;
import static com.lorrazo.NZHGD.ServiceChannelTest.waitText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.HashMap;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import com.lorrazo.NZHGD.layout.ListViewCell;
import com.lorrazo.NZHGD.model.TaskType;

/** The app channel, apps of a class, app details, favourites and the paged group grid. */
@RunWith(RobolectricTestRunner.class)
public class AppChannelTest extends AppTest {

	@Test
	public void appCentreOpensAppsAndClasses() throws Exception {
		// Starts signed out, so a sign-in left by an earlier test does not shape the channel.
		login(null, null);
		MainActivity main = main(2).get();
		// The class heading "出行" appears only once the channel's data has arrived, and every
		// lookup below relies on that data.
		waitText(main, "出行");
		// Two children in the page guide mean the header gallery spans two pages.
		assertEquals(2, ((ViewGroup) main.findViewById(R.id.app_channel_header_pageguide)).getChildCount());
		AdapterView<?> gallery = (AdapterView<?>) main.findViewById(R.id.app_channel_header_gallery);
		// Clicking the first gallery item, at position 0, is expected to open the app with appid
		// 201.
		gallery.performItemClick(gallery.getChildAt(0), 0, 0);
		assertEquals("201", next(main).getStringExtra("appid"));
		beside(main, "出租车", R.id.app_listcell_preview).performClick();
		assertEquals("202", next(main).getStringExtra("appid"));
		// The "all" link next to the class "生活" opens AppCenterSecondaryActivity for that class,
		// id 22, rather than an app.
		beside(main, "生活", R.id.appchannel_listcell_alltext).performClick();
		Intent all = next(main);
		assertEquals(AppCenterSecondaryActivity.class.getName(), all.getComponent().getClassName());
		assertEquals("22", all.getStringExtra("id"));
	}

	@Test
	public void appsOfAClassDownload() throws Exception {
		// The bus app is installed, the taxi app is not.
		ComponentName bus = new ComponentName("com.example.bus", "com.example.bus.Main");
		// Registers the bus activity with a MAIN/LAUNCHER filter so the package manager reports
		// the bus package as launchable; the taxi package gets nothing, so it counts as not
		// installed.
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		pm.addActivityIfNotPresent(bus);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addIntentFilterForActivity(bus, launcher);

		AppCenterSecondaryActivity apps = open(AppCenterSecondaryActivity.class, to(AppCenterSecondaryActivity.class).putExtra("id", "21").putExtra("classname", "出行"));
		// For an installed app the download button launches the app's own component instead of a
		// download page.
		beside(apps, "公交查询", R.id.textview_download).performClick();
		assertEquals(bus, next(apps).getComponent());
		// For an app that is not installed, the same button opens the app's page with ACTION_VIEW.
		beside(apps, "出租车", R.id.textview_download).performClick();
		Intent view = next(apps);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertTrue(view.getDataString().endsWith("/page/taxi.html"));
		// A tap on the row itself, away from its button, opens the app's details with appid 202.
		clickRow(apps, R.id.appchannel_second_xlistview, "出租车");
		assertEquals("202", next(apps).getStringExtra("appid"));

		AppCenterSecondaryActivity life = open(AppCenterSecondaryActivity.class, to(AppCenterSecondaryActivity.class).putExtra("id", "22").putExtra("classname", "生活"));
		beside(life, "天气助手", R.id.textview_download).performClick();
		// The class "生活" is expected not to list "城市地图 Map", so its rows differ from those of
		// class 21.
		assertNull(text(life, "城市地图 Map"));
		// The download intent is fed to a WebViewAppainfoActivity to check that its web view loads
		// the weather page.
		WebViewAppainfoActivity web = open(WebViewAppainfoActivity.class, next(life));
		assertTrue(shadowOf((WebView) web.findViewById(R.id.webview_appsinfo)).getLastLoadedUrl().endsWith("/page/weather.html"));
	}

	@Test
	public void appDetails() throws Exception {
		AppDetailsActivity details = open(AppDetailsActivity.class, to(AppDetailsActivity.class).putExtra("appid", "201").putExtra("appName", "公交查询"));
		// "出租车" appears once the details and their related apps have loaded, and the checks below
		// depend on that.
		waitText(details, "出租车");
		assertTrue(((TextView) details.findViewById(R.id.textview_details)).getText().toString().contains("实时公交到站查询。"));
		assertTrue(((TextView) details.findViewById(R.id.textview_version)).getText().toString().endsWith("2.1"));
		// Expects two views inside the first child of the appchannel_details_hi container.
		assertEquals(2, ((ViewGroup) ((ViewGroup) details.findViewById(R.id.appchannel_details_hi)).getChildAt(0)).getChildCount());
		details.findViewById(R.id.textview_download).performClick();
		assertTrue(next(details).getDataString().endsWith("/page/bus.html"));
		// A related app's preview opens that app's details, appid 203.
		beside(details, "城市地图 Map", R.id.app_listcell_preview).performClick();
		assertEquals("203", next(details).getStringExtra("appid"));
	}

	@Test
	public void favouriteFromAppDetailsToggles() throws Exception {
		// Signed out, so the first tap on the star must redirect to LoginActivity instead of
		// saving anything.
		login(null, null);
		AppDetailsActivity details = open(AppDetailsActivity.class, to(AppDetailsActivity.class).putExtra("appid", "202").putExtra("appName", "出租车"));
		TextView star = waitText(details, details.getString(R.string.apps_info_addenshrine));
		star.performClick();
		assertEquals(LoginActivity.class.getName(), next(details).getComponent().getClassName());

		// demo signs in by request, without the login screen. The same star view is then tapped
		// again and now toggles the favourite. Each toggle is confirmed by its toast before the
		// server list is read.
		demo();
		star.performClick();
		waitFor(() -> details.getString(R.string.my_enshrine_add_success).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("202", favourites());
		star.performClick();
		waitFor(() -> details.getString(R.string.my_enshrine_remove_success).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", favourites());
	}

	/** The ids of the signed-in user's favourite apps. */
	private static String favourites() throws Exception {
		// Asks for app favourites only. The reply's first favourites group holds their data rows,
		// and ids turns those rows into the string compared as "202" for one app and "" for none.
		HashMap<String, Object> p = new HashMap<String, Object>();
		p.put("datatype", "app");
		return ids(((JSONObject) request(TaskType.TaskOrMethod_FavoritesList, p))
				.getJSONArray("favorites").getJSONObject(0).getJSONArray("datas"));
	}

	@Test
	public void groupGridWithPageDots() throws Exception {
		login(null, null);
		MainActivity main = main(3).get();
		// Gives the main screen's first loads time to finish before the group tab is tapped.
		settle();
		((ViewGroup) main.findViewById(R.id.channelnavbar_group_tabbar)).getChildAt(2).performClick();
		View cell = waitText(main, "摄影爱好者");
		// One page dot, since the group list fits on one page.
		assertEquals(1, ((ViewGroup) beside(main, "摄影爱好者", R.id.pageguide)).getChildCount());
		// The view showing the name may have no click listener of its own, so the loop climbs to
		// the nearest ancestor that has one: the cell that opens the group.
		while (!cell.hasOnClickListeners())
			cell = (View) cell.getParent();
		cell.performClick();
		Intent group = next(main);
		// The group cell is expected to open the group with id 401.
		assertEquals("401", group.getStringExtra("id"));
	}

	@Test
	public void pageCountRule() throws Exception {
		// Pages of 2 rows by 4: 8 groups fill one page, the 9th starts a second.
		assertEquals(1, pages(8));
		assertEquals(2, pages(9));
	}

	@Test
	public void secondLevelRowShowsItsArrowWhenReused() throws Exception {
		ImageLoaderConfigs.initImageLoader(RuntimeEnvironment.getApplication());
		ImageLoaderConfigs.initDisplayImageOptions();
		// A second-level app-centre cell, where the last setData argument decides whether the
		// right-hand arrow is shown.
		ListViewCell cell = new ListViewCell(RuntimeEnvironment.getApplication(), ListViewCell.PAGE_APP_CENTER_2);
		JSONObject appClass = new JSONObject().put("id", "1").put("classname", "生活");
		cell.setData(appClass, 0, false, null, false);
		assertEquals(View.GONE, cell.getView().findViewById(R.id.view_right).getVisibility());
		// Reusing the same cell with true must turn the arrow back on, so setData has to set the
		// visibility on every call, not only hide it.
		cell.setData(appClass, 0, false, null, true);
		assertEquals(View.VISIBLE, cell.getView().findViewById(R.id.view_right).getVisibility());
	}

	/**
	 * Counts the page dots a group grid cell draws for the given number of groups; for 9 groups at
	 * 8 per page that is 2.
	 */
	private static int pages(int groups) throws Exception {
		JSONArray a = new JSONArray();
		for (int i = 0; i < groups; i++)
			a.put(new JSONObject().put("id", "" + i).put("groupsname", "g" + i));
		ListViewCell cell = new ListViewCell(RuntimeEnvironment.getApplication(), ListViewCell.PAGE_MY_GROUP_DOWN);
		cell.setData(a, "groups");
		return ((ViewGroup) cell.getView().findViewById(R.id.pageguide)).getChildCount();
	}
}
