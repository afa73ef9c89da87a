/*
 * Checks what starting the application sets up and what the first launch shows. The first test
 * reads the state left after MainApplication was created, namely stored preferences, server
 * config, the cast delegate, the logged-out session, API and download singletons, the notification
 * channel and the Adjust token. It then starts the launcher activity. The second test writes no
 * preferences, so the navigation activity starts the wizard; pressing done stores
 * PREF_WIZARD_SHOWN and a later start opens nothing.
 */
package com.prinorel.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.viewpager.widget.ViewPager;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.prinorel.download.AppDownloadManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import api.ApiManager;
import app.auth.UserSession;
import app.config.ServerConfig;
import valvolin.CastDelegate;

public class AppStartTest extends BackendTestCase {

    @Test
    public void startRunsEveryStepAndOpensTheLauncher() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        assertTrue(app instanceof MainApplication);
        // The preference key must hold 3 after start.
        assertEquals(3, prefs.getInt("com.prinorel.android.MigratoinHelper.MODEL_KEY", -1));
        assertEquals(0, prefs.getInt("com.prinorel.android.PREF_APP_SOURCE", -1));
        assertEquals(0, ServerConfig.getInstance().getEnvironment());
        assertEquals("CastController", CastDelegate.getInstance().getClass().getSimpleName());
        assertFalse(UserSession.getInstance().isLoggedIn());
        assertNotNull(ApiManager.getSaveTvApi());
        assertNotNull(AppDownloadManager.getInstance());
        assertNotNull(app.getSystemService(NotificationManager.class)
                .getNotificationChannel("com.prinorel.android.NOTIFICATION_CHANNEL_ID_DEFAULT"));
        // Adjust keeps its config in a private static field, and appToken is private too, so both
        // are read by reflection; get(null) reads the static field.
        Field config = Adjust.class.getDeclaredField("config");
        config.setAccessible(true);
        Field token = AdjustConfig.class.getDeclaredField("appToken");
        token.setAccessible(true);
        assertEquals(ServerConfig.getInstance().appToken, token.get(config.get(null)));

        // Started through the package's launch intent, as a tap on the launcher icon would.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        NavigationActivity activity = Robolectric.buildActivity(NavigationActivity.class, launcher).setup().get();
        assertFalse(activity.isFinishing());
        assertNotNull(activity.findViewById(R.id.home_telecasts));
    }

    @Test
    public void firstRunShowsTheWizardUntilDoneIsPressed() {
        NavigationActivity activity = Robolectric.setupActivity(NavigationActivity.class);
        // Nothing marks the wizard as shown here, so the next started activity is WizardActivity.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(WizardActivity.class.getName(), started.getComponent().getClassName());

        WizardActivity wizard = Robolectric.buildActivity(WizardActivity.class, started).setup().get();
        ViewPager pager = wizard.findViewById(com.github.paolorotolo.appintro.R.id.appintro_pager);
        assertEquals(3, pager.getAdapter().getCount());
        // Index 2 is the last of the 3 pages, where the done button is pressed.
        pager.setCurrentItem(2);
        wizard.findViewById(R.id.done).performClick();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(wizard)
                .getBoolean("com.prinorel.android.PREF_WIZARD_SHOWN", false));
        assertTrue(wizard.isFinishing());

        NavigationActivity next = Robolectric.setupActivity(NavigationActivity.class);
        // Once the preference is stored, a new start launches no other activity.
        assertNull(shadowOf(next).getNextStartedActivity());
    }
}
