package app.config;

/**
 * Listen for state changes.
 *
 */
public interface StateListener {
    /**
     * Called with no arguments; listeners must re-read any state they need.
     */
    public void onStateChanged();
}
