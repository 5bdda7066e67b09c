/*
 * Exercises the telemetry client pieces under Robolectric: TelemetryService must build a
 * TelemetryServiceProxy whose transactions a local Binder can read back, and TelemetryClient.log
 * must end its task with an ApiException when Play services are absent.
 */
package app.telemetry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Binder;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.TelemetryData;
import com.google.android.gms.common.internal.TelemetryLoggingOptions;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TelemetryTest {

  @Test
  public void serviceMakesItsProxyAndTheProxyCarriesTheData() throws Exception {
    Context context = RuntimeEnvironment.getApplication();
    // The connection callbacks and failure listener do nothing; only the service's descriptor and
    // its proxy creation are used.
    TelemetryService service = new TelemetryService(context, Looper.getMainLooper(), ClientSettings.createDefault(context),
        TelemetryLoggingOptions.builder().build(), new ConnectionCallbacks() {
          @Override
          public void onConnected(Bundle hint) {
          }

          @Override
          public void onConnectionSuspended(int cause) {
          }
        }, result -> { });
    List<TelemetryData> received = new ArrayList<>();
    Binder binder = new Binder() {
      @Override
      protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
        // Fails the transaction unless the proxy wrote the service's own descriptor, which ties
        // the two strings together.
        data.enforceInterface(service.getServiceDescriptor());
        // Reads the presence int first, as sendRequest writes it, then rebuilds the TelemetryData.
        if (data.readInt() != 0) received.add(TelemetryData.CREATOR.createFromParcel(data));
        return true;
      }
    };

    TelemetryServiceProxy proxy = (TelemetryServiceProxy) service.createServiceInterface(binder);
    // A local Binder runs onTransact directly on this thread, so received is filled before
    // sendRequest returns, one-way flag or not.
    proxy.sendRequest(new TelemetryData(42, null));

    assertEquals(binder, proxy.asBinder());
    // zaa returns the first constructor value, 42 here.
    assertEquals(42, received.get(0).zaa());
  }

  @Test
  public void logGoesThroughTheTelemetryApiAndFailsWithoutPlayServices() {
    TelemetryClient client = new TelemetryClient(RuntimeEnvironment.getApplication(), TelemetryLoggingOptions.builder().build());
    Task<Void> task = client.log(new TelemetryData(1, null));
    // Idles the main looper until the task completes, giving up after ten seconds.
    long end = System.currentTimeMillis() + 10000;
    while (!task.isComplete() && System.currentTimeMillis() < end) {
      shadowOf(Looper.getMainLooper()).idle();
    }
    assertTrue(task.getException() instanceof ApiException);
  }
}
