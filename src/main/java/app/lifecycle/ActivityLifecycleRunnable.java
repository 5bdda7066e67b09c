package app.lifecycle;

import com.google.android.gms.common.api.internal.LifecycleCallback;

final class ActivityLifecycleRunnable implements Runnable {
	final LifecycleFragmentState host;
	final LifecycleCallback callback;
	final String bundleKey;

	ActivityLifecycleRunnable(LifecycleFragmentState host, LifecycleCallback callback, String bundleKey) {
		this.host = host;
		this.callback = callback;
		this.bundleKey = bundleKey;
	}

	/**
	 * Replays the calls for the lifecycle states the host has already reached, in the fixed order
	 * onCreate, onStart, onResume, onStop, onDestroy.
	 */
	public final void run() {

		// replay the lifecycle steps the host has already reached
		if (LifecycleFragmentState.getLifecycleState(host) > 0) {
			// The saved bundle under bundleKey is passed only when the host has saved state;
			// otherwise null is passed.
			callback.onCreate(LifecycleFragmentState.getSavedState(host) != null ? LifecycleFragmentState.getSavedState(host).getBundle(bundleKey) : null);
		}

		if (LifecycleFragmentState.getLifecycleState(host) >= 2) {
			callback.onStart();
		}

		if (LifecycleFragmentState.getLifecycleState(host) >= 3) {
			callback.onResume();
		}

		if (LifecycleFragmentState.getLifecycleState(host) >= 4) {
			callback.onStop();
		}

		if (LifecycleFragmentState.getLifecycleState(host) >= 5) {
			callback.onDestroy();
		}
	}
}
