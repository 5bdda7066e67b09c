/*
 * Serves as the GmsClient that binds to the Play services telemetry service. It supplies the start
 * action and descriptor used to find and bind that service, extra request arguments from the
 * options, and the features the API needs. Once bound, createServiceInterface wraps the binder in
 * a TelemetryServiceProxy, which TelemetryCallback uses to send data.
 */
package app.telemetry;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.api.internal.OnConnectionFailedListener;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.GmsClient;
import com.google.android.gms.common.internal.TelemetryLoggingOptions;
import com.google.android.gms.internal.base.zaf;

public final class TelemetryService extends GmsClient {

  private final TelemetryLoggingOptions options;

  public TelemetryService(
      Context context,
      Looper looper,
      ClientSettings clientSettings,
      TelemetryLoggingOptions options,
      ConnectionCallbacks connectionCallbacks,
      OnConnectionFailedListener connectionFailedListener) {
    super(context, looper, 270, clientSettings, connectionCallbacks, connectionFailedListener);
    this.options = options;
  }

  @Override
  protected final Bundle getGetServiceRequestExtraArgs() {
    // The extra arguments come from the options given to the constructor.
    return options.zaa();
  }

  @Override
  protected final String getServiceDescriptor() {
    return "com.google.android.gms.common.internal.service.IClientTelemetryService";
  }

  @Override
  protected final String getStartServiceAction() {
    return "com.google.android.gms.common.telemetry.service.START";
  }

  @Override
  protected final boolean getUseDynamicLookup() {
    return true;
  }

  @Override
  public final int getMinApkVersion() {
    return 203400000;
  }

  @Override
  protected final IInterface createServiceInterface(IBinder binder) {
    TelemetryServiceProxy serviceInterface;
    // A null binder yields a null interface.
    if (binder == null) {
      serviceInterface = null;
    } else {
      IInterface anInterface =
          binder.queryLocalInterface("com.google.android.gms.common.internal.service.IClientTelemetryService");
      // queryLocalInterface returns an object only when the service lives in the same process;
      // otherwise a proxy is built over the binder for cross-process calls.
      if (anInterface instanceof TelemetryServiceProxy) {
        serviceInterface = (TelemetryServiceProxy) anInterface;
      } else {
        serviceInterface = new TelemetryServiceProxy(binder);
      }
    }
    return serviceInterface;
  }

  @Override
  public final Feature[] getApiFeatures() {
    return zaf.zab;
  }
}
