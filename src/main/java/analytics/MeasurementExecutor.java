/*
 * A single-thread executor with an unbounded queue, so tasks run one at a time in submission order
 * on a background MeasurementThread.
 */
package analytics;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

final class MeasurementExecutor extends ThreadPoolExecutor implements AutoCloseable {
    final AnalyticsApp app;

    public MeasurementExecutor(AnalyticsApp measurementApp) {
        super(1, 1, 1L, TimeUnit.MINUTES, new LinkedBlockingQueue());
        app = measurementApp;
        setThreadFactory(new MeasurementThreadFactory());
        // Lets the only thread exit after one idle minute; a new one is created on the next
        // submit.
        allowCoreThreadTimeOut(true);
    }

    public void close() {
        ExecutorUtils.shutdownExecutor(this);
    }

    /**
     * Wraps each submitted Runnable in a MeasurementFuture, so failures reach the app's exception
     * handler.
     */
    protected final RunnableFuture newTaskFor(Runnable runnable, Object result) {
        return new MeasurementFuture(this, runnable, result);
    }
}
