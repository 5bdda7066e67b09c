/*
 * Shared bookkeeping for the two lifecycle fragments: they forward their own lifecycle calls here,
 * and each step is fanned out to every registered callback in the order the callbacks were added.
 */
package app.lifecycle;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.internal.LifecycleCallback;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * What both lifecycle hosts keep: the LifecycleCallbacks added to them, the lifecycle state reached
 * (0 new, 1 created, 2 started, 3 resumed, 4 stopped, 5 destroyed) and the saved Bundle.
 */
final class LifecycleCallbacks {

	private final Map<String, LifecycleCallback> callbacks = Collections.synchronizedMap(new LinkedHashMap<>());
	int state = 0;
	Bundle savedState;

	/** Adds the callback; one added after creation gets the steps already reached through replay. */
	void add(String key, LifecycleCallback callback, Runnable replay) {
		// A duplicate key throws before anything is stored, leaving the first callback in place.
		if (callbacks.containsKey(key)) {
			throw new IllegalArgumentException("LifecycleCallback with tag " + key + " already added to this fragment.");
		}
		callbacks.put(key, callback);
		// At state 0 nothing is posted: the later create and moveTo calls will reach this callback
		// anyway.
		if (state > 0) {
			new Handler(Looper.getMainLooper()).post(replay);
		}
	}

	LifecycleCallback get(String key) {
		return callbacks.get(key);
	}

	void create(Bundle saved) {
		state = 1;
		savedState = saved;
		for (Map.Entry<String, LifecycleCallback> entry : callbacks.entrySet()) {
			// Each callback gets only the sub-Bundle that save stored under its key, or null on a
			// fresh start.
			entry.getValue().onCreate(saved != null ? saved.getBundle(entry.getKey()) : null);
		}
	}

	void save(Bundle outState) {
		for (Map.Entry<String, LifecycleCallback> entry : callbacks.entrySet()) {
			Bundle state = new Bundle();
			entry.getValue().onSaveInstanceState(state);
			outState.putBundle(entry.getKey(), state);
		}
	}

	/** Moves to started (2), resumed (3), stopped (4) or destroyed (5) and tells every callback. */
	void moveTo(int newState) {
		state = newState;
		for (LifecycleCallback callback : callbacks.values()) {
			// Any value other than 2, 3 or 4 ends in onDestroy.
			if (newState == 2) callback.onStart();
			else if (newState == 3) callback.onResume();
			else if (newState == 4) callback.onStop();
			else callback.onDestroy();
		}
	}
}
