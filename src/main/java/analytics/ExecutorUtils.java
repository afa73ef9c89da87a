/*
 * Shuts down an executor and blocks until it has terminated, keeping the caller's interrupt status
 * intact.
 */
package analytics;

import android.os.Build;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;

public abstract class ExecutorUtils {
    public static void shutdownExecutor(ExecutorService executorService) {
        // On API levels above M the shared ForkJoinPool common pool is left alone, so this never
        // waits on it. All other executors are shut down.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M || executorService != ForkJoinPool.commonPool()) {
            boolean terminated = executorService.isTerminated();
            if (!terminated) {
                executorService.shutdown();
                boolean interrupted = false;

                while (!terminated) {
                    try {
                        // Waits in one-day steps until the executor terminates. The first
                        // interrupt escalates to shutdownNow; later interrupts just restart the
                        // wait.
                        terminated = executorService.awaitTermination(1L, TimeUnit.DAYS);
                    } catch (InterruptedException ex) {
                        if (!interrupted) {
                            executorService.shutdownNow();
                            interrupted = true;
                        }
                    }
                }

                // Restores the interrupt flag that the catch consumed, so callers can still see
                // it.
                if (interrupted) {
                    Thread.currentThread().interrupt();
                }
            }
        }
    }
}
