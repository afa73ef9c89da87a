/*
 * Reads the install referrer, pulls out stv_app_source and saves it through MainApplication, then
 * always passes the intent on to Adjust's own referrer receiver.
 */
package com.prinorel.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.adjust.sdk.AdjustReferrerReceiver;

import java.net.URLDecoder;

public class InstallReferrerReceiver extends BroadcastReceiver {
	
	@Override
    public void onReceive(Context context, Intent intent) {

        // -1 means no source was found, and then nothing is saved.
        int appSource = -1;

        // check stv_app_source parameter
        try {
            String encodedReferrer = intent.getStringExtra("referrer");
            String referrer = URLDecoder.decode(encodedReferrer, "UTF-8");

            // The "?" prefix makes Uri parse the decoded referrer as a query string. For example,
            // "utm_source=x&stv_app_source=3" gives stv_app_source 3.
            Uri referrerUri = Uri.parse("?" + referrer);

            for (String param : referrerUri.getQueryParameterNames()) {
                if (param.equals("stv_app_source")) {
                    // A missing referrer or a non-numeric value throws, and the catch below skips
                    // saving.
                    appSource = Integer.parseInt(referrerUri.getQueryParameter(param));
                }
            }

            if (appSource != -1) {
                MainApplication application = (MainApplication) context.getApplicationContext();
                application.setAppSource(appSource);
            }
        } catch (Exception exc) {
            // invalid referrer...
        }

        // call the adjust receiver
        AdjustReferrerReceiver adjustReferrerReceiver = new AdjustReferrerReceiver();
        // Runs whether or not the parsing above succeeded.
        adjustReferrerReceiver.onReceive(context, intent);
	}
}
