/*
 * Robolectric tests that drive NavigationActivity against the test backend that BackendTestCase
 * provides, covering the category, station and telecast-list screens. Each test signs in through
 * UserSession, starts the activity, picks a drawer entry and then inspects the fragment in the
 * content frame. The helpers build on each other in a fixed order: start must run before open or
 * current, list waits until the shown list has rows, and rows lays that list out so its children
 * exist. telecasts combines the two and checks every telecast against the clock. One test sets the
 * system property backend.telecastLimit to 5, and the After method removes it again.
 */
package app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.prinorel.android.BackendTestCase;
import com.prinorel.android.NavigationActivity;
import com.prinorel.android.R;
import com.prinorel.model.api.Seldarel;
import com.prinorel.model.api.TvStation;
import com.prinorel.model.api.TvSubCategory;
import com.prinorel.view.RecordButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.auth.UserSession;
import app.seldarel.ui.StationSelectionFragment;
import app.seldarel.ui.SubCategoryFragment;
import app.ui.recycler.DataViewHolder;
import backend.BackendServer;

/** Categories, stations and the paged telecast lists, opened from the drawer. */
public class BrowseTest extends BackendTestCase {

    /**
     * Set by start, so every helper that reads the activity needs start to have run first.
     */
    private NavigationActivity activity;

    @Before
    public void noFirstRun() {
        // Stores both first-run flags as true before each test. commit writes synchronously, so
        // the flags are in place before start launches the activity.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("com.prinorel.android.PREF_WIZARD_SHOWN", true)
                .putBoolean("com.prinorel.android.PREF_INITIAL_LOGIN_DONE", true)
                .commit();
    }

    @After
    public void defaultPageSize() {
        // Removes the page limit that todaysListPagesByOffsetUntilTheTotalCount sets, so it does
        // not carry over into later tests in the same JVM.
        System.clearProperty("backend.telecastLimit");
    }

    /** Signs in (login = password) and starts the app. */
    private void start(String user) {
        // Both callbacks do nothing; the test instead waits below until the session holds a user.
        UserSession.getInstance().login(user, user, new UserSession.SessionCallback() {
            public void onError() {
            }

            public void onSuccess() {
            }
        });
        // Waits for the login to finish so the activity starts already signed in.
        idleUntil(() -> UserSession.getInstance().getUser() != null);
        activity = Robolectric.setupActivity(NavigationActivity.class);
    }

    private Fragment current() {
        // idleUntil gets a condition that is already true, so the idling it does runs first and a
        // fragment transaction that was just committed is visible to the lookup.
        idleUntil(() -> true);
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private Fragment open(int drawerId) {
        // Calls the activity's selection listener directly with the drawer's menu item, so the
        // drawer never has to be opened.
        activity.onNavigationItemSelected(((NavigationView) activity.findViewById(R.id.navigation_view))
                .getMenu().findItem(drawerId));
        return current();
    }

    /** The shown screen's list once it has rows. */
    private RecyclerView list(int id) {
        // Assumes the current fragment already has a view. The list is looked up once and then
        // polled until its adapter reports at least one item.
        RecyclerView list = current().getView().findViewById(id);
        idleUntil(() -> list.getAdapter().getItemCount() > 0);
        return list;
    }

    /** Lays the list out 1080 px wide and returns the items of the rows it shows (not the footer). */
    private static List<Object> rows(RecyclerView list, int height) {
        // Measures exactly 1080 by height. RecyclerView creates children only for rows that fit,
        // so the height limits what comes back: 400 px gives the first rows of the categories, and
        // 8000 px gives every row of a short list.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, height);
        List<Object> items = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            RecyclerView.ViewHolder holder = list.getChildViewHolder(list.getChildAt(i));
            // Footer and header holders are not DataViewHolder, so the loading footer is left out
            // of the result.
            if (holder instanceof DataViewHolder) {
                items.add(((DataViewHolder) holder).getItem());
            }
        }
        return items;
    }

    /** The telecasts the opened list shows, each still running or to come. */
    private List<Seldarel> telecasts() {
        List<Seldarel> telecasts = new ArrayList<>();
        for (Object row : rows(list(R.id.recyclerView), 8000)) {
            Seldarel telecast = (Seldarel) row;
            // A telecast passes if it ends after one minute ago. This one-minute allowance keeps a
            // telecast that ends during the test from failing.
            assertTrue(telecast.getEndDate().after(new Date(System.currentTimeMillis() - 60000)));
            telecasts.add(telecast);
        }
        return telecasts;
    }

    private String message(int emptyViewId) {
        View emptyView = current().getView().findViewById(emptyViewId);
        // The message is read only once the retry button shows, which marks the error state as
        // set.
        idleUntil(() -> emptyView.findViewById(R.id.retryButton).getVisibility() == View.VISIBLE);
        return ((TextView) emptyView.findViewById(R.id.messageTextView)).getText().toString();
    }

    // ---- job 1: categories ----

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void categoriesShowSectionsWithStickyHeadersAndAllRowListsTheCategory() {
        // The categories are laid out only 400 px tall, so just the top rows exist as children and
        // are returned.
        start("demo");
        open(R.id.category_fragment);
        RecyclerView list = list(R.id.category_recycler_view);
        List<Object> rows = rows(list, 400);
        // 5 categories, each an "all" row and its subcategories
        assertEquals(17, list.getAdapter().getItemCount());
        // The first row is the "all" entry of category 1. Its id of -1 marks it as a whole
        // category rather than a real subcategory.
        TvSubCategory all = (TvSubCategory) rows.get(0);
        assertEquals(-1, all.getId());
        assertEquals(1, all.getCategoryId());
        assertEquals(activity.getString(R.string.category_all), all.getName());
        assertEquals("Action", ((TvSubCategory) rows.get(1)).getName());
        // a section's first row makes room for its header, the rows after it do not
        int divider = list.getChildAt(1).getTop() - list.getChildAt(0).getBottom();
        assertTrue(list.getChildAt(0).getTop() > divider + 20);
        assertTrue(list.getChildAt(4).getTop() - list.getChildAt(3).getBottom() > divider + 20);

        // scrolled past its place, the header of the top section stays at the top
        list.scrollBy(0, 100);
        // The list is drawn into a 1080 by 400 bitmap. The pixel at (5, 2) must have the header
        // background colour after the 100 px scroll; the test needs NATIVE graphics mode so that
        // drawing produces real pixels.
        Bitmap shot = Bitmap.createBitmap(1080, 400, Bitmap.Config.ARGB_8888);
        list.draw(new Canvas(shot));
        assertEquals(ContextCompat.getColor(activity, R.color.section_header_background), shot.getPixel(5, 2));

        list.findViewHolderForAdapterPosition(4).itemView.performClick(); // "all" of "Serie"
        assertTrue(current() instanceof SubCategoryFragment);
        // Every telecast must belong to category 2, and together they must cover exactly its
        // subcategories 21 and 22.
        Set<Integer> subCategories = new HashSet<>();
        for (Seldarel telecast : telecasts()) {
            assertEquals(2, telecast.getTvCategory().getId());
            subCategories.add(telecast.getTvSubCategory().getId());
        }
        assertEquals(Set.of(21, 22), subCategories);
    }

    @Test
    public void subCategoryRowListsOnlyThatSubCategory() {
        start("demo");
        open(R.id.category_fragment);
        RecyclerView list = list(R.id.category_recycler_view);
        // Laying the list out creates the view holder for position 1 that the next line clicks.
        rows(list, 800);
        list.findViewHolderForAdapterPosition(1).itemView.performClick(); // "Action"
        List<Seldarel> telecasts = telecasts();
        // At least 3 telecasts, all in subcategory 11, which is "Action".
        assertTrue(telecasts.size() >= 3);
        for (Seldarel telecast : telecasts) {
            assertEquals(11, telecast.getTvSubCategory().getId());
        }
    }

    // ---- job 2: stations ----

    @Test
    public void stationGridOpensTheStationsTelecasts() {
        start("demo");
        open(R.id.station_fragment);
        RecyclerView grid = list(R.id.station_recycler_view);
        List<Integer> ids = new ArrayList<>();
        // At 1600 px tall the grid shows all six stations. The expected ids fix their order.
        for (Object station : rows(grid, 1600)) {
            ids.add(((TvStation) station).getId());
        }
        assertEquals(List.of(1, 2, 3, 5, 8, 17), ids);

        // The third child is station 3, so its telecasts are what the list must show.
        grid.getChildAt(2).performClick();
        assertTrue(current() instanceof StationSelectionFragment);
        List<Seldarel> telecasts = telecasts();
        assertTrue(telecasts.size() >= 6);
        for (int i = 0; i < telecasts.size(); i++) {
            assertEquals(3, telecasts.get(i).getTvStation().getId());
            // Start times may repeat but never go backwards. For i = 0 there is no previous row,
            // so the check is skipped.
            assertTrue(i == 0 || !telecasts.get(i).getStartDate().before(telecasts.get(i - 1).getStartDate()));
        }
    }

    @Test
    public void theFavouriteStationIsMovedLast() {
        // Parses a list with station ids 17, 1 and 2. After the call the same list reads 1, 2, 17:
        // station 17 moves to the end and the others keep their order.
        List<TvStation> stations = new Gson().fromJson("[{id:17},{id:1},{id:2}]",
                new TypeToken<List<TvStation>>() {}.getType());
        api.ApiManager.getInstance().moveFavoriteStationToEnd(stations);
        assertEquals(List.of(1, 2, 17), List.of(stations.get(0).getId(), stations.get(1).getId(), stations.get(2).getId()));
    }

    // ---- job 3: the telecast lists ----

    @Test
    public void timeBlockListsShowTheirTelecastsWithRecordButtonsAndOpenTheDetail() {
        start("demo");
        // time blocks 6 (23-1 h: 2 at 23:00, 2 at 00:30) and 7 (1-5 h: 01:30, 02:00, 03:00)
        int[] drawerIds = {R.id.nav_account, R.id.nav_payment};
        // The expected start hours of each block, compared as sets. The first block spans
        // midnight, so it holds 23 and 0.
        List<Set<Integer>> hours = List.of(Set.of(23, 0), Set.of(1, 2, 3));
        // A single Calendar in the default time zone is reused to read the hour of each start
        // date.
        Calendar start = Calendar.getInstance();
        for (int i = 0; i < 2; i++) {
            open(drawerIds[i]);
            List<Object> rows = rows(list(R.id.recyclerView), 8000);
            Set<Integer> shown = new HashSet<>();
            for (Object row : rows) {
                start.setTime(((Seldarel) row).getStartDate());
                shown.add(start.get(Calendar.HOUR_OF_DAY));
            }
            // The row count catches duplicates that the hour sets would hide: 4 rows in block 6
            // and 3 in block 7.
            assertEquals(i == 0 ? 4 : 3, rows.size());
            assertEquals(hours.get(i), shown);
        }
        // After the loop the nav_payment list is still shown, so its first row is the one that
        // gets tapped.
        RecyclerView list = list(R.id.recyclerView);
        View row = list.getChildAt(0);
        Seldarel first = (Seldarel) ((DataViewHolder) list.getChildViewHolder(row)).getItem();
        // The row's record button must be bound to the same telecast as the row itself.
        assertEquals(first, ((RecordButton) row.findViewById(R.id.recordButton)).getSeldarel());
        row.performClick();
        idleUntil(() -> current() instanceof SeldarelDetailFragment);
        assertEquals(first.getTitle(), ((TextView) current().getView().findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void todaysListPagesByOffsetUntilTheTotalCount() {
        // With a limit of 5, the 12 telecasts of today arrive in three pages at offsets 0, 5 and
        // 10, of 5, 5 and 2 rows.
        System.setProperty("backend.telecastLimit", "5");
        start("demo");
        // Takes the list straight away, without waiting, so the observer below sees every
        // notification from the first page on.
        RecyclerView list = open(R.id.nav_support).getView().findViewById(R.id.recyclerView);
        List<Integer> counts = new ArrayList<>();
        // Records the item count on each full onChanged notification. Range inserts do not call
        // onChanged and so are not recorded.
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            public void onChanged() {
                counts.add(list.getAdapter().getItemCount());
            }
        });
        // Each pass of the condition lays the list out again, so new rows and the footer get
        // bound. It stops when 12 rows show and the adapter holds 12 items, meaning the footer is
        // gone.
        idleUntil(() -> rows(list, 8000).size() == 12 && list.getAdapter().getItemCount() == 12);
        // One more layout and settle, so that any further page request would already have happened
        // before the counts are checked.
        rows(list, 8000);
        idleUntil(() -> true);
        // the footer shows before the last page (12 rows + footer), then 12 of 12: no more
        assertTrue(counts.contains(13));
        // The last full notification must report 12, the total, with no footer after it.
        assertEquals(12, (int) counts.get(counts.size() - 1));
        Set<Integer> ids = new HashSet<>();
        Calendar start = Calendar.getInstance();
        // Every row must start on the current day of the year in the default time zone.
        int today = start.get(Calendar.DAY_OF_YEAR);
        for (Object row : rows(list, 8000)) {
            ids.add(((Seldarel) row).getId());
            start.setTime(((Seldarel) row).getStartDate());
            assertEquals(today, start.get(Calendar.DAY_OF_YEAR));
        }
        // 12 distinct ids show that no page repeated rows from another page.
        assertEquals(12, ids.size());
    }

    // ---- refusals and errors ----

    @Test
    public void lockedContractIsRefusedOnEveryBrowseScreen() {
        // This user's contract is refused. Each screen must show the payment-required text in its
        // own empty view.
        start("gesperrt");
        String refused = activity.getString(R.string.error_payment_required);
        open(R.id.category_fragment);
        assertEquals(refused, message(R.id.category_empty_view));
        open(R.id.station_fragment);
        assertEquals(refused, message(R.id.station_empty_view));
        open(R.id.nav_account);
        assertEquals(refused, message(R.id.empty_view));
        // The refused telecast list must also stay empty behind its message.
        assertEquals(0, ((RecyclerView) current().getView().findViewById(R.id.recyclerView)).getAdapter().getItemCount());
    }

    @Test
    public void browseScreensShowTheErrorWhileTheBackendIsDownAndTheListRetries() throws Exception {
        start("demo");
        // The port is kept so the server restarted below listens where the app already sends its
        // requests.
        int port = backend.getPort();
        backend.stop();
        String error = activity.getString(R.string.error_retry);
        open(R.id.category_fragment);
        assertEquals(error, message(R.id.category_empty_view));
        open(R.id.station_fragment);
        assertEquals(error, message(R.id.station_empty_view));
        open(R.id.nav_account);
        assertEquals(error, message(R.id.empty_view));

        // After the restart, only the retry button on the current screen, the nav_account list, is
        // pressed. That list then loads the 4 telecasts of time block 6.
        backend = BackendServer.start(port);
        current().getView().findViewById(R.id.retryButton).performClick();
        assertEquals(4, list(R.id.recyclerView).getAdapter().getItemCount());
    }
}
