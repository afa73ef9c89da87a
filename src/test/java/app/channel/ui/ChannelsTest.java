/*
 * Robolectric tests that drive the channel screens against a local backend server. Each test signs
 * in, opens the channel list from the navigation drawer, then taps menus, rows and dialogs,
 * polling the main looper until the expected fragment, list count or toast appears. The helpers
 * all read the activity field that open sets, so open must run first in every test. Before each
 * test a new server is started and the first-run preference flags are set.
 */
package app.channel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.textfield.TextInputLayout;
import com.prinorel.android.BackendTestCase;
import com.prinorel.android.NavigationActivity;
import com.prinorel.android.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import app.account.StationFragment;
import app.records.AbstractRecordsFragment;
import app.auth.UserSession;
import backend.BackendServer;

public class ChannelsTest extends BackendTestCase {

    /**
     * Set by open; until then every helper that touches the activity throws a
     * NullPointerException.
     */
    private NavigationActivity activity;

    @Before
    public void freshBackendAndNoFirstRun() throws Exception {
        // The port is read before stopping, so the new server listens on the same port as the one
        // it replaces, including after a test that stopped the backend.
        int port = backend.getPort();
        backend.stop();
        backend = BackendServer.start(port);
        // commit writes synchronously, so the flags are stored before the activity is created and
        // reads them.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("com.prinorel.android.PREF_WIZARD_SHOWN", true)
                .putBoolean("com.prinorel.android.PREF_INITIAL_LOGIN_DONE", true)
                .commit();
    }

    /** Signs in (login = password), starts the app and opens "own channels". */
    private void open(String user) {
        // The callback does nothing; completion of the login is detected by polling getUser below.
        UserSession.getInstance().login(user, user, new UserSession.SessionCallback() {
            public void onError() {
            }

            public void onSuccess() {
            }
        });
        idleUntil(() -> UserSession.getInstance().getUser() != null);
        activity = Robolectric.setupActivity(NavigationActivity.class);
        // Selects the drawer item directly rather than tapping it in the drawer.
        activity.onNavigationItemSelected(((NavigationView) activity.findViewById(R.id.navigation_view))
                .getMenu().findItem(R.id.nav_channel));
        // The view is awaited as well because the list helpers call getView on this fragment.
        idleUntil(() -> current() instanceof ChannelListFragment && current().getView() != null);
    }

    /**
     * Queried anew on each call, since every navigation replaces the fragment in the content
     * frame.
     */
    private Fragment current() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private <T extends Fragment> T waitFor(Class<T> type) {
        idleUntil(() -> type.isInstance(current()) && current().getView() != null);
        return type.cast(current());
    }

    /**
     * A RecyclerView creates child views only on layout, so each call lays it out at 1080 by 6000
     * pixels. The large height lets every row of the short test lists exist at once, so
     * getChildCount matches the item count.
     */
    private RecyclerView list(int id) {
        RecyclerView list = current().getView().findViewById(id);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 6000);
        return list;
    }

    /** The channel names the list shows, once it shows count of them. */
    private List<String> channels(int count) {
        waitFor(ChannelListFragment.class);
        // Laid out again on each poll because rows arrive from the backend later. Waiting for the
        // exact count also covers a reload after a create or delete.
        idleUntil(() -> list(R.id.rv_sender).getChildCount() == count);
        List<String> names = new ArrayList<>();
        RecyclerView list = list(R.id.rv_sender);
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(android.R.id.text1)).getText().toString());
        }
        return names;
    }

    /** Taps "add" and picks an entry of the bottom sheet. */
    private void add(int button) {
        // The latest dialog is the sheet the add action just opened; the button id chooses which
        // kind of channel to create.
        shadowOf(activity).clickMenuItem(R.id.menu_action_add);
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
    }

    private void menu(int id) {
        shadowOf(activity).clickMenuItem(id);
        // Runs the work posted by the menu tap before the test checks its effect.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void listsTheChannelsAndOpensTheRecordsOfOne() {
        open("demo");
        List<String> names = channels(2);
        assertEquals(List.of("Kommissarin Berg", "Natur auf Doku Acht"), names);

        // The first row opens that channel's records, whose title must be the channel name.
        list(R.id.rv_sender).getChildAt(0).performClick();
        ChannelRecordsFragment records = waitFor(ChannelRecordsFragment.class);
        assertEquals("Kommissarin Berg", records.getTitle());
        idleUntil(() -> list(R.id.recyclerView).getAdapter().getItemCount() > 0);
    }

    @Test
    public void createsATitleChannelAndTheListReloads() {
        open("demo");
        channels(2);
        add(R.id.btnNewName);
        CreateChannelFragment create = waitFor(CreateChannelFragment.class);
        TextInputLayout nameLayout = create.getView().findViewById(R.id.til_name);
        EditText name = nameLayout.getEditText();

        // A name of blanks only must be rejected with an error on the layout, not sent.
        name.setText("  ");
        menu(R.id.action_save);
        assertEquals(create.getString(R.string.msg_sender_name_leer), nameLayout.getError().toString());

        name.setText("Tatort");
        ((RadioButton) create.getView().findViewById(R.id.rb_title)).setChecked(true);
        menu(R.id.action_save);
        // channels(3) waits for the reloaded list to hold the new channel beside the two existing
        // ones.
        assertTrue(channels(3).contains("Tatort"));
    }

    @Test
    public void withoutXlTheListSaysSoAndCreatingShowsTheServersMessage() {
        open("free");
        // Without the package the list shows the upgrade notice in its message view instead of
        // channels.
        idleUntil(() -> ((TextView) current().getView().findViewById(R.id.ailiaView)
                .findViewById(R.id.messageTextView)).getText().toString()
                .equals(current().getString(R.string.info_contract_needs_upgrade)));

        add(R.id.btnNewName);
        CreateChannelFragment create = waitFor(CreateChannelFragment.class);
        ((TextInputLayout) create.getView().findViewById(R.id.til_name)).getEditText().setText("Nachrichten");
        menu(R.id.action_save);
        // The expected toast carries the server's refusal text, and the create screen stays open.
        idleUntil(() -> "Channels gibt es nur mit dem XL-Paket.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(current() instanceof CreateChannelFragment);
    }

    @Test
    public void createsAStationChannelFromTheStationsHeld() {
        open("demo");
        channels(2);
        add(R.id.btnStation);
        waitFor(StationFragment.class);
        // More than two rows means the stations have loaded.
        idleUntil(() -> list(R.id.station_recycler_view).getChildCount() > 2);
        menu(R.id.item_confirm_selection);
        // Confirming with no station chosen only shows a toast.
        assertEquals(current().getString(R.string.stations_none_selected), ShadowToast.getTextOfLatestToast());

        // multi mode holds several stations and a second tap lets one go: the second one stays
        for (int station : new int[] {0, 1, 0}) {
            list(R.id.station_recycler_view).getChildAt(station).performClick();
        }
        menu(R.id.item_confirm_selection);
        // The three taps trace as: row 0 chosen, row 1 added, row 0 released, leaving row 1 alone.
        NewStationChannelFragment create = waitFor(NewStationChannelFragment.class);
        TextView timeFrame = create.getView().findViewById(R.id.tv_timeFrame);
        // The time frame field is enabled only once the screen has loaded, so saving is tried
        // after that.
        idleUntil(timeFrame::isEnabled);
        menu(R.id.menu_action_save);
        assertEquals(create.getString(R.string.msg_no_timeframe_selected), ShadowToast.getTextOfLatestToast());

        timeFrame.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 2);
        menu(R.id.menu_action_save);
        assertTrue(channels(3).contains("Zwei TV Abends"));
    }

    @Test
    public void aStationChannelWhoseListsCannotLoadEndsItsLoading() {
        open("demo");
        channels(2);
        add(R.id.btnStation);
        waitFor(StationFragment.class);
        idleUntil(() -> list(R.id.station_recycler_view).getChildCount() > 2);
        list(R.id.station_recycler_view).getChildAt(0).performClick();
        // Stopped after a station is chosen, so the loads made by the new-channel screen fail.
        backend.stop();
        menu(R.id.item_confirm_selection);
        NewStationChannelFragment create = waitFor(NewStationChannelFragment.class);
        // Waits until two toasts have been shown in this test; the latest must be the general
        // error.
        idleUntil(() -> ShadowToast.shownToastCount() == 2);
        assertEquals(create.getString(R.string.msg_error_general), ShadowToast.getTextOfLatestToast());
        // the loading state that each resume shows again
        assertFalse(ReflectionHelpers.<Boolean>getField(create, "progressVisible"));
    }

    @Test
    public void deletesAChannelWithTheChosenRecordHandling() {
        open("demo");
        channels(2);
        list(R.id.rv_sender).getChildAt(1).performClick();
        waitFor(ChannelRecordsFragment.class);
        idleUntil(() -> list(R.id.recyclerView).getChildCount() > 0);
        // The first record's title is kept to look for it in the saved list afterwards.
        String saved = titles().get(0);
        menu(R.id.action_delete);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog title must quote the name of the channel being deleted.
        assertTrue(((TextView) dialog.findViewById(R.id.section_title)).getText().toString()
                .contains("\"Natur auf Doku Acht\""));
        ((CheckBox) dialog.findViewById(R.id.checkbox_one)).setChecked(true);
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Only the first channel is left after the delete.
        assertEquals(List.of("Kommissarin Berg"), channels(1));

        // option one removed the channel's saved records
        activity.onNavigationItemSelected(((NavigationView) activity.findViewById(R.id.navigation_view))
                .getMenu().findItem(R.id.nav_saved));
        // Waits for the saved records screen to show at least one row before comparing titles.
        idleUntil(() -> current() instanceof AbstractRecordsFragment && current().getView() != null
                && list(R.id.recyclerView).getChildCount() > 0);
        assertFalse(titles().contains(saved));
    }

    /**
     * Reads the title of each laid-out row of the records list, laying it out first through list.
     */
    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        RecyclerView list = list(R.id.recyclerView);
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.titleView)).getText().toString());
        }
        return titles;
    }
}
