/*
 * Converts an IBinder into an AdvertisingIdService. It returns null for null, the object from
 * queryLocalInterface when that implements the interface, and otherwise a new AdvertisingIdProxy
 * around the binder.
 */
package app.ads.identifier;

import android.os.IBinder;
import android.os.IInterface;

public abstract class AdvertisingIdStub extends AdvertisingIdStubBase implements AdvertisingIdService
{

    public static AdvertisingIdService asInterface(final IBinder iBinder)
    {
        if (iBinder == null) return null;
        final IInterface remoteObj = iBinder.queryLocalInterface("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
        if (remoteObj instanceof AdvertisingIdService) return (AdvertisingIdService) remoteObj;
        else return new AdvertisingIdProxy(iBinder);
    }
}
