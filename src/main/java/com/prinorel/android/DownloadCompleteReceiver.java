/*
 * Reports each broadcast it receives to Adjust as a download-complete event, using the event token
 * from the current ServerConfig environment.
 */
package com.prinorel.android;

import app.config.ServerConfig;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;

public class DownloadCompleteReceiver extends BroadcastReceiver {

	@Override
    public void onReceive(Context context, Intent intent) {
		// track complete downloads via Adjust
		AdjustEvent adjEvent = new AdjustEvent( ServerConfig.getInstance().downloadCompleteEventToken );
		Adjust.trackEvent( adjEvent );
	}
}
