/*
 * Covers the parts that deal with the system rather than the list: how FcmService handles data
 * messages and tokens, SplashActivity's two permission requests and its token send, opening
 * downloads through the file provider, the billing calls and the WebView file chooser. push()
 * builds a message whose message field is a JSON array with one entry. Its p_url decides between
 * posting a notification and starting ShowMsgActivity as a popup. Tests that check HTTP sends turn
 * LogUtil on, read ShadowLog by tag, and wait with Host.until for the threads the app starts.
 */
package com.renrora.bigfileappj08;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.google.firebase.messaging.RemoteMessage;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import app.config.AppConfig;
import app.download2.HttpRequestThread;
import app.session.ActivityHelper;
import app.util.LogUtil;
import billing.PaymentClient;

/** Push messages, the splash's permissions and token, the file provider, billing and the file chooser. */
@RunWith(RobolectricTestRunner.class)
public class PushAndDeviceTest {

	/**
	 * The three media permissions the splash asks for first, under request code 100.
	 */
	private static final String[] MEDIA = {Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_AUDIO,
			Manifest.permission.READ_MEDIA_VIDEO};

	@Before
	public void setUp() {
		Host.useBackground();
		// Creates the static ActivityHelper.prefs that the tests read and change.
		new ActivityHelper(Host.app());
		AppConfig.downloadDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/BigFileMini/";
	}

	private static RemoteMessage push(String popupUrl) {
		// An empty p_url means no popup, so a notification is posted instead.
		return new RemoteMessage.Builder("sender@fcm").addData("message", "[{\"title\":\"새 파일\",\"subtitle\":\"\",\"msg\":\"받아 보세요\","
				+ "\"type\":\"1\",\"url\":\"http://push/page\",\"tab\":\"0\",\"imgurl\":\"\",\"p_url\":\"" + popupUrl + "\",\"p_gubun\":\"A\"}]").build();
	}

	private static NotificationManager notifications() {
		return (NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Test
	public void pushPostsNotificationOneWhenPushIsOnAndNothingWhenOff() {
		FcmService service = Robolectric.setupService(FcmService.class);
		service.onMessageReceived(push(""));

		// The notification is looked up under id 1.
		Notification notification = shadowOf(notifications()).getNotification(1);
		assertEquals("새 파일", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("받아 보세요", notification.extras.getString(Notification.EXTRA_TEXT));
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(StartActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("1", open.getStringExtra("type"));
		assertEquals("http://push/page", open.getStringExtra("url"));
		assertEquals("받아 보세요", open.getStringExtra("pushmsg"));
		// Without a popup URL, nothing is started directly; the app opens only through the
		// notification's intent.
		assertNull(shadowOf(Host.app()).getNextStartedActivity());

		notifications().cancelAll();
		// Setting the "fcm" preference to false stops the same push from posting anything.
		ActivityHelper.prefs.edit().putBoolean("fcm", false).commit();
		service.onMessageReceived(push(""));
		assertNull(shadowOf(notifications()).getNotification(1));
	}

	@Test
	public void pushWithPopupUrlShowsThePopupWhichOpensTheAppOrCloses() {
		Robolectric.setupService(FcmService.class).onMessageReceived(push("http://push/popup"));
		Intent popup = shadowOf(Host.app()).getNextStartedActivity();
		assertEquals(ShowMsgActivity.class.getName(), popup.getComponent().getClassName());
		assertEquals("http://push/popup", popup.getStringExtra("p_url"));

		ShowMsgActivity shown = Robolectric.buildActivity(ShowMsgActivity.class, popup).setup().get();
		WebView page = ShadowDialog.getLatestDialog().findViewById(R.id.wv_push_text);
		assertEquals("http://push/popup", shadowOf(page).getLastLoadedUrl());
		((ShowMsgActivity.JsBridge) shadowOf(page).getJavascriptInterface("JsConnect")).startApp("http://push/target");
		// startApp() opens StartActivity with the given URL and the push's tab and title, and
		// finishes the popup.
		Intent app = shadowOf(shown).getNextStartedActivity();
		assertEquals(StartActivity.class.getName(), app.getComponent().getClassName());
		assertEquals("http://push/target", app.getStringExtra("url"));
		assertEquals("0", app.getStringExtra("tab"));
		assertEquals("새 파일", app.getStringExtra("pushtitle"));
		assertTrue(shown.isFinishing());

		// A second popup from the same intent shows that closePopup() on its own also finishes it.
		ShowMsgActivity other = Robolectric.buildActivity(ShowMsgActivity.class, popup).setup().get();
		WebView otherPage = ShadowDialog.getLatestDialog().findViewById(R.id.wv_push_text);
		((ShowMsgActivity.JsBridge) shadowOf(otherPage).getJavascriptInterface("JsConnect")).closePopup();
		assertTrue(other.isFinishing());
	}

	@Test
	public void newTokenIsKeptAndSentWithItsResultReachingTheService() throws Exception {
		LogUtil.enabled = true;
		FcmService service = Robolectric.setupService(FcmService.class);
		// Both tokens arrive on one thread that is not the main thread, one after the other.
		Thread messaging = new Thread(() -> {
			service.onNewToken("old-token");
			service.onNewToken("new-token"); // the same messaging thread, again
		});
		messaging.start();
		messaging.join();

		// The later token is kept, both in the static field and in PREF_TOKEN.
		assertEquals("new-token", StartActivity.deviceToken);
		assertEquals("new-token", ActivityHelper.prefs.getString("PREF_TOKEN", ""));
		// Each token send logs one HTTP_RESULT_CODE line, so a count of two shows both sends
		// finished, and each logged its address.
		Host.until(() -> ShadowLog.getLogsForTag("FCM").stream().filter(log -> log.msg.startsWith("HTTP_RESULT_CODE")).count() == 2);
		assertEquals(2, ShadowLog.getLogsForTag("MLog HTTP").stream().filter(log -> log.msg.startsWith("address : https://push.example/")).count());
	}

	@Test
	public void requestAnsweredWithAnEmptyErrorReportsAServerError() throws Exception {
		int[] result = {0};
		// "absent" has no route, so the server answers 404 with no body; run() on the test thread
		// then reports code -99.
		new HttpRequestThread(Host.serve() + "absent", (code, data) -> result[0] = code).run();
		assertEquals(-99, result[0]);
	}


	@Test
	public void splashAsksForPermissionsThenSendsTheTokenAndGoesOn() {
		LogUtil.enabled = true;
		// The provider and a stored token are set up before the splash starts, so a token can be
		// found.
		Host.firebase();
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertArrayEquals(MEDIA, shadowOf(splash).getLastRequestedPermission().requestedPermissions);

		shadowOf(Host.app()).grantPermissions(MEDIA);
		// With all three granted under 100, the splash asks next for phone state under 101 and
		// does not go on yet.
		Host.answer(splash, 100, MEDIA, 0, 0, 0);
		assertEquals(101, shadowOf(splash).getLastRequestedPermission().requestCode);
		assertNull(Host.started(StartActivity.class));

		shadowOf(Host.app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		Host.answer(splash, 101, new String[] {Manifest.permission.READ_PHONE_STATE}, 0);
		// Once 101 is granted the token is sent and StartActivity starts; until() waits for that
		// because it happens off the main thread.
		Host.until(() -> Host.started(StartActivity.class) != null);
		assertTrue(ShadowLog.getLogsForTag("MLog HTTP").stream().anyMatch(log -> log.msg.startsWith("address : https://www.service-host.example/")));

		// with no token on the device and no way to get one, it goes on all the same
		Host.app().getSharedPreferences("com.google.android.gms.appid", 0).edit().clear().commit();
		Robolectric.buildActivity(SplashActivity.class).setup();
		Host.until(() -> Host.started(StartActivity.class) != null);
	}

	@Test
	public void refusedPermissionsShowTheGuide() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// One refusal among the three is enough to show the guide dialog.
		Host.answer(splash, 100, MEDIA, 0, PackageManager.PERMISSION_DENIED, 0);
		assertEquals(splash.getString(R.string.storage_permission_check),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void downloadsTabOpensAFileThroughTheFileProvider() throws Exception {
		new File(AppConfig.downloadDir).mkdirs();
		// An empty file is enough; only its name and type matter.
		new FileOutputStream(AppConfig.downloadDir + "movie.mp4").close();
		DownloadListViewActivity files = Robolectric.buildActivity(DownloadListViewActivity.class).setup().get();
		Host.settle();

		files.onItemClick(null, null, 0, 0);
		Intent view = shadowOf(files).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("video/*", view.getType());
		// The file is shared as a content URI under the provider's authority rather than as a file
		// path, and read access is granted with it.
		assertEquals("content", view.getData().getScheme());
		assertEquals("com.renrora.bigfileappj08.provider", view.getData().getAuthority());
		assertTrue(view.getData().getPath().endsWith("/BigFileMini/movie.mp4"));
		assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
	}

	@Test
	public void billingAnswersUnpaidAndTheFileChooserHandsThePickBack() {
		ArchiveActivity archive = Robolectric.buildActivity(ArchiveActivity.class).setup().get();
		BaseWebActivity.AppJsInterface js = (BaseWebActivity.AppJsInterface) shadowOf(BaseWebActivity.webView).getJavascriptInterface("BigFileApp");
		// Both billing calls answer UNPAID.
		assertEquals(PaymentClient.UNPAID, js.iAppMobileFiltering("m", "u", "c", "p", "t", "n", "f", "t", "1000", "1000", "1", "tx", "SKT"));
		assertEquals(PaymentClient.UNPAID, js.iAppMobileBilling("m", "u", "c", "p", "t", "n", "f", "t", "1000", "1000", "1",
				"k", "r", "cp", "Y", "mac", "agent", "KT"));

		Uri[][] handed = new Uri[1][];
		ValueCallback<Uri[]> callback = uris -> handed[0] = uris;
		// The chooser starts a picker for result with request code 2; a RESULT_OK answer carrying
		// one Uri reaches the callback as a one-element array.
		shadowOf(BaseWebActivity.webView).getWebChromeClient().onShowFileChooser(BaseWebActivity.webView, callback, null);
		assertEquals(2, shadowOf(archive).getNextStartedActivityForResult().requestCode);
		Uri picked = Uri.parse("content://media/external/images/media/7");
		archive.onActivityResult(2, Activity.RESULT_OK, new Intent().setData(picked));
		assertArrayEquals(new Uri[] {picked}, handed[0]);
	}
}
