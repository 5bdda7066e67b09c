/*
 * Wraps a binder to the telemetry service and sends one TelemetryData per call as a one-way
 * transaction.
 */
package app.telemetry;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.common.internal.TelemetryData;

/**
 * Client side of the IClientTelemetryService binder: sends telemetry data to the service.
 */
public final class TelemetryServiceProxy implements IInterface {

  private static final String DESCRIPTOR = "com.google.android.gms.common.internal.service.IClientTelemetryService";

  private final IBinder remote;

  TelemetryServiceProxy(IBinder remote) {
    this.remote = remote;
  }

  @Override
  public IBinder asBinder() {
    return remote;
  }

  public void sendRequest(TelemetryData data) throws RemoteException {
    Parcel parcel = Parcel.obtain();
    try {
      // The service side checks this token, so it must match the service's descriptor.
      parcel.writeInterfaceToken(DESCRIPTOR);
      // Marks a non-null payload; the receiver reads this int before the TelemetryData.
      parcel.writeInt(1);
      data.writeToParcel(parcel, 0);
      // FLAG_ONEWAY with no reply Parcel means the call doesn't wait for the service.
      remote.transact(IBinder.FIRST_CALL_TRANSACTION, parcel, null, IBinder.FLAG_ONEWAY);
    } finally {
      parcel.recycle();
    }
  }
}
