package app.auth;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import api.ApiManager;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.prinorel.model.api.User;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The signed-in user: the access token that authenticates every request, and the user's account.
 * Both are stored in the preferences, so a session survives a restart.
 */
public class UserSession {

    private static final String PREF_TOKEN = "com.prinorel.android.PREF_SESSION_TOKEN";
    private static final String PREF_USER_NAME = "com.prinorel.android.PREF_SESSION_USER_NAME";
    private static final String PREF_USER = "com.prinorel.android.PREF_SESSION_USER";

    private static UserSession instance;

    private final SharedPreferences preferences;
    private final Gson gson = new Gson();
    private final List<SessionListener> listeners = new ArrayList<>();
    private String token;
    private String userName;
    private User user;

    public interface SessionCallback {
        void onError();

        void onSuccess();
    }

    public interface SessionListener {
        void onAuthChanged(boolean loggedIn);
    }

    /**
     * Answer of the login endpoint.
     */
    public static class AccessToken {
        @SerializedName("access_token")
        private String accessToken;
    }

    private UserSession(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        token = preferences.getString(PREF_TOKEN, null);
        userName = preferences.getString(PREF_USER_NAME, null);
        user = gson.fromJson(preferences.getString(PREF_USER, null), User.class);
    }

    /**
     * Restores a stored session. Must run before ApiManager.init, which takes the auth interceptor.
     */
    public static void init(Context context) {
        instance = new UserSession(context);
    }

    public static UserSession getInstance() {
        return instance;
    }

    /**
     * Adds the access token to every request while a user is signed in.
     */
    public Interceptor getAuthInterceptor() {
        return new Interceptor() {
            @Override
            public com.squareup.okhttp.Response intercept(Chain chain) throws java.io.IOException {
                Request request = chain.request();
                if (token != null) {
                    request = request.newBuilder().header("Authorization", "Bearer " + token).build();
                }
                return chain.proceed(request);
            }
        };
    }

    public boolean isLoggedIn() {
        return token != null;
    }

    public User getUser() {
        return user;
    }

    public boolean hasContract() {
        return user != null && user.getContract() != null;
    }

    public String getUserName() {
        return userName;
    }

    /**
     * Gets a token for the credentials, then the user's account; only then is the user signed in.
     */
    public void login(final String userName, String password, final SessionCallback callback) {
        ApiManager.getUserApi().login(userName, password, startSession(userName, callback));
    }

    /**
     * Signs in the membership just created as activated, like loginWithContractId.
     */
    public void register(String externalContractId, SessionCallback callback) {
        loginWithContractId(externalContractId, callback);
    }

    /**
     * Gets a token for the external contract id of an activated membership, then the user's
     * account; the contract id stands in for the user name.
     */
    public void loginWithContractId(String externalContractId, SessionCallback callback) {
        ApiManager.getUserApi().loginWithContractId(externalContractId, startSession(externalContractId, callback));
    }

    private Callback<AccessToken> startSession(final String userName, final SessionCallback callback) {
        return new Callback<AccessToken>() {
            @Override
            public void success(AccessToken accessToken, Response response) {
                token = accessToken.accessToken;
                ApiManager.getLoggedInUserApi().getUser(new Callback<User>() {
                    @Override
                    public void success(User loaded, Response response) {
                        UserSession.this.userName = userName;
                        setUser(loaded);
                        notifyListeners(true);
                        callback.onSuccess();
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        token = null;
                        callback.onError();
                    }
                });
            }

            @Override
            public void failure(RetrofitError error) {
                callback.onError();
            }
        };
    }

    public void logout() {
        token = null;
        userName = null;
        user = null;
        preferences.edit().remove(PREF_TOKEN).remove(PREF_USER_NAME).remove(PREF_USER).apply();
        notifyListeners(false);
    }

    /**
     * Loads the user's account again, then tells the screens that the state changed.
     */
    public void reloadUser() {
        ApiManager.getLoggedInUserApi().getUser(new Callback<User>() {
            @Override
            public void success(User loaded, Response response) {
                setUser(loaded);
                ApiManager.getInstance().notifyListeners();
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });
    }

    public void addListener(SessionListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(SessionListener listener) {
        listeners.remove(listener);
    }

    private void setUser(User loaded) {
        user = loaded;
        preferences.edit().putString(PREF_TOKEN, token).putString(PREF_USER_NAME, userName)
                .putString(PREF_USER, gson.toJson(loaded)).apply();
    }

    private void notifyListeners(boolean loggedIn) {
        for (SessionListener listener : new ArrayList<>(listeners)) {
            listener.onAuthChanged(loggedIn);
        }
    }
}
