/*
 * Gives the tests control over what surrounds the app under Robolectric: one background thread
 * that AsyncTasks run on, and settle() and until(), which pump that thread and the main looper so
 * asynchronous work finishes before assertions. It also plays the system's part (Firebase provider
 * setup with a stored token, permission answers, a logged-in session) and runs one shared local
 * HTTP server whose per-path routes and recorded requests tests set and read. serve() clears both
 * the routes and the request log on every call, so routes must be added after it; settle() only
 * waits on AsyncTasks once useBackground() has pointed them at the background thread.
 */
package com.renrora.bigfileappj08;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.google.firebase.provider.FirebaseInitProvider;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import app.config.AppConfig;
import app.session.ActivityHelper;

/** What the device and the system do around the app in these tests. */
final class Host {

	/**
	 * A single thread runs tasks in submit order, so an empty task submitted later completes only
	 * after every earlier one.
	 */
	static final ExecutorService background = Executors.newSingleThreadExecutor();

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** AsyncTasks run one at a time on a background thread that settle() waits for. */
	static void useBackground() {
		ShadowPausedAsyncTask.overrideExecutor(background);
	}

	/** Runs background tasks and the main looper until both are quiet. */
	static void settle() {
		// Twenty rounds let chains of work finish: a background task posts to the main looper,
		// which may start more background work, and so on. A chain longer than twenty such hops is
		// left unfinished.
		for (int i = 0; i < 20; i++) {
			try {
				// get() on the empty task returns only once every task queued before it has run; a
				// failed or interrupted wait becomes an AssertionError.
				background.submit(() -> { }).get();
			} catch (Exception e) {
				throw new AssertionError(e);
			}
			// idle() runs everything now due on the paused main looper, such as the results of
			// tasks that just finished.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Waits (up to 20 s) for something a thread of the app does. */
	static void until(BooleanSupplier condition) {
		// The condition is checked before anything else, so one that is already true returns at
		// once without settling.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
			settle();
			try {
				// The pause gives threads outside the executor, such as the server's pool, time to
				// make progress between checks.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The intent that started an activity of that class since last asked, or null (drains the started list). */
	static android.content.Intent started(Class<?> activity) {
		android.content.Intent seen = null;
		// getNextStartedActivity() removes each intent it returns, so this loop empties the whole
		// list, including starts of other classes, and keeps the last match. For example, starts
		// of A, B, A return the second A and leave nothing behind.
		for (android.content.Intent next; (next = shadowOf(app()).getNextStartedActivity()) != null; ) {
			if (next.getComponent() != null && activity.getName().equals(next.getComponent().getClassName())) seen = next;
		}
		return seen;
	}

	/** The system creating the manifest's FirebaseInitProvider, and a token this device registered before. */
	static void firebase() {
		Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.renrora.bigfileappj08.firebaseinitprovider");
		// Stores a registration entry in the Google Play services app-id preferences, keyed by the
		// sender id from resources and stamped with the current time. commit() writes it
		// synchronously, before the app reads it.
		app().getSharedPreferences("com.google.android.gms.appid", 0).edit()
				.putString("|T|" + app().getString(R.string.gcm_defaultSenderId) + "|*",
						"{\"token\":\"device-token-1\",\"appVersion\":\"1\",\"timestamp\":" + System.currentTimeMillis() + "}")
				.commit();
	}

	/** The system handing the user's answer to a permission request back to the activity. */
	static void answer(android.app.Activity activity, int requestCode, String[] permissions, int... results) {
		// Clears the Activity's record of a pending request so that it can make its next
		// permission request, which the splash test expects after the first answer.
		ReflectionHelpers.setField(activity, "mHasCurrentPermissionsRequest", false);
		activity.onRequestPermissionsResult(requestCode, permissions, results);
	}

	static void login(String userId, String memberNo) {
		// An ActivityHelper is created before its static prefs are used; the session is then just
		// two string keys, written synchronously with commit().
		new ActivityHelper(app());
		ActivityHelper.prefs.edit().putString("PREF_USERID", userId).putString("PREF_USER_SEQ", memberNo).commit();
	}

	/**
	 * Handles one exact path and must send the whole response itself, usually through reply().
	 */
	interface Route {
		void answer(HttpExchange exchange) throws IOException;
	}

	/** What the local server answers, by path; and the requests it got ("path?query Range"). */
	static final Map<String, Route> routes = new ConcurrentHashMap<>();
	/**
	 * Server threads append while the test thread reads, hence the copy-on-write list. Each entry
	 * is the request URI, plus a space and the Range header when one is present, e.g.
	 * "/files/movie.mp4 bytes=1000-".
	 */
	static final List<String> requests = new CopyOnWriteArrayList<>();
	/**
	 * Created on the first serve() and then reused by every later test in the same JVM.
	 */
	private static HttpServer server;

	/**
	 * Starts the local server (once) and points AppConfig's base URL at it; pages and files lie under
	 * it. BuyListViewActivity builds its URLs from the base URL when it is first loaded.
	 */
	static String serve() throws IOException {
		if (server == null) {
			// Port 0 lets the OS pick a free port, which is read back below to build the base URL.
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			// A cached pool gives each request its own thread, so a slow or throwing route does
			// not hold up other requests.
			server.setExecutor(Executors.newCachedThreadPool());
			server.createContext("/", exchange -> {
				String range = exchange.getRequestHeaders().getFirst("Range");
				requests.add(exchange.getRequestURI() + (range == null ? "" : " " + range));
				// Lookup uses the path only, so "/a?x=1" is answered by the route for "/a".
				Route route = routes.get(exchange.getRequestURI().getPath());
				if (route == null) {
					reply(exchange, 404, new byte[0]);
				} else {
					route.answer(exchange);
				}
			});
			server.start();
		}
		// Clearing here gives each test an empty route table and an empty log, whether or not the
		// server was just created.
		routes.clear();
		requests.clear();
		AppConfig.baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		return AppConfig.baseUrl;
	}

	static void reply(HttpExchange exchange, int code, byte[] body) throws IOException {
		// A length of -1 tells HttpServer that no body follows; a length of 0 would mean chunked
		// encoding, so empty bodies must use -1.
		exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		// Closing the body stream ends the exchange.
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
