/*
 * Binder interface whose single call returns a Bitmap for a Uri and may throw RemoteException.
 */
package app.cast.bitmap;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.IInterface;
import android.os.RemoteException;

public interface  FetchBitmapTask extends IInterface {
    public Bitmap fetchBitmap(Uri uri) throws RemoteException;
}
