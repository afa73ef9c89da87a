/*
 * Client side of the IFetchBitmapTask binder interface, used by FetchBitmapTaskStub.asInterface
 * when the binder is not in-process; each fetchBitmap call writes the Uri, transacts with code 1
 * and reads a Bitmap from the reply.
 */
package app.cast.bitmap;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.internal.cast.Q_2;

public final class BitmapFetchProxy  extends com.google.android.gms.internal.cast.a_2 implements FetchBitmapTask {

    BitmapFetchProxy(IBinder binder) {
        super(binder, "com.google.android.gms.cast.framework.media.internal.IFetchBitmapTask");
    }

    @Override
    public final Bitmap fetchBitmap(Uri uri) throws RemoteException {
        Parcel parcel = this.Q1();
        Q_2.d(parcel, uri);
        parcel = this.R1(1, parcel);
        Bitmap bitmap = (Bitmap) Q_2.a(parcel, Bitmap.CREATOR);
        // The reply parcel is recycled only after the Bitmap has been read out of it.
        parcel.recycle();
        return (Bitmap) bitmap;
    }
}
