/*
 * Drives the purchase list screen end to end against Host's local server. The download list is
 * served as EUC-KR JSON built by item() and list(), and two files are served with Range support,
 * so resumed downloads can be checked byte for byte. Each test opens the screen as a logged-in
 * user, then checks the expandable list, popup and context menus, dialogs, the recorded requests
 * and the files on disk. Downloads run as tasks kept in BuyListAdapter's task map, so tests wait
 * for that map to empty. The Downloads tab tests cover how DownloadListViewActivity lists, orders,
 * deletes and sets as a ringtone the files in the download folder.
 */
package com.renrora.bigfileappj08;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import app.config.AppConfig;
import app.download2.BuyListAdapter;
import app.session.ActivityHelper;

/** The purchase list (BuyListViewActivity), its downloads and the Downloads tab. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseListTest {

	/**
	 * The sizes are what fileSizeD reports, so they decide whether a file on disk counts as
	 * partial (the resume test writes 1000 of the 5000 bytes) or complete.
	 */
	private static final byte[] MOVIE = new byte[5000];
	private static final byte[] SONG = new byte[3000];

	private String base;

	@Before
	public void setUp() throws Exception {
		Host.useBackground();
		// serve() clears the routes and the log, so every route below must be added after it.
		base = Host.serve();
		AppConfig.downloadDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/BigFileMini/";
		new File(AppConfig.downloadDir).mkdirs();
		// Static state that would otherwise carry over from an earlier test: the pending
		// auto-download and the running download tasks.
		BuyListViewActivity.autoDownloadContsNo = null;
		BuyListAdapter.getTaskMap().clear();
		// Different fill bytes let content checks tell the two files apart and tell either of them
		// from zeros.
		Arrays.fill(MOVIE, (byte) 'm');
		Arrays.fill(SONG, (byte) 's');
		Host.routes.put("/files/movie.mp4", exchange -> file(exchange, MOVIE));
		Host.routes.put("/files/song.mp3", exchange -> file(exchange, SONG));
		// Three entries in two contents: c1 holds a movie and a song, and c2 holds a movie. The
		// tests expect two groups, with two children under c1.
		list("200", 3, 0, item("c1", "f1", "D", "영화 한 편", "movie.mp4", MOVIE.length) + "," + item("c1", "f2", "S", "영화 한 편", "song.mp3", SONG.length)
				+ "," + item("c2", "f3", "D", "음악 모음", "movie.mp4", MOVIE.length));
		// StartActivity and DownloadActivity are set up first because the tests later use
		// StartActivity's tabs and DownloadActivity's static tabHost and instance.
		Robolectric.buildActivity(StartActivity.class).setup();
		Robolectric.buildActivity(DownloadActivity.class).setup();
	}

	/** A file, from the byte the Range header asks for. */
	private static void file(com.sun.net.httpserver.HttpExchange exchange, byte[] content) throws java.io.IOException {
		String range = exchange.getRequestHeaders().getFirst("Range");
		// From "bytes=1000-" the regex keeps 1000; with no header the start is 0. A positive start
		// gets 206 and the remaining bytes, e.g. 4000 of MOVIE's 5000; a start of 0 gets 200 and
		// the whole file.
		int from = range == null ? 0 : Integer.parseInt(range.replaceAll("bytes=(\\d+)-.*", "$1"));
		Host.reply(exchange, from == 0 ? 200 : 206, Arrays.copyOfRange(content, from, content.length));
	}

	private String item(String contsNo, String fileNo, String type, String title, String file, int size) {
		return "{\"ContsNo\":\"" + contsNo + "\",\"FileNo\":\"" + fileNo + "\",\"downType\":\"" + type + "\",\"title\":\"" + title
				+ "\",\"localfileNameD\":\"" + file + "\",\"fileSizeD\":\"" + size + "\",\"hostS\":\"" + base.substring(7, base.length() - 1)
				+ "\",\"fileDirS\":\"files\",\"serverfileNameS\":\"" + file + "\",\"sendGift\":\"Y\",\"popscoreyn\":\"N\"}";
	}

	private static void list(String resCode, int count, int bannerFlag, String items) {
		// downFileCnt is set apart from the items, so a test can send a count that disagrees with
		// the list.
		String json = "{\"resCode\":\"" + resCode + "\",\"downFileCnt\":" + count + ",\"bannerFlag\":" + bannerFlag
				+ ",\"bannerUrl\":\"http://banner/page\",\"list\":[" + items + "]}";
		// The body is encoded as EUC-KR, which carries the Korean titles.
		Host.routes.put("/bm/svc/getDownloadList.php", exchange -> Host.reply(exchange, 200, json.getBytes("EUC-KR")));
	}

	private static BuyListViewActivity open() {
		// The list request carries these two values as mno and userid.
		Host.login("kim", "77");
		BuyListViewActivity screen = Robolectric.buildActivity(BuyListViewActivity.class).setup().get();
		// settle() lets the list-loading task finish and post its result before the caller looks
		// at the screen.
		Host.settle();
		return screen;
	}

	private static ExpandableListView listView(BuyListViewActivity screen) {
		ExpandableListView list = screen.findViewById(R.id.list);
		// A fixed 480 by 2000 measure and layout gives the list a size before its rows and
		// visibility are checked.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 2000);
		return list;
	}

	private static View child(BuyListViewActivity screen, int group, int child) {
		ExpandableListView list = listView(screen);
		// Builds a fresh row from the adapter with no view to reuse, so it shows the adapter's
		// current state for that child.
		return list.getExpandableListAdapter().getChildView(group, child, false, null, list);
	}

	private static int downloads() {
		// Counts every request for a file under /files/, resumed ones included.
		return (int) Host.requests.stream().filter(r -> r.startsWith("/files/")).count();
	}

	@Test
	public void listLoadsTheServersFilesIntoGroupsAndChildren() {
		BuyListViewActivity screen = open();
		ExpandableListView list = listView(screen);

		// The list request is first because setUp's serve() cleared the log.
		assertTrue(Host.requests.get(0).startsWith("/bm/svc/getDownloadList.php?mno=77&userid=kim&version=1.0"));
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(2, list.getExpandableListAdapter().getGroupCount());
		View group = list.getExpandableListAdapter().getGroupView(0, false, null, list);
		assertEquals("영화 한 편", ((TextView) group.findViewById(R.id.groupName)).getText().toString());
		// The menu button's tag joins the content number with the entry's popscoreyn and sendGift
		// values, "N" and "Y" in item().
		assertEquals("c1;N;Y", group.findViewById(R.id.btn_menu).getTag());
		assertEquals(2, list.getExpandableListAdapter().getChildrenCount(0));
		// Children keep the server's order within a group, so song.mp3, second in c1, is child 1,
		// and the row shows its file name.
		assertEquals("song.mp3", ((TextView) child(screen, 0, 1).findViewById(R.id.title)).getText().toString());
		assertEquals(View.GONE, screen.findViewById(R.id.web_view).getVisibility());
	}

	@Test
	public void otherAnswersShowTheEmptyViewAndTheBannerFlagShowsTheBanner() {
		// Any resCode other than "200" takes the empty path; bannerFlag 1 turns the banner on.
		list("500", 3, 1, "");
		BuyListViewActivity screen = open();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.empty).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.list).getVisibility());
		WebView banner = screen.findViewById(R.id.web_view);
		assertEquals(View.VISIBLE, banner.getVisibility());
		// The banner page is loaded with the user id added as a query.
		assertEquals("http://banner/page?userid=kim", shadowOf(banner).getLastLoadedUrl());

		// A "200" answer with a count of 0 and no entries also shows the empty view.
		list("200", 0, 0, "");
		screen.reload();
		Host.settle();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.empty).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.list).getVisibility());
	}

	@Test
	public void downloadTabRefreshReloadsTheList() {
		open();
		// The log is cleared after choosing tab 0, so the first entry can only come from the
		// refresh click.
		DownloadActivity.tabHost.setCurrentTab(0);
		Host.requests.clear();
		DownloadActivity.instance.findViewById(R.id.txt_refresh).performClick();
		Host.settle();
		assertTrue(Host.requests.get(0).startsWith("/bm/svc/getDownloadList.php?mno=77"));
	}

	@Test
	public void notLoggedInAsksToLogIn() {
		// An ActivityHelper is made without any login keys, so the screen finds no user.
		new ActivityHelper(Host.app());
		Robolectric.buildActivity(BuyListViewActivity.class).setup();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(Host.app().getString(R.string.alert_need_login), shadowOf(ask).getMessage().toString());
		// Tab 1 is selected first, so that confirming can be seen to switch back to tab 0.
		StartActivity.selectTab(1);
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.settle();
		assertEquals(0, StartActivity.getCurrentTab());
		assertEquals(base + "bm/account/loginAp.php", BaseWebActivity.targetUrl);
		// While logged out, not even the list request is made.
		assertTrue(Host.requests.isEmpty());
	}

	@Test
	public void childDownloadResumesShowsProgressAndEndsInTheDownloadFolder() throws Exception {
		// The first 1000 bytes already on disk make the download resume rather than start over.
		try (FileOutputStream partial = new FileOutputStream(AppConfig.downloadDir + "movie.mp4")) {
			partial.write(MOVIE, 0, 1000);
		}
		BuyListViewActivity screen = open();
		View row = child(screen, 0, 0);
		row.findViewById(R.id.btn_action).performClick();
		Host.until(() -> BuyListAdapter.getTaskMap().isEmpty());

		// The Range start equals the partial file's length.
		assertTrue(Host.requests.contains("/files/movie.mp4 bytes=1000-"));
		assertEquals(100, ((ProgressBar) row.findViewById(R.id.progress_bar)).getProgress());
		assertEquals("100%", ((TextView) row.findViewById(R.id.txt_percent)).getText().toString());
		// The finished file is the 1000 bytes already there plus the 4000 served, equal to MOVIE.
		assertArrayEquals(MOVIE, Files.readAllBytes(new File(AppConfig.downloadDir + "movie.mp4").toPath()));

		DownloadListViewActivity files = Robolectric.buildActivity(DownloadListViewActivity.class).setup().get();
		Host.settle();
		ListView listed = files.findViewById(R.id.custom_download_list);
		assertEquals(1, listed.getAdapter().getCount());
	}

	@Test
	public void fileAlreadyCompleteIsReportedAsSuch() throws Exception {
		// The file already has its full 5000 bytes, matching fileSizeD, so the click finds nothing
		// left to fetch.
		Files.write(new File(AppConfig.downloadDir + "movie.mp4").toPath(), MOVIE);
		BuyListViewActivity screen = open();
		View row = child(screen, 0, 0);
		row.findViewById(R.id.btn_action).performClick();
		Host.until(() -> BuyListAdapter.getTaskMap().isEmpty());

		assertEquals("이미 다운로드가 완료된 파일입니다.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(View.VISIBLE, row.findViewById(R.id.txt_completed).getVisibility());
		assertEquals(0, downloads());
	}

	@Test
	public void mp3BecomesTheRingtoneUnderItsNameWithoutTheTempSuffix() throws Exception {
		// Both the server name and the local name carry the ".tmp" part.
		Host.routes.put("/files/song.tmp.mp3", exchange -> file(exchange, SONG));
		list("200", 1, 0, item("c1", "f2", "S", "영화 한 편", "song.tmp.mp3", SONG.length));
		BuyListViewActivity screen = open();
		child(screen, 0, 0).findViewById(R.id.btn_action).performClick();
		Host.until(() -> BuyListAdapter.getTaskMap().isEmpty());

		// The file ends up in the public ringtones folder under "song.mp3", with ".tmp" taken out,
		// and not in the download folder.
		File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES), "song.mp3");
		assertArrayEquals(SONG, Files.readAllBytes(saved.toPath()));
		assertFalse(new File(AppConfig.downloadDir + "song.mp3").exists());
		Uri ringtone = RingtoneManager.getActualDefaultRingtoneUri(Host.app(), RingtoneManager.TYPE_RINGTONE);
		try (InputStream in = Host.app().getContentResolver().openInputStream(ringtone)) {
			assertArrayEquals(SONG, in.readAllBytes());
		}
	}

	@Test
	public void listStaysRightWithAnEntryWithoutSizeReloadsWhileLoadingAndALoadTheNetworkDrops() {
		// The regex removes the third entry's fileSizeD; the list must still build both groups.
		list("200", 3, 0, item("c1", "f1", "D", "영화 한 편", "movie.mp4", MOVIE.length) + "," + item("c1", "f2", "S", "영화 한 편", "song.mp3", SONG.length)
				+ "," + item("c2", "f3", "D", "음악 모음", "movie.mp4", MOVIE.length).replaceAll("\"fileSizeD\":\"\\d+\",", ""));
		BuyListViewActivity screen = open();
		assertEquals(2, listView(screen).getExpandableListAdapter().getGroupCount());

		// Two reloads before settling must still leave c1 with exactly two children, not
		// duplicates.
		screen.reload();
		screen.reload();
		Host.settle();
		assertEquals(2, listView(screen).getExpandableListAdapter().getChildrenCount(0));

		// The route throws, so the server answers nothing useful; after that reload the list shows
		// no groups.
		Host.routes.put("/bm/svc/getDownloadList.php", exchange -> {
			throw new java.io.IOException("dropped");
		});
		screen.reload();
		Host.settle();
		assertEquals(0, listView(screen).getExpandableListAdapter().getGroupCount());
	}

	@Test
	public void groupMenuDeleteStopsTheDownloadsAndAsksTheServerThenReloads() {
		BuyListViewActivity screen = open();
		// A task that is never run stands in for a running download of c1.
		AsyncTask running = new AsyncTask() {
			@Override
			protected Object doInBackground(Object[] objects) {
				return null;
			}
		};
		BuyListAdapter.getTaskMap().put("c1_D", running);
		ExpandableListView list = listView(screen);
		list.getExpandableListAdapter().getGroupView(0, false, null, list).findViewById(R.id.btn_menu).performClick();
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		Menu menu = popup.getMenu();
		// Score is hidden for popscoreyn "N", and sunmul is shown for sendGift "Y".
		assertFalse(menu.findItem(R.id.score).isVisible());
		assertTrue(menu.findItem(R.id.sunmul).isVisible());
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(menu.findItem(R.id.delete));

		// Delete cancels the group's task and removes it from the map.
		assertTrue(running.isCancelled());
		assertFalse(BuyListAdapter.getTaskMap().containsKey("c1_D"));
		// The delete goes through the hidden WebView, not over HTTP to the test server, so it
		// never appears in Host.requests.
		assertEquals(base + "bm/svc/deleteDownloadFile.php?mno=77&co_id=c1", shadowOf(BuyListViewActivity.hiddenWebView).getLastLoadedUrl());

		Host.requests.clear();
		// Finishing the page is what triggers the reload, so the log is cleared just before.
		shadowOf(BuyListViewActivity.hiddenWebView).getWebViewClient().onPageFinished(BuyListViewActivity.hiddenWebView, "done");
		Host.settle();
		assertTrue(Host.requests.get(0).startsWith("/bm/svc/getDownloadList.php?"));
	}

	@Test
	public void groupMenuOfAContentWithoutSendGiftOpensWithoutTheGiftItem() {
		// Drops sendGift from the one entry; the sunmul item must then be hidden.
		list("200", 1, 0, item("c1", "f1", "D", "영화 한 편", "movie.mp4", MOVIE.length).replace("\"sendGift\":\"Y\",", ""));
		ExpandableListView list = listView(open());
		list.getExpandableListAdapter().getGroupView(0, false, null, list).findViewById(R.id.btn_menu).performClick();
		Menu menu = ShadowPopupMenu.getLatestPopupMenu().getMenu();
		assertTrue(menu.findItem(R.id.details).isVisible());
		assertFalse(menu.findItem(R.id.sunmul).isVisible());
	}

	@Test
	public void contextMenuDeleteAsksTheServerAfterConfirmingThenReloads() {
		BuyListViewActivity screen = open();
		ExpandableListView list = listView(screen);
		// Long-pressing child 0 of group 1 (c2) picks the row that the context menu then acts on.
		list.getOnItemLongClickListener().onItemLongClick(list, child(screen, 1, 0), 0, 0);
		Host.requests.clear();
		screen.onContextItemSelected(new RoboMenuItem(R.id.delete));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// This delete goes over HTTP, so exactly two requests are expected: the delete, then the
		// reload.
		Host.until(() -> Host.requests.size() == 2);
		assertEquals("/bm/svc/deleteDownloadFile.php?mno=77&co_id=c2", Host.requests.get(0));
		assertTrue(Host.requests.get(1).startsWith("/bm/svc/getDownloadList.php?"));
	}

	@Test
	public void fileThePageAskedForStartsByItself() {
		// c2/f3 should start on its own once the list is shown; with no partial file it requests
		// from byte 0.
		BuyListViewActivity.setAutoDownload("c2", "f3");
		BuyListViewActivity screen = open();
		// The list is laid out twice, yet the test expects exactly one download, so a second pass
		// must not start another.
		listView(screen);
		listView(screen);
		Host.until(() -> BuyListAdapter.getTaskMap().isEmpty() && downloads() == 1);
		// The pending auto-download is cleared once used.
		assertNull(BuyListViewActivity.autoDownloadContsNo);
		assertTrue(Host.requests.contains("/files/movie.mp4 bytes=0-"));
	}

	@Test
	public void downloadsTabListsNewestFirstDeletesAfterConfirmingAndSetsOnlyMp3AsRingtone() throws Exception {
		File older = new File(AppConfig.downloadDir + "old.mp3");
		File newer = new File(AppConfig.downloadDir + "new.mp4");
		Files.write(older.toPath(), SONG);
		Files.write(newer.toPath(), MOVIE);
		// newer gets the later time, so it must come first in the list.
		older.setLastModified(1000000L);
		newer.setLastModified(2000000L);
		DownloadListViewActivity files = Robolectric.buildActivity(DownloadListViewActivity.class).setup().get();
		Host.settle();
		ListView list = files.findViewById(R.id.custom_download_list);
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("new.mp4", ((TextView) first.findViewById(R.id.title)).getText().toString());

		// Position 0 is new.mp4; menu item 2 sets a ringtone, which is refused for an mp4.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		files.onContextItemSelected(new RoboMenuItem(2));
		assertEquals("벨소리는 mp3만 가능합니다.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Position 1 is old.mp3, which is accepted and copied to the public ringtones folder.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
		files.onContextItemSelected(new RoboMenuItem(2));
		assertEquals("벨소리로 지정되었습니다..", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertTrue(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES), "old.mp3").exists());

		first.findViewById(R.id.btndel).performClick();
		// The delete button only asks; the file goes only after the positive button.
		assertTrue(newer.exists()); // asks first
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.settle();
		assertFalse(newer.exists());
		// Only old.mp3 is left in the list.
		assertEquals(1, list.getAdapter().getCount());
	}

	@Test
	public void downloadsTabListsFilesThatShareTheirTimes() throws Exception {
		// 100 files share just three modification times (1, 2 and 3 million ms), so many compare
		// as equal; all 100 must still be listed.
		for (int i = 0; i < 100; i++) {
			File file = new File(AppConfig.downloadDir + i + ".mp4");
			file.createNewFile();
			file.setLastModified(1000000L * (i % 3 + 1));
		}
		DownloadListViewActivity files = Robolectric.buildActivity(DownloadListViewActivity.class).setup().get();
		Host.settle();
		assertEquals(100, ((ListView) files.findViewById(R.id.custom_download_list)).getAdapter().getCount());
	}
}
