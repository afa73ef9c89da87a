/*
 * Binder interface that receives cast events: an application connected with its info and session
 * id, status changes, connection failure, disconnect and suspend reasons, and info bundles. Every
 * call may throw RemoteException.
 */
package app.cast2;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.common.ConnectionResult;

public interface CastEventListener extends IInterface {
    void onApplicationConnected(app.cast.CastAppInfo appInfo, String sessionId, String status, boolean wasLaunched) throws RemoteException;

    void onApplicationStatus(boolean active, int status) throws RemoteException;

    void onConnectionFailed(ConnectionResult connectionResult) throws RemoteException;

    void onDisconnected(int reason) throws RemoteException;

    void onInfoReceived(Bundle bundle) throws RemoteException;

    void onSuspended(int reason) throws RemoteException;
}
