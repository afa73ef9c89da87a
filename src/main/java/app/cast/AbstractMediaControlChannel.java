/*
 * Keeps the listeners of a media control channel for its subclasses. They add listeners through
 * addListener, can reach the live list through getListeners, and notifyListeners sends one fixed
 * status to all of them.
 */
package app.cast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public abstract class AbstractMediaControlChannel extends MediaChannel {
    /**
     * The list is synchronized, so each single add is atomic. Any iteration over it must still
     * hold the list's own lock, as notifyListeners does; the same applies to callers of
     * getListeners.
     */
    private final List listeners = Collections.synchronizedList(new ArrayList());

    public AbstractMediaControlChannel(String str, String str2, String str3) {
        super(str, "MediaControlChannel", null);
    }

    protected final List getListeners() {
        return this.listeners;
    }

    // Passes status code 2002 to every registered listener
    protected final void notifyListeners() {
        synchronized (this.listeners) {
            Iterator it = this.listeners.iterator();
            while (it.hasNext()) {
                ((MediaChannelListener) it.next()).onStatus(2002);
            }
        }
    }

    protected final void addListener(MediaChannelListener listener) {
        this.listeners.add(listener);
    }

}
