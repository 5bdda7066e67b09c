/*
 * Tests the free-charge SDK screens as the app uses them: the start from the web page's BigFileApp
 * bridge through the init screen to the charge page, the HybridApp bridge shared by the event page
 * and the banner list, the ad play alert, and how AdIdUpdater and DeviceInfoUtil keep the
 * advertising and Android ids. The bridge calls write to the SDK's SQLite database, which helper
 * methods read back directly.
 */
package com.renrora.bigfileappj08;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.zalnomex.freecharge_aar.AdListActivity;
import com.zalnomex.freecharge_aar.OhcChargeActivity;
import com.zalnomex.freecharge_aar.OhcInitActivity;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import adinfo.AdPlayActivity;
import adinfo.DeviceInfoUtil;
import app.taltalor.AdIdUpdater;
import app.taltalor.BannerResIds;
import app.session.ActivityHelper;

/** The free-charge SDK: its screens, its HybridApp bridges and the ad id cache. */
@RunWith(RobolectricTestRunner.class)
public class FreeChargeSdkTest {

	@Before
	public void setUp() {
		// Creates ActivityHelper so its static preferences exist, and fixes ANDROID_ID at and-42,
		// the uId the page addresses expect.
		Host.useBackground();
		new ActivityHelper(Host.app());
		Settings.Secure.putString(Host.app().getContentResolver(), Settings.Secure.ANDROID_ID, "and-42");
	}

	/**
	 * The adInfo preferences hold ADID, which the page addresses send as adId.
	 */
	private static SharedPreferences adInfo() {
		return Host.app().getSharedPreferences("adInfo", Context.MODE_PRIVATE);
	}

	private static Object call(Object bridge, String name, Object... args) throws Exception {
		// Finds a public method by name and argument count only, taking the first match, so
		// overloads with equal counts are not told apart.
		for (Method method : bridge.getClass().getMethods()) {
			if (method.getName().equals(name) && method.getParameterCount() == args.length) {
				method.setAccessible(true);
				return method.invoke(bridge, args);
			}
		}
		throw new NoSuchMethodException(name);
	}

	private static String usedate(String table, String eId) {
		try (SQLiteDatabase db = Host.app().openOrCreateDatabase("ohPointAPP.db", Context.MODE_PRIVATE, null);
				Cursor c = db.rawQuery("select usedate from " + table + " where e_id = ?", new String[] {eId})) {
			// A missing e_id row makes getString throw, failing the test.
			c.moveToFirst();
			return c.getString(0);
		}
	}

	/** The HybridApp bridge's calls, the same in the event page and in the banner. */
	private static void exercise(Object bridge) throws Exception {
		// Minute precision, so the stored dates are compared by prefix and the seconds are matched
		// separately.
		String now = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
		call(bridge, "saveInstallApp", "e1", "com.example.game");
		// Saving the same id twice still leaves one entry, as the select below shows.
		call(bridge, "saveInstallApp", "e1", "com.example.game");
		assertEquals("e1,", call(bridge, "selectInstallApp", "e1"));
		assertTrue(usedate("OHC_INSTALLAPP", "e1").startsWith(now));

		call(bridge, "eventInfo", "insert", "e1", "");
		call(bridge, "eventInfo", "insert", "e2", "");
		// The event date carries seconds, for example now plus :07.
		assertTrue(usedate("OHC_EVENTINFO", "e2").matches(now + ":\\d\\d"));
		try (SQLiteDatabase db = Host.app().openOrCreateDatabase("ohPointAPP.db", Context.MODE_PRIVATE, null)) {
			// A row dated 40 days back, 40 × 86400000 ms, written straight into the table.
			db.execSQL("insert into OHC_EVENTINFO (e_id, action, usedate) values ('old', 'move', ?)",
					new Object[] {new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - 40L * 86400000L))});
		}
		// The old row is left out of the select's list.
		assertEquals("e1,e2,", call(bridge, "eventInfo", "select", "", ""));
		call(bridge, "eventInfo", "del2", "", "");
		call(bridge, "eventInfo", "del1", "e1", "");
		assertEquals("e2,", call(bridge, "eventInfo", "select", "", ""));
		try (SQLiteDatabase db = Host.app().openOrCreateDatabase("ohPointAPP.db", Context.MODE_PRIVATE, null)) {
			// Only one row is left, so after del2 and del1 for e1 the old row is gone too.
			assertEquals(1, db.rawQuery("select * from OHC_EVENTINFO", null).getCount());
		}
		assertEquals("", call(bridge, "eventInfo", "unknown", "e2", ""));

		// Y for an installed package, this app itself; N for one that isn't installed.
		assertEquals("Y", call(bridge, "rewardChk", Host.app().getPackageName()));
		assertEquals("N", call(bridge, "rewardChk", "com.example.absent"));

		call(bridge, "goMarket", "market://details?id=com.example.game");
		Host.settle();
		assertEquals("market://details?id=com.example.game", shadowOf(Host.app()).getNextStartedActivity().getDataString());
		call(bridge, "goWebView", "http://event/page");
		Host.settle();
		assertEquals("http://event/page", shadowOf(Host.app()).getNextStartedActivity().getDataString());
		call(bridge, "openApp", Host.app().getPackageName());
		// Opening this app's own package starts its launcher, SplashActivity.
		assertEquals(SplashActivity.class.getName(), shadowOf(Host.app()).getNextStartedActivity().getComponent().getClassName());
	}

	/** Pages of the SDK's own host stay in its web view, which answers HybridApp; others open outside. */
	private static void keepsToItsHost(WebView view, String ownPage) {
		WebViewClient client = shadowOf(view).getWebViewClient();
		// false keeps the SDK host's page inside the web view.
		assertFalse(client.shouldOverrideUrlLoading(view, ownPage));
		// A foreign address is taken over and opened as a new activity with that URI.
		assertTrue(client.shouldOverrideUrlLoading(view, "https://shop.example/item"));
		assertEquals("https://shop.example/item", shadowOf(Host.app()).getNextStartedActivity().getDataString());
	}

	@Test
	public void webPageOpensTheEventPageWithTheIds() {
		adInfo().edit().putString("ADID", "ad-1").commit();
		Robolectric.buildActivity(ArchiveActivity.class).setup();
		((BaseWebActivity.AppJsInterface) shadowOf(BaseWebActivity.webView).getJavascriptInterface("BigFileApp")).iAppOHCStart("E2");
		// The web page's BigFileApp bridge starts the SDK's init screen with the event id.
		Intent init = shadowOf(Host.app()).getNextStartedActivity();
		assertEquals(OhcInitActivity.class.getName(), init.getComponent().getClassName());

		OhcInitActivity initScreen = Robolectric.buildActivity(OhcInitActivity.class, init).setup().get();
		Intent charge = shadowOf(initScreen).getNextStartedActivity();
		assertEquals(OhcChargeActivity.class.getName(), charge.getComponent().getClassName());
		// mId matches the mId meta-data that DeviceInfoUtil reads in the last test.
		assertEquals("bigfilemini", charge.getStringExtra("mId"));
		// The init screen hands over to the charge screen and finishes itself.
		assertTrue(initScreen.isFinishing());

		OhcChargeActivity chargeScreen = Robolectric.buildActivity(OhcChargeActivity.class, charge).setup().get();
		// The page is the first child of the first child of the content view.
		WebView page = (WebView) ((ViewGroup) ((ViewGroup) chargeScreen.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
		// The address carries the cached ADID, ANDROID_ID, mId and etc2, with an empty etc3.
		assertEquals("https://w6.charge-service.example/charge/banner/list.do?adId=ad-1&uId=and-42&mId=bigfilemini&etc2=E2&etc3=",
				shadowOf(page).getLastLoadedUrl());
		try (SQLiteDatabase db = Host.app().openOrCreateDatabase("ohPointAPP.db", Context.MODE_PRIVATE, null)) {
			// Opening the screens created two tables whose names begin with OHC_.
			assertEquals(2, db.rawQuery("select name from sqlite_master where type='table' and name like 'OHC_%'", null).getCount());
		}
	}

	@Test
	public void eventPageBridgeAndBackKey() throws Exception {
		OhcChargeActivity screen = Robolectric.buildActivity(OhcChargeActivity.class, new Intent().putExtra("etc2", "E2")).setup().get();
		WebView page = (WebView) ((ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
		Object bridge = shadowOf(page).getJavascriptInterface("HybridApp");
		exercise(bridge);
		call(bridge, "openApp", "com.example.absent");
		keepsToItsHost(page, "https://w6.charge-service.example/charge/event.do");

		call(bridge, "changeActivationDetailView", true);
		// With the detail view marked active, back runs viewClear in the page instead of closing
		// the screen.
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("javascript:viewClear()", shadowOf(page).getLastLoadedUrl());
		assertFalse(screen.isFinishing());
		call(bridge, "windowClose");
		assertTrue(screen.isFinishing());
	}

	@Test
	@Config(qualifiers = "ar-rEG")
	public void usedateKeepsLatinDigitsUnderALocaleWithOtherDigits() throws Exception {
		OhcChargeActivity screen = Robolectric.buildActivity(OhcChargeActivity.class, new Intent()).setup().get();
		WebView page = (WebView) ((ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
		call(shadowOf(page).getJavascriptInterface("HybridApp"), "eventInfo", "insert", "e1", "");
		// Java's \d matches only ASCII digits, so this fails if the date was formatted with the
		// locale's own digits.
		assertTrue(usedate("OHC_EVENTINFO", "e1").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
	}

	@Test
	public void adListShowsTheBannerPageWithTheBridge() throws Exception {
		adInfo().edit().putString("ADID", "ad-1").commit();
		AdListActivity screen = Robolectric.buildActivity(AdListActivity.class,
				new Intent().putExtra("etc2", "E2").putExtra("etc3", "E3")).setup().get();
		LinearLayout holder = screen.findViewById(BannerResIds.bannerResId);
		WebView banner = (WebView) holder.getChildAt(0);
		// Here both etc2 and etc3 come from the intent extras.
		assertEquals("https://banner.example/charge/banner/list.do?adId=ad-1&uId=and-42&mId=bigfilemini&etc2=E2&etc3=E3",
				shadowOf(banner).getLastLoadedUrl());
		keepsToItsHost(banner, "https://banner.example/charge/banner/view.do");
		Object bridge = shadowOf(banner).getJavascriptInterface("HybridApp");
		exercise(bridge);
		call(bridge, "controllDialog");
		Host.settle();
		// controllDialog shows a dialog once posted work has settled, and closeDialog hides it
		// again.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		call(bridge, "closeDialog");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void adPlayMessageShowsItsAlert() {
		AdPlayActivity screen = Robolectric.buildActivity(AdPlayActivity.class).setup().get();
		// Message 0 makes the handler show an alert whose text is getMessage of 0030.
		screen.messageHandler.sendEmptyMessage(0);
		Host.settle();
		assertEquals(screen.getMessage("0030"), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void adIdUpdaterKeepsTheIdsAndDeviceInfoAnswersFromItsCache() {
		new AdIdUpdater().updateAdId(Host.app());
		Host.settle();
		SharedPreferences oh = Host.app().getSharedPreferences("OHPref", Context.MODE_MULTI_PROCESS);
		// The first update caches the Android id in the multi-process OHPref preferences.
		assertEquals("and-42", oh.getString("andId", null));
		assertEquals("", adInfo().getString("ADID", null)); // no Play services: the lookup fails

		adInfo().edit().putString("ADID", "ad-7").commit();
		Settings.Secure.putString(Host.app().getContentResolver(), Settings.Secure.ANDROID_ID, "and-changed");
		new AdIdUpdater().updateAdId(Host.app());
		// The second update copies the ADID already in adInfo into ohcAdid without waiting for
		// settle.
		assertEquals("ad-7", oh.getString("ohcAdid", null));
		// DeviceInfoUtil still answers with the cached and-42, not the changed system value.
		assertEquals("and-42", DeviceInfoUtil.getAndroidId(Host.app()));
		assertEquals("bigfilemini", DeviceInfoUtil.getMetaData(Host.app(), "mId"));
	}
}
