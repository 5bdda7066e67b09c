package app.telemetry;

import app.lifecycle.i_2;

import d1.r_2;

import x1.j_2;

public final class TelemetryCallback implements i_2 {

  public final r_2 options;

  public TelemetryCallback(r_2 options) {
    this.options = options;
  }

  @Override
  public final void a(Object serviceBroker, Object taskCompletionSource) {
    r_2 options = this.options;
    TelemetryService service = (TelemetryService) serviceBroker;
    j_2 taskSource = (j_2) taskCompletionSource;
    int version = TelemetryClient.apiVersion;
    ((TelemetryServiceProxy) service.D()).sendRequest(options);
    taskSource.c(null);
  }
}
