/*
 * Immutable holder that answers the Cast.ApplicationConnectionResult getters from values fixed at
 * construction. getStatus, getApplicationMetadata and getWasLaunched return their fields directly,
 * g returns the session id and j returns the application status string. Nothing is checked, so a
 * null argument comes back as null from the matching getter.
 */
package app.cast;

import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.cast.Cast;
import com.google.android.gms.common.api.Status;

public final class ApplicationResult implements Cast.ApplicationConnectionResult {
    private final Status status;
    private final ApplicationMetadata applicationMetadata;
    private final String sessionId;
    private final String applicationStatus;
    private final boolean wasLaunched;

    public ApplicationResult(Status status, ApplicationMetadata applicationMetadata, String sessionId, String applicationStatus, boolean wasLaunched) {
        this.status = status;
        this.applicationMetadata = applicationMetadata;
        this.sessionId = sessionId;
        this.applicationStatus = applicationStatus;
        this.wasLaunched = wasLaunched;
    }

    @Override
    public final boolean getWasLaunched() {
        return this.wasLaunched;
    }

    @Override
    public final String g() {
        return this.sessionId;
    }

    @Override // com.google.android.gms.common.api.Result
    public final Status getStatus() {
        return this.status;
    }

    @Override
    public final String j() {
        return this.applicationStatus;
    }

    @Override
    public final ApplicationMetadata getApplicationMetadata() {
        return this.applicationMetadata;
    }
}
