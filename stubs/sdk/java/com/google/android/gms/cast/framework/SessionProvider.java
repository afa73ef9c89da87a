// Stand-in for the Google Cast SDK (not served): a provider of sessions of a further kind (only
// named by OptionsProvider; none is used).
package com.google.android.gms.cast.framework;

public abstract class SessionProvider {
}
