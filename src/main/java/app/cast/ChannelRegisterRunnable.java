/*
 * Runnable that, when run, hands the stored ChannelListener to MessageRouter.handleChannelListener
 * for the stored router; the owner argument is not kept.
 */
package app.cast;

final class ChannelRegisterRunnable implements Runnable {
    final ChannelListener channel;
    final MessageRouter router;

    ChannelRegisterRunnable(Owner owner, MessageRouter messageRouter, ChannelListener channelListener) {
        this.router = messageRouter;
        this.channel = channelListener;
    }

    @Override // java.lang.Runnable
    public final void run() {
        MessageRouter.handleChannelListener(this.router, this.channel);
    }
}
