/*
 * AndroidX host for LifecycleCallbacks: every framework callback first runs the Fragment's own
 * super method, then hands the step to the shared LifecycleCallbacks, whose state number backs
 * isCreated and isStarted.
 */
package app.lifecycle;

import android.app.Activity;
import android.os.Bundle;

import com.google.android.gms.common.api.internal.LifecycleCallback;

/**
 * An AndroidX Fragment, added to a FragmentActivity, that keeps the LifecycleCallbacks added to it and forwards its lifecycle to them.
 */
public final class LifecycleFragment extends androidx.fragment.app.Fragment
		implements com.google.android.gms.common.api.internal.LifecycleFragment {

	private final LifecycleCallbacks callbacks = new LifecycleCallbacks();

	/**
	 * Static accessors give package code the state reached so far and the Bundle from onCreate.
	 */
	static int getLifecycleState(LifecycleFragment host) {
		return host.callbacks.state;
	}

	static Bundle getSavedState(LifecycleFragment host) {
		return host.callbacks.savedState;
	}

	@Override
	public final void addCallback(String key, LifecycleCallback callback) {
		// Hands over a FragmentLifecycleRunnable to replay the steps already reached; it is posted
		// only if onCreate has already run.
		callbacks.add(key, callback, new FragmentLifecycleRunnable(this, callback, key));
	}

	@Override
	public final <T extends LifecycleCallback> T getCallbackOrNull(String key, Class<T> type) {
		// An absent key gives null; a callback of another class makes the cast throw
		// ClassCastException.
		return type.cast(callbacks.get(key));
	}

	@Override
	public final Activity getLifecycleActivity() {
		// Null while the fragment isn't attached to an activity.
		return getActivity();
	}

	@Override
	public final boolean isCreated() {
		return callbacks.state > 0;
	}

	@Override
	public final boolean isStarted() {
		return callbacks.state >= 2;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		callbacks.create(savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();
		callbacks.moveTo(2);
	}

	@Override
	public void onResume() {
		super.onResume();
		callbacks.moveTo(3);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		callbacks.save(outState);
	}

	@Override
	public void onStop() {
		super.onStop();
		callbacks.moveTo(4);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		callbacks.moveTo(5);
	}
}
