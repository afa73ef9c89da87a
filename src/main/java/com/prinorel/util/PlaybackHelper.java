/*
 * Reads the player mode, play format and ad-free preferences from the default SharedPreferences to
 * choose between the in-app player, an external app found through ACTION_VIEW, and a cast session.
 * Streamed records go through playRecord, fetchDownloadAndPlay, DownloadFetchCallback and
 * RecordFetchCallback, then an optional resume dialog, and finally startPlayback. The progress bar
 * is shown before the download request and hidden by the callbacks. Local files and seldarel lists
 * are handled without a server request. Every activity launch here uses request code 4711.
 */
package com.prinorel.util;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.common.images.WebImage;
import com.prinorel.android.NavigationActivity;
import com.prinorel.android.PlayerActivity;
import com.prinorel.android.R;
import com.prinorel.download.AppDownloadManager;
import com.prinorel.model.DownloadItem;
import com.prinorel.model.api.Record;
import com.prinorel.model.api.RecordDownload;
import com.prinorel.model.api.Seldarel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import api.ApiManager;
import app.config.ServerConfig;
import app.auth.UserSession;
import valvolin.CastDelegate;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Static entry points for playing a local download, a seldarel list or a streamed record; every
 * path ends in PlayerActivity, an external player, a cast session or a message.
 */
public abstract class PlaybackHelper {

    /**
     * Mode 101 opens PlayerActivity with EXTRA_ISLOCAL set and offers a resume dialog when the
     * item has a saved position. Any other mode, and every .avi file, goes to an external player
     * chosen by the system.
     */
    public static void playLocalFile(final NavigationActivity activity, DownloadItem item) {

        final Uri uri = Uri.parse(AppDownloadManager.getInstance().getFilePath(item));
        if (uri == null) {
            activity.showMessage(activity.getString(R.string.movie_not_available));
            return;
        }

        // make sure the file still exists
        File file = new File(uri.getPath());
        if (!file.exists()) {
            activity.showMessage(activity.getString(R.string.movie_not_available));
            return;
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // Defaults to 101, the in-app player branch, when the preference was never set.
        int playerMode = prefs.getInt("com.prinorel.android.PREF_PLAYER_MODE", 101);

        // .avi files are always handed to an external player
        boolean isAVI = false;
        // Setting a mode other than 101 sends the check below to the external branch, which then
        // uses the video/x-xvid MIME type.
        if (uri.getLastPathSegment().endsWith(".avi")) {
            playerMode = 102;
            isAVI = true;
        }
        if (playerMode == 101) {
            int resumePosition = item.getResumePosition();
            // The resume position is in seconds. For example, 3725 gives 1 hour, 125 / 60 = 2
            // minutes and 5 seconds, shown as 01:02:05.
            if (resumePosition > 0) {
                int hours = resumePosition / 3600;
                int minutes = (resumePosition % 3600) / 60;
                int seconds = resumePosition % 60;
                final String position = String.format("%02d:%02d:%02d", hours, minutes, seconds);
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(activity.getString(R.string.resume_title));
                builder.setMessage(String.format(activity.getString(R.string.resume_msg), position));
                // Resume passes the saved position. Start over sends the same extras without
                // EXTRA_RESUME_POSITION.
                builder.setPositiveButton(activity.getString(R.string.resume), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        Intent intent = new Intent(activity, PlayerActivity.class);
                        intent.putExtra("com.prinorel.android.PlayerActivity.EXTRA_VIDEO_URL", uri.toString());
                        intent.putExtra("com.prinorel.android.PlayerActivity.EXTRA_SELDAREL_ID", item.getSeldarel().getId());
                        intent.putExtra("com.prinorel.android.PlayerActivity.EXTRA_RESUME_POSITION", item.getResumePosition());
                        intent.putExtra("com.prinorel.android.PlayerActivity.EXTRA_ISLOCAL", true);
                        activity.startActivityForResult(intent, 4711);
                    }
                });
                builder.setNegativeButton(activity.getString(R.string.start_over), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        Intent intent = new Intent(activity, PlayerActivity.class);
                        intent.putExtra("com.prinorel.android.PlayerActivity.EXTRA_VIDEO_URL", uri.toString());
                        intent.putExtra("com.prinorel.android.PlayerActivity.EXTRA_SELDAREL_ID", item.getSeldarel().getId());
                        intent.putExtra("com.prinorel.android.PlayerActivity.EXTRA_ISLOCAL", true);
                        activity.startActivityForResult(intent, 4711);
                        dialog.cancel();
                    }
                });
                builder.show();
            } else {
                // There is no saved position (zero or negative), so playback starts from the
                // beginning without asking.
                Intent intent = new Intent(activity, PlayerActivity.class);
                intent.putExtra("com.prinorel.android.PlayerActivity.EXTRA_VIDEO_URL", uri.toString());
                intent.putExtra("com.prinorel.android.PlayerActivity.EXTRA_SELDAREL_ID", item.getSeldarel().getId());
                intent.putExtra("com.prinorel.android.PlayerActivity.EXTRA_ISLOCAL", true);
                activity.startActivityForResult(intent, 4711);
            }

        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, isAVI ? "video/x-xvid" : "video/mp4");
            // The activity is launched only if at least one app resolves the intent. Otherwise a
            // message suggesting a player for this file type is shown.
            List<ResolveInfo> list = activity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (list.size() > 0) {
                activity.startActivityForResult(intent, 4711);
            } else {
                String suggestedPlayer = activity.getString(isAVI ? R.string.player_suggestion_avi : R.string.player_suggestion_mp4);
                String message = activity.getString(R.string.player_not_available_msg, suggestedPlayer);
                activity.showMessage(message);
            }
        }
    }

    /**
     * Only the in-app player can play a list. It receives all ids with offset 0, so playback
     * starts at the first id. Other modes only show a message.
     */
    public static void playSeldarelList(NavigationActivity activity, ArrayList<Integer> seldarelIds) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        int playerMode = prefs.getInt("com.prinorel.android.PREF_PLAYER_MODE", 101);
        // Ad-free defaults to true when the preference is missing. Unlike in playRecord, it is not
        // checked against any record.
        boolean adFreeDownload = prefs.getBoolean("com.prinorel.android.PREF_ADFREE", true);

        if (playerMode == 101) {
            // tracking: play seldarel list
            ServerConfig config = ServerConfig.getInstance();
            // The tracking event is sent before the activity starts, whether or not playback later
            // succeeds.
            AdjustEvent adjustEvent = new AdjustEvent(config.playListEventToken);
            Adjust.trackEvent(adjustEvent);

            Intent intent = new Intent(activity, PlayerActivity.class);
            intent.putIntegerArrayListExtra("com.prinorel.android.PlayerActivity.EXTRA_SELDAREL_LIST", seldarelIds);
            intent.putExtra("com.prinorel.android.PlayerActivity.EXTRA_AD_FREE", adFreeDownload);
            intent.putExtra("com.prinorel.android.PlayerActivity.EXTRA_SELDAREL_LIST_OFFSET", 0);
            activity.startActivityForResult(intent, 4711);
        } else {
            activity.showMessage(activity.getString(R.string.player_not_available));
        }

    }

    /**
     * All checks run inside the requireLogin callback, which is where the logged-in user's
     * contract is read.
     */
    public static void playRecord(final NavigationActivity activity, final Record record) {
        activity.requireLogin(new NavigationActivity.NavigationCallback() {
            @Override
            public void onReady(NavigationActivity activity) {

                // The activity may have become inactive while waiting for login. In that case the
                // request is dropped without a message.
                if (!activity.isActive()) return;
                if (!record.isAvailable()) {
                    activity.showMessage(activity.getString(R.string.no_download_available));
                    return;
                }

                // streaming requires the XL package
                if (!UserSession.getInstance().getUser().getContract().hasXLPackage()) {
                    activity.showMessage(activity.getString(R.string.player_not_available));
                    return;
                }

                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
                // Format 4 is the default. When the user picked 6 and record.hasHD() is false, the
                // format is lowered to 5 before the request.
                int playFormat = prefs.getInt("com.prinorel.android.PREF_PLAY_FORMAT", 4);
                // fall back to a lower format if the record has no HD version
                if (playFormat == 6 && !record.hasHD()) {
                    playFormat = 5;
                }
                int playerMode = prefs.getInt("com.prinorel.android.PREF_PLAYER_MODE", 101);

                boolean adFreeDownload = prefs.getBoolean("com.prinorel.android.PREF_ADFREE", true);
                if (!record.isAdFreeAvailable()) {
                    // switch to 'playback with ad' if 'ad free record' is not (yet) available
                    adFreeDownload = false;
                }
                // isAvi is always false for streamed records, so startPlayback can choose cast
                // when a session is connected and treats the stream as MP4 otherwise.
                fetchDownloadAndPlay(activity, record.getSeldarel(), adFreeDownload, playFormat, playerMode, false);

            }
        });
    }

    /**
     * Looks up the Record for a seldarel, then runs the same checks as playRecord. A failed lookup
     * shows the no-download message.
     */
    public static void loadAndPlay(final NavigationActivity activity, final Seldarel seldarel) {

        ApiManager.getLoggedInUserApi().getRecord(seldarel.getId(), new Callback<Record>() {

            @Override
            public void failure(RetrofitError retrofitError) {
                activity.showMessage(activity.getString(R.string.no_download_available));
            }

            @Override
            public void success(Record record, Response response) {

                playRecord(activity, record);

            }
        });

    }

    /**
     * Shows the progress bar before the asynchronous request. DownloadFetchCallback or
     * RecordFetchCallback hides it on failure or once the record arrives.
     */
    private static void fetchDownloadAndPlay(final NavigationActivity activity, final Seldarel seldarel,
                                      final boolean adFree, final int playFormat, final int playerMode, final boolean isAvi) {
        CastDelegate castDelegate = CastDelegate.getInstance();
        // Cast state is read once here and travels with the callback. A session that connects or
        // drops during the two requests does not change the route taken.
        final boolean castConnected = castDelegate.isConnected();

        /* fetch download URL from server */
        activity.getProgressBar().setVisibility(View.VISIBLE);
        ApiManager.getLoggedInUserApi().getRecordDownloadAsync(seldarel.getId(), playFormat, adFree, true,
                new DownloadFetchCallback(seldarel, activity, adFree, playerMode, isAvi, castConnected));
    }

    /**
     * Called after both requests and any resume choice. resumePosition is in seconds, and 0 means
     * start at the beginning. Cast takes priority over playerMode unless the file is AVI.
     * Otherwise mode 101 selects PlayerActivity and any other mode an external app.
     */
    static void startPlayback(NavigationActivity activity, Seldarel seldarel,
                               int playerMode, boolean isAvi, boolean castConnected,
                               boolean adFree, int resumePosition, RecordDownload download) {

        // tracking: play seldarel
        CastDelegate castDelegate = CastDelegate.getInstance();

        ServerConfig config = ServerConfig.getInstance();
        AdjustEvent adjustEvent = new AdjustEvent(config.playEventToken);
        Adjust.trackEvent(adjustEvent);

        if (castConnected && !isAvi) {
            // Chromecast is available, so start playback via Chromecast
            MediaInfo mediaInfo = buildMediaInfo(seldarel, download);
            // The position is multiplied by 1000 for the cast call, so 90 seconds is sent as
            // 90000.
            castDelegate.loadMedia(activity, mediaInfo, resumePosition * 1000, true,
                    seldarel.getId(), adFree);
        }
        else if (playerMode == 101) {

            // The in-app player gets the same MediaInfo a cast session would, so both play the
            // streaming URL with the same metadata.
            MediaInfo mediaInfo = buildMediaInfo(seldarel, download);
            Intent intent = new Intent(activity, PlayerActivity.class);
            intent.putExtra("com.prinorel.android.PlayerActivity.EXTRA_MEDIA_INFO", mediaInfo);
            intent.putExtra("com.prinorel.android.PlayerActivity.EXTRA_SELDAREL_ID", seldarel.getId());
            intent.putExtra("com.prinorel.android.PlayerActivity.EXTRA_RESUME_POSITION", resumePosition);
            intent.putExtra("com.prinorel.android.PlayerActivity.EXTRA_AD_FREE", adFree);
            activity.startActivityForResult(intent, 4711);

        } else {
            // External players receive only the raw streaming URL. No resume position or ad-free
            // flag is passed to them.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.parse(download.getStreamingUrl()), (isAvi ? "video/x-xvid" : "video/mp4"));
            PackageManager packageManager = activity.getPackageManager();
            List<ResolveInfo> list;
            // From TIRAMISU onward the flags are wrapped in ResolveInfoFlags. Older versions use
            // the plain int overload.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                list = packageManager.queryIntentActivities(intent, PackageManager.ResolveInfoFlags.of(PackageManager.MATCH_DEFAULT_ONLY));
            } else {
                list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            }
            if (list.size() > 0) {
                activity.startActivityForResult(intent, 4711);
            } else {
                String suggestedPlayer = activity.getString(isAvi ? R.string.player_suggestion_avi : R.string.player_suggestion_mp4);
                String message = activity.getString(R.string.player_not_available_msg, suggestedPlayer);
                activity.showMessage(message);
            }
        }
    }

    /**
     * Builds media info from the image returned by getImageUrl500, the title and the subtitle. The
     * content type is always video/mp4 and the stream type is buffered, whatever format was
     * requested.
     */
    public static MediaInfo buildMediaInfo(Seldarel seldarel, RecordDownload download) {

        MediaMetadata metadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_TV_SHOW);
        metadata.addImage(new WebImage(Uri.parse(seldarel.getImageUrl500())));
        metadata.putString(MediaMetadata.KEY_TITLE, seldarel.getTitle());
        metadata.putString(MediaMetadata.KEY_SUBTITLE, seldarel.getSubTitle());

        return new MediaInfo.Builder(download.getStreamingUrl())
                .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                .setContentType("video/mp4")
                .setMetadata(metadata)
                .build();
    }

}
