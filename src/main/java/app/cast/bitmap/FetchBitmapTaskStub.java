/*
 * Turns an IBinder into a FetchBitmapTask: null stays null, an in-process implementation
 * registered under the same descriptor is returned directly, and any other binder is wrapped in
 * BitmapFetchProxy.
 */
package app.cast.bitmap;

import android.os.IBinder;
import android.os.IInterface;

import com.google.android.gms.internal.cast.x_2;

public abstract class FetchBitmapTaskStub extends x_2 implements FetchBitmapTask {
    public static FetchBitmapTask asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }

        IInterface queryLocalInterface = binder.queryLocalInterface("com.google.android.gms.cast.framework.media.internal.IFetchBitmapTask");
        if (queryLocalInterface instanceof FetchBitmapTask) {
            return (FetchBitmapTask) queryLocalInterface;
        }
        return new BitmapFetchProxy(binder);
    }

    protected FetchBitmapTaskStub() {
        super(null);
    }
}
