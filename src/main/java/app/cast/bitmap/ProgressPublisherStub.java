/*
 * Receiving side of the progress publisher binder interface: its transaction handler decodes
 * incoming calls and passes them to onProgress, which subclasses such as ProgressBridge implement.
 */
package app.cast.bitmap;

import android.os.Parcel;

import com.google.android.gms.internal.cast.Q_2;
import com.google.android.gms.internal.cast.x_2;

public abstract class ProgressPublisherStub  extends x_2 implements ProgressPublisher {

    public ProgressPublisherStub() {
        super("com.google.android.gms.cast.framework.media.internal.IFetchBitmapTaskProgressPublisher");
    }

    @Override
    protected final boolean Q1(int i, Parcel parcel, Parcel parcel2, int i2) {
        // Code 1 carries two longs, read as progress then max before onProgress runs; code 2
        // replies with no exception and a fixed int; any other code returns false.
        if (i != 1) {
            if (i != 2) {
                return false;
            }
            parcel2.writeNoException();
            parcel2.writeInt(12451000);
            return true;
        }
        long readLong = parcel.readLong();
        long readLong2 = parcel.readLong();
        Q_2.b(parcel);
        onProgress(readLong, readLong2);
        parcel2.writeNoException();
        return true;
    }
}
