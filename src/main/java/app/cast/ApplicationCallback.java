/*
 * Hands each result Bundle from the cast service to c on the held TaskCompletionSource; the client
 * argument is not kept.
 */
package app.cast;

import android.os.Bundle;

import com.google.android.gms.tasks.TaskCompletionSource;

final class ApplicationCallback extends ResultCallback {
    final TaskCompletionSource callback;

    ApplicationCallback(CastClient client, TaskCompletionSource taskSource) {
        this.callback = taskSource;
    }

    @Override
    public final void onResult(Bundle bundle) {
        this.callback.c(bundle);
    }
}
