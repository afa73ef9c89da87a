/*
 * Passes a fetched bitmap through MediaSessionUpdater.prepareBitmap, then hands it to the owner's
 * setImage with 0 as the last argument.
 */
package app.cast.bitmap;

import android.graphics.Bitmap;

final class ThumbnailCallback  implements BitmapCallback {

    final MediaSessionUpdater owner;

    ThumbnailCallback( MediaSessionUpdater owner) {
        this.owner = owner;
    }

    @Override
    public final void onBitmap( Bitmap bitmap) {
        bitmap = MediaSessionUpdater.prepareBitmap(bitmap );
        MediaSessionUpdater.setImage(this.owner, bitmap, 0);
    }
}
