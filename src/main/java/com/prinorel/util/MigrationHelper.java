/*
 * Upgrades stored app state step by step according to a schema level kept under the MODEL_KEY
 * preference. migrate runs each step whose threshold is above the stored level, in rising order,
 * then writes 3 so later launches skip them. The quality step can leave a one-time notice in a
 * static field, which showPendingMessage hands to an activity; it lives only in process memory, so
 * migrate must run first in the same process.
 */
package com.prinorel.util;

import android.app.DownloadManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;

import app.config.EnvironmentDefaults;
import app.config.ServerConfig;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.prinorel.android.NavigationActivity;
import com.prinorel.model.DownloadItem;
import com.prinorel.model.legacy.LegacyDownloadItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public abstract class MigrationHelper {

    /**
     * Set by the quality step and cleared when shown, so the notice appears at most once.
     */
    private static String pendingMessage;

    private static void deleteContents(File dir) {
        try {
            if (dir.isDirectory()) {
                String[] children = dir.list();
                for (int i = 0; i < children.length; i++) {
                    new File(dir, children[i]).delete();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void clearAppData(Context context) {
        deleteContents(context.getFilesDir());
        deleteContents(context.getCacheDir());
        File sharedPreferences = new File(context.getFilesDir().getParentFile(), "shared_prefs");
        new File(sharedPreferences, "com.crashlytics.android.internal.D.xml").delete();
        new File(sharedPreferences, "com.crashlytics.prefs.xml").delete();
        // The default preferences instance is shared, so clearing it also clears the object
        // migrate holds, and later steps in that run find none of the old keys.
        PreferenceManager.getDefaultSharedPreferences(context).edit().clear().apply();
    }


    private static void migrateDownloadQuality(SharedPreferences prefs, int model) {
        // Level -1 means no level was stored, so there are no old quality values to convert.
        if (model == -1) {
            return;
        }
        // Absent values default to 5, so an install that never stored them also gets the notice.
        int oldPlay = prefs.getInt("com.prinorel.android.PREF_PLAY_FORMAT", 5);
        int oldDownload = prefs.getInt("com.prinorel.android.PREF_DOWNLOAD_FORMAT", 5);
        prefs.edit()
                .putInt("com.prinorel.android.PREF_PLAY_FORMAT", 4)
                .putInt("com.prinorel.android.PREF_DOWNLOAD_FORMAT", 4)
                .apply();

        // The notice is set if either old value differed from 4; for example, play 5 with download
        // 4 triggers it.
        if (oldPlay != 4 || oldDownload != 4) {
            pendingMessage = "Download and Streaming Qualität wurde auf Mobile geändert. Bitte ändere dies in den Einstellungen, solltest du höhere Qualität bevorzugen.";
        }
    }


    private static void migrateDownloadItems(SharedPreferences prefs, Context context) {
        try {
            // Installs whose app source equals the affiliate environment keep their stored list
            // untouched; an unset source counts as the default environment.
            if (prefs.getInt("com.prinorel.android.PREF_APP_SOURCE", EnvironmentDefaults.DEFAULT_ENVIRONMENT) == ServerConfig.ENV_AFFILIATE.intValue()) {
                return;
            }
            if (!prefs.contains("com.prinorel.download.AppDownloadManager.downloadItems")) {
                return;
            }
            String json = prefs.getString("com.prinorel.download.AppDownloadManager.downloadItems", "");
            Gson gson = new Gson();
            // An empty stored string makes Gson return null, so items.size() throws and the catch
            // below removes the key.
            List<LegacyDownloadItem> items = gson.fromJson(json, new TypeToken<List<LegacyDownloadItem>>() {}.getType());
            List<DownloadItem> migratedItems = new ArrayList<>(items.size());
            DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            for (LegacyDownloadItem item : items) {
                // Unfinished downloads, and those the system no longer knows, are dropped; only
                // successful ones are carried over with their file path.
                if (item.isComplete()) {
                    // Looks up the system record by the stored id to get its current local file
                    // URI.
                    Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(item.getSystemId()));
                    if (cursor.moveToFirst()) {
                        DownloadItem migrated = new DownloadItem(item.getSeldarel(), item.getRecordDownload(), Uri.parse(cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI))).getPath());
                        migrated.setDownloadStatus(DownloadManager.STATUS_SUCCESSFUL);
                        migratedItems.add(migrated);
                    }
                    cursor.close();
                }
            }
            // Removing and then writing replaces the old-format list with the migrated one, which
            // may be empty.
            prefs.edit().remove("com.prinorel.download.AppDownloadManager.downloadItems").apply();
            json = gson.toJson(migratedItems);
            prefs.edit().putString("com.prinorel.download.AppDownloadManager.downloadItems", json).apply();
        } catch (Exception e) {
            // Any exception, such as malformed JSON, drops the stored list, which the download
            // manager could not read in the old format.
            prefs.edit().remove("com.prinorel.download.AppDownloadManager.downloadItems").apply();
        }
    }

    public static void migrate(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int modelKey = prefs.getInt("com.prinorel.android.MigratoinHelper.MODEL_KEY", -1);
        if (modelKey != -1) {
            // Existing Install
            if (!prefs.contains("com.prinorel.android.PREF_INITIAL_LOGIN_DONE")) {
                prefs.edit().putBoolean("com.prinorel.android.PREF_INITIAL_LOGIN_DONE", true).apply();
            }
        }
        // Already at level 3, so nothing runs; a stored value above 3 skips every step and is
        // rewritten to 3 below.
        if (3 == modelKey) {
            return;
        }
        // A step runs for every level below its threshold: level 1 skips the wipe but runs the
        // quality and download steps, while level -1 reaches all three.
        if (modelKey < 1) {
            clearAppData(context);
        }
        if (modelKey < 2) {
            migrateDownloadQuality(prefs, modelKey);
        }
        if (modelKey < 3) {
            migrateDownloadItems(prefs, context);
        }

        prefs.edit().putInt("com.prinorel.android.MigratoinHelper.MODEL_KEY", 3).apply();
    }

    public static void showPendingMessage(NavigationActivity activity) {
        if (pendingMessage == null) {
            return;
        }
        // The field is cleared before showing, so a second call shows nothing.
        String msg = pendingMessage;
        pendingMessage = null;
        activity.showMessage(msg);
    }
}
