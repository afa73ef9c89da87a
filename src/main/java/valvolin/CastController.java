/*
 * Connects playback to Cast devices. It follows the current CastSession and its RemoteMediaClient
 * through session callbacks, loads media, and sends the current record's playback position to the
 * server through ApiManager. Starting or resuming a session attaches this object as the client's
 * listener; ending the tracked session detaches it, and any ended session clears the record.
 * Positions are saved when a session is ending, when a status update shows playback paused, and
 * before new media loads, but only while a record is set and a user is logged in. setupCastContext
 * must run before any other call, because the others use castContext.
 */
package valvolin;

import api.ApiManager;
import app.config.ServerConfig;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import androidx.mediarouter.app.MediaRouteButton;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadOptions;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.CastState;
import com.google.android.gms.cast.framework.CastStateListener;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.prinorel.android.R;
import com.prinorel.cast.ExpandedControlsActivity;
import com.prinorel.model.api.SetRecordResume;
import com.prinorel.util.ListenerRegistry;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

class CastController extends CastDelegate implements SessionManagerListener<CastSession>, RemoteMediaClient.Listener {
    /**
     * Set by setupCastContext; a null here makes every CastContext pass-through fail.
     */
    private CastContext castContext;
    /**
     * The client this object is registered on as a listener; null when no session is attached.
     */
    private RemoteMediaClient remoteMediaClient;
    private Context context;

    private CastSession currentSession;

    /**
     * -1 until loadMedia sets a record, so a session joined with media already playing saves no
     * position.
     */
    private int recordId = -1;
    /**
     * Sent with each resume save for the current record; loadMedia sets it together with recordId.
     */
    private boolean adFree;

    /**
     * Refreshes the session and client from the session manager. Returns true only when both
     * exist, and in that case this object is registered on the client exactly once.
     */
    private boolean updateSession() {
        currentSession = castContext.getSessionManager().getCurrentCastSession();
        if (currentSession == null) {
            // Failed to get current CastSession...
            return false;
        } else {
            RemoteMediaClient newRemoteMediaClient = currentSession.getRemoteMediaClient();
            // Detach only when the client has changed, so the listener is not lost.
            if (remoteMediaClient != null && remoteMediaClient != newRemoteMediaClient) {
                remoteMediaClient.removeListener(this);
            }
            // Setup Remotes listener again and store; removing it first keeps it registered once
            // when the client is the same (loadMedia after the session started).
            if (newRemoteMediaClient != null) {
                remoteMediaClient = newRemoteMediaClient;
                remoteMediaClient.removeListener(this);
                remoteMediaClient.addListener(this);
                return true;
            }
        }
        return false;
    }

    private void detachSession() {
        if (remoteMediaClient != null) {
            remoteMediaClient.removeListener(this);
            remoteMediaClient = null;
        }
        currentSession = null;
    }

    /**
     * Starts the expanded controls screen with the context loadMedia was given.
     */
    private void openExpandedControls(Context context) {
        Intent intent = new Intent(context, ExpandedControlsActivity.class);
        context.startActivity(intent);
    }

    /**
     * Sends the receiver's current stream position for recordId to the server. It does nothing
     * without a client, a record, a media status or a logged-in user.
     */
    private void saveResumePosition() {
        if (remoteMediaClient != null && recordId != -1) {
            MediaStatus mediaStatus = remoteMediaClient.getMediaStatus();
            if (mediaStatus != null && ApiManager.isLoggedIn()) {
                long currentPosition = mediaStatus.getStreamPosition();
                SetRecordResume resume = new SetRecordResume();
                resume.setAdFree(adFree);
                // Converts milliseconds to whole seconds by integer division; for example, 95500
                // ms is sent as 95.
                resume.setPosition((int) currentPosition / 1000);
                ApiManager.getLoggedInUserApi().setRecordResume(recordId, resume, new Callback<Response>() {
                    @Override
                    public void success(Response response, Response response2) {
                        // On success, registry listeners are told that this record's progress
                        // changed; a failure is only logged.
                        ListenerRegistry.getInstance().notifyProgress(recordId);
                        Log.d("SAVERESUME", "SUCCESS");
                    }

                    @Override
                    public void failure(RetrofitError retrofitError) {
                        Log.d("SAVERESUME", "FAILED");
                    }
                });
            }
        }
    }

    // SessionListener implementation ... for CastContext

    @Override
    public void onSessionEnded(CastSession castSession, int error) {
        // Detaches only when the ended session is the one being tracked. recordId is reset in
        // every case, so nothing is saved until loadMedia sets a new record.
        if (castSession == currentSession) {
            detachSession();
        }

        recordId = -1;
    }

    @Override
    public void onSessionEnding(CastSession castSession) {
        // Save resume position
        saveResumePosition();
    }

    @Override
    public void onSessionStarting(CastSession castSession) {

    }

    @Override
    public void onSessionStarted(CastSession castSession, String sessionId) {
        // Attaches to the new session's client so status updates start arriving.
        updateSession();
    }

    @Override
    public void onSessionStartFailed(CastSession castSession, int error) {

    }

    @Override
    public void onSessionResuming(CastSession castSession, String sessionId) {

    }

    @Override
    public void onSessionResumed(CastSession castSession, boolean wasSuspended) {
        // Re-attaches after a resume, since the session's client may differ from the one stored.
        updateSession();
    }

    @Override
    public void onSessionSuspended(CastSession castSession, int reason) {

    }

    @Override
    public void onSessionResumeFailed(CastSession castSession, int error) {

    }

    // END SessionListener implementation


    // Remotes Listener

    @Override
    public void onAdBreakStatusUpdated() {
    }

    @Override
    public void onMetadataUpdated() {

    }

    @Override
    public void onStatusUpdated() {
        // Every status update that finds playback paused sends the position again.
        if (remoteMediaClient.isPaused()) {
            saveResumePosition();
        }
    }

    @Override
    public void onPreloadStatusUpdated() {
    }

    @Override
    public void onQueueStatusUpdated() {

    }

    @Override
    public void onSendingRemoteMediaRequest() {

    }

    // END Remotes Listener

    @Override
    public void addCallback(CastStateListener callback) {
        // Forwards straight to CastContext; removeCallback undoes it.
        castContext.addCastStateListener(callback);
    }

    @Override
    public MenuItem addMediaRouteMenuItem(Menu menu, int menuItemId) {

        // the menu item id is fixed, the parameter is not used
        return CastButtonFactory.setUpMediaRouteButton(context, menu, R.id.media_route_menu_item);
    }

    @Override
    public void setupMediaRouteButton(MediaRouteButton button) {
        CastButtonFactory.setUpMediaRouteButton(context, button);
    }

    @Override
    public boolean isConnected() {
        // True only in the CONNECTED state; connecting or merely available devices count as not
        // connected.
        return castContext.getCastState() == CastState.CONNECTED;
    }

    @Override
    public void disconnect() {
        // true asks the receiver to stop casting as well as ending the local session.
        castContext.getSessionManager().endCurrentSession(true);
    }

    @Override
    public int getControllerLayoutId() {
        // layout resource id
        return 2131492893;
    }

    @Override
    public void setupCastContext(Context context) {
        // Keeps the application context for the route buttons. If CastContext cannot be created,
        // the exception reaches CastDelegate.initialize, which switches to NoOpCastDelegate.
        this.context = context.getApplicationContext();
        castContext = CastContext.getSharedInstance(context.getApplicationContext());
        castContext.getSessionManager().addSessionListener(this, CastSession.class);
    }

    @Override
    public boolean isCastAvailable() {
        // Any state other than NO_DEVICES_AVAILABLE counts as available, including already
        // connected.
        return castContext.getCastState() != CastState.NO_DEVICES_AVAILABLE;
    }

    @Override
    public void removeCallback(CastStateListener callback) {
        castContext.removeCastStateListener(callback);
    }

    @Override
    public void loadMedia(Context context, MediaInfo mediaInfo, int startPosition, boolean playNow, int recordId, boolean adFree) {
        // Without a session and client, the request is dropped and nothing is saved, tracked or
        // opened.
        boolean castSessionAvailable = updateSession();
        if (!castSessionAvailable) {
            return;
        }

        // make sure to save resume position
        saveResumePosition();

        // track as Adjust event ...
        AdjustEvent event = new AdjustEvent(ServerConfig.getInstance().castEventToken);
        // The event token comes from ServerConfig; a tracking event is sent on every successful
        // cast load.
        Adjust.trackEvent(event);

        // Store current recordId ...
        this.recordId = recordId;
        this.adFree = adFree;

        // Load new ...
        MediaLoadOptions options = new MediaLoadOptions.Builder()
                .setAutoplay(playNow).setPlayPosition(startPosition).build();

        remoteMediaClient.load(mediaInfo, options);
        // Opens the expanded controls right after the load request, without waiting for it to
        // finish.
        openExpandedControls(context);
    }
}
