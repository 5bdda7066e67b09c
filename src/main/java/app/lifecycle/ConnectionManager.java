/*
 * Delivers Status values to a single listener on the main thread: stop and dispatch each post a
 * runnable to a Handler on the main looper, so calls from any thread arrive in the order they were
 * posted.
 */
package app.lifecycle;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

/**
 * Stand-in for the sign-in coordinator: sign-in itself is not rebuilt here. It holds the status
 * listener, posts StopRunnable and DispatchRunnable, and hands a result's Status to the listener.
 */
public class ConnectionManager {

	public interface StatusListener {
		void onStatus(Status status);
	}

	private final StatusListener statusListener;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public ConnectionManager(StatusListener statusListener) {
		this.statusListener = statusListener;
	}

	/**
	 * Gives package code the listener without a getter on the instance.
	 */
	static StatusListener getStatusListener(ConnectionManager manager) {
		return manager.statusListener;
	}

	/**
	 * Reads the status from the result and passes it straight on; a null result or a null listener
	 * throws here.
	 */
	static void handleResult(ConnectionManager manager, Result result) {
		manager.statusListener.onStatus(result.getStatus());
	}

	/** Reports the stop (Status SIGN_IN_REQUIRED) to the listener on the main thread. */
	public void stop() {
		handler.post(new StopRunnable(this));
	}

	/** Hands the result's status to the listener on the main thread. */
	public void dispatch(Result result) {
		handler.post(new DispatchRunnable(this, result));
	}
}
