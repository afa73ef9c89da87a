/*
 * Factory the GoogleApi framework reaches through CastClient's Api when it needs a connection;
 * buildClient ignores the NoOptions argument and passes the context, looper, client settings and
 * both connection listeners straight to a new CastClientImpl.
 */
package app.cast;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;

final class CastClientBuilder extends Api.AbstractClientBuilder<CastClientImpl, Api.ApiOptions.NoOptions> {
    CastClientBuilder() {
    }

    @Override // com.google.android.gms.common.api.Api.AbstractClientBuilder
    public final CastClientImpl buildClient(Context context, Looper looper, ClientSettings clientSettings, Api.ApiOptions.NoOptions noOptions, GoogleApiClient.ConnectionCallbacks connectionCallbacks, GoogleApiClient.OnConnectionFailedListener onConnectionFailedListener) {
        return new CastClientImpl(context, looper, clientSettings, connectionCallbacks, onConnectionFailedListener);
    }
}
