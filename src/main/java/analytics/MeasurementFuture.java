/*
 * A FutureTask that reports a task's failure before recording it, using the handler held by the
 * executor's AnalyticsApp.
 */
package analytics;

import android.util.Log;

import java.util.concurrent.FutureTask;

final class MeasurementFuture extends FutureTask {
    final MeasurementExecutor executor;

    MeasurementFuture(MeasurementExecutor executor, Runnable runnable, Object result) {
        super(runnable, result);
        this.executor = executor;
    }

    /**
     * FutureTask calls this when the task throws. The failure goes to the app handler if one is
     * set, or is otherwise logged at level 6 (Log.ERROR). It is then still stored, so get()
     * rethrows it.
     */
    protected final void setException(Throwable throwable) {
        Thread.UncaughtExceptionHandler exceptionHandler = AnalyticsApp.getExceptionHandler(this.executor.app);
        if (exceptionHandler != null) {
            exceptionHandler.uncaughtException(Thread.currentThread(), throwable);
        } else if (Log.isLoggable("GAv4", 6)) {
            Log.e("GAv4", "MeasurementExecutor: job failed with " + throwable);
        }
        super.setException(throwable);
    }
}
