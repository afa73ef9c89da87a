/*
 * Delivers one incoming message for the router: it looks up the Cast.MessageReceivedCallback
 * registered for the namespace, holding the callback map's lock only for the lookup so the
 * callback itself runs unlocked, then calls it with the router's cast device. A message for a
 * namespace with no callback is logged at debug level and dropped.
 */
package app.cast;

import com.google.android.gms.cast.Cast;

final class MessageDispatchRunnable implements Runnable {
    final MessageRouter router;
    final String namespace;
    final String message;

    MessageDispatchRunnable(Owner owner, MessageRouter messageRouter, String namespace, String message) {
        this.router = messageRouter;
        this.namespace = namespace;
        this.message = message;
    }

    @Override // java.lang.Runnable
    public final void run() {
        Cast.MessageReceivedCallback namespaceCallback;
        synchronized (MessageRouter.getMessageCallbacks(this.router)) {
            namespaceCallback = (Cast.MessageReceivedCallback) MessageRouter.getMessageCallbacks(this.router).get(this.namespace);
        }
        if (namespaceCallback != null) {
            namespaceCallback.onMessageReceived(MessageRouter.getCastDevice(this.router), this.namespace, this.message);
        } else {
            MessageRouter.getLogger().debug("Discarded message for unknown namespace '%s'", this.namespace);
        }
    }
}
