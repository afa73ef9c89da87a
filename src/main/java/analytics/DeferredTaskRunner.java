/*
 * Holds a static queue of Runnables that runPendingTasks drains once, plus a per-instance debug
 * flag that initialize copies from the settings' zzfv.
 */
package analytics;

import com.google.android.gms.internal.gtm.zzbx;
import com.google.android.gms.internal.gtm.zzfv;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class DeferredTaskRunner extends AnalyticsComponent {
    private static List<Runnable> pendingTasks = new ArrayList<Runnable>();
    private Set listeners = new HashSet();
    private boolean initialized;
    private boolean debugEnabled;

    /**
     * Runs the queued tasks in insertion order under the class lock and then sets the list to
     * null, so any later call does nothing. If a task throws, the list is not cleared, and the
     * next call runs every task again from the start.
     */
    public static void runPendingTasks() {
        synchronized (DeferredTaskRunner.class) {
            if (pendingTasks != null) {
                for (Runnable runnable: pendingTasks) {
                    runnable.run();
                }
                pendingTasks = null;
            }
        }
    }

    public void setDebugEnabled(boolean isEnabled) {
        debugEnabled = isEnabled;
    }

    public DeferredTaskRunner(zzbx zzbxVar) {
        super(zzbxVar);
    }

    /**
     * The debug flag changes only when zze() is true; otherwise it keeps its earlier value, which
     * is false by default.
     */
    public final void initialize() {
        zzfv zzq = getSettings().zzq();
        zzq.zzf();
        if (zzq.zze()) {
            setDebugEnabled(zzq.zzc());
        }
        zzq.zzf();
        initialized = true;
    }
}
