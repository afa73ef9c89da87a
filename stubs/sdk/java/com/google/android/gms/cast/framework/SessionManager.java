// Stand-in for the Google Cast SDK (not served): holds the current session and its listeners.
package com.google.android.gms.cast.framework;

import java.util.ArrayList;
import java.util.List;

public class SessionManager {
    private final List<SessionManagerListener> listeners = new ArrayList<>();
    private final List<Class> listenerTypes = new ArrayList<>();
    private CastSession currentSession;

    SessionManager() {
    }

    public CastSession getCurrentCastSession() {
        return currentSession;
    }

    public <T> void addSessionListener(SessionManagerListener<T> listener, Class<T> sessionClass) {
        listeners.add(listener);
        listenerTypes.add(sessionClass);
    }

    @SuppressWarnings("unchecked")
    public void endCurrentSession(boolean stopCasting) {
        CastSession session = currentSession;
        if (session == null) {
            return;
        }
        for (int i = 0; i < listeners.size(); i++) {
            if (listenerTypes.get(i).isInstance(session)) {
                listeners.get(i).onSessionEnding(session);
            }
        }
        currentSession = null;
        for (int i = 0; i < listeners.size(); i++) {
            if (listenerTypes.get(i).isInstance(session)) {
                listeners.get(i).onSessionEnded(session, 0);
            }
        }
    }
}
