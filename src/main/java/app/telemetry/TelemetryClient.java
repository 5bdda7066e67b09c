package app.telemetry;

import android.content.Context;

import d1.r_2;
import d1.t_2;
import d1.u_2;

import x1.i_2;

public final class TelemetryClient extends b1.d_2 implements t_2 {

  public static final int apiVersion = 0;

  private static final b1.a_2.g_2 clientSettings;

  private static final b1.a_2.a_3 callbacks;

  private static final b1.a_2 api;

  public TelemetryClient(Context context, u_2 settings) {
    super(context, api, settings, b1.d_2.a_2.c);
  }

  @Override
  public final i_2 a(r_2 options) {
    com.google.android.gms.common.api.internal.c_2.a_2 builder = com.google.android.gms.common.api.internal.c_2.a();
    builder.d(n1.d_2.a);
    builder.c(false);
    builder.b(new TelemetryCallback(options));
    return c(builder.a());
  }

  static {
    clientSettings = new b1.a_2.g_2();
    callbacks = new TelemetryClientFactory();
    api = new b1.a_2("ClientTelemetry.API", callbacks, clientSettings);
  }
}
