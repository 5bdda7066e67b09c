package app.lifecycle;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.internal.LifecycleCallback;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An AndroidX Fragment, added to a FragmentActivity, that keeps the LifecycleCallbacks added to it and forwards its lifecycle to them.
 * lifecycleState: 0 new, 1 created, 2 started, 3 resumed, 4 stopped, 5 destroyed.
 */
public final class LifecycleFragment extends androidx.fragment.app.Fragment
		implements com.google.android.gms.common.api.internal.LifecycleFragment {

	private final Map<String, LifecycleCallback> callbacks = Collections.synchronizedMap(new LinkedHashMap<>());
	private int lifecycleState = 0;
	private Bundle savedState;

	static int getLifecycleState(LifecycleFragment host) {
		return host.lifecycleState;
	}

	static Bundle getSavedState(LifecycleFragment host) {
		return host.savedState;
	}

	@Override
	public final void addCallback(String key, LifecycleCallback callback) {
		if (callbacks.containsKey(key)) {
			throw new IllegalArgumentException("LifecycleCallback with tag " + key + " already added to this fragment.");
		}
		callbacks.put(key, callback);
		// a late callback gets the steps already reached
		if (lifecycleState > 0) {
			new Handler(Looper.getMainLooper()).post(new FragmentLifecycleRunnable(this, callback, key));
		}
	}

	@Override
	public final <T extends LifecycleCallback> T getCallbackOrNull(String key, Class<T> type) {
		return type.cast(callbacks.get(key));
	}

	@Override
	public final Activity getLifecycleActivity() {
		return getActivity();
	}

	@Override
	public final boolean isCreated() {
		return lifecycleState > 0;
	}

	@Override
	public final boolean isStarted() {
		return lifecycleState >= 2;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		lifecycleState = 1;
		savedState = savedInstanceState;
		for (Map.Entry<String, LifecycleCallback> entry : callbacks.entrySet()) {
			entry.getValue().onCreate(savedInstanceState != null ? savedInstanceState.getBundle(entry.getKey()) : null);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		lifecycleState = 2;
		for (LifecycleCallback callback : callbacks.values()) {
			callback.onStart();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		lifecycleState = 3;
		for (LifecycleCallback callback : callbacks.values()) {
			callback.onResume();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		for (Map.Entry<String, LifecycleCallback> entry : callbacks.entrySet()) {
			Bundle state = new Bundle();
			entry.getValue().onSaveInstanceState(state);
			outState.putBundle(entry.getKey(), state);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		lifecycleState = 4;
		for (LifecycleCallback callback : callbacks.values()) {
			callback.onStop();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		lifecycleState = 5;
		for (LifecycleCallback callback : callbacks.values()) {
			callback.onDestroy();
		}
	}
}
