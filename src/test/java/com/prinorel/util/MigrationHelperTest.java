/*
 * Runs MigrationHelper.migrate on the Robolectric application's default SharedPreferences,
 * starting from different MODEL_KEY values, and checks what it rewrites. Each test clears the
 * preferences before seeding them, so no test sees another's values. Every test that reads
 * MODEL_KEY back finds 3, whether it started at 1 or was absent. One test also checks the download
 * list kept under AppDownloadManager's preference key: after the migration,
 * AppDownloadManager.init must read back only the entry whose system download exists.
 */
package com.prinorel.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.prinorel.download.AppDownloadManager;
import com.prinorel.model.DownloadItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MigrationHelperTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The assertions only hold if migrate reads and writes these same default preferences of the
     * same application.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

    @Test
    public void olderInstallGetsMobileQualityAndSkipsTheFirstLogin() {
        // Starting value 1, with the play format at 6 and the download format at 5: afterwards
        // both read 4, the login-done flag is true and MODEL_KEY is 3.
        prefs.edit().clear().putInt("com.prinorel.android.MigratoinHelper.MODEL_KEY", 1)
                .putInt("com.prinorel.android.PREF_PLAY_FORMAT", 6)
                .putInt("com.prinorel.android.PREF_DOWNLOAD_FORMAT", 5).commit();
        MigrationHelper.migrate(context);
        assertEquals(4, prefs.getInt("com.prinorel.android.PREF_PLAY_FORMAT", 0));
        assertEquals(4, prefs.getInt("com.prinorel.android.PREF_DOWNLOAD_FORMAT", 0));
        assertTrue(prefs.getBoolean("com.prinorel.android.PREF_INITIAL_LOGIN_DONE", false));
        assertEquals(3, prefs.getInt("com.prinorel.android.MigratoinHelper.MODEL_KEY", 0));
    }

    @Test
    public void completedLegacyDownloadsKeepTheirFilesAndThoseTheSystemLostAreDropped() {
        DownloadManager system = context.getSystemService(DownloadManager.class);
        // The migrated item's destination path must equal this file's path, which comes from the
        // system download and not from the stored JSON.
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Feuerwall.mp4");
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse("http://localhost/files/903.mp4"))
                .setDestinationUri(Uri.fromFile(file));
        // The id the shadow DownloadManager hands out; the first stored entry points at it, and
        // the second points at id + 1, which was never enqueued.
        long id = system.enqueue(request);
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // Starting value 2 with two stored items: only 903 survives, complete and with the system
        // download's destination.
        prefs.edit().clear().putInt("com.prinorel.android.MigratoinHelper.MODEL_KEY", 2)
                .putString("com.prinorel.download.AppDownloadManager.downloadItems",
                        "[{seldarel:{id:903},systemId:" + id + ",systemState:8},{seldarel:{id:905},systemId:" + (id + 1) + ",systemState:8}]")
                .commit();
        MigrationHelper.migrate(context);

        // init runs after migrate, so it parses the list the migration left behind.
        AppDownloadManager.init(context);
        List<DownloadItem> items = AppDownloadManager.getInstance().getDownloadItems();
        assertEquals(1, items.size());
        assertEquals(903, items.get(0).getId());
        assertEquals(file.getPath(), items.get(0).getDownloadDestPath());
        assertTrue(items.get(0).isComplete());
    }

    @Test
    public void currentInstallIsLeftAlone() {
        // At 3 nothing changes: the play format stays 6, whereas starting at 1 turned 6 into 4.
        prefs.edit().clear().putInt("com.prinorel.android.MigratoinHelper.MODEL_KEY", 3)
                .putInt("com.prinorel.android.PREF_PLAY_FORMAT", 6).commit();
        MigrationHelper.migrate(context);
        assertEquals(6, prefs.getInt("com.prinorel.android.PREF_PLAY_FORMAT", 0));
    }

    @Test
    public void freshInstallClearsOldDataAndIsMarkedCurrent() {
        // With no MODEL_KEY at all, the unrelated key is wiped, the login flag stays unset and
        // MODEL_KEY is written as 3.
        prefs.edit().clear().putString("leftover", "x").commit();
        MigrationHelper.migrate(context);
        assertFalse(prefs.contains("leftover"));
        assertFalse(prefs.contains("com.prinorel.android.PREF_INITIAL_LOGIN_DONE"));
        assertEquals(3, prefs.getInt("com.prinorel.android.MigratoinHelper.MODEL_KEY", 0));
    }
}
