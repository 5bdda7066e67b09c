/*
 * Play services API client that logs TelemetryData. The static block builds the Api from a new
 * client key and TelemetryClientFactory, and the constructor binds it with default settings. log
 * wraps a TelemetryCallback in a TaskApiCall and submits it as a best-effort write, returning the
 * Task for the caller to observe.
 */
package app.telemetry;

import android.content.Context;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApi;
import com.google.android.gms.common.api.internal.TaskApiCall;
import com.google.android.gms.common.internal.TelemetryData;
import com.google.android.gms.common.internal.TelemetryLoggingClient;
import com.google.android.gms.common.internal.TelemetryLoggingOptions;
import com.google.android.gms.internal.base.zaf;
import com.google.android.gms.tasks.Task;

public final class TelemetryClient extends GoogleApi<TelemetryLoggingOptions> implements TelemetryLoggingClient {

  public static final int apiVersion = 0;

  private static final Api.ClientKey clientKey;

  private static final Api.AbstractClientBuilder clientBuilder;

  private static final Api api;

  public TelemetryClient(Context context, TelemetryLoggingOptions options) {
    super(context, api, options, GoogleApi.Settings.DEFAULT_SETTINGS);
  }

  @Override
  public final Task<Void> log(TelemetryData data) {
    TaskApiCall.Builder builder = TaskApiCall.builder();
    builder.setFeatures(zaf.zaa);
    // Missing features are not auto-resolved, so on a device lacking them the task fails instead
    // of starting a resolution.
    builder.setAutoResolveMissingFeatures(false);
    builder.run(new TelemetryCallback(data));
    return doBestEffortWrite(builder.build());
  }

  static {
    clientKey = new Api.ClientKey();
    clientBuilder = new TelemetryClientFactory();
    // Being in the class initializer, api is built before any constructor can pass it to the
    // superclass.
    api = new Api("ClientTelemetry.API", clientBuilder, clientKey);
  }
}
