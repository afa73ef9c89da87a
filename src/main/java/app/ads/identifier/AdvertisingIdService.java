/*
 * Binder interface to read the advertising ID and the limit-ad-tracking flag, and to set that
 * flag.
 */
package app.ads.identifier;

import android.os.IInterface;
import android.os.RemoteException;

public interface AdvertisingIdService extends IInterface
{

    boolean setLimitAdTracking(boolean limitAdTracking) throws RemoteException;

    String getAdvertisingId() throws RemoteException;

    boolean isLimitAdTrackingEnabled() throws RemoteException;
}
