/*
 * Abstract receiver for error codes, messages tagged with request ids, and status updates.
 */
package app.cast2;

public abstract class StatusCallback {
    public abstract void onErrorOccurred(int errorCode);

    public abstract void onMessageReceived(int requestId, app.cast.CastMessage message);

    public abstract void onStatusUpdated(int statusCode, int detail);
}
