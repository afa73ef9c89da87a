/*
 * Listener on the cast media client whose five overridden callbacks all do the same thing: ask the
 * owning MediaSessionUpdater to update with false.
 */
package app.cast.bitmap;

import com.google.android.gms.cast.framework.media.l_2;

final class SessionCallbackAdapter  extends l_2.a_2
{
    final MediaSessionUpdater owner;

    SessionCallbackAdapter( MediaSessionUpdater owner,  SessionCallbackAccess remoteMediaClient) {
        this.owner = owner;
    }

    /**
     * Which event arrived is not passed on, so every one of them triggers the same update.
     */
    @Override
    public final void a() {
        this.owner.update(false);
    }

    @Override
    public final void c() {
        this.owner.update(false);
    }

    @Override
    public final void d() {
        this.owner.update(false);
    }

    @Override
    public final void e() {
        this.owner.update(false);
    }

    @Override
    public final void g() {
        this.owner.update(false);
    }
}
