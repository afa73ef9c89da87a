/*
 * Opens the private google_sdk_flags preference file from the stored context when called, so the
 * load can be handed to anything taking a Callable.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.concurrent.Callable;

final class PreferencesLoader implements Callable<SharedPreferences>
{

    final Context context;

    PreferencesLoader(final Context context)
    {
        this.context = context;
    }

    @Override
    public final SharedPreferences call()
    {
        return context.getSharedPreferences("google_sdk_flags", Context.MODE_PRIVATE);
    }

}
