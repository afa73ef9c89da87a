/*
 * Robolectric tests of downloading, end to end. They cover starting from the detail screen, the
 * Downloads screen, the list kept across a restart, the system download broadcasts, and the rules
 * on connection, storage permission, resuming and bad replies. Every download goes through the
 * AppDownloadManager singleton: add fetches a telecast and creates a pending item, and run waits
 * for the manager's finished callback. runHalf and paused hold a reply after half its bytes, so a
 * download stops at a known point. A local HttpServer serves one fixed random file and records
 * each Range header it gets.
 */
package com.prinorel.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.github.lzyzsd.circleprogress.ArcProgress;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;
import com.prinorel.android.BackendTestCase;
import com.prinorel.android.NavigationActivity;
import com.prinorel.android.PlayerActivity;
import com.prinorel.android.R;
import com.prinorel.model.DownloadItem;
import com.prinorel.model.api.RecordDownload;
import com.prinorel.model.api.Seldarel;
import com.prinorel.util.FileSizeFormatter;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import api.ApiManager;
import app.account.SeldarelDetailFragment;
import app.auth.UserSession;
import app.config.ServerConfig;
import app.download.ui.DownloadListFragment;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class DownloadsTest extends BackendTestCase {

    /**
     * 256 KiB, or 262144 bytes, filled once from seed 7, so the content is the same in every run.
     * Downloaded files are compared with it byte for byte.
     */
    private static final byte[] FILE = new byte[256 * 1024];
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    private NavigationActivity activity;

    // a file host of this test's own, for what the stand-in never does: hold a reply halfway,
    // change its ETag, leave out Content-Length, ignore Range
    private HttpServer host;
    /**
     * The Range header of each request, or the text "null" when none was sent. A
     * CopyOnWriteArrayList is used because server threads add to it while the test thread reads
     * it.
     */
    private final List<String> ranges = new CopyOnWriteArrayList<>();
    /**
     * Sent as the ETag of every reply. Changing it between two downloads makes the same URL look
     * like a changed file.
     */
    private volatile String etag = "\"v1\"";
    /**
     * chunked passes length 0 to sendResponseHeaders, which makes HttpServer send chunked encoding
     * without Content-Length. ignoreRange answers every request with 200 from byte 0.
     */
    private volatile boolean chunked, ignoreRange;
    /**
     * When set, each reply pauses after its first half until release counts the latch down or ten
     * seconds pass.
     */
    private volatile CountDownLatch hold;

    static {
        new Random(7).nextBytes(FILE);
    }

    @Before
    public void skipFirstRunAndAllowStorage() {
        prefs.edit().putBoolean("com.prinorel.android.PREF_WIZARD_SHOWN", true)
                .putBoolean("com.prinorel.android.PREF_INITIAL_LOGIN_DONE", true).commit();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void stopHost() {
        // Frees any held reply before stopping, so no server thread is left waiting on the latch.
        release();
        if (host != null) {
            host.stop(0);
        }
    }

    private String host(String name) throws IOException {
        if (host == null) {
            // Port 0 lets the system pick a free port. The server is built on first use in a test
            // and serves every name from the same handler.
            host = HttpServer.create(new InetSocketAddress(0), 0);
            host.setExecutor(Executors.newCachedThreadPool());
            host.createContext("/", ex -> {
                String range = ex.getRequestHeaders().getFirst("Range");
                ranges.add(String.valueOf(range));
                // A header such as bytes=131072- becomes 131072 once all non-digits are stripped.
                // With no header, or with ignoreRange, the reply starts at 0.
                int from = range == null || ignoreRange ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
                // The midpoint between the start and the end. From 0 it is 131072, so the first
                // write is exactly the half that runHalf waits for.
                int mid = (from + FILE.length) / 2;
                ex.getResponseHeaders().set("ETag", etag);
                // 206 for a reply from an offset, 200 from the start. Length 0 selects chunked
                // encoding, otherwise the remaining byte count is sent.
                ex.sendResponseHeaders(from > 0 ? 206 : 200, chunked ? 0 : FILE.length - from);
                OutputStream out = ex.getResponseBody();
                out.write(FILE, from, mid - from);
                out.flush();
                // hold is read once into a local, so a release on another thread that sets it to
                // null cannot land between the check and await.
                CountDownLatch h = hold;
                try {
                    if (h != null) h.await(10, TimeUnit.SECONDS);
                    out.write(FILE, mid, FILE.length - mid);
                } catch (InterruptedException | IOException e) {
                    // the app went away
                }
                ex.close();
            });
            host.start();
        }
        // Every name maps to the same file, so the name only keeps the destination files of
        // different items apart.
        return "http://localhost:" + host.getAddress().getPort() + "/" + name;
    }

    private void release() {
        // Counts down and then clears the latch, so a later hold needs a new one.
        if (hold != null) hold.countDown();
        hold = null;
    }

    private static AppDownloadManager manager() {
        return AppDownloadManager.getInstance();
    }

    @SuppressWarnings("unchecked")
    private static <T> T fetch(Consumer<Callback<T>> call) {
        Object[] result = new Object[1];
        call.accept(new Callback<T>() {
            public void success(T t, Response response) {
                result[0] = t;
            }

            public void failure(RetrofitError error) {
                result[0] = error;
            }
        });
        idleUntil(() -> result[0] != null);
        return (T) result[0];
    }

    /** A pending download of telecast id from url, as the detail creates it; its file has a duration. */
    private DownloadItem add(int id, String url) {
        Seldarel seldarel = fetch(cb -> ApiManager.getSaveTvApi().getSeldarel(id, cb));
        // Gson accepts the lenient JSON with unquoted keys and single quotes. The file name is the
        // id plus .mp4.
        RecordDownload download = new Gson().fromJson("{downloadUrl:'" + url + "',fileName:'" + id + ".mp4'}",
                RecordDownload.class);
        DownloadItem item = manager().createDownloadItem(seldarel, download);
        // Registers a duration of 5400000 ms for the destination path with the metadata shadow,
        // which is where the 5400-second total duration of the restart test comes from.
        playable(item.getDownloadDestPath());
        return item;
    }

    private void playable(String path) {
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(app, Uri.parse(path)),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "5400000");
    }

    /** Runs the item's download until the manager reports that no download is running. */
    private static DownloadItem run(DownloadItem item) {
        boolean[] ended = {false};
        // Only onDownloadFinished matters here. The listener is added to the singleton manager
        // before the download starts, so the end cannot be missed.
        manager().addListener(new DownloadProgressListener() {
            public void onDownloadChanged(DownloadItem i) {
            }

            public void onDownloadProgress(int progress) {
            }

            public void onDownloadFinished() {
                ended[0] = true;
            }
        });
        manager().executeDownload(item);
        idleUntil(() -> ended[0]);
        return item;
    }

    /** Starts the item's download from the host and waits until half of it is written, the reply held. */
    private void runHalf(DownloadItem item) {
        // The new latch holds the reply after its first half, so the completed bytes stop at
        // exactly FILE.length / 2, 131072.
        hold = new CountDownLatch(1);
        manager().executeDownload(item);
        idleUntil(() -> item.getCompletedBytes() == FILE.length / 2);
    }

    /** A download from the host stopped halfway: paused with its partial file. */
    private DownloadItem paused(int id, String name) throws IOException {
        DownloadItem item = add(id, host(name));
        runHalf(item);
        // Cancels while the reply is held. release then lets the server thread finish, and the
        // item settles in state 4, which the restart test treats as paused.
        manager().cancelTask(item);
        release();
        idleUntil(() -> item.getDownloadState() == 4);
        return item;
    }

    private static byte[] bytes(String path) throws IOException {
        return Files.readAllBytes(new File(path).toPath());
    }

    private void startApp(String user) {
        // With a user name, it logs in using that name as both name and password and waits for the
        // session. With null, the activity starts without a login.
        if (user != null) {
            UserSession.getInstance().login(user, user, new UserSession.SessionCallback() {
                public void onError() {
                }

                public void onSuccess() {
                }
            });
            idleUntil(() -> UserSession.getInstance().getUser() != null);
        }
        activity = Robolectric.setupActivity(NavigationActivity.class);
    }

    private Fragment current() {
        // A condition that always holds makes idleUntil just run the pending work, such as
        // fragment transactions, before the frame is read.
        idleUntil(() -> true);
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private RecyclerView drawer(int id) {
        // Selects the drawer entry, then waits until the screen's list has an adapter with at
        // least one row.
        activity.onNavigationItemSelected(((NavigationView) activity.findViewById(R.id.navigation_view)).getMenu().findItem(id));
        RecyclerView list = current().getView().findViewById(R.id.recyclerView);
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        return list;
    }

    /** Row i of the list, laid out. */
    private static View row(RecyclerView list, int i) {
        // A RecyclerView creates no child views until it is measured and laid out. 1080 by up to
        // 8000 px leaves room for the few rows these tests use, so getChildAt(i) is row i.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, 8000);
        return list.getChildAt(i);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static boolean visible(View view, int id) {
        return view.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** The saved record with this title, opened in the detail. */
    private View openDetail(String title) {
        RecyclerView list = drawer(R.id.nav_saved);
        row(list, 0);
        ArrayList<View> found = new ArrayList<>();
        // Finds the view showing the title. The earlier row call laid out the list, so its
        // children exist to be searched.
        list.findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT);
        list.findContainingItemView(found.get(0)).performClick();
        // Waits for the detail screen and its download button, since the button only shows once
        // the record has loaded.
        idleUntil(() -> current() instanceof SeldarelDetailFragment
                && visible(current().getView(), R.id.download_button));
        return current().getView();
    }

    private static String dialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    private static void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Idles after the click so whatever the button started has run before the test continues.
        idleUntil(() -> true);
    }

    private static String lastAdjustEvent() {
        // The last element is the most recent event Adjust tracked.
        List<AdjustEvent> events = Adjust.getTrackedEvents();
        return events.get(events.size() - 1).getEventToken();
    }

    // ---- job 1: download from the detail ----

    @Test
    public void downloadsARecordFromTheDetailThenPausesResumesAndDeletesIt() throws Exception {
        // Download format 5 selects the -5- file, as the URL check shows. AsyncTask work goes to a
        // paused executor and stays pending until tasks.runAll, so pause and resume can be checked
        // first.
        prefs.edit().putInt("com.prinorel.android.PREF_DOWNLOAD_FORMAT", 5).commit();
        PausedExecutorService tasks = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(tasks);
        startApp("demo");
        View detail = openDetail("Feuerwall");
        // The expected destination: a SaveTV folder in the public Downloads directory, named from
        // the title, format and ad-free label.
        String path = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                "SaveTV/Feuerwall (H.264 HQ, werbefrei).mp4").getPath();
        playable(path);

        detail.findViewById(R.id.download_button).performClick();
        // Clicking download creates one item and tracks the download event in Adjust. It also asks
        // the system to start DownloadService.
        idleUntil(() -> manager().getDownloadItems().size() == 1);
        DownloadItem item = manager().getDownloadItems().get(0);
        // the format of the setting, ad-free as the record offers it, into the default folder
        String url = item.getRecordDownload().getDownloadUrl();
        assertTrue(url.endsWith("/files/903-5-werbefrei.mp4"));
        assertEquals(path, item.getDownloadDestPath());
        assertEquals(ServerConfig.getInstance().downloadEventToken, lastAdjustEvent());
        assertEquals(DownloadService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        detail.findViewById(R.id.pause_button).performClick();
        idleUntil(() -> visible(detail, R.id.resume_button) && !visible(detail, R.id.pause_button));
        // The pause button swaps for resume, and the item goes to state 4.
        assertEquals(4, item.getDownloadState());
        detail.findViewById(R.id.resume_button).performClick();
        // the system starts the service the manager asked for: the ongoing progress notification
        DownloadService service = Robolectric.buildService(DownloadService.class,
                shadowOf(app).getNextStartedService()).create().startCommand(0, 1).get();
        // Built from the intent the manager asked to start. While downloading, the service runs in
        // the foreground with notification 101.
        assertEquals(101, shadowOf(service).getLastForegroundNotificationId());
        tasks.runAll();
        idleUntil(item::isComplete);
        // The file must match, byte for byte, what the backend serves at the same URL.
        try (InputStream in = new URL(url).openStream()) {
            assertArrayEquals(in.readAllBytes(), bytes(path));
        }
        // When complete, the progress arc reads 100 and neither pause nor resume shows.
        assertEquals(100, ((ArcProgress) detail.findViewById(R.id.download_progress)).getProgress());
        assertFalse(visible(detail, R.id.resume_button) || visible(detail, R.id.pause_button));
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // Completion posts the finished text under notification 102, and the service stops itself.
        assertEquals(app.getString(R.string.download_notification_page_finished),
                shadowOf(shadowOf(notifications).getNotification(102)).getContentText());
        assertTrue(shadowOf(service).isStoppedBySelf());

        detail.findViewById(R.id.cancel_button).performClick();
        // Cancel on a finished download asks for confirmation. Confirming deletes the file, drops
        // the item and brings the download button back.
        assertEquals(app.getString(R.string.confirm_abort_download), dialogMessage());
        press(DialogInterface.BUTTON_POSITIVE);
        assertFalse(new File(path).exists());
        assertTrue(manager().getDownloadItems().isEmpty());
        assertTrue(visible(detail, R.id.download_button));
    }

    // ---- job 2: the Downloads screen ----

    @Test
    public void downloadsScreenShowsEachStateAndStartsCancelsPlaysOpensAndDeletes() throws Exception {
        // The item is added before the activity starts, so the Downloads list shows it as pending.
        DownloadItem item = add(903, host("screen.mp4"));
        startApp(null);
        RecyclerView list = drawer(R.id.open_media);
        assertEquals(app.getString(R.string.label_download_pending), text(row(list, 0), R.id.statusText));

        hold = new CountDownLatch(1);
        row(list, 0).findViewById(R.id.startButton).performClick();
        // The test waits until half is written and the row shows its remove button. The status
        // then ends in " / " and the formatted total size.
        idleUntil(() -> item.getCompletedBytes() == FILE.length / 2 && visible(row(list, 0), R.id.removeButton));
        assertTrue(text(row(list, 0), R.id.statusText).endsWith(" / " + FileSizeFormatter.formatFileSize(FILE.length, false)));
        // Remove on a running row pauses it. release lets the held reply end, so the row can show
        // start again with the paused status.
        row(list, 0).findViewById(R.id.removeButton).performClick();
        release();
        idleUntil(() -> visible(row(list, 0), R.id.startButton));
        assertTrue(text(row(list, 0), R.id.statusText).startsWith(app.getString(R.string.label_download_paused)));

        // Starting again runs to completion. The info button then opens PlayerActivity on the
        // file.
        row(list, 0).findViewById(R.id.startButton).performClick();
        idleUntil(() -> visible(row(list, 0), R.id.infoButton));
        assertEquals(app.getString(R.string.label_completed), text(row(list, 0), R.id.statusText));
        assertArrayEquals(FILE, bytes(item.getDownloadDestPath()));
        row(list, 0).findViewById(R.id.infoButton).performClick();
        assertEquals(PlayerActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Clicking the row opens the detail for telecast 903, Feuerwall, and back returns to the
        // list.
        row(list, 0).performClick();
        idleUntil(() -> current() instanceof SeldarelDetailFragment);
        assertEquals("Feuerwall", text(current().getView(), R.id.title));
        activity.onBackPressed();
        idleUntil(() -> current() instanceof DownloadListFragment);

        // The list is looked up again, because going back built a new DownloadListFragment view.
        RecyclerView again = current().getView().findViewById(R.id.recyclerView);
        // A long press asks to delete. Confirming empties the list and removes the file.
        row(again, 0).performLongClick();
        assertEquals(app.getString(R.string.message_delete_download), dialogMessage());
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, again.getAdapter().getItemCount());
        assertFalse(new File(item.getDownloadDestPath()).exists());
    }

    // ---- job 3: the list survives a restart ----

    @Test
    public void theDownloadListSurvivesARestart() throws Exception {
        // 903 runs to completion, while 905 is left running, held at half its bytes.
        run(add(903, host("kept.mp4")));
        runHalf(add(905, host("running.mp4")));
        startApp(null);
        drawer(R.id.open_media);
        // the player keeps where the finished one was left
        manager().updateResumePosition(903, 2700);

        // the app is killed here; the next start (MainApplication) reads the list again
        AppDownloadManager.init(app);
        // Init reads the stored list again. The finished item keeps state 8, resume 2700 and
        // duration 5400 seconds. The running one returns as paused with 131072 of 262144 bytes and
        // the telecast it was created with.
        List<DownloadItem> items = manager().getDownloadItems();
        assertEquals(2, items.size());
        assertEquals(8, items.get(0).getDownloadState());
        assertEquals(2700, items.get(0).getResumePosition());
        assertEquals(5400, items.get(0).getTotalDuration());
        // the download that ran is paused with what it had
        assertEquals(4, items.get(1).getDownloadState());
        assertEquals(FILE.length / 2, items.get(1).getCompletedBytes());
        assertEquals(FILE.length, items.get(1).getTotalBytes());
        assertEquals("Sommer in Lindau", items.get(1).getSeldarel().getTitle());

        startApp(null);
        RecyclerView list = drawer(R.id.open_media);
        // 2700 of 5400 seconds watched shows as 50 in the watch progress bar, and the paused row
        // offers start.
        assertEquals(50, ((ProgressBar) row(list, 0).findViewById(R.id.watchProgressBar)).getProgress());
        assertTrue(visible(row(list, 1), R.id.startButton));
    }

    // ---- job 4: the system's download broadcasts ----

    @Test
    public void systemDownloadBroadcastsOpenDownloadsAndTrackTheCompletion() {
        app.sendBroadcast(new Intent(DownloadManager.ACTION_NOTIFICATION_CLICKED));
        idleUntil(() -> true);
        // Clicking the system download notification starts NavigationActivity. That intent is
        // replayed to build the activity, which must open the downloads list.
        Intent open = shadowOf(app).getNextStartedActivity();
        activity = Robolectric.buildActivity(NavigationActivity.class, open).setup().get();
        assertTrue(current() instanceof DownloadListFragment);

        // DOWNLOAD_COMPLETE tracks ServerConfig's download-complete event in Adjust.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        idleUntil(() -> true);
        assertEquals(ServerConfig.getInstance().downloadCompleteEventToken, lastAdjustEvent());
    }

    // ---- rules the jobs rest on ----

    @Test
    public void theConnectionDecidesWhetherADownloadStarts() throws Exception {
        // Wi-Fi only is set, and the device is on mobile data. The detail and the list each refuse
        // with their own message.
        prefs.edit().putBoolean("com.prinorel.android.PREF_ONLY_WIFI", true).commit();
        DownloadItem item = add(905, host("connection.mp4"));
        startApp("demo");
        // mobile data with Wi-Fi only: the detail and the list refuse
        openDetail("Feuerwall").findViewById(R.id.download_button).performClick();
        idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals(app.getString(R.string.error_download_disabled), dialogMessage());
        RecyclerView list = drawer(R.id.open_media);
        row(list, 0).findViewById(R.id.startButton).performClick();
        assertEquals(app.getString(R.string.error_download_online_disabled), dialogMessage());

        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        // With mobile disconnected too, there is no connection: start shows the offline error. The
        // one item stays, still in the state 1 that add gave it.
        shadowOf(connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)).setConnectionStatus(false);
        row(list, 0).findViewById(R.id.startButton).performClick();
        assertEquals(app.getString(R.string.error_download_offline), dialogMessage());
        assertEquals(1, manager().getDownloadItems().size());
        assertEquals(1, item.getDownloadState());

        // Once Wi-Fi connects, the manager reports Online.
        shadowOf(connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI)).setConnectionStatus(true);
        assertEquals(AppDownloadManager.ConnectionState.Online, manager().getConnectionState());
    }

    @Test
    public void theStoragePermissionIsAskedBeforeTheDownloadStarts() {
        // With the storage permission denied, download asks for it instead of creating an item.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        startApp("demo");
        openDetail("Feuerwall").findViewById(R.id.download_button).performClick();
        idleUntil(() -> shadowOf(activity).getLastRequestedPermission() != null);
        // The request code the activity used is passed back, so its onRequestPermissionsResult
        // matches the request.
        int code = shadowOf(activity).getLastRequestedPermission().requestCode;
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        assertTrue(manager().getDownloadItems().isEmpty());

        // A denial shows the toast and creates nothing. A later grant creates the item without
        // another click.
        activity.onRequestPermissionsResult(code, storage, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(app.getString(R.string.status_permission_download_denied), ShadowToast.getTextOfLatestToast());
        shadowOf(app).grantPermissions(storage);
        activity.onRequestPermissionsResult(code, storage, new int[]{PackageManager.PERMISSION_GRANTED});
        idleUntil(() -> manager().getDownloadItems().size() == 1);
    }

    @Test
    public void resumeAppendsTheRestOfARangeRequestAndAChangedETagStartsOver() throws Exception {
        DownloadItem same = paused(903, "same.mp4");
        DownloadItem changed = paused(905, "changed.mp4");
        // The partial file's length is what the Range header of the resume must start from.
        long part = new File(same.getDownloadDestPath()).length();

        run(same);
        // With the ETag unchanged, the resume sends bytes=<part>-, for example bytes=131072- after
        // half. The rest is appended to give the whole file.
        assertEquals("bytes=" + part + "-", ranges.get(ranges.size() - 1));
        assertArrayEquals(FILE, bytes(same.getDownloadDestPath()));

        // With a new ETag on the host, the last request carries no Range. The app downloads from
        // the start and stores "v2".
        etag = "\"v2\"";
        run(changed);
        assertEquals("null", ranges.get(ranges.size() - 1));
        assertEquals("\"v2\"", changed.geteTag());
        assertArrayEquals(FILE, bytes(changed.getDownloadDestPath()));
    }

    @Test
    public void repliesAreNotMisreadAsTheFile() throws Exception {
        // a whole file (200) to a Range request replaces the part instead of being appended
        DownloadItem whole = paused(903, "whole.mp4");
        // The host answers the range request with 200 and the whole file. The partial file must be
        // replaced rather than appended to, which leaves exactly 262144 bytes.
        ignoreRange = true;
        run(whole);
        assertArrayEquals(FILE, bytes(whole.getDownloadDestPath()));
        assertEquals(FILE.length, whole.getCompletedBytes());

        // a reply without Content-Length (chunked) still downloads
        ignoreRange = false;
        // Without Content-Length, the download must still end with the whole file.
        chunked = true;
        assertArrayEquals(FILE, bytes(run(add(905, host("chunked.mp4"))).getDownloadDestPath()));

        // an error reply fails the download instead of completing it
        DownloadItem missing = run(add(907, "http://localhost:" + backend.getPort() + "/files/907-9.mp4"));
        // The backend has no such file, and the item ends in state 16 instead of completing.
        assertEquals(16, missing.getDownloadState());
    }

    @Test
    public void deletingTheOnlyRunningDownloadEndsTheServiceWithoutTheFinishedNotice() throws Exception {
        DownloadItem item = add(903, host("deleted.mp4"));
        runHalf(item);
        // The service is started by hand from the intent the manager asked for, as the system
        // would start it.
        DownloadService service = Robolectric.buildService(DownloadService.class,
                shadowOf(app).getNextStartedService()).create().startCommand(0, 1).get();

        // Deleting the only running item stops the service without the finished notice under 102
        // and removes the partial file. release lets the held reply end.
        manager().deleteDownload(item);
        release();
        idleUntil(() -> shadowOf(service).isStoppedBySelf());
        assertNull(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(102));
        assertFalse(new File(item.getDownloadDestPath()).exists());
    }
}
