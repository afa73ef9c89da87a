/*
 * Caches one SharedPreferences instance per process, loading it through CallableRunner on the
 * first request; later calls return the cached instance whatever context they pass.
 */
package app.prefs;

import util.CallableRunner;

import android.content.Context;
import android.content.SharedPreferences;

public abstract class GoogleSdkPrefs
{

    private static SharedPreferences prefs;

    /**
     * Retrieves the google_sdk_flags SharedPreferences, loading them once and caching them.
     */
    public static SharedPreferences getPreferences(final Context context) throws Exception
    {
        // Locking on a shared class object keeps concurrent first calls from loading twice.
        synchronized (SharedPreferences.class)
        {
            if (prefs == null)
            {
                prefs = (SharedPreferences) CallableRunner.call(new PreferencesLoader(context));
            }
            return prefs;
        }
    }

}
