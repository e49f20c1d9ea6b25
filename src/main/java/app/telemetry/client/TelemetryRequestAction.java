/*
 * The remote step of a telemetry log call. Given the connected client, it sends the stored
 * TelemetryData through the service proxy and then completes the caller's task with a null result.
 */
package app.telemetry.client;

import android.os.RemoteException;

import com.google.android.gms.common.api.internal.RemoteCall;
import com.google.android.gms.common.internal.TelemetryData;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class TelemetryRequestAction
implements RemoteCall {

    public final TelemetryData telemetryRequest;

    public TelemetryRequestAction(TelemetryData telemetryRequest) {
        this.telemetryRequest = telemetryRequest;
    }

    @Override
    public final void accept(Object client, Object resultObserver) throws RemoteException {
        TelemetryServiceProxy service = (TelemetryServiceProxy)((TelemetryServiceClient)client).getService();
        int flag = ClientTelemetryClient.NO_FLAGS;
        // If this call throws, setResult is skipped and the exception propagates out of accept.
        service.logTelemetryData(telemetryRequest);
        ((TaskCompletionSource)resultObserver).setResult(null);
    }

}
