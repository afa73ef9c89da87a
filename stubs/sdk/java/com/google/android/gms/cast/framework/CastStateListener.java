// Stand-in for the Google Cast SDK (not served): told when CastContext's cast state changes.
package com.google.android.gms.cast.framework;

public interface CastStateListener {
    void onCastStateChanged(int newState);
}
