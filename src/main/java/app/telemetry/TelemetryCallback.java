/*
 * Performs the remote step that TelemetryClient.log schedules: it casts the connected client to
 * TelemetryService, sends the stored TelemetryData through the service's TelemetryServiceProxy,
 * and completes the task with a null result.
 */
package app.telemetry;

import com.google.android.gms.common.api.internal.RemoteCall;
import com.google.android.gms.common.internal.TelemetryData;
import com.google.android.gms.tasks.TaskCompletionSource;

import android.os.RemoteException;

public final class TelemetryCallback implements RemoteCall {

  public final TelemetryData data;

  public TelemetryCallback(TelemetryData data) {
    this.data = data;
  }

  @Override
  public final void accept(Object client, Object taskCompletionSource) throws RemoteException {
    TelemetryService service = (TelemetryService) client;
    TaskCompletionSource taskSource = (TaskCompletionSource) taskCompletionSource;
    ((TelemetryServiceProxy) service.getService()).sendRequest(data);
    // The task completes only after sendRequest returns; a RemoteException from it propagates and
    // no result is set here.
    taskSource.setResult(null);
  }
}
