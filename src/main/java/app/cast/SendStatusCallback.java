/*
 * Hands each Bundle the cast service returns for requestNamespaces to c on the held
 * TaskCompletionSource; the client argument is not kept.
 */
package app.cast;

import android.os.Bundle;

import com.google.android.gms.tasks.TaskCompletionSource;

final class SendStatusCallback extends ResultCallback {
    final TaskCompletionSource callback;

    SendStatusCallback(CastClient client, TaskCompletionSource taskSource) {
        this.callback = taskSource;
    }

    @Override
    public final void onResult(Bundle bundle) {
        this.callback.c(bundle);
    }
}
