/*
 * A GmsClient that binds to the client telemetry service. The base class uses these overrides to
 * locate and connect to the service: start action, descriptor, dynamic lookup, minimum APK version
 * and required features. createServiceInterface then turns the returned binder into the
 * TelemetryServiceProxy that TelemetryRequestAction calls. The options given at construction
 * supply the extra arguments of the service request.
 */
package app.telemetry.client;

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

import features.TelemetryFeatures;

public final class TelemetryServiceClient
extends GmsClient {

    private final TelemetryLoggingOptions options;

    public TelemetryServiceClient(Context context, Looper looper, ClientSettings clientSettings, TelemetryLoggingOptions options,
               ConnectionCallbacks connectionCallbacks, OnConnectionFailedListener connectionFailedListener) {
        super(context, looper, 270, clientSettings, connectionCallbacks, connectionFailedListener);
        this.options = options;
    }

    @Override
    public final int getMinApkVersion() {
        return 203400000;
    }

    @Override
    protected final Bundle getGetServiceRequestExtraArgs() {
        return options.d();
    }

    @Override
    protected final String getServiceDescriptor() {
        return "com.google.android.gms.common.internal.service.IClientTelemetryService";
    }

    @Override
    public final Feature[] getApiFeatures() {
        return TelemetryFeatures.API_FEATURES;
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
    protected final IInterface createServiceInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        // This descriptor has to match getServiceDescriptor. A binder in the same process hands
        // back its local implementation, which is reused if it is already a TelemetryServiceProxy.
        // Any other binder is wrapped in a new proxy.
        String className = "com.google.android.gms.common.internal.service.IClientTelemetryService";
        IInterface service = binder.queryLocalInterface(className);
        if (service instanceof TelemetryServiceProxy) {
            return (TelemetryServiceProxy)service;
        }
        return new TelemetryServiceProxy(binder);
    }

}
