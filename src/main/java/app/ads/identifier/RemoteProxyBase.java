package app.ads.identifier;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class RemoteProxyBase implements IInterface
{
    private final IBinder remote;
    private final String  descriptor;

    protected RemoteProxyBase(final IBinder iBinder, final String name)
    {
        remote = iBinder;
        // The name argument is ignored; every proxy writes this fixed token, so a subclass cannot
        // change the interface it talks to.
        descriptor = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";
    }

    @Override
    public final IBinder asBinder()
    {
        return this.remote;
    }

    protected final Parcel newParcel()
    {
        Parcel p = Parcel.obtain();
        p.writeInterfaceToken(descriptor);
        return p;
    }

    protected final Parcel transactAndRead(final int transaction, final Parcel in) throws RemoteException
    {
        final Parcel reply = Parcel.obtain();
        try
        {
            // On an exception the reply is recycled before rethrowing; on success the caller owns
            // the reply and must recycle it. The request parcel is always recycled here.
            remote.transact(transaction, in, reply, 0);
            reply.readException();
            return reply;
        }
        catch (RuntimeException | RemoteException e)
        {
            reply.recycle();
            throw e;
        }
        finally
        {
            in.recycle();
        }
    }
}
