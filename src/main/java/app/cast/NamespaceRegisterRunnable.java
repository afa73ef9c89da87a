/*
 * Runnable that, when run, passes the stored NamespaceCallback to
 * MessageRouter.handleNamespaceCallback for the stored router; the owner argument is not kept.
 */
package app.cast;

final class NamespaceRegisterRunnable implements Runnable {
    final NamespaceCallback namespaceCallback;
    final MessageRouter router;

    NamespaceRegisterRunnable(Owner owner, MessageRouter messageRouter, NamespaceCallback callback) {
        this.router = messageRouter;
        this.namespaceCallback = callback;
    }

    @Override // java.lang.Runnable
    public final void run() {
        MessageRouter.handleNamespaceCallback(this.router, this.namespaceCallback);
    }
}
