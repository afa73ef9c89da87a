package metrics;

import android.content.Context;
import android.content.res.Resources;

import com.prinorel.android.R;

/**
 * Pixel sizes of the programme guide: the height of one hour, and the row heights from which a
 * telecast row gets a richer layout (threshold1 smallest, threshold5 largest).
 */
public class ItemSizer {

    /**
     * A whole multiple of 60, so that rows of (pixelsPerHour / 60) pixels per minute add up to
     * exactly one hour section per hour.
     */
    public int pixelsPerHour;
    public int threshold1;
    public int threshold2;
    public int threshold3;
    public int threshold4;
    public int threshold5;

    public ItemSizer(Context context) {
        Resources resources = context.getResources();
        pixelsPerHour = resources.getDimensionPixelSize(R.dimen.epg_hour_height) / 60 * 60;
        threshold1 = resources.getDimensionPixelSize(R.dimen.epg_row_threshold1);
        threshold2 = resources.getDimensionPixelSize(R.dimen.epg_row_threshold2);
        threshold3 = resources.getDimensionPixelSize(R.dimen.epg_row_threshold3);
        threshold4 = resources.getDimensionPixelSize(R.dimen.epg_row_threshold4);
        threshold5 = resources.getDimensionPixelSize(R.dimen.epg_row_threshold5);
    }
}
