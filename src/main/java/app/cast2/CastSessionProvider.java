/*
 * Base for providers that create sessions by id and report whether they are connected. The
 * constructor validates its context and application id. Each provider creates one binder bound to
 * itself, and getBinder always returns that same instance.
 */
package app.cast2;

import android.content.Context;
import android.os.IBinder;

import com.google.android.gms.common.internal.Preconditions;

public abstract class CastSessionProvider {
    private final Context appContext;
    private final String applicationId;
    private final SessionProviderBinder binder = new SessionProviderBinder(this, null);

    public abstract Session createSession(String sessionId);

    public abstract boolean isConnected();

    protected CastSessionProvider(Context context, String applicationId) {
        // Only the application context is kept, so the provider never holds the caller's activity;
        // a null context fails here.
        this.appContext = Preconditions.checkNotNull(context).getApplicationContext();
        // A null or empty application id is rejected at construction.
        this.applicationId = Preconditions.checkNotEmpty(applicationId);
    }

    public final String getApplicationId() {
        return this.applicationId;
    }

    public final Context getAppContext() {
        return this.appContext;
    }

    public final IBinder getBinder() {
        return this.binder;
    }
}
