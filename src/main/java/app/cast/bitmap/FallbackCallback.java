/*
 * Hands a fetched bitmap to MediaSessionUpdater.setImage unchanged with 3, skipping the
 * prepareBitmap step that ThumbnailCallback applies.
 */
package app.cast.bitmap;

import android.graphics.Bitmap;

final class FallbackCallback implements BitmapCallback {

    final MediaSessionUpdater owner;

    FallbackCallback( MediaSessionUpdater owner) {
        this.owner = owner;
    }

    @Override
    public final void onBitmap(Bitmap bitmap) {
        MediaSessionUpdater.setImage(this.owner, bitmap, 3);
    }
}
