/*
 * Listener that BitmapFetcher.onFetched calls with each finished bitmap; ThumbnailCallback and
 * FallbackCallback implement it.
 */
package app.cast.bitmap;

import android.graphics.Bitmap;

public interface BitmapCallback {
    /**
     * Called when the requested {@link Bitmap} has been fetched.
     *
     * @param bitmap the fetched bitmap
     */
    void onBitmap(Bitmap bitmap);
}
