/*
 * When run, fetches the router's listener through MessageRouter.getListener and passes the stored
 * error code to its b method.
 */
package app.cast;

final class ErrorDispatchRunnable implements Runnable {
    final MessageRouter router;
    final int errorCode;

    ErrorDispatchRunnable(Owner owner, MessageRouter messageRouter, int errorCode) {
        this.router = messageRouter;
        this.errorCode = errorCode;
    }

    @Override // java.lang.Runnable
    public final void run() {
        MessageRouter.getListener(this.router).b(this.errorCode);
    }
}
