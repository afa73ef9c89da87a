/*
 * Robolectric tests for the programme guide: each signs in, opens the guide from the drawer, lays
 * out the whole window at 1080 by 1920 pixels and polls the main looper until telecast rows,
 * detail screens, titles or the empty view show. Polling through waitFor also advances the looper
 * clock, which the guide needs before it loads a channel. Tests check row heights, which of two
 * indicator groups a past or coming telecast shows, playback and detail opening, the calendar date
 * jump and retry after a failed schedule load. Some checks read private fields by reflection.
 */
package app.epg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.prinorel.android.BackendTestCase;
import com.prinorel.android.NavigationActivity;
import com.prinorel.android.PlayerActivity;
import com.prinorel.android.R;
import com.squareup.timessquare.CalendarCellView;
import com.squareup.timessquare.CalendarPickerView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import app.account.SeldarelDetailFragment;
import app.auth.UserSession;
import app.epg.model.ActionItem;
import app.epg.model.Channel;
import app.epg.model.EpgModel;
import app.epg.model.TelecastItem;
import app.schedule.ui.SeldarelListAdapter;
import backend.BackendServer;
import metrics.ItemSizer;

public class GuideTest extends BackendTestCase {

    private NavigationActivity activity;

    @Before
    public void freshBackendAndNoFirstRun() throws Exception {
        // Keeps the port so the new server is reached at the same address; a test that stops the
        // server still leaves the next one a running server.
        int port = backend.getPort();
        backend.stop();
        backend = BackendServer.start(port);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("com.prinorel.android.PREF_WIZARD_SHOWN", true)
                .putBoolean("com.prinorel.android.PREF_INITIAL_LOGIN_DONE", true)
                .commit();
    }

    /** Signs in (login = password), starts the app and opens the guide from the drawer. */
    private void openGuide(String user) {
        UserSession.getInstance().login(user, user, new UserSession.SessionCallback() {
            public void onError() {
            }

            public void onSuccess() {
            }
        });
        idleUntil(() -> UserSession.getInstance().getUser() != null);
        activity = Robolectric.setupActivity(NavigationActivity.class);
        activity.onNavigationItemSelected(((NavigationView) activity.findViewById(R.id.navigation_view)).getMenu().findItem(R.id.menuEpg));
        // Laid out once the guide is shown, so the pager and its lists create their first views.
        idleUntil(() -> guide() instanceof EpgFragment);
        layout();
    }

    /**
     * Returns whatever fragment fills the content frame, which becomes the detail screen after a
     * row is tapped.
     */
    private Fragment guide() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private Spinner spinner() {
        return guide().getView().findViewById(R.id.channel_spinner);
    }

    /**
     * Called again after each scroll, reload or poll, since the pager and lists create or move
     * rows only on layout.
     */
    private void layout() {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    /** Runs the main looper with its clock going on (the guide loads a channel once its row has been shown a while). */
    private static void waitFor(BooleanSupplier condition) {
        idleUntil(() -> {
            // Moves the looper clock on by 100 ms per poll so that delayed posts come due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }

    /** The shown channel's programme list, once its telecasts are loaded (a reload makes the pages anew). */
    private RecyclerView programList() {
        // A one-element array, since the lambda cannot assign a local variable.
        RecyclerView[] list = new RecyclerView[1];
        waitFor(() -> {
            layout();
            // The pager's first child is taken as the shown channel's list; it is read again on
            // each poll.
            list[0] = (RecyclerView) ((ViewGroup) guide().getView().findViewById(R.id.epg_logo_pager)).getChildAt(0);
            // A list whose first item is still an ActionItem counts as not yet loaded.
            return ((SeldarelListAdapter) list[0].getAdapter()).getItems().get(0).getClass() != ActionItem.class;
        });
        return list[0];
    }

    /** The laid-out row of a telecast in the shown channel's list. */
    private View row(int telecastId) {
        RecyclerView list = programList();
        List items = ((SeldarelListAdapter) list.getAdapter()).getItems();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) instanceof TelecastItem && ((TelecastItem) items.get(i)).getSeldarel().getId() == telecastId) {
                ((LinearLayoutManager) list.getLayoutManager()).scrollToPositionWithOffset(i, 0);
                layout();
                return list.findViewHolderForAdapterPosition(i).itemView;
            }
        }
        // Reached when no telecast item has the id, for instance when the backend data lacks it.
        throw new AssertionError("no row for " + telecastId);
    }

    /**
     * Returns the first view among the ids that exists in the row and is visible, or null; with
     * ids a and b, a gone and b visible, b is returned.
     */
    private static View shown(View row, int... ids) {
        for (int id : ids) {
            View v = row.findViewById(id);
            if (v != null && v.getVisibility() == View.VISIBLE) {
                return v;
            }
        }
        return null;
    }

    @Test
    public void showsAStationsTelecastsAsTallAsTheyRunWithRecordPlayAndDetail() {
        openGuide("demo");
        idleUntil(() -> spinner().getCount() > 0);
        assertEquals("Kanal Eins", spinner().getSelectedItem().toString());
        // 901: yesterday 20:15, 90 min, recorded (past: play indicator, no record button)
        View past = row(901);
        // The expected height scales the hourly pixel size to the telecast's 90-minute run.
        assertEquals(new ItemSizer(activity).pixelsPerHour / 60 * 90, past.getLayoutParams().height);
        ArrayList<View> found = new ArrayList<>();
        past.findViewsWithText(found, "Kommissarin Berg", View.FIND_VIEWS_WITH_TEXT);
        assertTrue(!found.isEmpty());
        // 1017: tomorrow 20:15, 150 min (coming: record button, no play indicator)
        View coming = row(1017);
        // The coming telecast must show a view of the first id group and none of the second.
        assertTrue(shown(coming, 2131296648, 2131296658, 2131296643) != null);
        assertEquals(null, shown(coming, 2131296647, 2131296657, 2131296642));
        // Fetched again because showing the other row scrolled the list, so the earlier view may
        // have been reused.
        past = row(901);
        assertEquals(null, shown(past, 2131296648, 2131296658, 2131296643));

        // The visible view of the second group on the past row starts the player.
        shown(past, 2131296647, 2131296657, 2131296642).performClick();
        idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        // getNextStartedActivity consumes the intent that peekNextStartedActivity only looked at.
        assertEquals(PlayerActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        row(1017).performClick();
        idleUntil(() -> guide() instanceof SeldarelDetailFragment);
    }

    @Test
    public void aDetailOverTheGuideLeavesNoPageOnTheChannels() {
        openGuide("demo");
        programList();
        // The channels are taken from the private model before leaving, to be checked after the
        // detail screen replaces the guide.
        List<Channel> channels = ((EpgModel) ReflectionHelpers.getField(guide(), "model")).getChannels();
        row(1017).performClick();
        idleUntil(() -> guide() instanceof SeldarelDetailFragment);
        for (Channel channel : channels) {
            // Each channel's private listener list must be empty once the guide's pages are gone.
            assertEquals(0, ((List) ReflectionHelpers.getField(channel, "listeners")).size());
        }
    }

    @Test
    public void thePickedDateScrollsTheGuideToThatDay() {
        openGuide("demo");
        guide().getView().findViewById(R.id.epg_date_text).performClick();
        // Tapping the date text shows the calendar dialog under this tag.
        idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("CalendarDialog") != null);
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("CalendarDialog");
        CalendarPickerView calendar = dialog.getDialog().findViewById(R.id.calendar_view);

        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_YEAR, 3);
        // The day as a yyyyMMdd key compares whole dates while ignoring the time.
        String wanted = new SimpleDateFormat("yyyyMMdd").format(day.getTime());
        for (int m = 0; m < calendar.getAdapter().getCount(); m++) {
            ArrayList<View> cells = new ArrayList<>();
            // Text matches on the day number can hit other dates, so each match is walked up to
            // its calendar cell and its date compared with the wanted key.
            calendar.getAdapter().getView(m, null, calendar).findViewsWithText(cells, String.valueOf(day.get(Calendar.DAY_OF_MONTH)), View.FIND_VIEWS_WITH_TEXT);
            for (View cell : cells) {
                for (View v = cell; v != null; v = (View) v.getParent()) {
                    if (v instanceof CalendarCellView && wanted.equals(new SimpleDateFormat("yyyyMMdd").format((Date) ReflectionHelpers.callInstanceMethod(v.getTag(), "getDate")))) {
                        v.performClick();
                        // Breaks only the walk up the parents; the other matches and month pages
                        // are still searched.
                        break;
                    }
                    // Stops at the top of the cell's view tree.
                    if (!(v.getParent() instanceof View)) {
                        break;
                    }
                }
            }
        }
        idleUntil(() -> true);
        layout();
        // The title is expected in German as weekday and date, for example Montag, 05.01.2026
        // style.
        String title = new SimpleDateFormat("EEEE, dd.MM.yyyy", Locale.GERMANY).format(day.getTime());
        assertEquals(title, ((TextView) guide().getView().findViewById(R.id.epg_date_text)).getText().toString());
        RecyclerView hours = guide().getView().findViewById(R.id.epg_channel_list);
        int first = ((LinearLayoutManager) hours.getLayoutManager()).findFirstVisibleItemPosition();
        // The first visible hour row must show midnight of the picked day in the device's time
        // format.
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        assertEquals(android.text.format.DateFormat.getTimeFormat(activity).format(day.getTime()), ((TextView) hours.findViewHolderForAdapterPosition(first).itemView.findViewById(2131296664)).getText());
    }

    @Test
    public void aFailedScheduleLoadOffersRetryWhichListsEachStationOnce() throws Exception {
        openGuide("demo");
        idleUntil(() -> spinner().getCount() > 0);
        // Kept to check that retrying does not list any station twice.
        int stations = spinner().getCount();
        int port = backend.getPort();
        backend.stop();
        View empty = guide().getView().findViewById(R.id.view_empty);
        // The empty view appears once the schedule load has failed against the stopped server.
        waitFor(() -> {
            layout();
            return empty.getVisibility() == View.VISIBLE;
        });
        backend = BackendServer.start(port);
        empty.findViewById(R.id.retryButton).performClick();
        waitFor(() -> empty.getVisibility() == View.GONE && spinner().getCount() > 0);
        assertEquals(stations, spinner().getCount());
        // Confirms that telecasts load again after the retry.
        programList();
    }
}
