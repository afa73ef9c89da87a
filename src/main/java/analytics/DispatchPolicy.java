/*
 * Holds per-tracker timing limits and empty entry and pending collections. TrackerBase creates one
 * for each tracker and marks it ready at once.
 */
package analytics;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.common.util.Clock;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class DispatchPolicy {
    private final Clock clock;
    private final TrackerBase owner;
    private final Map entries;
    private final List pending;
    private long sessionTimeoutMs;
    private long maxAgeMs;
    private boolean ready;

    DispatchPolicy(TrackerBase tracker, Clock clock) {
        Preconditions.checkNotNull(tracker);
        Preconditions.checkNotNull(clock);
        this.owner = tracker;
        this.clock = clock;
        // 1800000 ms equals 30 minutes, and 3024000000 ms equals 35 days.
        this.sessionTimeoutMs = 1800000;
        // The L suffix is required because the value is larger than Integer.MAX_VALUE.
        this.maxAgeMs = 3024000000L;
        this.entries = new HashMap();
        this.pending = new ArrayList();
    }

    final void markReady() {
        this.ready = true;
    }
}
