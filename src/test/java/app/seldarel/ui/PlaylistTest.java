/*
 * Tests the playlist screen from the navigation drawer: listing, a tap to open the detail, empty
 * states, removing items, reordering and playing. open signs in through PlaybackTest, selects the
 * drawer entry, waits until rows exist or loading ends, and lays out the list field. Helpers read
 * the shown titles from bound rows. onServer reads the first playlist's ids directly from the API,
 * so tests can check that changes reached the server. Swipe and drag are driven by calling the
 * fragment's dragCallback, read by reflection, instead of simulating touches.
 */
package app.seldarel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.prinorel.android.BackendTestCase;
import com.prinorel.android.NavigationActivity;
import com.prinorel.android.PlayerActivity;
import com.prinorel.android.R;
import com.prinorel.model.api.Playlist;
import com.prinorel.model.api.PlaylistItem;
import com.prinorel.model.api.Seldarel;
import com.prinorel.util.ListenerRegistry;
import com.prinorel.util.PlaybackTest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import api.ApiManager;
import app.account.SeldarelDetailFragment;
import app.ui.recycler.SwipeDismissCallback;
import backend.BackendServer;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class PlaylistTest extends BackendTestCase {

    /**
     * Title prefixes as titles() returns them.
     */
    private static final String SOMMER = "Sommer in Lindau", FEUERWALL = "Feuerwall";

    private NavigationActivity activity;
    /**
     * Set by open and re-read by the helpers; it belongs to the fragment shown when open ran.
     */
    private RecyclerView list;

    @Before
    public void freshBackend() throws Exception {
        PlaybackTest.fresh();
    }

    /** Signs in, opens the playlist from the drawer and waits until it stops loading. */
    private void open(String user) {
        activity = PlaybackTest.start(user);
        activity.onNavigationItemSelected(((NavigationView) activity.findViewById(R.id.navigation_view)).getMenu().findItem(R.id.nav_address));
        // A single looper pass, so the drawer's fragment transaction commits before screen() is
        // read.
        idleUntil(() -> true);
        list = screen().getView().findViewById(R.id.recyclerView);
        // Either condition ends the wait: users whose playlist stays empty never get rows, so the
        // hidden progress bar marks the end of loading.
        idleUntil(() -> list.getAdapter().getItemCount() > 0 || !loading());
        layout();
    }

    private Fragment screen() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private boolean loading() {
        return screen().getView().findViewById(R.id.progressBar).getVisibility() == View.VISIBLE;
    }

    private String emptyText() {
        return ((TextView) screen().getView().findViewById(R.id.messageTextView)).getText().toString();
    }

    private void layout() {
        // Measured AT_MOST 8000 px tall so that every row of a short list is bound and row(i) is
        // not null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, 8000);
    }

    private RecyclerView.ViewHolder row(int position) {
        // Returns null for any position that is not laid out.
        return list.findViewHolderForAdapterPosition(position);
    }

    /** The rows' titles as shown (the full title starts with the telecast's title). */
    private List<String> titles() {
        // Idles and lays out again first, so rows changed since the last layout are bound before
        // they are read.
        idleUntil(() -> true);
        layout();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Keeps the text before the first " - "; "Feuerwall - …" gives "Feuerwall".
            titles.add(((TextView) row(i).itemView.findViewById(R.id.title)).getText().toString().split(" - ")[0]);
        }
        return titles;
    }

    /** The first playlist's telecast ids as the server now has them. */
    private static List<Integer> onServer() {
        List<Integer> ids = new ArrayList<>();
        // Goes past the screen straight to the logged-in user's API.
        ApiManager.getLoggedInUserApi().listPlaylists(new Callback<List<Playlist>>() {
            public void success(List<Playlist> playlists, Response response) {
                for (PlaylistItem item : playlists.get(0).getItems()) {
                    ids.add(item.getSeldarelId());
                }
            }

            public void failure(RetrofitError error) {
                // Thrown on the main looper while idleUntil pumps it, so the test fails there.
                throw new AssertionError(error);
            }
        });
        // The wait ends only once ids is non-empty, so an empty first playlist would run into the
        // 30 s timeout.
        idleUntil(() -> !ids.isEmpty());
        return ids;
    }

    private SwipeDismissCallback gestures() {
        // The private dragCallback field is read by reflection so tests can fire swipe and drag
        // events directly.
        return ReflectionHelpers.getField(screen(), "dragCallback");
    }

    private void confirm(int button) {
        // Asserts that the dialog answered by the button press was the delete_record confirmation.
        assertEquals(activity.getString(R.string.delete_record),
                PlaybackTest.press(button));
    }

    // ---- job 1: the list, a tap, the empty state ----

    @Test
    public void showsTheFirstPlaylistInOrderAndATapOpensTheDetail() {
        open("demo");
        // Server order 903, 905, 901 appears as these three titles; the tests below rely on those
        // ids.
        assertEquals(Arrays.asList(FEUERWALL, SOMMER, "Kommissarin Berg"), titles());
        row(1).itemView.performClick();
        idleUntil(() -> screen() instanceof SeldarelDetailFragment);
    }

    @Test
    public void backFromTheDetailAFailedReloadOffersRetry() throws Exception {
        open("demo");
        row(1).itemView.performClick();
        idleUntil(() -> screen() instanceof SeldarelDetailFragment);
        // The port is kept because the endpoint properties point at it; stopping the backend makes
        // the reload after going back fail.
        int port = backend.getPort();
        backend.stop();
        activity.onBackPressed();
        // A failed reload shows the empty view together with the retry button.
        idleUntil(() -> screen() instanceof AddressFragment && screen().getView() != null
                && screen().getView().findViewById(R.id.empty_view).getVisibility() == View.VISIBLE
                && screen().getView().findViewById(R.id.retryButton).getVisibility() == View.VISIBLE);
        // A new server on the same port, so later tests and stopBackend have a running backend.
        backend = BackendServer.start(port);
    }

    @Test
    public void aTelecastRefetchedForProgressAfterARefreshLeavesTheNewList() throws Exception {
        activity = PlaybackTest.start("demo");
        activity.onNavigationItemSelected(((NavigationView) activity.findViewById(R.id.navigation_view)).getMenu().findItem(R.id.nav_account));
        idleUntil(() -> screen() instanceof AccountFragment && screen().getView() != null);
        list = screen().getView().findViewById(R.id.recyclerView);
        idleUntil(() -> list.getAdapter().getItemCount() > 0);
        int count = list.getAdapter().getItemCount();
        // playback saved a position of the first telecast: it is refetched, and its answer waits
        // while the list is refreshed
        List<Seldarel> items = ReflectionHelpers.getField(screen(), "items");
        ListenerRegistry.getInstance().notifyProgress(items.get(0).getId());
        // A real sleep with no idling: the refetch is sent, but its answer stays queued on the
        // main looper.
        Thread.sleep(500);
        ((SeldarelListFragment) screen()).refresh();
        // The refresh's own result must win: after the late answer the count equals the count
        // before.
        idleUntil(() -> list.getAdapter().getItemCount() == count);
    }

    @Test
    public void withoutAnyPlaylistTheEmptyTextShows() {
        open("leer");
        // A user without any playlist gets playlist_empty.
        assertEquals(activity.getString(R.string.playlist_empty), emptyText());
    }

    @Test
    public void withoutXLNoListLoads() {
        open("free");
        // A user without the XL plan gets exp_x_not_available instead of a list.
        assertEquals(activity.getString(R.string.exp_x_not_available), emptyText());
    }

    @Test
    public void withALockedContractNoListLoads() {
        open("gesperrt");
        // A locked contract gets error_payment_required.
        assertEquals(activity.getString(R.string.error_payment_required), emptyText());
    }

    // ---- job 2: remove ----

    @Test
    public void swipingAndConfirmingRemovesTheItem() {
        open("demo");
        // A swipe toward START on row 0 asks for confirmation before anything is removed.
        gestures().onSwiped(row(0), ItemTouchHelper.START);
        confirm(DialogInterface.BUTTON_POSITIVE);
        idleUntil(() -> list.getAdapter().getItemCount() == 2);
        assertEquals(Arrays.asList(SOMMER, "Kommissarin Berg"), titles());
        // 903 is gone on the server as well, leaving 905 and 901 in order.
        assertEquals(Arrays.asList(905, 901), onServer());
    }

    @Test
    public void inEditModeTheOverlayAsksAndAFailedRemovalShowsTheServersMessage() {
        open("demo");
        shadowOf(activity).clickMenuItem(R.id.action_enter_edit_mode);
        // In edit mode swipe is off, so removal goes through the row overlay instead.
        assertFalse(gestures().isItemViewSwipeEnabled());
        // Lays the rows out while row 0 still shows 903.
        titles();
        // Removes 903 on the server behind the screen's back, so the later removal from the screen
        // refers to an item the server no longer has.
        ApiManager.getLoggedInUserApi().removeFromPlaylist(1, 903, new Callback<Response>() {
            public void success(Response r, Response r2) {
            }

            public void failure(RetrofitError error) {
            }
        });
        idleUntil(() -> onServer().size() == 2);
        row(0).itemView.findViewById(R.id.selectOverlay).performClick();
        confirm(DialogInterface.BUTTON_POSITIVE);
        // The server's error text reaches the user as a toast.
        idleUntil(() -> "Die Sendung ist nicht in der Playlist.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void removeAllEmptiesTheListAfterOneConfirmation() {
        open("demo");
        shadowOf(activity).clickMenuItem(R.id.action_remove_all);
        assertEquals(activity.getString(R.string.delete_all_records), PlaybackTest.press(DialogInterface.BUTTON_POSITIVE));
        // Loading must also have ended, so an empty adapter seen mid-reload does not count.
        idleUntil(() -> list.getAdapter().getItemCount() == 0 && !loading());
        assertEquals(activity.getString(R.string.playlist_empty), emptyText());
        // Reopening shows the list is empty on the server too, not just in the adapter.
        open("demo");
        assertEquals(activity.getString(R.string.playlist_empty), emptyText());
    }

    // ---- job 3: reorder ----

    @Test
    public void draggingMovesTheItemOnTheServer() {
        open("demo");
        SwipeDismissCallback gestures = gestures();
        // The same order of calls ItemTouchHelper makes: select for drag, move row 0 to position
        // 2, clear to end the drag.
        gestures.onSelectedChanged(row(0), ItemTouchHelper.ACTION_STATE_DRAG);
        gestures.onMove(list, row(0), row(2));
        gestures.clearView(list, row(0));
        // Polls the server until the move is stored: 903 goes from first to last.
        idleUntil(() -> onServer().equals(Arrays.asList(905, 901, 903)));
        assertEquals(Arrays.asList(SOMMER, "Kommissarin Berg", FEUERWALL), titles());
    }

    // ---- job 4: play one (play all: PlaybackTest.playsThePlaylistInTheListPlayer) ----

    @Test
    public void thePlayButtonPlaysThatRecord() {
        open("demo");
        // deleteButton on row 1 followed by a confirmation starts playback of that row.
        row(1).itemView.findViewById(R.id.deleteButton).performClick();
        PlaybackTest.press(DialogInterface.BUTTON_POSITIVE);
        Intent intent = PlaybackTest.started();
        assertEquals(PlayerActivity.class.getName(), intent.getComponent().getClassName());
        // Row 1 is 905, the id passed in the extra.
        assertEquals(905, intent.getIntExtra(PlaybackTest.EXTRA + "SELDAREL_ID", 0));
    }
}
