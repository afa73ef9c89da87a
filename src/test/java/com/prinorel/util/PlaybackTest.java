/*
 * Drives the app's playback paths under Robolectric against BackendServer, which sits in the
 * static backend field that BackendTestCase supplies. Before each test, fresh() replaces the
 * server with a newly started one on the same port. Each test then signs in one of its users
 * through start() and checks what the app does: the Intent it starts, the dialog it shows or the
 * toast it posts. Every wait goes through idleUntil, which comes from BackendTestCase. The public
 * static helpers keep no state of their own. toast, openList and clickInList read the activity
 * field, so start() must run before any of them.
 */
package com.prinorel.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;
import androidx.mediarouter.app.MediaRouteButton;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;
import com.prinorel.android.BackendTestCase;
import com.prinorel.android.NavigationActivity;
import com.prinorel.android.PlayerActivity;
import com.prinorel.android.R;
import com.prinorel.cast.ExpandedControlsActivity;
import com.prinorel.download.AppDownloadManager;
import com.prinorel.model.DownloadItem;
import com.prinorel.model.api.Seldarel;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import api.ApiManager;
import api.RecordApi;
import app.auth.UserSession;
import backend.BackendServer;
import valvolin.CastDelegate;

public class PlaybackTest extends BackendTestCase {

    /**
     * Prefix of PlayerActivity's extra keys; the tests append the suffix, as in EXTRA +
     * "RESUME_POSITION".
     */
    public static final String EXTRA = "com.prinorel.android.PlayerActivity.EXTRA_";

    private NavigationActivity activity;

    @Before
    public void freshBackend() throws Exception {
        fresh();
    }

    /** A fresh stand-in backend, the first-run screens skipped. */
    public static void fresh() throws Exception {
        // The port is read before stop so the new server listens on the same one.
        // BackendServer.start builds a new Store from Store.dataFile(), so each test begins with
        // the same data.
        int port = backend.getPort();
        backend.stop();
        backend = BackendServer.start(port);
        prefs("com.prinorel.android.PREF_WIZARD_SHOWN", true);
        prefs("com.prinorel.android.PREF_INITIAL_LOGIN_DONE", true);
    }

    /**
     * Only Boolean and Integer values are handled; any other type fails the Integer cast with a
     * ClassCastException. commit writes at once, before the app reads the value.
     */
    public static void prefs(String key, Object value) {
        SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
        (value instanceof Boolean ? e.putBoolean(key, (Boolean) value) : e.putInt(key, (Integer) value)).commit();
    }

    /** Signs in (login = password) and starts the app. */
    public static NavigationActivity start(String user) {
        // The callback does nothing. Success is detected only by polling UserSession until
        // getUser() returns a user, so a failed login shows up as a wait that is never met.
        UserSession.getInstance().login(user, user, new UserSession.SessionCallback() {
            public void onError() {
            }

            public void onSuccess() {
            }
        });
        idleUntil(() -> UserSession.getInstance().getUser() != null);
        // Robolectric creates, starts and resumes NavigationActivity only after the session has a
        // user.
        return Robolectric.setupActivity(NavigationActivity.class);
    }

    public static RecordApi api() {
        return ApiManager.getLoggedInUserApi();
    }

    /** The next activity the app starts. */
    public static Intent started() {
        // The wait only peeks, so no intent is consumed. getNextStartedActivity then removes it,
        // so repeated calls return the started intents one by one, in order.
        idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Presses a button of the dialog showing, once it shows; returns its message. */
    public static String press(int button) {
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // The message is read before the click, and it is returned so that tests can check the
        // resume time the dialog offered.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        dialog.getButton(button).performClick();
        // The condition is already true; the call is there for its idling, so work queued by the
        // click runs before the caller continues.
        idleUntil(() -> true);
        return message;
    }

    public static String stream(Intent playerIntent) {
        return ((MediaInfo) playerIntent.getParcelableExtra(EXTRA + "MEDIA_INFO")).getContentId();
    }

    private void toast(int text) {
        // Waits until the latest toast has exactly this resource's text; an earlier toast with
        // other text does not satisfy it.
        idleUntil(() -> activity.getString(text).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Opens a drawer screen and waits for its list, laid out. */
    private RecyclerView openList(int drawerId) {
        // Calls the drawer's listener directly with the menu item instead of opening and clicking
        // the drawer.
        activity.onNavigationItemSelected(((NavigationView) activity.findViewById(R.id.navigation_view)).getMenu().findItem(drawerId));
        idleUntil(() -> true);
        RecyclerView list = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView().findViewById(R.id.recyclerView);
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        // A RecyclerView binds child views only during layout, and clickInList searches bound
        // children only. The exact 1080 width and a height of up to 8000 leave room for rows
        // further down the list.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, 8000);
        return list;
    }

    /** Opens a drawer screen and there clicks a view in the entry with that title. */
    private void clickInList(int drawerId, String title, int viewId) {
        RecyclerView list = openList(drawerId);
        // findViewsWithText matches the title as a case-insensitive substring. Every matching row
        // gets its view clicked, and no match leaves nothing clicked and no error.
        for (int i = 0; i < list.getChildCount(); i++) {
            ArrayList<View> found = new ArrayList<>();
            list.getChildAt(i).findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT);
            if (!found.isEmpty()) {
                list.getChildAt(i).findViewById(viewId).performClick();
            }
        }
    }

    @Test
    public void playsASavedRecordWhereTheUserLeftIt() {
        activity = start("demo");
        clickInList(R.id.nav_saved, "Sommer in Lindau", R.id.playView);
        // The offered time 00:20:00 is 1200 seconds, the RESUME_POSITION the started intent must
        // carry.
        assertTrue(press(DialogInterface.BUTTON_POSITIVE).contains("00:20:00"));

        Intent intent = started();
        assertEquals(PlayerActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(stream(intent).endsWith("/files/905-4-werbefrei.mp4"));
        assertEquals(905, intent.getIntExtra(EXTRA + "SELDAREL_ID", 0));
        assertEquals(1200, intent.getIntExtra(EXTRA + "RESUME_POSITION", 0));
        assertTrue(intent.getBooleanExtra(EXTRA + "AD_FREE", false));
    }

    @Test
    public void playsThePlaylistInTheListPlayer() {
        activity = start("demo");
        openList(R.id.nav_address);
        // The menu action on the address list starts the player with the whole list, in the order
        // 903, 905, 901.
        shadowOf(activity).clickMenuItem(R.id.action_record_all);

        Intent intent = started();
        assertEquals(Arrays.asList(903, 905, 901), intent.getIntegerArrayListExtra(EXTRA + "SELDAREL_LIST"));
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
        // The player starts on the list's first entry, 903, and shows the seldarelPanel while it
        // does.
        idleUntil(() -> String.valueOf(shadowOf((VideoView) player.findViewById(R.id.videoView)).getVideoURIString())
                .endsWith("/files/903-4-werbefrei.mp4"));
        assertEquals(View.VISIBLE, player.findViewById(R.id.seldarelPanel).getVisibility());
    }

    @Test
    public void playsADownloadedFileWhereTheUserLeftIt() throws Exception {
        activity = start("demo");
        DownloadItem item = AppDownloadManager.getInstance().createDownloadItem(
                api().fetchRecord(905).getSeldarel(), api().getRecordDownload(905, 4, true, false));
        File file = new File(item.getDownloadDestPath());
        file.createNewFile();
        item.setDownloadStatus(8);
        item.setResumePosition(3725);
        clickInList(R.id.open_media, "Sommer in Lindau", R.id.infoButton);
        // 3725 seconds are 1 h 2 min 5 s, shown as 01:02:05.
        assertTrue(press(DialogInterface.BUTTON_POSITIVE).contains("01:02:05"));

        Intent intent = started();
        assertEquals(file.getPath(), intent.getStringExtra(EXTRA + "VIDEO_URL"));
        assertEquals(3725, intent.getIntExtra(EXTRA + "RESUME_POSITION", 0));
        assertTrue(intent.getBooleanExtra(EXTRA + "ISLOCAL", false));
        // the player keeps the position in the download, not on the server
        ActivityController<PlayerActivity> player = Robolectric.buildActivity(PlayerActivity.class, intent).setup();
        ((VideoView) player.get().findViewById(R.id.videoView)).seekTo(3800_000);
        player.pause();
        assertEquals(3800, item.getResumePosition());

        // With the file gone, playLocalFile refuses and posts movie_not_available.
        file.delete();
        PlaybackHelper.playLocalFile(activity, item);
        toast(R.string.movie_not_available);
    }

    @Test
    public void refusesRecordsNotYetMadeOrMissingAndUsersWithoutXl() {
        // As user "free", records 1014 and 909 and a Seldarel holding only id 902 are refused in
        // turn, each with its own toast.
        activity = start("free");
        PlaybackHelper.playRecord(activity, api().fetchRecord(1014));
        toast(R.string.no_download_available);
        PlaybackHelper.playRecord(activity, api().fetchRecord(909));
        toast(R.string.player_not_available);
        PlaybackHelper.loadAndPlay(activity, new Gson().fromJson("{\"id\": 902}", Seldarel.class));
        toast(R.string.no_download_available);
    }

    @Test
    public void asksForHdOnlyWhereTheRecordHasIt() {
        activity = start("demo");
        // With play format 6, record 902 streams its "-6" file, while 907 gets "-5".
        prefs("com.prinorel.android.PREF_PLAY_FORMAT", 6);
        PlaybackHelper.playRecord(activity, api().fetchRecord(902));
        assertTrue(stream(started()).endsWith("/files/902-6.mp4"));
        PlaybackHelper.playRecord(activity, api().fetchRecord(907));
        assertTrue(stream(started()).endsWith("/files/907-5.mp4"));
    }

    @Test
    public void handsTheStreamToAnExternalPlayerOrNamesOne() {
        activity = start("demo");
        // Player mode 102 with no app that can take the stream: the toast names MX Player.
        prefs("com.prinorel.android.PREF_PLAYER_MODE", 102);
        PlaybackHelper.playRecord(activity, api().fetchRecord(902));
        idleUntil(() -> activity.getString(R.string.player_not_available_msg, "MX Player").equals(ShadowToast.getTextOfLatestToast()));

        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(
                Uri.parse("http://localhost:" + backend.getPort() + "/files/902-4.mp4"), "video/mp4");
        ResolveInfo player = new ResolveInfo();
        player.activityInfo = new ActivityInfo();
        player.activityInfo.packageName = "some.player";
        player.activityInfo.name = "some.player.Play";
        // Registers an activity for exactly this VIEW intent, with this URL and MIME type.
        // filterEquals compares action, data, type, component and categories but not extras.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(view, player);
        PlaybackHelper.playRecord(activity, api().fetchRecord(902));
        assertTrue(view.filterEquals(started()));
    }

    @Test
    public void whileCastingARecordPlaysOnTheDeviceAndItsPositionIsSavedWhenTheSessionEnds() {
        activity = start("demo");
        MediaRouteButton castButton = new MediaRouteButton(activity);
        CastDelegate.getInstance().setupMediaRouteButton(castButton);
        // The test expects a current cast session after this click. The record then goes to the
        // device and ExpandedControlsActivity opens instead of PlayerActivity.
        castButton.performClick();
        clickInList(R.id.nav_saved, "Sommer in Lindau", R.id.playView);
        press(DialogInterface.BUTTON_POSITIVE);

        assertEquals(ExpandedControlsActivity.class.getName(), started().getComponent().getClassName());
        RemoteMediaClient device = CastContext.getSharedInstance(activity).getSessionManager()
                .getCurrentCastSession().getRemoteMediaClient();
        assertTrue(device.getMediaInfo().getContentId().endsWith("/files/905-4-werbefrei.mp4"));
        // Sixty seconds of looper time move playback from the resume position 1200 to 1260.
        // Clicking again ends the session, and the server must then hold 1260 as the ad-free
        // position.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        castButton.performClick();
        idleUntil(() -> api().fetchRecord(905).getResumePositions().getAdFree() == 1260);
    }
}
