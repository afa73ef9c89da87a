/*
 * Robolectric tests of the telecast detail screen and its actions: showing a telecast, recording
 * and deleting a record, recording by title with the guard, the series assistant, deleting from
 * lists, the watch-later playlist, and rating. Before each test the backend is stopped and started
 * again on the same port, so every test talks to a newly started server. Tests reach a detail
 * either from home's first featured card or from a drawer list by title, then drive it through
 * view ids, the overflow popup and the latest dialog. Results are checked on the server through
 * call, which sends a request via ApiManager with a Retrofit callback and idles until it is
 * answered.
 */
package app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.prinorel.android.BackendTestCase;
import com.prinorel.android.NavigationActivity;
import com.prinorel.android.R;
import com.prinorel.model.RecordOrder;
import com.prinorel.model.api.Seldarel;
import com.prinorel.model.api.User;
import com.prinorel.view.RecordButton;
import com.prinorel.view.RecordButtonHorizontal;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import api.ApiManager;
import app.auth.UserSession;
import app.seldarel.ui.AddressFragment;
import backend.BackendServer;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SeldarelDetailTest extends BackendTestCase {

    /**
     * Set by start; every helper that reads views needs start to have run first.
     */
    private NavigationActivity activity;

    @Before
    public void freshBackendAndNoFirstRun() throws Exception {
        // The port is kept so the restarted server is reachable at the address the app uses.
        int port = backend.getPort();
        backend.stop();
        backend = BackendServer.start(port);
        // Stores both first-run flags so the activity starts without the first-run steps.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("com.prinorel.android.PREF_WIZARD_SHOWN", true)
                .putBoolean("com.prinorel.android.PREF_INITIAL_LOGIN_DONE", true)
                .commit();
    }

    /** Signs in (login = password) and starts the app. */
    private void start(String user) {
        // Both callbacks do nothing; the wait below on getUser is what ends the login.
        UserSession.getInstance().login(user, user, new UserSession.SessionCallback() {
            public void onError() {
            }

            public void onSuccess() {
            }
        });
        idleUntil(() -> UserSession.getInstance().getUser() != null);
        activity = Robolectric.setupActivity(NavigationActivity.class);
    }

    private Fragment current() {
        idleUntil(() -> true);
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** Home's first featured telecast (its card), laid out. */
    private View homeCard() {
        // Home must hold more than two items. The list is then measured and laid out so the
        // featured pager exists, and its first child is the card that is returned.
        RecyclerView list = activity.findViewById(R.id.home_telecasts);
        idleUntil(() -> list.getAdapter().getItemCount() > 2);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, 4000);
        return ((ViewGroup) activity.findViewById(R.id.featured_pager)).getChildAt(0);
    }

    /** Opens Home's first featured telecast and waits for its detail. */
    private void openFromHome() {
        // Tapping the card opens the telecast; the detail is reached once its fragment is in the
        // content frame.
        homeCard().performClick();
        idleUntil(() -> current() instanceof SeldarelDetailFragment);
    }

    /** Opens a drawer list and there the entry with that title. */
    private void openFromList(int drawerId, String title) {
        // Selects the drawer entry directly through the activity's listener with the menu item.
        activity.onNavigationItemSelected(((NavigationView) activity.findViewById(R.id.navigation_view)).getMenu().findItem(drawerId));
        RecyclerView list = current().getView().findViewById(R.id.recyclerView);
        // The adapter may not be set yet, so it is checked for null before its count.
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, 8000);
        // Every row containing a view whose text matches the title is clicked. Matching follows
        // View.findViewsWithText with FIND_VIEWS_WITH_TEXT.
        for (int i = 0; i < list.getChildCount(); i++) {
            ArrayList<View> found = new ArrayList<>();
            list.getChildAt(i).findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT);
            if (!found.isEmpty()) {
                list.getChildAt(i).performClick();
            }
        }
        // The wait also compares the detail's title, so a detail showing another telecast does not
        // count.
        idleUntil(() -> current() instanceof SeldarelDetailFragment && text(R.id.title).equals(title));
    }

    private View view(int id) {
        return current().getView().findViewById(id);
    }

    private void click(int id) {
        view(id).performClick();
        idleUntil(() -> true);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private boolean visible(int id) {
        return view(id).getVisibility() == View.VISIBLE;
    }

    /** The id of the telecast the detail shows. */
    private int shownId() {
        // The telecast id is read from the detail's record button.
        return ((RecordButtonHorizontal) view(R.id.seldarel_record_button)).getSeldarel().getId();
    }

    /** Taps the card's record toggle and waits for it to show "recorded"; the card's telecast id. */
    private static int recordOnCard(View card) {
        card.findViewById(R.id.featured_record_button).performClick();
        // Waits until the card shows its "recorded" state before reading the id.
        idleUntil(() -> card.findViewById(R.id.recordbutton_recorded).getVisibility() == View.VISIBLE);
        return ((RecordButton) card.findViewById(R.id.featured_record_button)).getSeldarel().getId();
    }

    /** Picks an entry of the popup menu that is showing. */
    private void popupItem(int titleId) {
        // The popup menu is not part of the activity's views, so WindowManagerGlobal's private
        // mViews list is read by reflection. The last root view is the popup, and its first
        // child's first child is the ListView of entries.
        List<View> windows = ReflectionHelpers.getField(ReflectionHelpers.callStaticMethod(
                android.view.WindowManagerGlobal.class, "getInstance"), "mViews");
        ListView items = (ListView) ((ViewGroup) ((ViewGroup) windows.get(windows.size() - 1)).getChildAt(0)).getChildAt(0);
        for (int i = 0; i < items.getCount(); i++) {
            // Entries are matched by comparing their string form with the title resource.
            if (items.getAdapter().getItem(i).toString().equals(activity.getString(titleId))) {
                items.performItemClick(null, i, i);
            }
        }
        idleUntil(() -> true);
    }

    private static void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idleUntil(() -> true);
    }

    /** Presses a button of the dialog showing and waits for the next dialog. */
    private static void pressForNextDialog(int button) {
        // The dialog is remembered so the next one can be told apart by identity.
        Dialog before = ShadowDialog.getLatestDialog();
        press(button);
        idleUntil(() -> ShadowDialog.getLatestDialog() != before);
    }

    private static void toast(String text) {
        idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** One call through the app's API; its result or the RetrofitError. */
    private static <T> Object call(Consumer<Callback<T>> request) {
        // A one-element array lets the anonymous callback store a result that the wait can see.
        // The result is either the response body or the RetrofitError, and callers cast it to what
        // they expect.
        Object[] result = new Object[1];
        request.accept(new Callback<T>() {
            public void success(T t, Response response) {
                result[0] = t;
            }

            public void failure(RetrofitError error) {
                result[0] = error;
            }
        });
        idleUntil(() -> result[0] != null);
        return result[0];
    }

    /** Records (true) or deletes a record as another device would. */
    private static void onServer(int id, boolean record) {
        // Recording sends a RecordOrder for this single id with the user's record buffer;
        // otherwise the record with this id is deleted.
        call((Callback<Response> cb) -> {
            if (record) {
                ApiManager.getLoggedInUserApi().createRecordOrder(new RecordOrder(new ArrayList<>(List.of(id)),
                        UserSession.getInstance().getUser().getRecordBuffer()), cb);
            } else {
                ApiManager.getLoggedInUserApi().deleteRecord(id, cb);
            }
        });
    }

    private static boolean recorded(int id) {
        // Loads the telecast from the server and reports whether a record of it exists.
        return ((Seldarel) call((Callback<Seldarel> cb) -> ApiManager.getSaveTvApi().getSeldarel(id, cb))).existsRecord();
    }

    private static boolean guardOnServer() {
        // Reads the user from the server and returns whether the guard is enabled.
        return ((User) call((Callback<User> cb) -> ApiManager.getLoggedInUserApi().getUser(cb))).getGuard().isEnabled();
    }

    // ---- job 1: the detail ----

    @Test
    public void detailShowsTheTelecastWithItsRecord() {
        start("demo");
        // "Sommer in Lindau" is opened from the nav_address list. Its detail must show the time
        // and station, categories, description, a rating of 3.4 from 9 votes, no cast section, and
        // a resume progress of 1200.
        openFromList(R.id.nav_address, "Sommer in Lindau");
        assertTrue(text(R.id.date).endsWith("20:15   Regional 17"));
        assertEquals("Spielfilm, Komödie", text(R.id.category));
        assertEquals("Eine Familie erbt eine Pension am See.", text(R.id.description));
        assertEquals(3.4f, ((RatingBar) view(R.id.rating_indicator)).getRating(), 0.01);
        assertEquals("(9)", text(R.id.rating_count));
        assertFalse(visible(R.id.cast_section));
        assertTrue(visible(R.id.badge_adfree));
        assertEquals(1200, ((ProgressBar) view(R.id.resume_progress_bar)).getProgress());
        assertTrue(visible(R.id.cut_size_info));
        assertTrue(visible(R.id.image_play_button));
    }

    @Test
    public void detailShowsTheErrorWhileItsRecordCannotLoadAndRetries() {
        start("demo");
        // The card is recorded, then the record is deleted on the server. Loading the detail's
        // record therefore fails, and the empty view replaces the content.
        int id = recordOnCard(homeCard());
        onServer(id, false);
        openFromHome();
        idleUntil(() -> visible(R.id.seldarel_detail_empty_view));
        assertFalse(visible(R.id.content_scroll));

        // Once the record exists again, the retry loads the content and hides the empty view.
        onServer(id, true);
        click(R.id.retryButton);
        idleUntil(() -> visible(R.id.content_scroll) && !visible(R.id.seldarel_detail_empty_view));
    }

    @Test
    public void leavingTheDetailBeforeItsRecordFailsToLoadIsQuiet() {
        start("demo");
        int id = recordOnCard(homeCard());
        // As above, the record is removed first, so the detail's record load will fail.
        onServer(id, false);
        // without a network the failure shows the no-network text, read from the fragment
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(network).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(network).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        homeCard().performClick();
        // Runs the pending transaction at once without idling. The detail is then current and is
        // left by the back press before its failing load can finish.
        activity.getSupportFragmentManager().executePendingTransactions();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof SeldarelDetailFragment);
        activity.onBackPressed();
        // Idles for a full second of wall time so the failure arrives after the detail has been
        // left. Home must still be shown.
        long settled = System.currentTimeMillis() + 1000;
        idleUntil(() -> System.currentTimeMillis() > settled);
        assertTrue(current() instanceof HomeFragment);
    }

    // ---- job 2: record and un-record ----

    @Test
    public void homeCardRecordsAndTheDetailDeletesTheRecord() {
        start("demo");
        // Tapping the card records on the server, and the detail then shows the "already recorded"
        // status.
        int id = recordOnCard(homeCard());
        assertTrue(recorded(id));
        openFromHome();
        idleUntil(() -> activity.getString(R.string.automatic_recording_already_recorded_new_text)
                .equals(text(R.id.recordbutton_status_text)));

        // The same toggle in the detail deletes the record. The status returns to "mark", and the
        // server no longer has the record.
        click(R.id.seldarel_record_button);
        idleUntil(() -> activity.getString(R.string.automatic_recording_mark_new_text).equals(text(R.id.recordbutton_status_text)));
        assertFalse(recorded(id));
    }

    @Test
    public void lockedContractCannotRecord() {
        // This user's contract is locked. The record button and download_and_record are each
        // refused with their own toast, and no record is made.
        start("gesperrt");
        openFromHome();
        click(R.id.seldarel_record_button);
        toast(activity.getString(R.string.contract_locked));
        click(R.id.download_and_record);
        toast(activity.getString(R.string.error_reserved_all_disabled));
        assertFalse(recorded(shownId()));
    }

    @Test
    public void refusedOrFailedRecordShowsWhyAndStaysUnrecorded() {
        start("demo");
        View card = homeCard();
        View button = card.findViewById(R.id.featured_record_button);
        // The telecast is recorded on the server first, so the card's tap is refused with the
        // server's "already recorded" message. The card stays in its record state.
        onServer(((RecordButton) button).getSeldarel().getId(), true);
        button.performClick();
        toast("Diese Sendung wird bereits aufgenommen.");
        assertEquals(View.VISIBLE, card.findViewById(R.id.recordbutton_record).getVisibility());

        // With the server stopped, the same tap fails with the connection error text. The card
        // again stays unrecorded.
        backend.stop();
        button.performClick();
        toast(activity.getString(R.string.connection_error));
        assertEquals(View.VISIBLE, card.findViewById(R.id.recordbutton_record).getVisibility());
    }

    // ---- job 3: record by title ----

    @Test
    public void recordByTitleSwitchesTheGuardOnAndCreatesTheSearchChannel() {
        start("demo");
        openFromHome();
        click(R.id.download_and_record);
        // The positive answer in the first dialog switches the guard on, which is checked on the
        // server. The positive answer in the second dialog then records, and the detail shows it
        // as recorded.
        pressForNextDialog(AlertDialog.BUTTON_POSITIVE);
        assertTrue(guardOnServer());
        press(AlertDialog.BUTTON_POSITIVE);
        toast(activity.getString(R.string.status_record_only_today));
        idleUntil(() -> activity.getString(R.string.automatic_recording_already_recorded_new_text).equals(text(R.id.recordbutton_status_text)));
    }

    @Test
    public void withoutXlTheSearchChannelIsRefusedWithTheServersMessage() {
        start("free");
        openFromHome();
        click(R.id.download_and_record);
        // The negative answer in the first dialog leaves the guard off. The second dialog's
        // request is refused with the server's message for users without XL.
        pressForNextDialog(AlertDialog.BUTTON_NEGATIVE);
        press(AlertDialog.BUTTON_POSITIVE);
        toast("Channels gibt es nur mit dem XL-Paket.");
        assertFalse(guardOnServer());
    }

    // ---- job 4: series assistant ----

    @Test
    public void seriesAssistantSchedulesTheSeries() {
        start("demo");
        openFromHome();
        // The series entry is picked from the overflow popup. The positive answer in the series
        // dialog schedules the series, which records the shown telecast.
        click(R.id.detail_menu_overflow);
        popupItem(R.string.menu_detail_series);
        press(AlertDialog.BUTTON_POSITIVE);
        toast(activity.getString(R.string.toast_record_scheduled));
        assertTrue(recorded(shownId()));
    }

    @Test
    public void seriesAssistantNeedsTheXlPackage() {
        start("free");
        openFromHome();
        click(R.id.detail_menu_overflow);
        popupItem(R.string.menu_detail_series);
        // Without XL the series entry is refused with a toast, and no dialog fragment tagged
        // SeriesAssistantDialog is added.
        toast(activity.getString(R.string.error_licence_download_invalid));
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("SeriesAssistantDialog"));
    }

    // ---- job 5: delete the record ----

    @Test
    public void deletingASavedRecordGoesHome() {
        start("demo");
        // Deleting from the saved list returns to home and removes record 907 on the server.
        openFromList(R.id.nav_saved, "Das Haus am Fluss");
        click(R.id.detail_menu_overflow);
        popupItem(R.string.menu_detail_delete);
        press(AlertDialog.BUTTON_POSITIVE);
        idleUntil(() -> current() instanceof HomeFragment);
        assertFalse(recorded(907));
    }

    @Test
    public void deletingFromAnotherListGoesBack() {
        start("demo");
        // Deleting from the nav_address list returns to that list, an AddressFragment, and removes
        // record 903 on the server.
        openFromList(R.id.nav_address, "Feuerwall");
        click(R.id.detail_menu_overflow);
        popupItem(R.string.menu_detail_delete);
        press(AlertDialog.BUTTON_POSITIVE);
        idleUntil(() -> current() instanceof AddressFragment);
        assertFalse(recorded(903));
    }

    // ---- job 6: watch later ----

    @Test
    public void watchLaterAddsTheRecordToThePlaylist() {
        start("demo");
        openFromList(R.id.nav_saved, "Das Haus am Fluss");
        // Adding to the playlist swaps the add button for the remove button.
        click(R.id.playlist_button);
        toast(activity.getString(R.string.status_added_to_playlist));
        idleUntil(() -> visible(R.id.remove_playlist_button) && !visible(R.id.playlist_button));
    }

    @Test
    public void removingFromTheWatchLaterListTakesTheRecordOff() {
        start("demo");
        openFromList(R.id.nav_address, "Feuerwall");
        // Removing from the playlist swaps the buttons back. After going back, the list holds two
        // entries.
        click(R.id.remove_playlist_button);
        toast(activity.getString(R.string.status_removed_from_playlist));
        idleUntil(() -> visible(R.id.playlist_button) && !visible(R.id.remove_playlist_button));
        activity.onBackPressed();
        RecyclerView list = current().getView().findViewById(R.id.recyclerView);
        idleUntil(() -> list.getAdapter().getItemCount() == 2);
    }

    // ---- job 7: rate ----

    @Test
    public void ratingIsSentAndTheDetailReloads() {
        start("demo");
        openFromList(R.id.nav_address, "Feuerwall");
        click(R.id.record_rating);
        ((RatingBar) ShadowDialog.getLatestDialog().findViewById(R.id.ratingBar)).setRating(5);
        press(AlertDialog.BUTTON_POSITIVE);
        toast(activity.getString(R.string.thanks_for_your_rating));
        idleUntil(() -> "(27)".equals(text(R.id.rating_count)));
    }
}
