/*
 * A View that fulfils the cast library's mini controller interface while doing nothing: every
 * setter and callback has an empty body, so calls made on it store no state and change nothing on
 * screen.
 */
package com.prinorel.cast;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;

import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.libraries.cast.companionlibrary.widgets.MiniController;

public class DummyMiniController extends View
        implements com.google.android.libraries.cast.companionlibrary.widgets.IMiniController {

    public DummyMiniController(final Context context) {
        super(context);
    }

    /**
     * The attribute-set constructor is the one layout inflation calls, so this view can stand in a
     * layout XML wherever a mini controller is expected.
     */
    public DummyMiniController(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public DummyMiniController(final Context context, final AttributeSet attrs,
                               final int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setIcon(Bitmap bm) {
    }

    @Override
    public void setTitle(String title) {
    }

    @Override
    public void setSubtitle(String subtitle) {
    }

    public void setCurrentVisibility(boolean visible) {
    }

    public void setProgressVisibility(boolean visible) {
    }

    @Override
    public void setUpcomingVisibility(boolean visible) {
    }

    @Override
    public void setUpcomingItem(MediaQueueItem item) {
    }

    /**
     * The listener is dropped, so this view never reports changes back to its caller.
     */
    @Override
    public void setOnMiniControllerChangedListener(MiniController.OnMiniControllerChangedListener listener) {
    }

    @Override
    public void setStreamType(int streamType) {
    }

    @Override
    public void a(int duration, int position) {
    }

    @Override
    public void b(int duration, int position) {
    }

    /**
     * Like the Bitmap overload, this discards its argument and loads nothing from the Uri.
     */
    @Override
    public void setIcon(Uri uri) {
    }
}
