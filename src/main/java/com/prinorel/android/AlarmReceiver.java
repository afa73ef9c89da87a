package com.prinorel.android;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import androidx.core.app.NotificationCompat;

public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {


        // Create an explicit intent for an Activity in your app
        Intent intentActivity = new Intent(context, NavigationActivity.class);
        intentActivity.putExtra("ShowFragment",
                R.id.drawer_item_highlights);
        // Bring an already running activity to the front
        intentActivity.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // Request code 0 means an existing matching PendingIntent is reused as is, extras included.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intentActivity, PendingIntent.FLAG_IMMUTABLE);


        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "com.prinorel.android.NOTIFICATION_CHANNEL_ID_DEFAULT")
                .setSmallIcon(getNotificationIcon())
                .setContentTitle(context.getString(R.string.app_name))
                .setContentIntent(pendingIntent);

        // Get the infomessages from the string array.
        String[] infoMessages = context.getResources().getStringArray(R.array.info_notification_items);

        // Show the current message, starting at 0.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        int currentMessageIndex = sharedPreferences.getInt(
                "com.prinorel.android.PREF_CURRENT_INFO_NOTIFICATION", 0);

        // An index saved before the string array shrank starts the rotation over. An empty array
        // throws even at index 0.
        if (currentMessageIndex >= infoMessages.length)
            currentMessageIndex = 0;
        String currentMessage = infoMessages[currentMessageIndex];

        // Set the notification text as content text and Big Text style
        // for longer messages.
        mBuilder.setContentText(currentMessage);
        mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(currentMessage));

        // Increment the message, or go back to 0 if at the end of the list.
        currentMessageIndex++;
        // Wraps the rotation, e.g. with 3 messages the stored index goes 0, 1, 2, 0, so each alarm
        // shows the next message.
        if (currentMessageIndex >= infoMessages.length)
            currentMessageIndex = 0;
        sharedPreferences.edit()
                .putInt("com.prinorel.android.PREF_CURRENT_INFO_NOTIFICATION",
                        currentMessageIndex).apply();

        // Now build the actual notification.
        NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = mBuilder.build();

        // A fixed id means each new notification replaces the previous one instead of stacking.
        int mNotificationId = 103;
        mNotifyMgr.notify(mNotificationId, notification);

        // Save the time this notification was sent.
        sharedPreferences.edit()
                .putLong("SAVE_TV_ALARM_LAST_SENT_TIME",
                        System.currentTimeMillis()).apply();

        // Reschedules the next alarm after the last-sent time is saved, so the schedule continues
        // from this delivery.
        NavigationActivity.scheduleAlarm(context);
    }

    private int getNotificationIcon() {
        // From Lollipop on, small icons are drawn as a white silhouette, so a flat icon is used
        // there and the launcher icon only on older versions.
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.drawable.ic_notification_play_24dp : R.mipmap.ic_launcher;
    }
}
