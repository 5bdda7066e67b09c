package app.lifecycle;

import result.ResultHolder;

final class DispatchRunnable implements Runnable{

	final ConnectionManager manager;

	final ResultHolder result;

	DispatchRunnable(ConnectionManager manager, ResultHolder result) {
		this.manager = manager;
		this.result = result;
	}

	public final void run() {
		// Hands the stored result to ConnectionManager.handleResult on whichever thread runs this.
		ConnectionManager.handleResult(this.manager, this.result);
	}
}
