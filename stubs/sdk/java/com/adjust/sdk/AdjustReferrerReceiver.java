// Stand-in for the Adjust SDK (not served): receives the install referrer broadcast and keeps the
// referrer in memory (Adjust.getReferrer()).
package com.adjust.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AdjustReferrerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent.getStringExtra("referrer");
        if (referrer != null) {
            Adjust.setReferrer(referrer);
        }
    }
}
