/*
 * Exercises the search screen of NavigationActivity against the test backend: the search action
 * opens SearchFragment and queries go through the app bar's SearchView field. The fragment holds
 * two tab fragments as children. Each tab's title carries a result count in parentheses, and the
 * tests wait on that text before reading the adapters. Other tests cover repeated and superseding
 * queries, the filter kept across activity starts, a query handed in by startSearch, the empty
 * result, and a fragment rebuilt from saved state.
 */
package app.search;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.prinorel.android.BackendTestCase;
import com.prinorel.android.NavigationActivity;
import com.prinorel.android.R;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.account.HomeFragment;
import app.account.SeldarelDetailFragment;

public class SearchTest extends BackendTestCase {

    /**
     * Reassigned by search and by the restore test, so content, submit and tabTitle always act on
     * the newest activity.
     */
    private NavigationActivity activity;

    @Before
    public void skipFirstRun() {
        // Skips the wizard and initial login so the activity opens straight to its content; commit
        // writes synchronously before the activity starts.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("com.prinorel.android.PREF_WIZARD_SHOWN", true)
                .putBoolean("com.prinorel.android.PREF_INITIAL_LOGIN_DONE", true)
                .commit();
    }

    /** Starts the app, opens the search by the activity's search action and submits the query. */
    private SearchFragment search(String query) {
        activity = Robolectric.setupActivity(NavigationActivity.class);
        // The search menu action replaces the content frame with SearchFragment; the query is only
        // submitted after that swap.
        shadowOf(activity).clickMenuItem(R.id.itemSearch);
        idleUntil(() -> content() instanceof SearchFragment);
        submit(query);
        return (SearchFragment) content();
    }

    private void submit(String query) {
        // search_src_text is the text field inside the appcompat SearchView.
        EditText field = activity.findViewById(androidx.appcompat.R.id.search_src_text);
        field.setText(query);
        // Sending IME_ACTION_SEARCH acts like pressing the keyboard's search key and submits the
        // query.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private Fragment content() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private RecyclerView list(SearchFragment search, Class<?> tab) {
        // The tabs are child fragments of SearchFragment; the one of the given class supplies the
        // list, and no match fails with the class as message.
        for (Fragment f : search.getChildFragmentManager().getFragments())
            if (tab.isInstance(f))
                return f.getView().findViewById(R.id.recyclerView);
        throw new AssertionError(tab);
    }

    private String tabTitle(int i) {
        // Titles carry the count, for example "(2)" for two results.
        return activity.getTabLayout().getTabAt(i).getText().toString();
    }

    /** Lays the list out and taps the row at position. */
    private static void click(RecyclerView list, int position) {
        // Lays the list out first, because findViewHolderForAdapterPosition finds only bound rows
        // and returns null for any other.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, 2000);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private static void settle() {
        // Moves the simulated clock on one second so delayed main-looper tasks run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void searchFillsBothTabsWithCountsOpensTheDetailAndCollapsesBack() {
        SearchFragment search = search("Hafenkommissar");
        // Both tabs report 2 results for this query.
        idleUntil(() -> tabTitle(0).contains("(2)") && tabTitle(1).contains("(2)"));
        RecyclerView first = list(search, FirstTabFragment.class);
        assertEquals(2, first.getAdapter().getItemCount());

        submit(" Hafenkommissar ");   // the same query (trimmed) does not search again
        // Checked straight away without idling; the count stays 2 because a query that matches the
        // current one once trimmed starts no new search.
        assertEquals(2, first.getAdapter().getItemCount());

        click(first, 0);
        idleUntil(() -> content() instanceof SeldarelDetailFragment);

        activity.onBackPressed();
        idleUntil(() -> content() instanceof SearchFragment);
        // Collapsing the search view leaves search for HomeFragment and hides the tab row.
        activity.getSupportActionBar().collapseActionView();
        idleUntil(() -> content() instanceof HomeFragment);
        assertEquals(View.GONE, activity.getTabLayout().getVisibility());
    }

    @Test
    public void filterNarrowsTheFirstTabAndIsKeptForTheNextStart() {
        SearchFragment search = search("Hafenkommissar");
        View openFilter = activity.findViewById(R.id.openFilterButton);
        idleUntil(() -> openFilter.isEnabled() && tabTitle(0).contains("(2)"));
        openFilter.performClick();
        click(activity.findViewById(R.id.feature_list), 2);        // TV stations
        // Position 0 of detail_list is the clear row, so position 3 is the third station.
        click(activity.findViewById(R.id.detail_list), 3);         // after the clear row: 1, 2, 3 = Drei Plus
        settle();   // the filter reports its change after a second
        // The station filter narrows only the first tab, to 1; the second tab stays at 2.
        idleUntil(() -> tabTitle(0).contains("(1)") && tabTitle(1).contains("(2)"));
        assertEquals(1, list(search, FirstTabFragment.class).getAdapter().getItemCount());

        // A new activity is started after finishing this one; the filter still applies there, so
        // it must have been stored.
        activity.finish();
        search("Hafenkommissar");
        idleUntil(() -> tabTitle(0).contains("(1)") && tabTitle(1).contains("(2)"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.filterButton).getVisibility());
    }

    @Test
    public void aNewQueryDropsTheAnswersToTheOldOne() {
        SearchFragment search = search("Hafenkommissar");
        // Submitted without idling, so the answers to the first query have not been delivered yet.
        submit("Hochzeitsplaner");   // before the first answers arrive
        idleUntil(() -> tabTitle(0).contains("(1)") && tabTitle(1).contains("(1)"));
        // Extra time for any late answers to the first query; the counts must still be 1
        // afterwards.
        settle();
        assertEquals(1, list(search, FirstTabFragment.class).getAdapter().getItemCount());
        assertEquals(1, list(search, SecondTabFragment.class).getAdapter().getItemCount());
    }

    @Test
    public void aQueryHandedOverByTheAppShowsItsOwnResults() {
        SearchFragment search = search("Hafenkommissar");
        idleUntil(() -> tabTitle(0).contains("(2)") && tabTitle(1).contains("(2)"));
        // startSearch hands in a query with spaces around it; the tabs then show the results for
        // the trimmed query.
        activity.startSearch(" Hochzeitsplaner ", false, null, false);
        idleUntil(() -> tabTitle(0).contains("(1)") && tabTitle(1).contains("(1)"));
        assertEquals(1, list(search, SecondTabFragment.class).getAdapter().getItemCount());
    }

    @Test
    public void noResultsShowTheButtonAndABrokenStoredFilterCountsAsNone() {
        // Stores a malformed value before the search starts.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("", "{broken").commit();
        search("gibtesnicht");
        View button = activity.findViewById(R.id.downloadButton);
        // A query with no results shows downloadButton, and the open-filter button stays visible.
        idleUntil(() -> button.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.openFilterButton).getVisibility());

        submit("Hafenkommissar");
        // A query that finds results hides the button again.
        idleUntil(() -> button.getVisibility() == View.GONE);
    }

    @Test
    public void afterTheScreenIsRestoredFromItsStateANewQueryFillsBothTabs() {
        ActivityController<NavigationActivity> controller = Robolectric.buildActivity(NavigationActivity.class).setup();
        activity = controller.get();
        shadowOf(activity).clickMenuItem(R.id.itemSearch);
        idleUntil(() -> content() instanceof SearchFragment);
        submit("Hafenkommissar");
        idleUntil(() -> tabTitle(0).contains("(2)") && tabTitle(1).contains("(2)"));

        // a new activity from the saved state, as after the process was killed: new fragments
        Bundle state = new Bundle();
        // Saving state and destroying the activity mimics process death; the new activity rebuilds
        // SearchFragment and its tabs from the Bundle.
        controller.saveInstanceState(state).pause().stop().destroy();
        activity = Robolectric.buildActivity(NavigationActivity.class).setup(state).get();
        idleUntil(() -> content() instanceof SearchFragment);
        submit("Hochzeitsplaner");
        // A new query on the restored screen must still fill both tabs, here with 1 result each.
        idleUntil(() -> tabTitle(0).contains("(1)") && tabTitle(1).contains("(1)"));
        SearchFragment search = (SearchFragment) content();
        assertEquals(1, list(search, FirstTabFragment.class).getAdapter().getItemCount());
    }
}
