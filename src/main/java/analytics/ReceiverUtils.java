/*
 * Reports whether the campaign tracking receiver is enabled, looking it up through zzfu.zzi once
 * per process and caching the answer.
 */
package analytics;

import android.content.BroadcastReceiver;
import android.content.Context;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.internal.gtm.zzfu;

public abstract class ReceiverUtils extends BroadcastReceiver {
    static Boolean campaignReceiverEnabled = null;

    public static boolean isCampaignReceiverEnabled(Context context) {
        Preconditions.checkNotNull(context);
        // Once a result is cached, later calls return it even if the receiver's state changes
        // afterwards.
        if (campaignReceiverEnabled != null) {
            return campaignReceiverEnabled;
        }
        boolean enabled = zzfu.zzi(context, "com.google.android.gms.analytics.CampaignTrackingReceiver", true);
        campaignReceiverEnabled = enabled;
        return enabled;
    }
}
