/*
 * Client builder for the ClientTelemetry Api: when the Play services API framework needs a client,
 * it calls buildClient, which passes every argument unchanged to a new TelemetryService.
 */
package app.telemetry;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.api.internal.OnConnectionFailedListener;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.TelemetryLoggingOptions;

/**
 * Builds the TelemetryService client of the ClientTelemetry API.
 */
final class TelemetryClientFactory extends Api.AbstractClientBuilder<TelemetryService, TelemetryLoggingOptions> {

  @Override
  public TelemetryService buildClient(Context context, Looper looper, ClientSettings settings,
      TelemetryLoggingOptions options, ConnectionCallbacks callbacks, OnConnectionFailedListener listener) {
    // Each call makes a new service client; nothing here caches one.
    return new TelemetryService(context, looper, settings, options, callbacks, listener);
  }
}
