/*
 * Supplies the Cast framework configuration. It builds a media notification with toggle-playback
 * and stop-casting actions, and both that notification and the expanded controller open
 * ExpandedControlsActivity. The result combines a receiver application id with those media
 * options.
 */
package com.prinorel.cast;

import android.content.Context;

import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.OptionsProvider;
import com.google.android.gms.cast.framework.SessionProvider;
import com.google.android.gms.cast.framework.media.CastMediaOptions;
import com.google.android.gms.cast.framework.media.NotificationOptions;

import java.util.Arrays;
import java.util.List;

public class CastOptionsProvider implements OptionsProvider
{
    @Override
    public List<SessionProvider> getAdditionalSessionProviders(Context appContext) {
        // Returns no list, so no further session providers are offered here.
        return null;
    }

    @Override
    public CastOptions getCastOptions(Context appContext)
    {
        // The int array lists indices into the actions list that stay visible in the compact
        // notification. Here it keeps both toggle and stop.
        NotificationOptions notificationOptions = new NotificationOptions.Builder()
                .setActions(Arrays.asList("com.google.android.gms.cast.framework.action.TOGGLE_PLAYBACK",
                        "com.google.android.gms.cast.framework.action.STOP_CASTING"), new int[]{0, 1})
                .setTargetActivityClassName(ExpandedControlsActivity.class.getName())
                .build();

        // The expanded controller points at the same activity that the notification opens.
        CastMediaOptions mediaOptions = new CastMediaOptions.Builder()
                .setNotificationOptions(notificationOptions)
                .setExpandedControllerActivityClassName(ExpandedControlsActivity.class.getName())
                .build();

        // Builder: receiver application id, then the media options
        return new CastOptions.Builder()
                .setReceiverApplicationId("YOUR_RECEIVER_APP_ID")
                .setCastMediaOptions(mediaOptions)
                .build();
    }
}
