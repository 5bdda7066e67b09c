package app.lifecycle;

import com.google.android.gms.common.api.Status;

final class StopRunnable implements Runnable{

	final ConnectionManager manager;

	StopRunnable(ConnectionManager manager) {
		this.manager = manager;
	}

	public final void run() {
		// Sends a new Status(4) to the manager's status listener whenever this runs.
		ConnectionManager.getStatusListener(this.manager).onStatus(new Status(4));
	}
}
