/*
 * Exposes the main layout's generated view id as a constant.
 */
package resources;

import com.prinorel.android.R;

/**
 * Resource ids.
 *
 */
public abstract class ResourceIds {

    public static final int PRIMARY_LAYOUT = R.id.layoutMain;
}
