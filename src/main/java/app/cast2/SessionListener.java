/*
 * Declares the callbacks through which a session reports its lifecycle. Start, end and resume each
 * get an in-progress call and an outcome call, and failures pass an int error or reason.
 */
package app.cast2;

public interface SessionListener {
    void onSessionStarting(Session session);

    void onSessionStarted(Session session, String sessionId);

    void onSessionStartFailed(Session session, int error);

    void onSessionEnding(Session session);

    void onSessionEnded(Session session, int error);

    void onSessionResuming(Session session, String sessionId);

    void onSessionResumed(Session session, boolean wasSuspended);

    void onSessionResumeFailed(Session session, int error);

    void onSessionSuspended(Session session, int reason);
}
