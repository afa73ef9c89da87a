/*
 * Holds one view resource identifier, assigned once in a static initializer.
 */
package app.res;

import com.prinorel.android.R;

public abstract class ViewIds {

    public static final int viewRes;

    static {
        viewRes = R.id.view_res;
    }
}
