/*
 * A foreground service that keeps the CPU awake while downloads run and shows AppDownloadManager's
 * overall progress in an ongoing notification with id 101. onCreate registers it as a progress
 * listener. The first onStartCommand fills the notification, takes a partial wake lock and goes
 * foreground; later starts add nothing. onDownloadProgress rewrites the notification only when the
 * percentage changes. onDownloadFinished may post a separate notice with id 102, then stops the
 * service, and onDestroy unregisters and releases the lock.
 */
package com.prinorel.download;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.prinorel.android.NavigationActivity;
import com.prinorel.android.R;
import com.prinorel.model.DownloadItem;

public class DownloadService extends Service implements DownloadProgressListener
{
    private NotificationCompat.Builder notificationBuilder;
    private NotificationManager notificationManager;
    private PowerManager powerManager;
    private PowerManager.WakeLock wakeLock;

    /**
     * FLAG_IMMUTABLE is only added from API 23 on, where it exists.
     */
    final int pendingIntentFlags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ?
            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE :
            PendingIntent.FLAG_UPDATE_CURRENT;

    /**
     * Wake locks count each acquire by default. Without this guard, repeated starts would take the
     * lock several times while releaseWakeLock releases it once.
     */
    private boolean foregroundStarted = false;
    /**
     * Starts at 0, so an initial report of 0 changes nothing and the indeterminate bar from
     * showForegroundNotification stays.
     */
    private int lastProgress = 0;
    /**
     * Set once a download has completed while the service runs, so a deleted or paused last
     * download ends the service without the finished notice.
     */
    private boolean downloadCompleted = false;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);

        // Kept as a field so progress updates reuse the title, icon and intent set once in
        // showForegroundNotification.
        notificationBuilder = new NotificationCompat.Builder(this,
                "com.prinorel.android.NOTIFICATION_CHANNEL_ID_DEFAULT");

        // Listen to downloads to update notifications
        AppDownloadManager.getInstance().addListener(this);

        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("SERVICE", "onStartCommand");

        if (!foregroundStarted) {
            foregroundStarted = true;
            showForegroundNotification();
            acquireWakeLock();
            // Must follow showForegroundNotification, because the builder's content is only filled
            // there.
            startForeground(101, notificationBuilder.build());
        }

        // The system recreates the service after killing it. The intent is never read, so a null
        // one on restart does no harm.
        return START_STICKY;
    }

    private void showForegroundNotification() {
        Intent notificationIntent = new Intent(this, NavigationActivity.class);
        // The extra carries the offline-mode navigation id. REORDER_TO_FRONT brings an existing
        // NavigationActivity forward instead of stacking a new one.
        notificationIntent.putExtra("ShowFragment", R.id.nav_offlinemode);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        PendingIntent notificationPendingIntent = PendingIntent.getActivity(
                this, 0, notificationIntent, pendingIntentFlags);

        notificationBuilder.setContentTitle(getString(R.string.notification_download_title));
        notificationBuilder.setContentText("");
        notificationBuilder.setSmallIcon(R.drawable.ic_logo_op_downloads_24dp);
        notificationBuilder.setOngoing(true);
        notificationBuilder.setContentIntent(notificationPendingIntent);
        // Indeterminate until the first real percentage arrives.
        notificationBuilder.setProgress(0,0, true);
    }

    @Override
    public void onDestroy() {
        AppDownloadManager.getInstance().removeListener(this);
        releaseWakeLock();
        super.onDestroy();
    }

    private void acquireWakeLock() {
        if (wakeLock == null) {
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "DownloadWakeLock");
        }
        // No timeout is given, so the lock is held until releaseWakeLock runs from onDestroy.
        wakeLock.acquire();
    }

    private void releaseWakeLock() {
        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }
    }

    private void showCompletionNotification() {
        Intent notificationIntent = new Intent(this, NavigationActivity.class);
        notificationIntent.putExtra("ShowFragment", R.id.nav_offlinemode);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        PendingIntent notificationPendingIntent = PendingIntent.getActivity(
                this, 0, notificationIntent, pendingIntentFlags);

        // A separate builder and id 102 let this notice outlive the cancelled notification 101. It
        // is not ongoing, so the user can dismiss it.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "com.prinorel.android.NOTIFICATION_CHANNEL_ID_DEFAULT");
        builder.setSmallIcon(R.drawable.ic_watched_24dp);
        builder.setContentTitle(getString(R.string.notification_download_title));
        builder.setContentIntent(notificationPendingIntent);

        // Add bigtext style (for long text)
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        String contentText = getString(R.string.download_notification_page_finished);
        builder.setContentText(contentText);
        bigTextStyle.bigText(contentText);
        builder.setStyle(bigTextStyle);

        notificationManager.notify(102, builder.build());
    }

    @Override
    public void onDownloadFinished() {
        int progress = AppDownloadManager.getInstance().getTotalProgress();
        Log.d("progress", String.valueOf(progress));

        // Only a full total after a completed download posts the notice; at 60, for example, the
        // service just shuts down.
        if (progress == 100 && downloadCompleted)
            showCompletionNotification();

        // finish service
        stopForeground(true);
        notificationManager.cancel(101);
        // stopSelf leads to onDestroy, which unregisters the listener and releases the wake lock.
        stopSelf();
    }

    @Override
    public void onDownloadChanged(DownloadItem item) {
        downloadCompleted |= item.isComplete();
    }

    @Override
    public void onDownloadProgress(int progress) {

        // Skips repeated values. For the reports 42, 42, 43, two notifications are posted.
        if (lastProgress != progress) {
            notificationBuilder.setContentText(getString(R.string.notification_download_progress_message) + " " +
                        String.valueOf(progress) + " %");
            // A negative value switches the bar to indeterminate.
            notificationBuilder.setProgress(100, progress, progress < 0);
            notificationManager.notify(101, notificationBuilder.build());
            lastProgress = progress;
        }
    }
}
