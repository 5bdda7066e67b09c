package app.telemetry;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import app.lifecycle.h_2;

import d1.g_2;
import d1.u_2;

public final class TelemetryService extends g_2 {

  private final u_2 options;

  public TelemetryService(
      Context context,
      Looper looper,
      d1.d_2 connectionCallbacks,
      u_2 options,
      c1.c_2 connectionFailedListener,
      h_2 connectionProvider) {
    super(context, looper, 270, connectionCallbacks, connectionFailedListener, connectionProvider);
    this.options = options;
  }

  @Override
  protected final Bundle A() {
    return options.b();
  }

  @Override
  protected final String E() {
    return "com.google.android.gms.common.internal.service.IClientTelemetryService";
  }

  @Override
  protected final String F() {
    return "com.google.android.gms.common.telemetry.service.START";
  }

  @Override
  protected final boolean I() {
    return true;
  }

  @Override
  public final int o() {
    return 203400000;
  }

  @Override
  protected final IInterface s(IBinder binder) {
    TelemetryServiceProxy serviceInterface;
    if (binder == null) {
      serviceInterface = null;
    } else {
      IInterface anInterface =
          binder.queryLocalInterface("com.google.android.gms.common.internal.service.IClientTelemetryService");
      if (anInterface instanceof TelemetryServiceProxy) {
        serviceInterface = (TelemetryServiceProxy) anInterface;
      } else {
        serviceInterface = new TelemetryServiceProxy(binder);
      }
    }
    return serviceInterface;
  }

  @Override
  public final a1.d_2[] v() {
    return n1.d_2.b;
  }
}
