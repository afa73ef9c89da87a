/*
 * Base for trackers: it requires an app and gives each tracker its own item list and a
 * DispatchPolicy.
 */
package analytics;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.common.util.Clock;

import java.util.ArrayList;
import java.util.List;

public abstract class TrackerBase {
    private final List items;
    private final AnalyticsApp app;
    protected final DispatchPolicy policy;

    protected TrackerBase(AnalyticsApp app, Clock clock) {
        Preconditions.checkNotNull(app);
        this.app = app;
        this.items = new ArrayList();
        // The policy receives this before construction finishes, and is marked ready before the
        // field is assigned, so subclasses always see a ready policy.
        DispatchPolicy dispatchPolicy = new DispatchPolicy(this, clock);
        dispatchPolicy.markReady();
        this.policy = dispatchPolicy;
    }
}
