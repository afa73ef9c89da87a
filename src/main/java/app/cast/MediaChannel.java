/*
 * Base for message channels bound to one cast namespace, which is validated and fixed at
 * construction. Outgoing traffic goes through an optional MediaSink: request ids and text messages
 * are delegated to it, and without one each call logs a warning and does nothing else. Subclasses
 * implement onSinkDisconnected, which setSink invokes whenever the sink is cleared.
 */
package app.cast;

public abstract class MediaChannel {
    private final String namespace;
    private MediaSink sink;
    protected final DebugLogger logger = new DebugLogger("MediaControlChannel", null);

    protected MediaChannel(String namespace, String tag, String extra) {
        CastUtils.validateNamespace(namespace);
        this.namespace = namespace;
    }

    protected final long generateRequestId() {
        MediaSink sink = this.sink;
        if (sink != null) {
            return sink.nextRequestId();
        }
        this.logger.warn("Attempt to generate requestId without a sink", new Object[0]);
        return 0;
    }

    public final String getNamespace() {
        return this.namespace;
    }

    protected final void sendTextMessage(String message, long requestId, String targetId) {
        MediaSink sink = this.sink;
        if (sink != null) {
            sink.sendMessage(this.namespace, message, requestId, targetId);
        } else {
            this.logger.warn("Attempt to send text message without a sink", new Object[0]);
        }
    }

    public final void setSink(MediaSink mediaSink) {
        // Passing null triggers onSinkDisconnected even when no sink was set before.
        this.sink = mediaSink;
        if (this.sink == null) {
            onSinkDisconnected();
        }
    }

    public abstract void onSinkDisconnected();
}
