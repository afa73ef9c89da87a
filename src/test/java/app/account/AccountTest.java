/*
 * Runs the account screens under Robolectric against the test backend from BackendTestCase. It
 * covers the login dialog, the settings entries that depend on the user, sign-out, the guard and
 * record buffer changes with their rollback when the backend refuses, the download folder picker
 * and the legal pages. Each test starts NavigationActivity itself. The helpers drive the app as a
 * user would, through drawer items, toolbar actions and the login dialog, and wait with idleUntil
 * for its asynchronous answers. Tests that need a user call signIn before the activity starts, so
 * it comes up already logged in.
 */
package app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.textfield.TextInputLayout;
import com.prinorel.android.BackendTestCase;
import com.prinorel.android.NavigationActivity;
import com.prinorel.android.R;
import com.prinorel.model.api.Seldarel;
import com.prinorel.model.api.User;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.List;

import app.auth.UserSession;
import app.records.SavedRecordsFragment;
import backend.BackendServer;

public class AccountTest extends BackendTestCase {

    /**
     * Preference key under which the chosen download folder is kept as an absolute path string.
     */
    private static final String LOCATION = "com.prinorel.android.PREF_DOWNLOAD_LOCATION";
    private SharedPreferences prefs;

    @Before
    public void skipFirstRun() {
        // Marks the wizard as shown and the initial login as done before every test, so the
        // activity opens straight to its screens. commit writes synchronously, so the values are
        // in place before the activity reads them.
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        prefs.edit().putBoolean("com.prinorel.android.PREF_WIZARD_SHOWN", true)
                .putBoolean("com.prinorel.android.PREF_INITIAL_LOGIN_DONE", true).commit();
    }

    private static Fragment current(NavigationActivity activity) {
        // A condition that already holds is used to let queued main-thread work, such as a
        // fragment transaction just committed, settle before content_frame is read.
        idleUntil(() -> true);
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** Signs in through the session (login name = password) for tests about what comes after. */
    private static void signIn(String name) {
        // Login name and password are the same string, and the callbacks are empty, so completion
        // is detected by polling for a user below.
        UserSession.getInstance().login(name, name, new UserSession.SessionCallback() {
            public void onError() {
            }

            public void onSuccess() {
            }
        });
        idleUntil(() -> UserSession.getInstance().getUser() != null);
    }

    /** Types into the login dialog that is showing and presses its submit button. */
    private static DialogFragment submitLogin(NavigationActivity activity, String user, String password) {
        // The dialog is found by its fragment tag; if no login dialog is showing, this is null and
        // the next line throws.
        DialogFragment login = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("login");
        View dialog = login.getDialog().getWindow().getDecorView();
        ((TextInputLayout) dialog.findViewById(R.id.input_layout_username)).getEditText().setText(user);
        ((TextInputLayout) dialog.findViewById(R.id.input_layout_password)).getEditText().setText(password);
        // The fragment is returned so callers can check its field errors later, or whether it is
        // still added.
        dialog.findViewById(R.id.btn_submit).performClick();
        return login;
    }

    private static Fragment drawer(NavigationActivity activity, int id) {
        // Passes the drawer's menu item straight to the activity's selection handler, without
        // opening the drawer.
        activity.onNavigationItemSelected(((NavigationView) activity.findViewById(R.id.navigation_view)).getMenu().findItem(id));
        return current(activity);
    }

    private static PreferenceFragmentCompat openSettings(NavigationActivity activity) {
        return (PreferenceFragmentCompat) drawer(activity, R.id.drawer_settings);
    }

    private static void menu(NavigationActivity activity, int id) {
        // Advances the main looper clock by 100 ms first, so work posted with a short delay has
        // run before the toolbar item is triggered.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
        idleUntil(() -> true);
    }

    /** The restarted backend no longer knows the session: changes are refused. */
    private static void restartBackend() throws Exception {
        // The new server reuses the old port, so the app keeps reaching it at the same address.
        int port = backend.getPort();
        backend.stop();
        backend = BackendServer.start(port);
    }

    // ---- job 1: sign in ----

    @Test
    public void firstStartAsksForTheLoginAndHomeReloadsAfterSignIn() throws Exception {
        // Clearing this flag makes the activity ask for the login on start. With the backend
        // stopped first, the home screen's initial load fails and its retry button appears.
        prefs.edit().remove("com.prinorel.android.PREF_INITIAL_LOGIN_DONE").commit();
        int port = backend.getPort();
        backend.stop();
        NavigationActivity activity = Robolectric.setupActivity(NavigationActivity.class);
        idleUntil(() -> activity.findViewById(R.id.retryButton).getVisibility() == View.VISIBLE);

        // The backend is back on the same port before the login is submitted, so both the sign-in
        // and the home reload succeed.
        backend = BackendServer.start(port);
        DialogFragment login = submitLogin(activity, "demo", "demo");
        RecyclerView list = activity.findViewById(R.id.home_telecasts);
        idleUntil(() -> list.getAdapter().getItemCount() > 2);
        assertTrue(UserSession.getInstance().isLoggedIn());
        assertFalse(login.isAdded());

        // one sign-in, one reload: one featured telecast per category, none twice
        long settled = System.currentTimeMillis() + 1000;
        // Waits a full second of wall-clock time, so a second, unwanted reload would have arrived
        // before the counts are taken.
        idleUntil(() -> System.currentTimeMillis() > settled);
        // Reads the home fragment's private telecasts list by reflection. The adapter holds one
        // row more than this list, and distinct ids rule out a telecast added twice.
        List<Seldarel> featured = ReflectionHelpers.getField(current(activity), "telecasts");
        assertEquals(list.getAdapter().getItemCount() - 1, featured.size());
        assertEquals(featured.size(), featured.stream().map(Seldarel::getId).distinct().count());
    }

    @Test
    public void wrongCredentialsAndEmptyFieldsAreRefusedInTheDialog() {
        NavigationActivity activity = Robolectric.setupActivity(NavigationActivity.class);
        openSettings(activity).findPreference("pref_login").performClick();
        idleUntil(() -> true);
        // With a wrong password, the server's refusal puts error_login_failed on the user field
        // and error_password on the password field.
        DialogFragment login = submitLogin(activity, "demo", "falsch");
        View dialog = login.getDialog().getWindow().getDecorView();
        TextInputLayout user = dialog.findViewById(R.id.input_layout_username);
        TextInputLayout password = dialog.findViewById(R.id.input_layout_password);
        idleUntil(() -> user.getError() != null);
        assertEquals(activity.getString(R.string.error_login_failed), user.getError().toString());
        assertEquals(activity.getString(R.string.error_password), password.getError().toString());

        // A password of only spaces is refused in the dialog: the user error is cleared, the
        // password field shows label_password, nobody is signed in and the dialog stays open.
        submitLogin(activity, "demo", "  ");
        assertNull(user.getError());
        assertEquals(activity.getString(R.string.label_password), password.getError().toString());
        assertFalse(UserSession.getInstance().isLoggedIn());
        assertTrue(login.isAdded());
    }

    @Test
    public void recordButtonWaitsForTheLoginThenRuns() {
        NavigationActivity activity = Robolectric.setupActivity(NavigationActivity.class);
        RecyclerView list = activity.findViewById(R.id.home_telecasts);
        idleUntil(() -> list.getAdapter().getItemCount() > 2);
        // Measures and lays out the list at phone size so the featured pager creates its first
        // page, whose record button is then clicked while signed out.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, 4000);
        ((ViewGroup) activity.findViewById(R.id.featured_pager)).getChildAt(0).findViewById(R.id.featured_record_button).performClick();
        idleUntil(() -> true);

        // Signing in as the locked user lets the waiting record action run, and it reports the
        // locked contract in a toast.
        submitLogin(activity, "gesperrt", "gesperrt");
        idleUntil(() -> activity.getString(R.string.contract_locked).equals(ShadowToast.getTextOfLatestToast()));
    }

    // ---- job 2 and 3: settings, sign out ----

    @Test
    public void settingsLoginEntrySignsInAndShowsTheAccount() {
        NavigationActivity activity = Robolectric.setupActivity(NavigationActivity.class);
        PreferenceFragmentCompat settings = openSettings(activity);
        // Before sign-in there is no logout entry. After it, the user and package entries appear,
        // and for this user the play format entry and its category are visible.
        assertNull(settings.findPreference("pref_logout"));
        settings.findPreference("pref_login").performClick();
        idleUntil(() -> true);
        submitLogin(activity, "demo", "demo");
        idleUntil(() -> settings.findPreference("pref_user") != null);
        assertEquals("User: Demo Nutzer", settings.findPreference("pref_user").getTitle().toString());
        assertEquals("Paket: XL", settings.findPreference("pref_package").getTitle().toString());
        assertTrue(settings.findPreference("com.prinorel.android.PREF_PLAY_FORMAT").isVisible());
        assertTrue(settings.findPreference("category_play").isVisible());
    }

    @Test
    public void signOutShowsTheLoginEntryAndLoginOnlyScreensGoHome() {
        // The user signs in before the activity starts, so the saved records screen opens from the
        // drawer.
        signIn("demo");
        NavigationActivity activity = Robolectric.setupActivity(NavigationActivity.class);
        assertTrue(drawer(activity, R.id.nav_saved) instanceof SavedRecordsFragment);
        PreferenceFragmentCompat settings = openSettings(activity);
        // The assertions follow the click without any idling, so the sign-out and the swap back to
        // the login entry happen at once.
        settings.findPreference("pref_logout").performClick();
        assertFalse(UserSession.getInstance().isLoggedIn());
        assertNull(settings.findPreference("pref_user"));
        assertTrue(settings.findPreference("pref_login") != null);

        // After sign-out, going back must not return to the saved records screen; the test waits
        // for the home fragment instead.
        activity.onBackPressed();
        idleUntil(() -> current(activity) instanceof HomeFragment);
    }

    @Test
    public void settingsHideTheVideoEntriesWithoutXlAndMarkALockedContract() {
        signIn("free");
        NavigationActivity activity = Robolectric.setupActivity(NavigationActivity.class);
        PreferenceFragmentCompat settings = openSettings(activity);
        // A user without the XL package gets no download format entry and no play category, and
        // the user title has no locked suffix.
        assertFalse(settings.findPreference("com.prinorel.android.PREF_DOWNLOAD_FORMAT").isVisible());
        assertFalse(settings.findPreference("category_play").isVisible());
        assertFalse(settings.findPreference("pref_user").getTitle().toString().endsWith(" (gesperrt)"));

        // Signs out and back in as the locked user. Settings is reopened so that a fresh fragment
        // builds its entries from that user.
        UserSession.getInstance().logout();
        signIn("gesperrt");
        settings = openSettings(activity);
        assertTrue(settings.findPreference("pref_user").getTitle().toString().endsWith(" (gesperrt)"));
    }

    @Test
    public void guardCheckboxIsStoredAndTheUserReloaded() throws Exception {
        signIn("demo");
        User before = UserSession.getInstance().getUser();
        NavigationActivity activity = Robolectric.setupActivity(NavigationActivity.class);
        CheckBoxPreference guard = openSettings(activity).findPreference("pref_guardactive");
        // The demo user starts with the guard off. A click stores the change and reloads the
        // session, which the test sees as a new User object.
        assertFalse(guard.isChecked());
        guard.performClick();
        idleUntil(() -> UserSession.getInstance().getUser() != before);
        assertTrue(UserSession.getInstance().getUser().getGuard().isEnabled());
        assertTrue(guard.isChecked());

        // After the restart the change is refused: a toast appears and the checkbox rolls back to
        // checked.
        restartBackend();
        guard.performClick();
        idleUntil(() -> activity.getString(R.string.error_change_username).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(guard.isChecked());

        // the screen is left before the refusal arrives
        guard.performClick();
        activity.onBackPressed();
        // This waits on the User held in before. The one toast counted below is the earlier one,
        // so a refusal that arrives after the screen has closed shows nothing.
        idleUntil(() -> before.getGuard().isEnabled());
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void formatPreferencesStoreTheChoiceAsInt() {
        signIn("demo");
        NavigationActivity activity = Robolectric.setupActivity(NavigationActivity.class);
        ListPreference play = openSettings(activity).findPreference("com.prinorel.android.PREF_PLAY_FORMAT");
        // The play format is stored as an int. Choosing position 2 stores 6 and turns the summary
        // from SD to HD; a stored string would make getInt throw.
        assertEquals("SD", play.getSummary().toString());
        play.performClick();
        idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, 2, 2);
        idleUntil(() -> true);
        assertEquals(6, prefs.getInt("com.prinorel.android.PREF_PLAY_FORMAT", 0));
        assertEquals("HD", play.getSummary().toString());
    }

    // ---- job 4: record buffers ----

    @Test
    public void recordBufferChangeIsStoredAndARefusalRollsBack() throws Exception {
        signIn("demo");
        NavigationActivity activity = Robolectric.setupActivity(NavigationActivity.class);
        openSettings(activity).findPreference("pref_recordbuffer").performClick();
        Spinner lead = current(activity).getView().findViewById(R.id.spLeadTime);
        Spinner followUp = current(activity).getView().findViewById(R.id.spExtension);
        // The demo user's spinners start at positions 5 and 10. Selecting lead position 15 makes
        // the reloaded user report a lead time of 15.
        assertEquals(5, lead.getSelectedItemPosition());
        assertEquals(10, followUp.getSelectedItemPosition());
        User before = UserSession.getInstance().getUser();
        lead.setSelection(15);
        idleUntil(() -> UserSession.getInstance().getUser() != before);
        assertEquals(15, UserSession.getInstance().getUser().getRecordBuffer().getLeadTime());

        // After the restart, the follow-up change to 30 is refused: a follow-up failure toast
        // appears and the spinner returns to 10.
        restartBackend();
        followUp.setSelection(30);
        idleUntil(() -> activity.getString(R.string.recordbuffer_failure_followup)
                .equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(10, followUp.getSelectedItemPosition());
        // the spinner reports the rollback later: that must not send the old value again
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // A real 300 ms sleep on top of the looper advance gives any request set off by the
        // rollback time to return before the toasts are counted.
        Thread.sleep(300);
        idleUntil(() -> true);
        assertEquals(1, ShadowToast.shownToastCount());
    }

    // ---- job 5: download location ----

    @Test
    public void downloadLocationAsksForThePermissionAndStoresTheChosenFolder() {
        signIn("demo");
        NavigationActivity activity = Robolectric.setupActivity(NavigationActivity.class);
        PreferenceFragmentCompat settings = openSettings(activity);
        settings.findPreference(LOCATION).performClick();
        // Clicking the location entry asks for the storage permission. A denial brings the legacy
        // storage toast, and a grant opens the folder picker.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // -1 and 0 are PackageManager's PERMISSION_DENIED and PERMISSION_GRANTED.
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{-1});
        idleUntil(() -> activity.getString(R.string.legacy_storage_permission).equals(ShadowToast.getTextOfLatestToast()));
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{0});
        idleUntil(() -> current(activity) instanceof DownloadLocationFragment);

        // Confirming the new-folder dialog with its default name creates that folder under
        // external storage.
        menu(activity, R.id.DownloadLocationNewFolder);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleUntil(() -> true);
        File created = new File(Environment.getExternalStorageDirectory(), activity.getString(R.string.dialog_download_location_folder_value));
        assertTrue(created.isDirectory());
        RecyclerView folders = current(activity).getView().findViewById(R.id.RecyclerView);
        // Zero measure specs are UNSPECIFIED. Layout creates the view holders, and clicking the
        // first one enters the new folder, whose name becomes the title.
        folders.measure(0, 0);
        folders.layout(0, 0, 1080, 1920);
        folders.findViewHolderForAdapterPosition(0).itemView.performClick();
        idleUntil(() -> created.getName().equals(activity.getSupportActionBar().getTitle()));
        // The download button stores the current folder's path, returns to settings and shows the
        // path as the entry's summary.
        current(activity).getView().findViewById(R.id.DownloadButton).performClick();
        assertEquals(created.getAbsolutePath(), prefs.getString(LOCATION, null));
        assertTrue(current(activity) instanceof SettingsFragment);
        assertEquals(created.getAbsolutePath(), ((PreferenceFragmentCompat) current(activity)).findPreference(LOCATION).getSummary());
    }

    @Test
    public void downloadLocationMenuSwitchesToTheAppFolderAndBackToTheStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        signIn("demo");
        NavigationActivity activity = Robolectric.setupActivity(NavigationActivity.class);
        openSettings(activity).findPreference(LOCATION).performClick();
        // This action switches to a folder named after the app under external storage, and the
        // download button stores its path.
        menu(activity, R.id.DownloadLocationToSaveTv);
        assertEquals(activity.getString(R.string.app_name), activity.getSupportActionBar().getTitle());
        current(activity).getView().findViewById(R.id.DownloadButton).performClick();
        assertEquals(new File(Environment.getExternalStorageDirectory(), activity.getString(R.string.app_name)).getAbsolutePath(),
                prefs.getString(LOCATION, null));

        openSettings(activity).findPreference(LOCATION).performClick();
        // Switching back shows the storage root under its own title, and back leaves the picker
        // for settings without storing anything.
        menu(activity, R.id.DownloadLocationFromExternalStorage);
        assertEquals(activity.getString(R.string.intro_fragment_3_title), activity.getSupportActionBar().getTitle());
        activity.onBackPressed();
        assertTrue(current(activity) instanceof SettingsFragment);
    }

    // ---- job 6: legal (no screen of the app opens it: added the way a host would) ----

    @Test
    public void legalEntriesOpenTheirPagesAndCancelMembership() {
        NavigationActivity activity = Robolectric.setupActivity(NavigationActivity.class);
        activity.showFragment(new LegalPreferenceFragment());
        PreferenceFragmentCompat legal = (PreferenceFragmentCompat) current(activity);
        // Each entry must start an intent for its page. getNextStartedActivity hands out intents
        // in order, so each loop step reads the one its click started.
        String[][] pages = {{"pref_imprint", "https://www.recorder.example/misc/impressum.cfm"},
                {"pref_privacy", "https://www.recorder.example/misc/policy.cfm"},
                {"pref_eula", "https://www.recorder.example/misc/eula.cfm"}};
        for (String[] page : pages) {
            legal.findPreference(page[0]).performClick();
            assertEquals(page[1], shadowOf(activity).getNextStartedActivity().getDataString());
        }
        // The cancel entry opens its own screen, whose button starts an intent for the help page.
        legal.findPreference("pref_cancel_membership").performClick();
        Fragment cancel = current(activity);
        assertTrue(cancel instanceof CancelMembershipFragment);
        cancel.getView().findViewById(R.id.CancelButton).performClick();
        assertEquals("https://help.example/kuendigung/", shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
