/*
 * Client-side connection to a remote telemetry service bound over Binder. It supplies its
 * ConnectionLogger base with the service descriptor, start action, minimum version, required
 * features and request extras. It also wraps the bound IBinder in ClientTelemetryServiceProxy. The
 * options given at construction are the only per-instance state, and only buildExtras reads them.
 */
package app.telemetry;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import client.ConnectionListener;
import client.FailureListener;

import common.ClientConfig;
import common.ConnectionLogger;
import common.TelemetryOptions;

import feature.ApiFeature;

import util.CollectionUtils;

public final class ClientTelemetryService extends ConnectionLogger {
    public final TelemetryOptions options;

    public ClientTelemetryService(Context context, Looper looper, ClientConfig clientConfig, TelemetryOptions options,
            ConnectionListener connectionListener, FailureListener failureListener) {
        super(context, looper, 270, clientConfig, connectionListener, failureListener);
        this.options = options;
    }

    @Override
    public final int getMinApkVersion() {
        return 203400000;
    }

    @Override
    public final IInterface asInterface(IBinder iBinder) {
        ClientTelemetryServiceProxy clientTelemetryServiceProxy;
        // A null binder yields null rather than a proxy.
        if (iBinder == null) {
            clientTelemetryServiceProxy = null;
        } else {
            // If the binder lives in this process and already implements the proxy type, that
            // local object is returned; otherwise calls go through a new proxy.
            IInterface queryLocalInterface =
                    iBinder.queryLocalInterface(
                            "com.google.android.gms.common.internal.service.IClientTelemetryService");
            clientTelemetryServiceProxy =
                    queryLocalInterface instanceof ClientTelemetryServiceProxy
                            ? (ClientTelemetryServiceProxy) queryLocalInterface
                            : new ClientTelemetryServiceProxy(iBinder);
        }
        return clientTelemetryServiceProxy;
    }

    @Override
    public final ApiFeature[] getApiFeatures() {
        return CollectionUtils.telemetryFeatures;
    }

    @Override
    public final Bundle buildExtras() {
        TelemetryOptions telemetryOptions = this.options;
        // getClass() throws NullPointerException if options is null.
        telemetryOptions.getClass();
        Bundle bundle = new Bundle();
        String str = telemetryOptions.api;
        // Adds the "api" entry only when it is set; otherwise an empty Bundle is returned.
        if (str != null) {
            bundle.putString("api", str);
        }
        return bundle;
    }

    @Override
    public final String getServiceDescriptor() {
        // Must match the descriptor used in asInterface and ClientTelemetryServiceProxy, because
        // queryLocalInterface matches on this exact string.
        return "com.google.android.gms.common.internal.service.IClientTelemetryService";
    }

    @Override
    public final String getStartServiceAction() {
        return "com.google.android.gms.common.telemetry.service.START";
    }

    @Override
    public final boolean isTelemetryEnabled() {
        return true;
    }
}
