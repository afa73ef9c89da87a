/*
 * Binder stub for the cast state listener descriptor. It unpacks incoming transactions and
 * forwards state changes to onCastStateChanged. Subclasses supply only the listener callback.
 */
package app.cast2;

import android.os.Parcel;

import com.google.android.gms.dynamic.a_2;
import com.google.android.gms.internal.cast.Q_2;
import com.google.android.gms.internal.cast.x_2;

public abstract class CastStateListenerStub extends x_2 implements CastStateListener {
    public CastStateListenerStub() {
        super("com.google.android.gms.cast.framework.ICastStateListener");
    }

    // Transaction codes: 1 returns the wrapper, 2 delivers a state change, 3 returns the version
    @Override
    protected final boolean Q1(int code, Parcel data, Parcel reply, int flags) {
        if (code != 1) {
            if (code != 2) {
                if (code != 3) {
                    // Unrecognised codes return false, so the base class handles them.
                    return false;
                }
                reply.writeNoException();
                // The exception status is written before the fixed version int, so the caller
                // reads them in that order.
                reply.writeInt(12451000);
            } else {
                // The state int is read first and then passed on after Q_2.b has processed the
                // parcel.
                int readInt = data.readInt();
                Q_2.b(data);
                onCastStateChanged(readInt);
                reply.writeNoException();
            }
        } else {
            a_2 wrapper = zzb();
            reply.writeNoException();
            // The wrapper from zzb follows the no-exception marker in the reply.
            Q_2.f(reply, wrapper);
        }
        return true;
    }
}
