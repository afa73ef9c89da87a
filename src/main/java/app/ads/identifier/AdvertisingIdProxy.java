/*
 * Client-side binder proxy for AdvertisingIdService. Each method writes its arguments into a
 * parcel from newParcel, sends it with transactAndRead under a fixed code, reads the result and
 * recycles the reply, which the caller owns once the call succeeds.
 */
package app.ads.identifier;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class AdvertisingIdProxy extends RemoteProxyBase implements AdvertisingIdService
{

    AdvertisingIdProxy(IBinder iBinder)
    {
        super(iBinder, "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
    }

    @Override
    public final boolean setLimitAdTracking(final boolean enabled) throws RemoteException
    {
        Parcel p = newParcel();
        ParcelHelper.writeBoolean(p, enabled);
        // Code 2 must match what the remote side dispatches to this method; the request parcel is
        // already recycled inside transactAndRead.
        Parcel reply = transactAndRead(2, p);
        boolean val = ParcelHelper.readBoolean(reply);
        reply.recycle();
        return val;
    }

    @Override
    public final String getAdvertisingId() throws RemoteException
    {
        Parcel reply = transactAndRead(1, newParcel());
        String id = reply.readString();
        reply.recycle();
        return id;
    }

    @Override
    public final boolean isLimitAdTrackingEnabled() throws RemoteException
    {
        Parcel reply = transactAndRead(6, newParcel());
        final boolean val = ParcelHelper.readBoolean(reply);
        reply.recycle();
        return val;
    }
}
