/*
 * Keeps one shared instance tied to the application context and sends every preference read and
 * removal through a per-instance lock. The default entry stores a key suffix. The account and
 * options entries sit under keys that buildKey makes from that suffix, so both lookup and clearing
 * read the default entry first.
 */
package app.signin;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.internal.Preconditions;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;

/**
 * Reads and clears the Google Sign In account data kept in shared preferences
 * for the default signed-in account.
 */
public class SignInStore {
    private final Lock lock = new ReentrantLock();
    private final SharedPreferences preferences;

    SignInStore(Context context) {
        this.preferences =  context.getSharedPreferences("com.google.android.gms.signin", Context.MODE_PRIVATE);
    }

    /** Lock used to synchronize instance access. */
    private static final Lock instanceLock = new ReentrantLock();

    /** The single instance of this class in the app. */
    private static SignInStore instance;

    /** Gets the single instance of this class. */
    public static SignInStore getInstance(Context context) {
        Preconditions.checkNotNull(context);
        instanceLock.lock();
        try {
            if (instance == null) {
                // Holding the application context instead of the caller's keeps the shared
                // instance from retaining a shorter-lived context.
                instance = new SignInStore(context.getApplicationContext());
            }
            return instance;
        } finally {
            instanceLock.unlock();
        }
    }


    /**
     * Joins the two parts with a colon, so buildKey("googleSignInAccount", "abc") gives
     * "googleSignInAccount:abc".
     */
    private static final String buildKey(String prefix, String suffix) {
        StringBuilder stringBuilder = new StringBuilder(String.valueOf(prefix).length() + 1);
        stringBuilder.append(prefix);
        stringBuilder.append(":");
        stringBuilder.append(suffix);
        return stringBuilder.toString();
    }

    public GoogleSignInAccount getDefaultSignInAccount() {
        String defaultKey = getString("defaultGoogleSignInAccount");
        // A missing or empty default means there is no signed-in account, so no second lookup is
        // made.
        if (TextUtils.isEmpty(defaultKey)) {
            return null;
        }
        String savedAccount = getString(buildKey("googleSignInAccount", defaultKey));
        if (savedAccount != null) {
            try {
                return GoogleSignInAccount.zab(savedAccount);
            } catch (JSONException exception) {
                return null;
            }
        }
        return null;
    }

    protected final String getString(String key) {
        lock.lock();

        String result;
        try {
            // A missing key returns null, which callers treat as absent.
            result = preferences.getString(key, null);

        } finally {
            lock.unlock();
        }
        return result;

    }

    protected final void removeString(String key)
    {
        lock.lock();
        try {
           // apply() writes to disk asynchronously, but the in-memory preferences change at once,
           // so a following getString sees the removal.
           preferences.edit().remove(key).apply();
        }
        finally {
            lock.unlock();
        }
    }


    public final void clearDefaultSignInAccount()
    {
        // The default is read before it is removed because its suffix is needed to build the other
        // two keys. The default entry itself is removed even when it is empty.
        String s = getString("defaultGoogleSignInAccount");
        removeString("defaultGoogleSignInAccount");
        if(TextUtils.isEmpty(s))
            return;
        removeString(buildKey("googleSignInAccount",s));
        removeString(buildKey("googleSignInOptions", s));
    }


}
