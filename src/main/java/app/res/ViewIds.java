/*
 * Holds one view resource identifier, assigned once in a static initializer.
 */
package app.res;

public abstract class ViewIds {

    public static final int viewRes;

    static {
        viewRes = 2131296685;
    }
}
