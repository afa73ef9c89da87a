// Stand-in for the Google Cast SDK (not served): hooks the app's cast menu item or button to the
// device chooser. No receiver device exists, so there is no route to choose.
package com.google.android.gms.cast.framework;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;

import androidx.mediarouter.app.MediaRouteButton;

public final class CastButtonFactory {
    private CastButtonFactory() {
    }

    /** Returns the menu's item with that id (the app's menu declares it), null if there is none. */
    public static MenuItem setUpMediaRouteButton(Context context, Menu menu, int menuResourceId) {
        return menu.findItem(menuResourceId);
    }

    /** With no device there is no route to choose: the button stays a plain view. */
    public static void setUpMediaRouteButton(Context context, MediaRouteButton mediaRouteButton) {
    }
}
