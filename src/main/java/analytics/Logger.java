/*
 * Contract for an error sink that also reports its current log level.
 */
package analytics;

public interface Logger {
    void error(String message);

    int getLogLevel();
}
