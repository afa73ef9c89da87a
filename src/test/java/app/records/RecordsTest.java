/*
 * Drives the saved and scheduled records screens of NavigationActivity through Robolectric,
 * against the backend that BackendTestCase starts. Before each test the backend is restarted and
 * the first-run preferences are written, so the activity opens straight to its content. open signs
 * in, starts the activity, picks a drawer entry and stores the records fragment's root view in
 * screen. row, rows, shown and list all read from that stored view, so open must run first in
 * every test. Every wait goes through idleUntil, which keeps pumping the main looper.
 */
package app.records;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.prinorel.android.BackendTestCase;
import com.prinorel.android.NavigationActivity;
import com.prinorel.android.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import app.account.SeldarelDetailFragment;
import app.auth.UserSession;
import com.prinorel.util.ListenerRegistry;
import backend.BackendServer;

public class RecordsTest extends BackendTestCase {

    /**
     * Set by open; current() reads the fragment manager of this activity.
     */
    private NavigationActivity activity;
    /**
     * Captured once in open, so the helpers keep reading this view even if another fragment later
     * replaces it.
     */
    private View screen;

    /**
     * Restarting on the old port matters because BackendTestCase put that port into the endpoint
     * properties; a server on any other port would not be reached.
     */
    @Before
    public void freshBackendAndNoFirstRun() throws Exception {
        int port = backend.getPort();
        backend.stop();
        backend = BackendServer.start(port);
        // Without PREF_WIZARD_SHOWN the activity starts WizardActivity, as AppStartTest shows.
        // commit writes synchronously, so the values are in place before the activity reads them.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("com.prinorel.android.PREF_WIZARD_SHOWN", true)
                .putBoolean("com.prinorel.android.PREF_INITIAL_LOGIN_DONE", true)
                .commit();
    }

    /** Signs in (login = password), starts the app and opens the drawer entry. */
    private Fragment open(String user, int drawerId) {
        // The user name doubles as the password. Both callbacks are empty because success is
        // detected by polling getUser below.
        UserSession.getInstance().login(user, user, new UserSession.SessionCallback() {
            public void onError() {
            }

            public void onSuccess() {
            }
        });
        idleUntil(() -> UserSession.getInstance().getUser() != null);
        activity = Robolectric.setupActivity(NavigationActivity.class);
        // Selecting the menu item directly switches the content without opening the drawer.
        activity.onNavigationItemSelected(((NavigationView) activity.findViewById(R.id.navigation_view))
                .getMenu().findItem(drawerId));
        // Both checks are needed: the fragment transaction and the creation of its view can finish
        // in separate looper passes.
        idleUntil(() -> current() instanceof AbstractRecordsFragment && current().getView() != null);
        screen = current().getView();
        return current();
    }

    private Fragment current() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /**
     * Robolectric does not lay views out on its own, and a RecyclerView binds children only during
     * layout. The tall 6000 px height lets more rows become children than a phone screen would
     * hold.
     */
    private RecyclerView list(int id) {
        RecyclerView list = screen.findViewById(id);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 6000);
        return list;
    }

    /** The shown row (or filter option) whose text view holds that text. */
    private View row(int listId, int textId, String text) {
        // Only bound children are searched, not every adapter item, so a row that was never laid
        // out ends in the AssertionError.
        RecyclerView list = list(listId);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(textId);
            if (t != null && text.equals(t.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text);
    }

    /**
     * Counts adapter items, so rows outside the laid-out area count too.
     */
    private int rows() {
        return list(R.id.recyclerView).getAdapter().getItemCount();
    }

    private String shown(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Lets the filter's one-second delay pass and the new page arrive. */
    private void afterFilterDelay(String count) {
        // Advances the simulated clock by 1100 ms, past the one-second delay, so the delayed
        // filter task runs. The wait then needs both the expected count text and a non-empty page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        idleUntil(() -> shown(R.id.result_count).equals(count) && rows() > 0);
    }

    @Test
    public void savedRecordsShowTheirRowsPlayAndOpenTheDetail() {
        open("demo", R.id.nav_saved);
        // the count shows once both the page and the filter options (which unlock the clear button) are in
        idleUntil(() -> rows() > 0 && screen.findViewById(R.id.clean_button).isEnabled());
        // The count text is the item count plus " Ergebnisse"; with 4 items it must read "4
        // Ergebnisse".
        assertEquals(rows() + " Ergebnisse", shown(R.id.result_count));

        // 905: ad-free cut exists, resumed at 1200 s of it, on station 17
        View row = row(R.id.recyclerView, R.id.titleView, "Sommer in Lindau");
        // The date line of this row ends with its station name.
        assertTrue(((TextView) row.findViewById(R.id.dateView)).getText().toString().endsWith("Regional 17"));
        assertEquals(1200, ((android.widget.ProgressBar) row.findViewById(R.id.progressBar)).getProgress());
        assertEquals(View.GONE, row.findViewById(R.id.button_recordbutton).getVisibility());

        // Only checks that some activity was started, not which one.
        row(R.id.recyclerView, R.id.titleView, "Feuerwall").findViewById(R.id.playView).performClick();
        idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);

        // A tap on the row body swaps the content frame to the detail fragment.
        row.performClick();
        idleUntil(() -> current() instanceof SeldarelDetailFragment);
    }

    @Test
    public void scheduledRecordsShowTheRecordButtonAndNoFormatFilter() {
        open("demo", R.id.nav_scheduled);
        idleUntil(() -> rows() > 0 && screen.findViewById(R.id.clean_button).isEnabled());
        View row = row(R.id.recyclerView, R.id.titleView, "Der Hochzeitsplaner");
        // Scheduled rows show the record button and hide the play view, the reverse of the saved
        // row above.
        assertEquals(View.VISIBLE, row.findViewById(R.id.button_recordbutton).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.playView).getVisibility());
        // feature_list holds the filter categories; here it has exactly 5.
        assertEquals(5, list(R.id.feature_list).getAdapter().getItemCount());
    }

    @Test
    public void deletingTheLastRowAfterConfirmShowsTheEmptyView() {
        // a saved filter on station 5: only 908 is left
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("com.prinorel.fragments.AbstractRecordsFragment.SAVED_FILTER_KEY",
                        "{\"mSelectedTvStations\":[{\"id\":5}]}").commit();
        // The filter is stored before open, so the fragment finds it when it first loads.
        open("demo", R.id.nav_saved);
        idleUntil(() -> rows() == 1);
        assertEquals(View.GONE, screen.findViewById(R.id.emptyView).getVisibility());
        row(R.id.recyclerView, R.id.titleView, "Fußball: Pokalfinale").performLongClick();
        // live playback progress swaps in a fresh copy of the record while the dialog shows
        ListenerRegistry.getInstance().notifyProgress(908);
        long t = System.currentTimeMillis();
        // Waits a full second of wall-clock time while still pumping the looper, so whatever the
        // progress event starts can finish before the delete is confirmed.
        idleUntil(() -> System.currentTimeMillis() - t > 1000);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the confirmed delete the list must be empty, the empty view shown and its message
        // set to msg_no_records_yet.
        idleUntil(() -> rows() == 0);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.emptyView).getVisibility());
        assertEquals(activity.getString(R.string.msg_no_records_yet), shown(R.id.messageTextView));
    }

    @Test
    public void aRecordRefetchedForProgressAfterAFilterChangeLeavesTheNewRows() throws Exception {
        open("demo", R.id.nav_saved);
        idleUntil(() -> rows() > 0 && screen.findViewById(R.id.clean_button).isEnabled());
        // Row count before the progress event, compared against at the end.
        int count = rows();
        // playback saved a position of 905: its record is refetched, and its answer waits while
        // a filter change empties the list to load it anew
        ListenerRegistry.getInstance().notifyProgress(905);
        // A real sleep with no looper idling: the refetch reaches the server, but its answer
        // cannot be delivered yet because Retrofit answers on the main looper.
        Thread.sleep(500);
        ((AbstractRecordsFragment) current()).onChange();
        // The same count as before means the late refetch answer added no extra row and removed
        // none. row then throws if the record itself is missing.
        idleUntil(() -> rows() == count);
        row(R.id.recyclerView, R.id.titleView, "Sommer in Lindau");
    }

    @Test
    public void theFilterDrawerNarrowsSortsAndMarksTheChosenTimeSpan() {
        open("demo", R.id.nav_saved);
        idleUntil(() -> rows() > 0 && screen.findViewById(R.id.clean_button).isEnabled());
        screen.findViewById(R.id.clean_button).performClick();

        // genre "Spielfilm": 903, 905, 907; the subgenres open up for one genre
        list(R.id.feature_list).getChildAt(0).performClick();
        row(R.id.detail_list, R.id.name, "Spielfilm").performClick();
        afterFilterDelay("3 Ergebnisse");
        // Once one genre is chosen, the second feature entry becomes enabled.
        assertTrue(list(R.id.feature_list).getChildAt(1).isEnabled());

        // "week" (the second span) leaves 903 and 905 and is the one marked
        screen.findViewById(R.id.header).performClick();
        RecyclerView features = list(R.id.feature_list);
        // The last feature entry is the time-span option.
        features.getChildAt(features.getChildCount() - 1).performClick();
        row(R.id.detail_list, R.id.name, activity.getString(R.string.filter_week)).performClick();
        afterFilterDelay("2 Ergebnisse");
        RecyclerView spans = list(R.id.detail_list);
        // Among the span options, only the chosen week option at child 2 shows its check icon;
        // child 1 does not.
        assertEquals(View.GONE, spans.getChildAt(1).findViewById(R.id.check_icon).getVisibility());
        assertEquals(View.VISIBLE, spans.getChildAt(2).findViewById(R.id.check_icon).getVisibility());

        screen.findViewById(R.id.radio_sort_title).performClick();
        // The sort change goes through the same one-second delay as the filters.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        // With two rows left, sorting by title puts "Sommer in Lindau" first.
        idleUntil(() -> rows() == 2 && "Sommer in Lindau".equals(((TextView) list(R.id.recyclerView)
                .getChildAt(0).findViewById(R.id.titleView)).getText().toString()));
        // Genre and time span are counted, so the label reads "2 Filter"; the sort choice is not
        // counted.
        assertEquals("2 Filter", ((TextView) screen.findViewById(R.id.apply_button)).getText().toString());
    }

    @Test
    public void lockedContractsAndUsersWithoutXlSeeWhyInsteadOfRecords() {
        open("gesperrt", R.id.nav_saved);
        idleUntil(() -> activity.getString(R.string.error_contract_locked).equals(shown(R.id.messageTextView)));
        // Without the logout, the UserSession singleton would still hold the first user, so the
        // getUser wait in the next open would pass at once.
        UserSession.getInstance().logout();
        open("free", R.id.nav_saved);
        // A user without the needed plan gets msg_need_xl_for_tv instead of a list.
        idleUntil(() -> activity.getString(R.string.msg_need_xl_for_tv).equals(shown(R.id.messageTextView)));
    }
}
