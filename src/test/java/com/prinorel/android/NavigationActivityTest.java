/*
 * Robolectric tests of the main navigation activity. They check which fragment sits in the content
 * frame after a start, a drawer pick, the back key or a ShowFragment extra. They also check how
 * the activity shows toasts, backend errors, the shared progress bar and the message a migration
 * left. Each test first marks the first-run wizard and the initial login as done, so the activity
 * opens its home screen directly.
 */
package com.prinorel.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;
import com.prinorel.util.MigrationHelper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import app.account.BaseFragment;
import app.account.HomeFragment;
import app.download.ui.DownloadListFragment;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.converter.GsonConverter;
import retrofit.mime.TypedByteArray;

public class NavigationActivityTest extends BackendTestCase {

    /**
     * Every menu id the drawer is expected to hold. The first test asserts that each one is
     * present in the NavigationView menu, so adding or removing a drawer entry means changing this
     * list too.
     */
    private static final int[] DRAWER_IDS = {R.id.nav_home, R.id.category_fragment, R.id.station_fragment,
            R.id.menuEpg, R.id.nav_saved, R.id.nav_scheduled, R.id.nav_channel, R.id.nav_address,
            R.id.nav_account, R.id.nav_payment, R.id.nav_support, R.id.open_media, R.id.drawer_settings};

    @Before
    public void skipFirstRun() {
        // commit writes synchronously, so both flags are stored before any activity of the test is
        // built; apply could still be pending when the activity reads them.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("com.prinorel.android.PREF_WIZARD_SHOWN", true)
                .putBoolean("com.prinorel.android.PREF_INITIAL_LOGIN_DONE", true)
                .commit();
    }

    private static Fragment current(NavigationActivity activity) {
        // Fragment transactions the activity commits only run when the main looper is idled.
        // Without this, the frame could still hold the previous fragment, or none at all.
        ShadowLooper.idleMainLooper();
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    @Test
    public void drawerOpensTheScreensAndBackReturnsHome() {
        NavigationActivity activity = Robolectric.setupActivity(NavigationActivity.class);
        // A plain start lands on HomeFragment, and the action bar shows the TV guide title.
        assertTrue(current(activity) instanceof HomeFragment);
        assertEquals(activity.getString(R.string.tv_guide_title), activity.getSupportActionBar().getTitle());
        Menu menu = ((NavigationView) activity.findViewById(R.id.navigation_view)).getMenu();
        for (int id : DRAWER_IDS) {
            assertNotNull(menu.findItem(id));
        }
        assertEquals(R.id.nav_home, activity.getCurrentDrawerId());

        // Calls the selection listener directly instead of clicking the drawer view. The activity
        // must swap in the downloads list and report open_media as the current drawer id.
        activity.onNavigationItemSelected(menu.findItem(R.id.open_media));
        assertTrue(current(activity) instanceof DownloadListFragment);
        assertEquals(R.id.open_media, activity.getCurrentDrawerId());

        // Back from a drawer screen other than home returns to HomeFragment rather than closing
        // the activity.
        activity.onBackPressed();
        assertTrue(current(activity) instanceof HomeFragment);
    }

    @Test
    public void showFragmentExtraOpensThatEntry() {
        // ShowFragment carries a drawer id. nav_downloads is not in DRAWER_IDS, yet the test
        // expects it to open DownloadListFragment.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NavigationActivity.class)
                .putExtra("ShowFragment", R.id.nav_downloads);
        NavigationActivity activity = Robolectric.buildActivity(NavigationActivity.class, intent).setup().get();
        assertTrue(current(activity) instanceof DownloadListFragment);
    }

    @Test
    public void showsMessagesErrorsAndTheSharedProgressBar() {
        NavigationActivity activity = Robolectric.setupActivity(NavigationActivity.class);
        activity.showMessage("Hallo");
        assertEquals("Hallo", ShadowToast.getTextOfLatestToast());

        // A 400 reply whose JSON body is an array holding one userMessage. showError must show
        // that message rather than the fallback text passed as its second argument.
        Response response = new Response("http://localhost/v3/x", 400, "Bad Request", Collections.emptyList(),
                new TypedByteArray("application/json", "[{\"userMessage\":\"Nicht erlaubt\"}]".getBytes()));
        activity.showError(RetrofitError.httpError("http://localhost/v3/x", response,
                new GsonConverter(new com.google.gson.Gson()), null), "Fehler");
        assertEquals("Nicht erlaubt", ShadowToast.getTextOfLatestToast());
        // A network error has no response body, so the toast is the no-network string resource,
        // not the passed fallback.
        activity.showError(RetrofitError.networkError("http://localhost/v3/x", new java.io.IOException()), "Fehler");
        assertEquals(activity.getString(R.string.error_no_network), ShadowToast.getTextOfLatestToast());

        ((BaseFragment) current(activity)).setProgressVisible(true);
        // The fragment is cast to BaseFragment because its setProgressVisible drives the one
        // progress bar the activity owns.
        assertEquals(View.VISIBLE, activity.getProgressBar().getVisibility());
    }

    @Test
    public void showsTheMessageThatAMigrationLeft() {
        // Seeds the stored values migrate reads, then runs it before any activity exists. The
        // activity must show, on start, the message that migrate left behind, and that message
        // begins with the asserted text.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("com.prinorel.android.MigratoinHelper.MODEL_KEY", 1)
                .putInt("com.prinorel.android.PREF_PLAY_FORMAT", 6)
                .commit();
        MigrationHelper.migrate(RuntimeEnvironment.getApplication());
        Robolectric.setupActivity(NavigationActivity.class);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Download and Streaming"));
    }
}
