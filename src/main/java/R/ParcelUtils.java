/*
 * Stores a VersionedParcelable in a Bundle by wrapping it in a ParcelImpl and nesting it in a
 * second Bundle under the key "a", then stores that Bundle under the caller's key. readFromBundle
 * reverses the steps. A missing key, a wrong parcel type or any RuntimeException while reading
 * gives null.
 */
package R;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.versionedparcelable.ParcelImpl;
import androidx.versionedparcelable.VersionedParcelable;

public abstract class ParcelUtils {

    public static VersionedParcelable fromParcelable(Parcelable parcelable) {
        if (!(parcelable instanceof ParcelImpl)) {
            throw new IllegalArgumentException("Invalid parcel");
        }
        else {
            return ((ParcelImpl) parcelable).getVersionedParcel();
        }
    }

    public static VersionedParcelable readFromBundle(Bundle bundle, String key) {
        try {
            Bundle versionedParcelableBundle = bundle.getParcelable(key);
            if (versionedParcelableBundle == null)
                return null; //No value associated with the key.

            // The nested Bundle gets this class's loader so that the ParcelImpl inside can be
            // resolved when it is unparcelled.
            versionedParcelableBundle.setClassLoader(ParcelUtils.class.getClassLoader());
            return fromParcelable(versionedParcelableBundle.getParcelable("a"));
        }
        catch (RuntimeException e) {
            // This covers a stored value that is not a ParcelImpl, since fromParcelable throws
            // IllegalArgumentException for it.
            return null;
        }
    }

    public static void writeToBundle(Bundle bundle, String key, VersionedParcelable parcel) {
        // With no write, a later readFromBundle for this key returns null.
        if (parcel == null)
            return; //Never save null objects.

        Bundle versionedParcelableBundle = new Bundle();
        versionedParcelableBundle.putParcelable("a", toParcelable(parcel));
        bundle.putParcelable(key, versionedParcelableBundle);
    }

    public static Parcelable toParcelable(VersionedParcelable vp) {
        return new ParcelImpl(vp);
    }
}
