/*
 * Carries a manager and a Result so that running it later hands that result to
 * ConnectionManager.handleResult for that manager.
 */
package app.lifecycle;

import com.google.android.gms.common.api.Result;

final class DispatchRunnable implements Runnable{

	final ConnectionManager manager;

	final Result result;

	DispatchRunnable(ConnectionManager manager, Result result) {
		this.manager = manager;
		this.result = result;
	}

	public final void run() {
		ConnectionManager.handleResult(this.manager, this.result);
	}
}
