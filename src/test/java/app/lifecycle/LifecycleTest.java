/*
 * Drives both lifecycle fragments and ConnectionManager through Robolectric, with a Recorder
 * callback logging each step it sees, and checks ApiKey equality. Posted work only runs when the
 * main looper is idled, which lets the tests tell what happens at once from what is posted.
 */
package app.lifecycle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.LifecycleCallback;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LifecycleTest {

	/**
	 * Records create, start and resume by name; create also records the k entry of its Bundle when
	 * one is given.
	 */
	static class Recorder extends LifecycleCallback {
		final List<String> calls = new ArrayList<>();

		Recorder(com.google.android.gms.common.api.internal.LifecycleFragment host) {
			super(host);
		}

		@Override
		public void onCreate(Bundle state) {
			calls.add("create" + (state == null ? "" : ":" + state.getString("k")));
		}

		@Override
		public void onStart() {
			calls.add("start");
		}

		@Override
		public void onResume() {
			calls.add("resume");
		}

		@Override
		public void onSaveInstanceState(Bundle out) {
			// This entry is what shows up as create:saved after the activity is recreated.
			out.putString("k", "saved");
		}
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void lateCallbackOnResumedHostGetsTheStepsInOrder() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		LifecycleFragmentState host = new LifecycleFragmentState();
		activity.getFragmentManager().beginTransaction().add(host, "host").commitNow();

		Recorder callback = new Recorder(host);
		// The host is already resumed, so adding the callback posts a replay instead of calling
		// the callback.
		host.addCallback("cb", callback);
		assertEquals(0, callback.calls.size());
		idle();
		assertEquals(List.of("create", "start", "resume"), callback.calls);
	}

	@Test
	public void newHostWaitsUntilItStartsAndSavedStateReachesOnCreate() {
		ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
		LifecycleFragment host = new LifecycleFragment();
		Recorder callback = new Recorder(host);
		// The host isn't attached yet (state 0), so nothing is posted and idling changes nothing.
		host.addCallback("cb", callback);
		idle();
		assertEquals(0, callback.calls.size());

		controller.get().getSupportFragmentManager().beginTransaction().add(host, "host").commitNow();
		// commitNow takes the host through create, start and resume synchronously, so the callback
		// sees them without idling.
		assertEquals(List.of("create", "start", "resume"), callback.calls);

		// Recreating saves the Recorder's Bundle under key cb, and the restored host keeps it as
		// its saved state.
		controller.recreate();
		LifecycleFragment restored = (LifecycleFragment) controller.get().getSupportFragmentManager().findFragmentByTag("host");
		Recorder late = new Recorder(restored);
		restored.addCallback("cb", late);
		idle();
		// The late callback's replay hands it the Bundle saved under cb.
		assertEquals("create:saved", late.calls.get(0));
	}

	@Test
	public void connectionManagerHandsStatusesToItsListener() {
		List<Status> statuses = new ArrayList<>();
		ConnectionManager manager = new ConnectionManager(statuses::add);
		manager.stop();
		manager.dispatch(() -> new Status(7));
		idle();
		// Both posts go to the same main-looper Handler, so stop's status arrives before the
		// dispatched one.
		assertEquals(4, statuses.get(0).getStatusCode());
		assertEquals(7, statuses.get(1).getStatusCode());
	}

	@Test
	public void apiKeyIsEqualForTheSameApiOptionsAndKey() {
		Api<Api.ApiOptions.NoOptions> api = new Api<>("one", new Api.AbstractClientBuilder<Api.Client, Api.ApiOptions.NoOptions>() { }, new Api.ClientKey<>());
		Api<Api.ApiOptions.NoOptions> other = new Api<>("two", new Api.AbstractClientBuilder<Api.Client, Api.ApiOptions.NoOptions>() { }, new Api.ClientKey<>());
		ApiKey key = ApiKey.of(api, null, "k");
		assertEquals(key, ApiKey.of(api, null, "k"));
		assertEquals(key.hashCode(), ApiKey.of(api, null, "k").hashCode());
		assertEquals("one", key.getName());
		assertNotEquals(key, ApiKey.of(api, null, "other"));
		assertNotEquals(key, ApiKey.of(other, null, "k"));
		// The same Api and key with different options also make the keys unequal.
		assertNotEquals(key, ApiKey.of(api, app.remoteconfig.SettingsSnapshot.DEFAULT, "k"));
	}
}
