/*
 * Gives callers one cast delegate, created lazily as a CastController. initialize runs
 * setupCastContext and, if it throws any exception, replaces the shared instance with a
 * NoOpCastDelegate. A reference fetched before initialize still points to the CastController, so
 * callers should call getInstance again afterwards. The lazy creation has no locking.
 */
package valvolin;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;

import androidx.mediarouter.app.MediaRouteButton;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.framework.CastStateListener;

public abstract class CastDelegate {
    private static CastDelegate instance;

    /**
     * Package-private, so only classes in this package can extend it.
     */
    CastDelegate() {
    }

    public static CastDelegate getInstance() {
        if (instance == null) {
            instance = new CastController();
        }
        return instance;
    }

    /**
     * Must be called once before use. Afterwards getInstance returns either a set-up controller or
     * the no-op delegate.
     */
    public void initialize(Context context) {
        try {
            setupCastContext(context);
        } catch (Exception e) {
            instance = new NoOpCastDelegate();
        }
    }

    public abstract void addCallback(CastStateListener callback);

    public abstract MenuItem addMediaRouteMenuItem(Menu menu, int menuItemId);

    public abstract void setupMediaRouteButton(MediaRouteButton mediaRouteButton);

    public abstract boolean isConnected();

    public abstract void disconnect();

    public abstract int getControllerLayoutId();

    public abstract void setupCastContext(Context context);

    public abstract boolean isCastAvailable();

    public abstract void removeCallback(CastStateListener callback);

    /**
     * position is where playback should start; recordId and adFree identify the record whose
     * resume position is saved later.
     */
    public abstract void loadMedia(Context context, MediaInfo mediaInfo, int position, boolean playNow, int recordId, boolean adFree);
}
