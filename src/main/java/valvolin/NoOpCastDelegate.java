/*
 * Delegate that CastDelegate.initialize installs when setupCastContext throws. Every action does
 * nothing, queries report no devices and no connection, and addMediaRouteMenuItem returns null,
 * which callers have to allow for.
 */
package valvolin;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;

import androidx.mediarouter.app.MediaRouteButton;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.framework.CastStateListener;

class NoOpCastDelegate extends CastDelegate {
    @Override
    public void addCallback(CastStateListener callback) {
    }

    @Override
    public MenuItem addMediaRouteMenuItem(Menu menu, int menuItemId) {
        // No menu item is created, so callers get null instead of a route button.
        return null;
    }

    @Override
    public void setupMediaRouteButton(MediaRouteButton button) {
    }

    @Override
    public boolean isConnected() {
        return false;
    }

    @Override
    public void disconnect() {
    }

    @Override
    public int getControllerLayoutId() {
        // layout resource id
        return 2131492892;
    }

    @Override
    public void setupCastContext(Context context) {
    }

    @Override
    public boolean isCastAvailable() {
        return false;
    }

    @Override
    public void removeCallback(CastStateListener callback) {
    }

    @Override
    public void loadMedia(Context context, MediaInfo mediaInfo, int startPosition, boolean playNow, int recordId, boolean selectedAdFree) {
    }
}
