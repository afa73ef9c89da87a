package com.prinorel.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MigrationHelperTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

    @Test
    public void olderInstallGetsMobileQualityAndSkipsTheFirstLogin() {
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
    public void currentInstallIsLeftAlone() {
        prefs.edit().clear().putInt("com.prinorel.android.MigratoinHelper.MODEL_KEY", 3)
                .putInt("com.prinorel.android.PREF_PLAY_FORMAT", 6).commit();
        MigrationHelper.migrate(context);
        assertEquals(6, prefs.getInt("com.prinorel.android.PREF_PLAY_FORMAT", 0));
    }

    @Test
    public void freshInstallClearsOldDataAndIsMarkedCurrent() {
        prefs.edit().clear().putString("leftover", "x").commit();
        MigrationHelper.migrate(context);
        assertFalse(prefs.contains("leftover"));
        assertFalse(prefs.contains("com.prinorel.android.PREF_INITIAL_LOGIN_DONE"));
        assertEquals(3, prefs.getInt("com.prinorel.android.MigratoinHelper.MODEL_KEY", 0));
    }
}
