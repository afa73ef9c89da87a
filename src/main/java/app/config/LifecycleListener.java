package app.config;

/**
 * Listen for start and stop events.
 *
 */
public interface LifecycleListener {
    /**
     * Paired with onStop for start and stop events.
     */
    public void onStart();
    public void onStop();
}
