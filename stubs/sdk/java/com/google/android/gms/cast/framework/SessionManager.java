// Stand-in for the Google Cast SDK (not served): holds the current session with the one stand-in
// device and its listeners, and moves CastContext's cast state with it.
package com.google.android.gms.cast.framework;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class SessionManager {
    private final CastContext castContext;
    private final List<SessionManagerListener> listeners = new ArrayList<>();
    private final List<Class> listenerTypes = new ArrayList<>();
    private CastSession currentSession;

    SessionManager(CastContext castContext) {
        this.castContext = castContext;
    }

    public CastSession getCurrentCastSession() {
        return currentSession;
    }

    public <T> void addSessionListener(SessionManagerListener<T> listener, Class<T> sessionClass) {
        listeners.add(listener);
        listenerTypes.add(sessionClass);
    }

    /** What choosing the device does (the cast button): a session on it starts. */
    void startSession() {
        CastSession session = new CastSession();
        tell(session, l -> l.onSessionStarting(session));
        castContext.setCastState(CastState.CONNECTING);
        currentSession = session;
        tell(session, l -> l.onSessionStarted(session, "stand-in-session"));
        castContext.setCastState(CastState.CONNECTED);
    }

    public void endCurrentSession(boolean stopCasting) {
        CastSession session = currentSession;
        if (session == null) {
            return;
        }
        tell(session, l -> l.onSessionEnding(session));
        currentSession = null;
        tell(session, l -> l.onSessionEnded(session, 0));
        castContext.setCastState(CastState.NOT_CONNECTED);
    }

    @SuppressWarnings("unchecked")
    private void tell(CastSession session, Consumer<SessionManagerListener> call) {
        for (int i = 0; i < listeners.size(); i++) {
            if (listenerTypes.get(i).isInstance(session)) {
                call.accept(listeners.get(i));
            }
        }
    }
}
