/*
 * Builds the settings screen from one of two XML resources, depending on whether the session is
 * logged in, and binds the entries by key. onCreatePreferences first writes defaults for six
 * stored keys that are missing, then refreshPreferences loads and binds the screen. Logout and
 * login completion call refreshPreferences again to swap the screen in place. The account part
 * shows name and package, shows video options only for the XL package, opens the download location
 * and record buffer screens, and sends the guard toggle to the server. As a permission listener
 * registered in onStart and removed in onDestroy, it opens the download location picker after
 * storage permission is granted or shows a message when it is denied.
 */
package app.account;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import com.prinorel.android.NavigationActivity;
import com.prinorel.android.R;
import com.prinorel.model.api.User;
import com.prinorel.model.api.UserSetting;

import api.ApiManager;
import app.config.LifecycleListener;
import app.auth.UserSession;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SettingsFragment extends PreferenceFragmentCompat implements LifecycleListener, NavigationActivity.PermissionListener {

    /**
     * Casts the host activity, so this fragment must be placed in a NavigationActivity.
     */
    private NavigationActivity getNavigationActivity() {
        return (NavigationActivity) getActivity();
    }

    /**
     * Empty. refreshPreferences calls it in both branches, after loading the account screen and
     * after binding the login screen.
     */
    private void resetPreferences() {
    }

    /**
     * Needs a logged-in session with a user, and the account XML already loaded, since each entry
     * is looked up by key.
     */
    private void bindAccountPreferences(SharedPreferences sharedPreferences, final UserSession session) {
        User user = session.getUser();

        // User Name
        final Preference pref_user = findPreference("pref_user");
        // The full name is preferred, with the session user name as fallback. " (gesperrt)" is
        // added when the logged-in contract is locked; for example, a null full name with a locked
        // contract gives "User: " plus the user name plus that suffix.
        String userName = "User: ";
        if (user.getFullName() != null)
            userName += user.getFullName();
        else
            userName += session.getUserName();
        if (UserSession.getInstance().isLoggedIn() && UserSession.getInstance().getUser().getContract().isLocked())
            userName += " (gesperrt)";
        pref_user.setTitle(userName);

        // Subscription
        final Preference pref_package = findPreference("pref_package");
        // A null package name shows just "Paket: ".
        String packageName = "";
        if (user.getContract().getPackageName() != null)
            packageName = user.getContract().getPackageName();
        pref_package.setTitle("Paket: " + packageName);


        final Preference pref_logout = findPreference("pref_logout");
        pref_logout.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // After logout, refreshPreferences reloads the screen from the login resource in
                // place.
                session.logout();
                refreshPreferences();
                return true;
            }
        });

        final Preference downloadLocation = findPreference("com.prinorel.android.PREF_DOWNLOAD_LOCATION");
        downloadLocation.setSummary(sharedPreferences.getString("com.prinorel.android.PREF_DOWNLOAD_LOCATION", ""));
        downloadLocation.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                final NavigationActivity navigationActivity = (NavigationActivity) getActivity();

                // With permission already granted, the picker opens at once. Otherwise the click
                // is reported as unhandled; onPermissionGranted below opens the same picker.
                final boolean accessGranted = navigationActivity.checkStoragePermission();

                if (accessGranted) {
                    DownloadLocationFragment downloadLocationFragment =
                            new DownloadLocationFragment(Environment.getExternalStorageDirectory(),
                                    getString(R.string.default_download_location));
                    navigationActivity.showFragment(downloadLocationFragment);
                    return true;
                } else {
                    return false;
                }
            }
        });

        Preference recordBuffer = findPreference("pref_recordbuffer");
        recordBuffer.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

           @Override
           public boolean onPreferenceClick(Preference preference) {
               NavigationActivity navigationActivity = (NavigationActivity) getActivity();
               RecordBufferFragment recordBufferFragment = new RecordBufferFragment();
               navigationActivity.showFragment(recordBufferFragment);
               return true;
           }
       });


        // Video Settings
        final Preference downloadFormatPref = findPreference("com.prinorel.android.PREF_DOWNLOAD_FORMAT");
        final Preference playFormatPref = findPreference("com.prinorel.android.PREF_PLAY_FORMAT");
        final Preference adFreePref = findPreference("com.prinorel.android.PREF_ADFREE");
        final Preference playerModePref = findPreference("com.prinorel.android.PREF_PLAYER_MODE");
        final Preference categoryPlayPref = findPreference("category_play");
        // The five play and download entries are set visible or hidden explicitly in both
        // branches, so they depend only on whether the contract has the XL package.
        if (!user.getContract().hasXLPackage()) {
            downloadFormatPref.setVisible(false);
            playFormatPref.setVisible(false);
            adFreePref.setVisible(false);
            playerModePref.setVisible(false);
            categoryPlayPref.setVisible(false);
        } else {
            downloadFormatPref.setVisible(true);
            playFormatPref.setVisible(true);
            adFreePref.setVisible(true);
            playerModePref.setVisible(true);
            categoryPlayPref.setVisible(true);
        }

        //  Guard
        final CheckBoxPreference guardActivePref = findPreference("pref_guardactive");
        // The checkbox is set from the server user's guard state, not from a stored preference
        // value.
        guardActivePref.setChecked(user.getGuard().isEnabled());
        guardActivePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // A change listener runs before the preference stores newValue, so isChecked still
                // holds the old state and its negation is the requested one. Example: an unchecked
                // box gives false, and the user model is set to enabled.
                final boolean isGuardActivePreferenceChecked = guardActivePref.isChecked();

                // The local user is changed before the server replies and is reset on failure.
                // A successful update reloads the user from the server.
                user.getGuard().setIsEnabled(!isGuardActivePreferenceChecked);
                UserSetting userSetting = new UserSetting(user);
                ApiManager.getLoggedInUserApi().updateUserSetting(userSetting, new Callback<Response>() {
                    @Override
                    public void failure(RetrofitError error) {
                        user.getGuard().setIsEnabled(isGuardActivePreferenceChecked);
                        // Failure restores both the model and the checkbox to the old state.
                        guardActivePref.setChecked(isGuardActivePreferenceChecked);
                        // A screen left before the answer has no activity to show the message.
                        NavigationActivity navigationActivity = (NavigationActivity) getActivity();
                        if (navigationActivity != null)
                            navigationActivity.showMessage(navigationActivity.getString(R.string.error_change_username));
                    }

                    public void handleSuccess(Response response, Response response2) {
                        UserSession.getInstance().reloadUser();
                    }

                    @Override
                    public void success(Response response, Response response2) {
                        handleSuccess(response, response2);
                    }
                }) ;
                // Returning true lets the checkbox take the new value right away, before the
                // server answers.
                return true;
            }
        });
    }

    /**
     * Starts the login flow through the activity. When it finishes, refreshPreferences loads the
     * logged-in screen.
     */
    private void bindLoginPreference(SharedPreferences sharedPreferences, final UserSession session) {
        final Preference loginPref = findPreference("pref_login");
        loginPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                ((NavigationActivity) getActivity()).requireLogin(new NavigationActivity.NavigationCallback() {

                    @Override
                    public void onFinished(NavigationActivity activity) {
                        refreshPreferences();
                    }

                });
                return true;
            }
        });
    }

    /**
     * setPreferencesFromResource replaces the whole hierarchy, so the listeners must be bound
     * again after each load; for the account screen, loading has to come before binding.
     */
    private void refreshPreferences() {
        final PreferenceManager preferenceManager = getPreferenceManager();
        SharedPreferences sharedPreferences = preferenceManager.getSharedPreferences();
        final UserSession session = UserSession.getInstance();
        if (session.isLoggedIn()) {
            setPreferencesFromResource(R.xml.preferences_settings, null);
            resetPreferences();
            bindAccountPreferences(sharedPreferences, session);
        } else {
            setPreferencesFromResource(R.xml.preferences_settings_login, null);
            bindLoginPreference(sharedPreferences, session);
            resetPreferences();
        }
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        PreferenceManager preferenceManager = getPreferenceManager();
        SharedPreferences sharedPreferences = preferenceManager.getSharedPreferences();

        // Each default is written only if its key is missing, so values the user already chose
        // stay as they are.
        if (!sharedPreferences.contains("com.prinorel.android.PREF_ADFREE")) {
            sharedPreferences.edit().putBoolean("com.prinorel.android.PREF_ADFREE", true).apply();
        }

        if (!sharedPreferences.contains("com.prinorel.android.PREF_ONLY_WIFI")) {
            sharedPreferences.edit().putBoolean("com.prinorel.android.PREF_ONLY_WIFI", false).apply();
        }

        if (!sharedPreferences.contains("com.prinorel.android.PREF_PLAYER_MODE")) {
            sharedPreferences.edit().putInt("com.prinorel.android.PREF_PLAYER_MODE", 101)
                    .apply();
        }

        if (!sharedPreferences.contains("com.prinorel.android.PREF_DOWNLOAD_FORMAT")) {
            sharedPreferences.edit()
                    .putInt("com.prinorel.android.PREF_DOWNLOAD_FORMAT", 4)
                    .apply();
        }

        if (!sharedPreferences.contains("com.prinorel.android.PREF_PLAY_FORMAT")) {
            sharedPreferences.edit()
                    .putInt("com.prinorel.android.PREF_PLAY_FORMAT", 4)
                .apply();
        }

        // The default download location is the public downloads directory with a "/Recorder/"
        // subfolder.
        if (!sharedPreferences.contains("com.prinorel.android.PREF_DOWNLOAD_LOCATION")) {
           sharedPreferences.edit()
                    .putString("com.prinorel.android.PREF_DOWNLOAD_LOCATION",
                            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/Recorder/").apply();
        }

        refreshPreferences();
    }

    @Override
    public void onPermissionGranted() {
        // A Handler made here posts to the current thread's looper, so opening the picker runs as
        // a later message rather than inside the permission callback.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                getNavigationActivity().showFragment(
                        new DownloadLocationFragment(Environment.getExternalStorageDirectory(), getString(R.string.default_download_location)));
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the listener that onStart registers each time the fragment starts.
        getNavigationActivity().removePermissionListener();
    }

    @Override
    public void onResume() {
        super.onResume();

        final AppCompatActivity activity = (AppCompatActivity) getActivity();
        final ActionBar actionBar = activity.getSupportActionBar();

        if (actionBar != null)
            actionBar.setTitle(getString(R.string.settings));

        ((NavigationActivity) getActivity()).setDrawerSelection(R.id.drawer_settings);

        // Only the logged-in screen has a download location entry. Refreshing its summary here
        // shows a path chosen in the picker after returning.
        if (UserSession.getInstance().isLoggedIn()) {
            Preference preference = findPreference("com.prinorel.android.PREF_DOWNLOAD_LOCATION");
            if (preference != null)
                preference.setSummary(getPreferenceManager().getSharedPreferences().getString("com.prinorel.android.PREF_DOWNLOAD_LOCATION", ""));
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Registered on every start, so permission results reach this fragment while it is shown.
        getNavigationActivity().setPermissionListener(this);
    }

    @Override
    public void onPermissionDenied() {
        // Posted the same way as onPermissionGranted, so the message shows after the callback
        // returns.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                getNavigationActivity().showMessage(getString(R.string.legacy_storage_permission));
            }});
    }
}
