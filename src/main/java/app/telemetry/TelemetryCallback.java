package app.telemetry;

import com.google.android.gms.common.api.internal.RemoteCall;
import com.google.android.gms.common.internal.TelemetryData;
import com.google.android.gms.tasks.TaskCompletionSource;

import android.os.RemoteException;

public final class TelemetryCallback implements RemoteCall {

  public final TelemetryData options;

  public TelemetryCallback(TelemetryData options) {
    this.options = options;
  }

  @Override
  public final void accept(Object serviceBroker, Object taskCompletionSource) throws RemoteException {
    TelemetryData options = this.options;
    TelemetryService service = (TelemetryService) serviceBroker;
    TaskCompletionSource taskSource = (TaskCompletionSource) taskCompletionSource;
    int version = TelemetryClient.apiVersion;
    ((TelemetryServiceProxy) service.getService()).sendRequest(options);
    taskSource.setResult(null);
  }
}
