/*
 * RemoteCall that CastClient.requestNamespaces hands to the GoogleApi framework. Its accept
 * receives the CastClientImpl and the request's TaskCompletionSource, wraps the source in a
 * SendStatusCallback, and asks the bound CastService to requestNamespaces for the stored array, so
 * the service's Bundle reaches the task returned by doRead. A failed cast or a RemoteException
 * propagates to the framework.
 */
package app.cast;

import android.os.RemoteException;

import com.google.android.gms.common.api.internal.RemoteCall;
import com.google.android.gms.common.internal.BaseGmsClient;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class NamespaceCallB implements RemoteCall {
    public final CastClient client;
    public final String[] namespaces;

    public NamespaceCallB(CastClient client, String[] namespaces) {
        this.client = client;
        this.namespaces = namespaces;
    }

    @Override // com.google.android.gms.common.api.internal.RemoteCall
    public final void accept(Object client, Object taskSource) throws RemoteException {
        CastClient client2 = this.client;
        String[] namespaces = this.namespaces;
        BaseGmsClient castClient = (CastClientImpl) client;
        TaskCompletionSource taskSource2 = (TaskCompletionSource) taskSource;
        ResultCallback callback = new SendStatusCallback(client2, taskSource2);
        ((CastService) castClient.getService()).requestNamespaces(callback, namespaces);
    }
}
