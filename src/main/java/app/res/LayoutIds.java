/*
 * Holds one layout resource identifier, assigned once in a static initializer.
 */
package app.res;

public abstract class LayoutIds {

    public static final int layoutRes;

    static {
        layoutRes = 2130969494;
    }
}
