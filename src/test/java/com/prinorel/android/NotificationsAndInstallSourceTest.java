/*
 * Robolectric tests for the rotating info notification posted by AlarmReceiver, and for the
 * install-referrer broadcast that sets the app source. The alarm tests read the message array from
 * resources and seed the saved rotation index. They then check the notification posted under id
 * 103, the index saved for the next alarm, and that a new alarm is scheduled. The referrer tests
 * send INSTALL_REFERRER and check the saved source, the ServerConfig environment and tokens, and
 * what Adjust holds.
 */
package com.prinorel.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.lang.reflect.Field;

import app.account.HomeFragment;
import app.config.ServerConfig;

public class NotificationsAndInstallSourceTest extends BackendTestCase {

    /**
     * JUnit builds a new instance for each test, so these fields pick up the application
     * Robolectric created for that test.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    @Test
    public void alarmPostsTheNextInfoMessageAndArmsTheNextAlarm() {
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        prefs.edit().putBoolean("com.prinorel.android.PREF_WIZARD_SHOWN", true).commit();
        Robolectric.setupActivity(NavigationActivity.class);
        // Starting the activity schedules the first alarm. Clearing the list afterwards means the
        // later assertNotNull proves that onReceive armed a fresh one.
        assertNotNull(alarms.getNextScheduledAlarm());
        alarms.getScheduledAlarms().clear();

        String[] messages = app.getResources().getStringArray(R.array.info_notification_items);
        // Seeds the index of the last message. The receiver must show that message and store 0, so
        // the rotation wraps to the first one next time.
        prefs.edit().putInt("com.prinorel.android.PREF_CURRENT_INFO_NOTIFICATION", messages.length - 1).commit();
        // onReceive is called directly, as the fired alarm would call it.
        new AlarmReceiver().onReceive(app, new Intent(app, AlarmReceiver.class));

        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(103);
        assertEquals("com.prinorel.android.NOTIFICATION_CHANNEL_ID_DEFAULT", notification.getChannelId());
        assertEquals(messages[messages.length - 1], shadowOf(notification).getContentText());
        assertEquals(0, prefs.getInt("com.prinorel.android.PREF_CURRENT_INFO_NOTIFICATION", -1));
        assertNotNull(alarms.getNextScheduledAlarm());

        // The notification's content intent is replayed into a new activity. A tap must land on
        // the home screen once the looper has run the fragment transaction.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        NavigationActivity activity = Robolectric.buildActivity(NavigationActivity.class, tap).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof HomeFragment);
    }

    @Test
    public void anIndexSavedForMoreMessagesStartsTheRotationOver() {
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        String[] messages = app.getResources().getStringArray(R.array.info_notification_items);
        // Seeds an index past the end, length + 2, as left by a longer array. It is not clamped to
        // the last message: the receiver restarts at message 0 and saves 1 as the next index.
        prefs.edit().putInt("com.prinorel.android.PREF_CURRENT_INFO_NOTIFICATION", messages.length + 2).commit();
        new AlarmReceiver().onReceive(app, new Intent(app, AlarmReceiver.class));

        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(103);
        assertEquals(messages[0], shadowOf(notification).getContentText());
        assertEquals(1, prefs.getInt("com.prinorel.android.PREF_CURRENT_INFO_NOTIFICATION", -1));
        assertNotNull(alarms.getNextScheduledAlarm());
    }

    @Test
    public void thePartnerSourceTracksWithItsOwnPlaybackCompleteToken() {
        // The referrer extra is URL-encoded. sendBroadcast only queues the delivery, so the main
        // looper must be idled before the receiver's effects can be asserted.
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra("referrer", "utm_source%3Dstore%26stv_app_source%3D3"));
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertEquals(3, ServerConfig.getInstance().getEnvironment());
        // The asserted value is the playback-complete token ServerConfig holds once the
        // environment is 3.
        assertEquals("EVENT_TOKEN_3_11", ServerConfig.getInstance().playbackCompleteEventToken);
    }

    @Test
    public void installReferrerSwitchesTheAppSource() throws Exception {
        Intent referrer = new Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra("referrer", "utm_source%3Dstore%26stv_app_source%3D2");
        app.sendBroadcast(referrer);
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertEquals(2, prefs.getInt("com.prinorel.android.PREF_APP_SOURCE", -1));
        assertEquals(2, ServerConfig.getInstance().getEnvironment());
        // Adjust offers no getter for its configuration. Reflection reads its static config field
        // and that config's appToken, so the test can compare them with ServerConfig's token for
        // the new source.
        Field config = Adjust.class.getDeclaredField("config");
        config.setAccessible(true);
        Field token = AdjustConfig.class.getDeclaredField("appToken");
        token.setAccessible(true);
        assertEquals(ServerConfig.getInstance().appToken, token.get(config.get(null)));
        assertEquals("utm_source%3Dstore%26stv_app_source%3D2", Adjust.getReferrer());

        // A later referrer without the app-source part leaves the saved source at 2. Adjust still
        // records the new referrer string.
        new InstallReferrerReceiver().onReceive(app, new Intent().putExtra("referrer", "utm_source%3Dother"));
        assertEquals(2, prefs.getInt("com.prinorel.android.PREF_APP_SOURCE", -1));
        assertEquals("utm_source%3Dother", Adjust.getReferrer());
    }
}
