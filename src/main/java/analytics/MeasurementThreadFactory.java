/*
 * Names threads measurement-1, measurement-2 and so on, from a static counter that all factories
 * share, so names stay unique within the process.
 */
package analytics;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

final class MeasurementThreadFactory implements ThreadFactory {
    private static final AtomicInteger threadCount = new AtomicInteger();

    @Override
    public final Thread newThread(Runnable runnable) {
        int count = threadCount.incrementAndGet();
        return new MeasurementThread(runnable, "measurement-" + count);
    }
}
