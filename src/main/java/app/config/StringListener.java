package app.config;

/**
 * Receives a string result.
 *
 */
public interface StringListener {
    /**
     * Delivers the produced text to the receiver.
     */
    public void onResult(String text);
}
