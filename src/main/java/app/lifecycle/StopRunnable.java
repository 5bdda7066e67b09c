package app.lifecycle;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

final class StopRunnable implements Runnable{

	final ConnectionManager manager;

	StopRunnable(ConnectionManager manager) {
		this.manager = manager;
	}

	public final void run() {
		// Sends a new SIGN_IN_REQUIRED Status to the manager's status listener whenever this runs.
		ConnectionManager.getStatusListener(this.manager).onStatus(new Status(CommonStatusCodes.SIGN_IN_REQUIRED));
	}
}
