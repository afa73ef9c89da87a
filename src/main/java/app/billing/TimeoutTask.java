/*
 * Acts as a watchdog for a Future. When run, it does nothing if the future is already done or
 * cancelled. Otherwise it cancels the future with interruption, logs a warning and then runs the
 * optional timeout action.
 */
package app.billing;

import android.util.Log;

import java.util.concurrent.Future;

public final class TimeoutTask implements Runnable
{
    public final Future future;
    public final Runnable timeoutAction;

    public TimeoutTask(Future future, Runnable timeoutAction) {
        this.future = future;
        this.timeoutAction = timeoutAction;
    }

    @Override
    public final void run() {
        Future future = this.future;
        if (!future.isDone() && !future.isCancelled()) {
            Runnable timeoutAction = this.timeoutAction;
            future.cancel(true);
            Log.w("BillingClient", "Async task is taking too long, cancel it!");
            if (timeoutAction != null) {
                timeoutAction.run();
            }

        }
    }
}
