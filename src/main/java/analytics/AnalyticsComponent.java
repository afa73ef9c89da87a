/*
 * Base for components built from a zzbx, which hands its zzd() app and zzr() clock to TrackerBase
 * and keeps the zzbx for getSettings.
 */
package analytics;

import com.google.android.gms.internal.gtm.zzbx;

public abstract class AnalyticsComponent extends TrackerBase {
    private final zzbx settings;

    public AnalyticsComponent(zzbx settings) {
        super(settings.zzd(), settings.zzr());
        this.settings = settings;
    }

    final zzbx getSettings() {
        return this.settings;
    }
}
