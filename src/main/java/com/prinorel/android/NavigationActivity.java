package com.prinorel.android;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.prinorel.model.api.ApiError;
import com.prinorel.util.MigrationHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.account.CategoryFragment;
import app.account.HomeFragment;
import app.account.InputValidator;
import app.account.SettingsFragment;
import app.account.StationFragment;
import app.auth.UserSession;
import app.channel.ui.ChannelListFragment;
import app.config.StringListener;
import app.dialog.CalendarDialog;
import app.dialog.LoginDialog;
import app.download.ui.DownloadListFragment;
import app.epg.EpgFragment;
import app.iap.IapManagerBase;
import app.records.SavedRecordsFragment;
import app.records.ScheduledRecordsFragment;
import app.search.SearchFragment;
import app.seldarel.ui.AccountFragment;
import app.seldarel.ui.AddressFragment;
import app.seldarel.ui.PaymentFragment;
import app.seldarel.ui.SupportFragment;
import app.widget.DatePickerListener;
import retrofit.RetrofitError;

/**
 * The app's main screen: a toolbar with the shared progress bar, the navigation drawer and the
 * fragment container that every screen is shown in. It also asks for a login where an action
 * needs one, and for the storage permission.
 */
public class NavigationActivity extends AppCompatActivity
        implements LoginDialog.LoginListener, NavigationView.OnNavigationItemSelectedListener,
        CalendarDialog.ConfirmListener {

    private static final int REQUEST_STORAGE_PERMISSION = 1;

    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    private ProgressBar progressBar;
    private int currentDrawerId;
    private PermissionListener permissionListener;
    /**
     * Actions waiting for the login dialog to end.
     */
    private final List<NavigationCallback> loginCallbacks = new ArrayList<>();
    private final List<PendingAction> loginActions = new ArrayList<>();

    /**
     * Runs with the activity once a login is there: onReady when the user is signed in, then
     * onFinished when the login request has ended either way.
     */
    public abstract static class NavigationCallback {
        public void onReady(NavigationActivity activity) {
        }

        public void onFinished(NavigationActivity activity) {
        }
    }

    /**
     * An action that needs a signed-in user.
     */
    public interface PendingAction {
        void run(NavigationActivity activity);
    }

    /**
     * Hears the answer to checkStoragePermission.
     */
    public interface PermissionListener {
        void onPermissionGranted();

        void onPermissionDenied();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navigation);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        progressBar = findViewById(R.id.toolbar_progress);
        drawerLayout = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.navigation_view);
        navigationView.setNavigationItemSelectedListener(this);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                R.string.drawer_open, R.string.drawer_close);
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();

        if (savedInstanceState == null) {
            goHome();
            openDrawerEntry(getIntent().getIntExtra("ShowFragment", 0));
        }

        // The onboarding wizard runs until its Done button has been pressed once
        if (!PreferenceManager.getDefaultSharedPreferences(this)
                .getBoolean("com.prinorel.android.PREF_WIZARD_SHOWN", false)) {
            startActivity(new Intent(this, WizardActivity.class));
        }

        MigrationHelper.showPendingMessage(this);
        scheduleAlarm(this);
        // Billing needs an activity; attaching also restores open purchases
        IapManagerBase.getInstance().attachActivity(this);
    }

    /**
     * Arms the next info notification (AlarmReceiver) a week after the last one was sent.
     */
    public static void scheduleAlarm(Context context) {
        long lastSent = PreferenceManager.getDefaultSharedPreferences(context)
                .getLong("SAVE_TV_ALARM_LAST_SENT_TIME", System.currentTimeMillis());
        PendingIntent alarm = PendingIntent.getBroadcast(context, 0,
                new Intent(context, AlarmReceiver.class), PendingIntent.FLAG_IMMUTABLE);
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE))
                .set(AlarmManager.RTC, lastSent + 7 * AlarmManager.INTERVAL_DAY, alarm);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        openDrawerEntry(intent.getIntExtra("ShowFragment", 0));
    }

    /**
     * Opens the screen of a drawer entry; false for an entry without a screen.
     */
    private boolean openDrawerEntry(int drawerId) {
        if (drawerId == R.id.nav_home || drawerId == R.id.drawer_item_highlights) {
            goHome();
            return true;
        }
        Fragment fragment = null;
        if (drawerId == R.id.category_fragment) {
            fragment = new CategoryFragment();
        } else if (drawerId == R.id.station_fragment) {
            fragment = new StationFragment();
        } else if (drawerId == R.id.menuEpg) {
            fragment = new EpgFragment();
        } else if (drawerId == R.id.nav_saved) {
            fragment = new SavedRecordsFragment();
        } else if (drawerId == R.id.nav_scheduled) {
            fragment = new ScheduledRecordsFragment();
        } else if (drawerId == R.id.nav_channel) {
            fragment = new ChannelListFragment();
        } else if (drawerId == R.id.nav_address) {
            fragment = new AddressFragment();
        } else if (drawerId == R.id.nav_account) {
            fragment = new AccountFragment();
        } else if (drawerId == R.id.nav_payment) {
            fragment = new PaymentFragment();
        } else if (drawerId == R.id.nav_support) {
            fragment = new SupportFragment();
        } else if (drawerId == R.id.open_media || drawerId == R.id.nav_downloads
                || drawerId == R.id.nav_offlinemode) {
            fragment = new DownloadListFragment();
        } else if (drawerId == R.id.drawer_settings) {
            fragment = new SettingsFragment();
        }
        if (fragment == null) {
            return false;
        }
        showFragment(fragment);
        return true;
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        drawerLayout.closeDrawer(GravityCompat.START);
        return openDrawerEntry(item.getItemId());
    }

    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    public void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Shows the message of an API error: the server's own, else the fallback text.
     */
    public void showError(RetrofitError error, String fallback) {
        if (error.getKind() == RetrofitError.Kind.NETWORK) {
            showMessage(getString(R.string.error_no_network));
            return;
        }
        String message = fallback != null ? fallback : getString(R.string.error_unknown);
        try {
            ApiError[] apiErrors = (ApiError[]) error.getBodyAs(ApiError[].class);
            if (apiErrors != null && apiErrors.length > 0 && apiErrors[0].getUserMessage() != null) {
                message = apiErrors[0].getUserMessage();
            }
        } catch (RuntimeException e) {
            // no error body: the fallback stays
        }
        showMessage(message);
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }

    public void setDrawerSelection(int drawerId) {
        currentDrawerId = drawerId;
        if (navigationView.getMenu().findItem(drawerId) != null) {
            navigationView.setCheckedItem(drawerId);
        }
    }

    public int getCurrentDrawerId() {
        return currentDrawerId;
    }

    /**
     * Shows a screen on top of the current one; back returns to it.
     */
    public void showFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, fragment)
                .addToBackStack(null)
                .commit();
    }

    /**
     * Shows a screen as the new root, dropping the screens on the back stack.
     */
    public void replaceWithFragment(Fragment fragment) {
        FragmentManager manager = getSupportFragmentManager();
        manager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        manager.beginTransaction().replace(R.id.content_frame, fragment).commit();
    }

    public void goBack() {
        getSupportFragmentManager().popBackStack();
    }

    public void goHome() {
        replaceWithFragment(new HomeFragment());
    }

    /**
     * Whether screens may start fragment transactions and dialogs now.
     */
    public boolean isActive() {
        return !isFinishing() && !isDestroyed() && !getSupportFragmentManager().isStateSaved();
    }

    /**
     * Tablets show grids.
     */
    public boolean isTablet() {
        return getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /**
     * Phones in landscape show wide list rows.
     */
    public boolean isLandscape() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * True when a user is signed in; otherwise shows the login dialog and returns false.
     */
    public boolean checkLoggedIn() {
        if (UserSession.getInstance().isLoggedIn()) {
            return true;
        }
        showLoginDialog();
        return false;
    }

    public void requireLogin(NavigationCallback callback) {
        if (UserSession.getInstance().isLoggedIn()) {
            callback.onReady(this);
            callback.onFinished(this);
            return;
        }
        loginCallbacks.add(callback);
        showLoginDialog();
    }

    public void requireLogin(PendingAction action) {
        if (UserSession.getInstance().isLoggedIn()) {
            action.run(this);
            return;
        }
        loginActions.add(action);
        showLoginDialog();
    }

    private void showLoginDialog() {
        if (getSupportFragmentManager().findFragmentByTag("login") == null && isActive()) {
            new LoginDialog().show(getSupportFragmentManager(), "login");
        }
    }

    @Override
    public void onLoginSucceeded() {
        List<NavigationCallback> callbacks = new ArrayList<>(loginCallbacks);
        List<PendingAction> actions = new ArrayList<>(loginActions);
        loginCallbacks.clear();
        loginActions.clear();
        for (NavigationCallback callback : callbacks) {
            callback.onReady(this);
            callback.onFinished(this);
        }
        for (PendingAction action : actions) {
            action.run(this);
        }
    }

    @Override
    public void onLoginDismissed() {
        List<NavigationCallback> callbacks = new ArrayList<>(loginCallbacks);
        loginCallbacks.clear();
        loginActions.clear();
        for (NavigationCallback callback : callbacks) {
            callback.onFinished(this);
        }
    }

    @Override
    public void onRegisterRequested() {
        showFragment(new InputValidator());
    }

    /**
     * True when the app may write to the download folder; otherwise asks for the permission, and
     * the permission listener hears the answer.
     */
    public boolean checkStoragePermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE_PERMISSION);
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_STORAGE_PERMISSION || permissionListener == null) {
            return;
        }
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            permissionListener.onPermissionGranted();
        } else {
            permissionListener.onPermissionDenied();
        }
    }

    public void setPermissionListener(PermissionListener listener) {
        permissionListener = listener;
    }

    public void removePermissionListener() {
        permissionListener = null;
    }

    private DatePickerListener dateListener;

    /**
     * The guide screen shown hears the dates picked in CalendarDialog.
     */
    public void setDateListener(DatePickerListener listener) {
        dateListener = listener;
    }

    public void clearDateListener() {
        dateListener = null;
    }

    /**
     * Hands the date picked in CalendarDialog to the guide screen.
     */
    @Override
    public void onDateSelected(Date date) {
        if (dateListener != null) {
            dateListener.scrollToDate(date);
        }
    }

    /**
     * The search screen that exists now; startSearch hands it a query.
     */
    private StringListener searchListener;

    public void registerFragment(StringListener listener) {
        searchListener = listener;
    }

    /**
     * A newer search screen may have registered meanwhile: only the registered one is removed.
     */
    public void unregisterFragment(StringListener listener) {
        if (searchListener == listener) {
            searchListener = null;
        }
    }

    /**
     * The search screen's result tabs under the toolbar; the search screen shows and hides them.
     */
    public TabLayout getTabLayout() {
        return findViewById(R.id.tab_layout);
    }

    /**
     * The platform's search request (search key, startSearch with a query): a query goes to the
     * registered search screen; otherwise the search screen opens.
     */
    @Override
    public void startSearch(String initialQuery, boolean selectInitialQuery, Bundle appSearchData,
                            boolean globalSearch) {
        if (searchListener != null && initialQuery != null) {
            searchListener.onResult(initialQuery);
        } else {
            showFragment(new SearchFragment());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_navigation, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.itemSearch) {
            showFragment(new SearchFragment());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        IapManagerBase.getInstance().detachActivity(this);
        super.onDestroy();
    }
}
