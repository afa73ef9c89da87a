/*
 * Entry point for cast namespace requests through the Play services GoogleApi machinery. The
 * static Api ties the name "CastApi.API" to CastClientBuilder, which creates the CastClientImpl
 * connection, and to CLIENT_KEY, under which that connection is looked up. requestNamespaces wraps
 * the array in a NamespaceCallB, sets the required feature and method key 8425 with automatic
 * feature resolution off, and returns the Task from doRead.
 */
package app.cast;

import android.content.Context;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApi;
import com.google.android.gms.common.api.internal.TaskApiCall;
import com.google.android.gms.tasks.Task;

public final class CastClient extends GoogleApi<Api.ApiOptions.NoOptions> {
    private static final Api.ClientKey<CastClientImpl> CLIENT_KEY = new Api.ClientKey<>();
    private static final Api.AbstractClientBuilder<CastClientImpl, Api.ApiOptions.NoOptions> CLIENT_BUILDER = new CastClientBuilder();
    private static final Api<Api.ApiOptions.NoOptions> CAST_API = new Api<>("CastApi.API", CLIENT_BUILDER, CLIENT_KEY);

    public CastClient(Context context) {
        super(context, CAST_API, Api.ApiOptions.NO_OPTIONS, GoogleApi.Settings.DEFAULT_SETTINGS);
    }

    public final Task requestNamespaces(String[] namespaces) {
        return doRead(TaskApiCall.builder().run(new NamespaceCallB(this, namespaces)).setFeatures(K0.r_2.d).setAutoResolveMissingFeatures(false).setMethodKey(8425).build());
    }
}
