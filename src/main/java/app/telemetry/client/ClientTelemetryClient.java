/*
 * A GoogleApi client that sends TelemetryData to a telemetry service. The static block builds one
 * Api from a client key and a TelemetryClientBuilder, and every instance connects through that Api
 * with default settings. log wraps the data in a TelemetryRequestAction inside a TaskApiCall that
 * declares the features the call needs, and returns a Task for it.
 */
package app.telemetry.client;

import android.content.Context;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApi;
import com.google.android.gms.common.api.internal.TaskApiCall;
import com.google.android.gms.common.internal.TelemetryData;
import com.google.android.gms.common.internal.TelemetryLoggingClient;
import com.google.android.gms.common.internal.TelemetryLoggingOptions;
import com.google.android.gms.tasks.Task;

import features.TelemetryFeatures;

public final class ClientTelemetryClient
extends GoogleApi<TelemetryLoggingOptions>
implements TelemetryLoggingClient {

    public static final int NO_FLAGS = 0;
    private static final Api.ClientKey<TelemetryServiceClient> clientKey;
    private static final Api.AbstractClientBuilder<TelemetryServiceClient, TelemetryLoggingOptions> clientBuilder;
    private static final Api<TelemetryLoggingOptions> API;

    static {
        // The key and the builder are created first because the Api constructor takes both.
        clientKey = new Api.ClientKey<TelemetryServiceClient>();
        clientBuilder = new TelemetryClientBuilder();
        API = new Api<TelemetryLoggingOptions>("ClientTelemetry.API", clientBuilder, clientKey);
    }

    public ClientTelemetryClient(Context context, TelemetryLoggingOptions options) {
        super(context, API, options, GoogleApi.Settings.DEFAULT_SETTINGS);
    }

    @Override
    public final Task<Void> log(TelemetryData telemetryData) {
        TaskApiCall.Builder builder = TaskApiCall.builder();
        builder.setFeatures(TelemetryFeatures.CALL_FEATURES);
        // Missing features on the service side are not resolved automatically for this call.
        builder.setAutoResolveMissingFeatures(false);
        builder.run(new TelemetryRequestAction(telemetryData));
        return d(builder.build());
    }

}
