// Stand-in for the Adjust SDK (not served): the SDK's entry point. Nothing is sent anywhere; the
// started config, the tracked events, the attribution and the install referrer are kept in memory.
package com.adjust.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Adjust {
    private static AdjustConfig config;
    private static AdjustAttribution attribution;
    private static boolean resumed;
    private static String referrer;
    private static final List<AdjustEvent> trackedEvents = new ArrayList<>();

    public static void onCreate(AdjustConfig adjustConfig) {
        config = adjustConfig;
    }

    public static void trackEvent(AdjustEvent event) {
        trackedEvents.add(event);
    }

    public static void onPause() {
        resumed = false;
    }

    public static void onResume() {
        resumed = true;
    }

    /** The attribution received so far, null before any. */
    public static AdjustAttribution getAttribution() {
        return attribution;
    }

    /** Answers on the main thread; there is no advertising id provider here, so the id is null. */
    public static void getGoogleAdId(Context context, final OnDeviceIdsRead onDeviceIdsRead) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                onDeviceIdsRead.onGoogleAdIdRead(null);
            }
        });
    }

    /** Stand-in only: takes the attribution the Adjust servers would send and tells the config's listener. */
    public static void attributionReceived(AdjustAttribution newAttribution) {
        attribution = newAttribution;
        if (config != null && config.onAttributionChangedListener != null) {
            config.onAttributionChangedListener.onAttributionChanged(newAttribution);
        }
    }

    /** Stand-in only: the events tracked so far, oldest first. */
    public static List<AdjustEvent> getTrackedEvents() {
        return Collections.unmodifiableList(trackedEvents);
    }

    /** Stand-in only: the last install referrer handed to AdjustReferrerReceiver. */
    public static String getReferrer() {
        return referrer;
    }

    static void setReferrer(String installReferrer) {
        referrer = installReferrer;
    }
}
