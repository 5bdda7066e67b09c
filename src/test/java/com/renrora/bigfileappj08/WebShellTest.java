/*
 * Robolectric tests for the app's web tab and its JavaScript bridge, plus the settings screen, the
 * download tabs, the popup and StartActivity's intent handling. Much of the state under test is
 * static (StartActivity, BaseWebActivity, ActivityHelper.user, AppConfig.liveActive). setUp resets
 * those fields before each test, and each test reads its results back through them or through the
 * shadow of the shared BaseWebActivity.webView. Tests that must see POST bodies install
 * PostingWebView through @Config. Small helpers build an ArchiveActivity, fetch the bridge
 * registered as BigFileApp and read the last loaded address.
 */
package com.renrora.bigfileappj08;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWebView;

import app.config.AppConfig;
import app.session.ActivityHelper;
import app.util.AppUtil;

/** The web tab, its bridge, the settings screen and StartActivity's intents. */
@RunWith(RobolectricTestRunner.class)
public class WebShellTest {

	/** A web view that records what it posts ("address body"); Robolectric's records only loadUrl. */
	@Implements(WebView.class)
	public static class PostingWebView extends ShadowWebView {
		/**
		 * Static because Robolectric creates the shadow itself for whatever WebView the activity
		 * builds, so the test holds no handle on the instance; setUp clears it so a test never
		 * reads an earlier test's post.
		 */
		static String posted;

		@Implementation
		protected void postUrl(String url, byte[] postData) {
			// Address and body are joined by one space, and tests split on spaces, which only
			// works while neither part holds a space; a password "p w" arrives form-encoded as
			// "p+w", so it stays one piece.
			posted = url + " " + new String(postData);
		}
	}

	@Before
	public void setUp() {
		Host.useBackground();
		// The instance is dropped; later steps read ActivityHelper.user and ActivityHelper.prefs
		// statically.
		new ActivityHelper(Host.app());
		// These statics outlive any activity, so leftover extras, a token, a last address or the
		// active flag would change which page the next test's activity opens.
		StartActivity.type = StartActivity.url = StartActivity.tab = StartActivity.newTask = "";
		StartActivity.deviceToken = StartActivity.lastUrl = "";
		StartActivity.activityActive = false;
		BaseWebActivity.urlChangePending = false;
		BaseWebActivity.returnUrl = "";
		PostingWebView.posted = null;
	}

	/**
	 * Each call builds a fresh activity. page() and bridge() read BaseWebActivity.webView, and
	 * tests expect it to reflect the newest build, so they always refer to the last archive built.
	 */
	private static ArchiveActivity archive() {
		ArchiveActivity archive = Robolectric.buildActivity(ArchiveActivity.class).setup().get();
		Host.settle();
		return archive;
	}

	private static BaseWebActivity.AppJsInterface bridge() {
		return (BaseWebActivity.AppJsInterface) shadowOf(BaseWebActivity.webView).getJavascriptInterface("BigFileApp");
	}

	private static String page() {
		return shadowOf(BaseWebActivity.webView).getLastLoadedUrl();
	}

	/**
	 * The checkbox id names a LinearLayout wrapper whose first child is the CheckBox; the cast
	 * fails if that layout order changes.
	 */
	private static CheckBox checkbox(View row) {
		return (CheckBox) ((LinearLayout) row.findViewById(R.id.checkbox)).getChildAt(0);
	}

	@Test
	public void settingsScreenShowsAndStoresTheThreeSettings() {
		SettingPreference screen = Robolectric.buildActivity(SettingPreference.class,
				new Intent(Host.app(), SettingPreference.class).putExtra("callFromMenu", true)).setup().get();
		ExpandableListView list = screen.findViewById(R.id.custom_list_buy_list);
		ExpandableListAdapter adapter = list.getExpandableListAdapter();

		// Group 0, child 2 is the push row; children 0 and 1 are the download and live rows, as
		// the asserts after the clicks show.
		View push = adapter.getChildView(0, 2, false, null, list);
		assertTrue(checkbox(push).isChecked()); // first shown: push on, and the default is now set
		assertEquals(1, ActivityHelper.user.getPushDefault());

		// Each click flips its row's setting: push, shown on, ends off, while download and live
		// end on.
		screen.onChildClick(list, adapter.getChildView(0, 0, false, null, list), 0, 0, 0);
		screen.onChildClick(list, adapter.getChildView(0, 1, false, null, list), 0, 1, 1);
		screen.onChildClick(list, push, 0, 2, 2);

		assertTrue(ActivityHelper.user.isDownloadEnabled());
		assertTrue(ActivityHelper.user.isLiveEnabled());
		assertFalse(ActivityHelper.user.isPushEnabled());
		// Rows are fetched again after the clicks, so the checkboxes show the stored values, not
		// the state of the rows built before.
		assertTrue(checkbox(adapter.getChildView(0, 0, false, null, list)).isChecked());
		assertFalse(checkbox(adapter.getChildView(0, 2, false, null, list)).isChecked());
	}

	@Test
	public void bridgeReadsAndWritesTheSameState() {
		archive();
		BaseWebActivity.AppJsInterface js = bridge();

		js.iAppSetAutoLogin("Y", "kim", "77", "pw");
		Host.settle();
		assertEquals("Y", js.iAppIsLogined());
		assertEquals("Y", js.iAppCallIsValidLogined());
		assertEquals("77", ActivityHelper.user.getMemberNo());

		// The second call differs in its first argument and in having no password; after it
		// iAppCallIsLogined stays Y while iAppCallIsValidLogined turns N.
		js.iAppSetAutoLoginWithoutPassword("N", "lee", "78");
		Host.settle();
		assertEquals("Y", js.iAppCallIsLogined());
		assertEquals("N", js.iAppCallIsValidLogined());

		// Settings travel as "1"/"0" strings but are answered as Y/N. With a key, iAppCall3GAllow
		// follows the download setting; without one, it follows the live setting.
		js.iAppSet3G("download3G", true);
		Host.settle();
		assertEquals("Y", js.iAppCall3GAllow("download3G"));
		assertEquals("1", js.iAppGetDownloadSetting());
		js.iAppSetDownloadSetting("0");
		assertEquals("N", js.iAppCall3GAllow("download3G"));
		assertEquals("N", js.iAppCall3GAllow());
		js.iAppSetLiveSetting("1");
		assertEquals("Y", js.iAppCall3GAllow());
		assertEquals("1", js.iAppGetLiveSetting());

		ConnectivityManager cm = (ConnectivityManager) Host.app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Both networks are CONNECTED, so only the network type decides iAppCallIsWifi.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertEquals("Y", js.iAppCallIsWifi());
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		assertEquals("N", js.iAppCallIsWifi());

		// No token gives an empty answer; once one is set, the answer carries token= and the user
		// id of the latest login, lee rather than kim.
		assertEquals("", js.iAppGetDeviceToken());
		StartActivity.deviceToken = "tok-1";
		assertTrue(js.iAppGetDeviceToken().contains("token=tok-1"));
		assertTrue(js.iAppGetDeviceToken().contains("userid=lee"));
	}

	@Test
	@Config(shadows = PostingWebView.class)
	public void firstPageFollowsTheAutoLoginSettings() {
		// With auto-login on and a stored user id, the first page is a POST. The password goes
		// only in the form-encoded body, never in the address.
		ActivityHelper.prefs.edit().putString("PREF_AUTOLOGIN", "Y").putString("PREF_USERID", "kim").putString("PREF_PASSWORD", "p w").commit();
		archive();
		String[] login = PostingWebView.posted.split(" ");
		assertTrue(login[0], login[0].startsWith(AppConfig.baseUrl + "bm/account/loginAp.php?rFlag=1&appYN="));
		assertFalse(login[0].contains("password"));
		assertEquals("userid=kim&password=p+w", login[1]);

		// Clearing the user id alone falls back to the index page, although auto-login is still Y.
		ActivityHelper.prefs.edit().putString("PREF_USERID", "").commit();
		archive();
		assertTrue(page().startsWith(AppConfig.baseUrl + "bm/index.php?rFlag=1&"));

		ActivityHelper.prefs.edit().putString("PREF_AUTOLOGIN", "N").commit();
		archive();
		assertTrue(page().startsWith(AppConfig.baseUrl + "bm/account/loginAp.php?flag=logout"));

		// activityActive overrides the login choices and opens the contents list, though prefs
		// still hold auto-login N.
		StartActivity.activityActive = true;
		archive();
		assertTrue(page().startsWith(AppConfig.baseUrl + "bm/contents/list.php?appYN="));
	}

	@Test
	@Config(shadows = PostingWebView.class)
	public void bridgeNavigates() {
		Robolectric.buildActivity(StartActivity.class).setup();
		ArchiveActivity archive = archive();
		BaseWebActivity.AppJsInterface js = bridge();

		// A new window starts PopActivity with the address in the sUrl extra.
		js.iAppCallNewWindow("http://pop/page");
		Host.settle();
		Intent pop = shadowOf(Host.app()).getNextStartedActivity();
		assertEquals(PopActivity.class.getName(), pop.getComponent().getClassName());
		assertEquals("http://pop/page", pop.getStringExtra("sUrl"));

		// A download call switches to tab 1 and leaves the content and file numbers in
		// BuyListViewActivity's static fields.
		js.iAppCallDownload("c9", "f3");
		Host.settle();
		assertEquals(1, StartActivity.getCurrentTab());
		assertEquals("c9", BuyListViewActivity.autoDownloadContsNo);
		assertEquals("f3", BuyListViewActivity.autoDownloadFileNo);

		// Settings are opened for result with request code 5 and callFromMenu set, as the settings
		// test builds them.
		js.iAppCallSetting();
		ShadowActivity.IntentForResult settings = shadowOf(archive).getNextStartedActivityForResult();
		assertEquals(SettingPreference.class.getName(), settings.intent.getComponent().getClassName());
		assertEquals(5, settings.requestCode);
		assertTrue(settings.intent.getBooleanExtra("callFromMenu", false));

		// Closing to login switches to tab 0 and sets urlChangePending with targetUrl on the
		// logout form of the login page.
		js.iAppWinCloseAndLogin();
		Host.settle();
		assertEquals(0, StartActivity.getCurrentTab());
		assertTrue(BaseWebActivity.urlChangePending);
		assertTrue(BaseWebActivity.targetUrl.startsWith(AppConfig.baseUrl + "bm/account/loginAp.php?flag=logout"));

		// The two-argument form keeps a return address. close() from tab 1 goes to tab 0, makes
		// that address the target and empties returnUrl.
		js.iAppCallNewWindow("http://pop/pay", "http://return/here");
		Host.settle();
		StartActivity.selectTab(1);
		js.close();
		Host.settle();
		assertEquals(0, StartActivity.getCurrentTab());
		assertEquals("http://return/here", BaseWebActivity.targetUrl);
		assertEquals("", BaseWebActivity.returnUrl);

		// Even with auto-login prefs set, the target carries no password; the next archive built
		// posts the credentials to exactly that address.
		ActivityHelper.prefs.edit().putString("PREF_AUTOLOGIN", "Y").putString("PREF_USERID", "kim").putString("PREF_PASSWORD", "pw").commit();
		js.iAppWinCloseAndLogin();
		Host.settle();
		assertFalse(BaseWebActivity.targetUrl.contains("password"));
		archive();
		assertEquals(BaseWebActivity.targetUrl + " userid=kim&password=pw", PostingWebView.posted);
	}

	@Test
	public void installBridgeTakesThePackageOnlyFromTheServiceHost() throws Exception {
		// Routes are registered as "/app.apk" and reached as base + "app.apk", so the returned
		// base ends in a slash.
		String base = Host.serve();
		Host.routes.put("/app.apk", exchange -> Host.reply(exchange, 200, "apk".getBytes()));
		archive();
		// A package from any other host starts nothing. From the served base it is saved as
		// bigtemp.apk in external storage and opened by its package-archive MIME type.
		bridge().iAppCallInstallPakage("http://other.example/app.apk");
		assertNull(shadowOf(Host.app()).getNextStartedActivity());

		bridge().iAppCallInstallPakage(base + "app.apk");
		assertEquals("application/vnd.android.package-archive", shadowOf(Host.app()).getNextStartedActivity().getType());
		assertEquals("apk", new String(Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "bigtemp.apk").toPath())));
	}

	@Test
	public void backKeyLeavesFullscreenVideo() {
		ArchiveActivity archive = archive();
		WebChromeClient chrome = shadowOf(BaseWebActivity.webView).getWebChromeClient();
		View video = new View(archive);
		boolean[] hidden = {false};
		// onShowCustomView puts the video into a container. BACK on that container detaches the
		// container and calls the callback's onCustomViewHidden.
		chrome.onShowCustomView(video, () -> hidden[0] = true);
		ViewGroup container = (ViewGroup) video.getParent();
		container.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertNull(container.getParent());
		assertTrue(hidden[0]);
	}

	@Test
	public void pushIntentsOpenTheirPages() {
		ActivityController<StartActivity> start = Robolectric.buildActivity(StartActivity.class,
				new Intent(Host.app(), StartActivity.class).putExtra("type", "1").putExtra("url", "http://push/page")
						.putExtra("tab", "0").putExtra("newTask", "newTask")).create();
		// The archive is built between create and start, so BaseWebActivity.webView exists when
		// StartActivity resumes and page() can read it.
		archive();
		start.start().resume();
		assertEquals("http://push/page", page());

		// Type 1 loads the pushed address with or without a tab extra.
		start = Robolectric.buildActivity(StartActivity.class, new Intent(Host.app(), StartActivity.class).putExtra("type", "1")
				.putExtra("url", "http://push/other").putExtra("newTask", "newTask")).create();
		archive();
		start.start().resume();
		assertEquals("http://push/other", page());

		// Type 2 hands the address to an outside ACTION_VIEW intent and finishes StartActivity.
		ActivityController<StartActivity> browse = Robolectric.buildActivity(StartActivity.class,
				new Intent(Host.app(), StartActivity.class).putExtra("type", "2").putExtra("url", "http://browser/page")
						.putExtra("newTask", "newTask")).setup();
		Intent view = shadowOf(browse.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://browser/page", view.getDataString());
		assertTrue(browse.get().isFinishing());
	}

	/**
	 * Uses the same create, archive, start-and-resume order as the push tests, with the link as
	 * the VIEW intent's data.
	 */
	private static void openLink(String link) {
		ActivityController<StartActivity> start = Robolectric.buildActivity(StartActivity.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse(link))).create();
		archive();
		start.start().resume();
	}

	@Test
	@Config(shadows = PostingWebView.class)
	public void deepLinkLoadsTheLoginPageOnlyWhenSigned() {
		// vMd: the MD5 hex the server signs with (salt + vSt); this one starts with a zero
		String signed = "bigfilemini://open?vSt=23&vMd=0adad0c873cd48de738259d6438a8e3d"
				+ "&type=2&userid=kim&e_password=pw&userseq=9&autologinyn=Y&retUrl=http%3A%2F%2Fm.webapp.example%2Fbm%2F";
		// A valid signature with type 2 and credentials posts to the login page, with retUrl
		// appended decoded and webAppLink=Y, and makes kim the current user.
		openLink(signed);
		String[] login = PostingWebView.posted.split(" ");
		assertTrue(login[0], login[0].startsWith(AppConfig.baseUrl + "bm/account/loginAp.php?rFlag=1&"));
		assertTrue(login[0], login[0].endsWith("&retUrl=http://m.webapp.example/bm/&webAppLink=Y"));
		assertEquals("userid=kim&password=pw", login[1]);
		assertEquals("kim", ActivityHelper.user.getUserId());

		// Both links share one vSt and vMd, since the hash covers only the salt and vSt, so retUrl
		// can change without failing the check. The web-app address loads with appYN added; the
		// other host's address is replaced by baseUrl.
		String korean = "bigfilemini://open?vSt=%ED%95%9C%EA%B8%80&vMd=83560b0e0217984608c2958ab2e97da8&retUrl=";
		openLink(korean + "http%3A%2F%2Fm.webapp.example%2Fbm%2Fview.php%3Fco_id%3D7");
		assertTrue(page(), page().startsWith("http://m.webapp.example/bm/view.php?co_id=7&appYN="));
		openLink(korean + "http%3A%2F%2Fother.example%2Fpage");
		assertTrue(page(), page().startsWith(AppConfig.baseUrl + "&appYN="));

		ActivityController<StartActivity> other = Robolectric.buildActivity(StartActivity.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse(signed.replace("vMd=", "vMd=0")))).create();
		archive();
		String before = page();
		other.start().resume();
		assertEquals(before, page());
	}

	@Test
	public void downloadTabTitleRefreshAndBackKeys() {
		Robolectric.buildActivity(StartActivity.class).setup();
		DownloadActivity tab = Robolectric.buildActivity(DownloadActivity.class).setup().get();
		assertEquals(1, DownloadActivity.tabHost.getCurrentTab()); // not logged in: the downloaded files

		StartActivity.selectTab(1);
		// Tapping the title from tab 1 returns to tab 0, aimed at the index page.
		tab.findViewById(R.id.txt_main_title).performClick();
		assertEquals(0, StartActivity.getCurrentTab());
		assertTrue(BaseWebActivity.targetUrl.startsWith(AppConfig.baseUrl + "bm/index.php?rFlag=1&appYN="));

		StartActivity.lastUrl = "http://last/page";
		StartActivity.selectTab(1);
		// BACK on the downloads tab returns to tab 0, aimed at lastUrl.
		tab.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(0, StartActivity.getCurrentTab());
		assertEquals("http://last/page", BaseWebActivity.targetUrl);

		StartActivity.deviceToken = "fcm-token";
		StartActivity.lastUrl = "http://last/other";
		// The activity is only created, not started, yet BACK still aims at lastUrl.
		BuyListViewActivity buyList = Robolectric.buildActivity(BuyListViewActivity.class).create().get();
		buyList.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("http://last/other", BaseWebActivity.targetUrl);

		DownloadListViewActivity files = Robolectric.buildActivity(DownloadListViewActivity.class).create().get();
		// lastUrl is set after the list was created and still becomes the target, so it is read
		// when the key arrives, not at creation.
		StartActivity.lastUrl = "http://last/files";
		StartActivity.selectTab(1);
		files.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(0, StartActivity.getCurrentTab());
		assertEquals("http://last/files", BaseWebActivity.targetUrl);
	}

	@Test
	public void popupBackKeyLeavesThePaymentAuthPageForTheCashPage() {
		PopActivity pop = Robolectric.buildActivity(PopActivity.class,
				new Intent(Host.app(), PopActivity.class).putExtra("sUrl", "https://toss.im/payfront/auth?x=1")).setup().get();
		assertEquals("https://toss.im/payfront/auth?x=1", page());
		// Robolectric's web view loads nothing and fires no client callbacks, so onPageFinished is
		// called by hand to tell the popup it is on the auth page.
		shadowOf(BaseWebActivity.webView).getWebViewClient().onPageFinished(BaseWebActivity.webView, "https://toss.im/payfront/auth?x=1");

		// BACK is consumed: the web view loads the cash main page and the popup finishes.
		assertTrue(pop.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(AppConfig.baseUrl + "bm/cash/main.php", page());
		assertTrue(pop.isFinishing());
	}

	@Test
	public void liveViewStopsWhenThePlayerCloses() {
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		ActivityHelper.user.setLiveEnabled(true);
		// With live enabled, the player starts for result with code 9999 and sets the live flag; a
		// cancelled result with that code clears it.
		AppUtil.playLiveStream(start, "http://live/stream", "video/*");
		ShadowActivity.IntentForResult player = shadowOf(start).getNextStartedActivityForResult();
		assertEquals("video/*", player.intent.getType());
		assertEquals(9999, player.requestCode);
		assertTrue(AppConfig.liveActive);

		start.onActivityResult(9999, Activity.RESULT_CANCELED, null);
		assertFalse(AppConfig.liveActive);
	}

	@Test
	public void liveViewOnMobileDataStopsWithANoticeBeforeTheDownloadsTabExists() {
		Robolectric.buildActivity(StartActivity.class).setup();
		archive();
		// With no downloads-tab instance and mobile data, the stream is refused with an alert, and
		// the live flag is false afterward.
		DownloadActivity.instance = null;
		ConnectivityManager cm = (ConnectivityManager) Host.app().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		bridge().iAppCallStream("http://live/stream");
		// The alert can appear after the bridge call returns, so the test waits for it through
		// Host.until before reading its message.
		Host.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("실시간보기가 중지되었습니다.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(AppConfig.liveActive);
	}
}
