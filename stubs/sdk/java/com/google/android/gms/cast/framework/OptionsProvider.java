// Stand-in for the Google Cast SDK (not served): the app's Cast configuration, named in the
// manifest meta-data OPTIONS_PROVIDER_CLASS_NAME and read by CastContext.
package com.google.android.gms.cast.framework;

import android.content.Context;

import java.util.List;

public interface OptionsProvider {
    CastOptions getCastOptions(Context appContext);

    List<SessionProvider> getAdditionalSessionProviders(Context appContext);
}
