/*
 * Binder proxy that sends calls over an IBinder under the telemetry service's interface
 * descriptor.
 */
package app.telemetry;

import android.os.IBinder;

import ipc.BinderProxy;

public final class ClientTelemetryServiceProxy extends BinderProxy {
    public ClientTelemetryServiceProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.common.internal.service.IClientTelemetryService", 0);
    }
}
