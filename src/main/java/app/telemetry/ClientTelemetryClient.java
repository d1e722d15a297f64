/*
 * API client that sends TelemetryData to a remote telemetry service. API identifies the service
 * under the name "ClientTelemetry.API". sendData wraps the data in a remote call that requires the
 * telemetry feature, submits it through ApiClient.runCall and returns the resulting AsyncResult.
 */
package app.telemetry;

import android.content.Context;

import api.ApiClient;
import api.ApiSettings;

import callbacks.CallAdapter;

import client.TaskCall;

import common.TelemetryData;
import common.TelemetryOptions;

import feature.ApiFeature;

import media.ApiClientKey;

import tasks.AsyncResult;

import util.CollectionUtils;

public final class ClientTelemetryClient extends ApiClient {
    public static final androidx.activity.result.d_2 API =
            new androidx.activity.result.d_2("ClientTelemetry.API", new BundleKeyFunction(0), new ApiClientKey(14));
    public ClientTelemetryClient(Context context) {
        super(context, API, TelemetryOptions.DEFAULT, ApiSettings.DEFAULT);
    }
    public final AsyncResult sendData(TelemetryData telemetryData) {
        TaskCall builder;
        builder = new TaskCall();
        builder.features = new ApiFeature[]{CollectionUtils.telemetryFeature};
        builder.autoResolve = false;
        builder.remoteCall = new CallAdapter(23, telemetryData);
        // Copies the builder's fields into a second TaskCall with autoResolve forced to false, and
        // runCall receives that copy.
        return runCall(2, new TaskCall(builder, (ApiFeature[]) builder.features, false, builder.methodKey));
    }
}
