/*
 * Plays a video full-screen in a VideoView with controls that fade in and out together. It plays
 * either one stream named in the launching intent or a list of seldarel ids, fetching each record
 * and its stream link from the logged-in user API. setPlayerState decides which of play, pause and
 * the buffering indicator shows, and whether the controls hide on a timer. The position is kept in
 * resumePositionMs, captured in onPause and when skipping, and stored through saveResumePosition.
 * onResume seeks back to that position and registers a cast listener that hands playback to a
 * connected device and closes this screen.
 */
package com.prinorel.android;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.mediarouter.app.MediaRouteButton;

import api.ApiManager;
import valvolin.CastDelegate;
import app.config.ServerConfig;
import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.framework.CastState;
import com.google.android.gms.cast.framework.CastStateListener;
import com.prinorel.download.AppDownloadManager;
import com.prinorel.model.api.Record;
import com.prinorel.model.api.RecordDownload;
import com.prinorel.model.api.SetRecordResume;
import com.prinorel.util.ListenerRegistry;
import com.prinorel.util.RepeatingRunnable;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class PlayerActivity extends AppCompatActivity {

    // player States
    private static final int PLAYER_STATE_BUFFERING = 100;
    /**
     * PLAYING and PAUSED, like BUFFERING, are only compared for equality, so their numbers need
     * only be distinct.
     */
    private static final int PLAYER_STATE_PLAYING = 101;
    private static final int PLAYER_STATE_PAUSED = 102;

    private VideoView videoView;
    private MediaInfo mediaInfo;
    private String videoUrl;
    /**
     * Kept in milliseconds, the unit VideoView.seekTo takes; the intent's resume extra and the
     * server's resume positions are in seconds and are multiplied by 1000 when stored here.
     */
    private int resumePositionMs = 0;
    private CastDelegate castDelegate;
    // controls
    private View controlsOverlay;
    /**
     * Its max and progress are whole seconds, not milliseconds; see updateProgress and
     * onStopTrackingTouch.
     */
    private SeekBar seekBar;
    private TextView durationView;
    private TextView positionView;
    private ProgressBar bufferingIndicator;
    private ImageView playButton;
    private ImageView pauseButton;
    private ImageView nextButton;
    private ImageView previousButton;
    private MediaRouteButton castButton;

    /**
     * Always one of the PLAYER_STATE constants, and changed only through setPlayerState so the
     * views follow it.
     */
    private int playerState;
    /**
     * True while the user drags the seek bar, so progressUpdater does not move the thumb under the
     * finger.
     */
    private boolean seeking = false;
    /**
     * The seldarel whose resume position is saved; -1 means none, see onCreate.
     */
    private int seldarelId;
    private boolean adFree;
    private boolean isLocal;    // if media is a local download
    /**
     * Holds Integer seldarel ids and is indexed by seldarelIndex. It stays null unless the intent
     * carries EXTRA_SELDAREL_LIST, so code that runs without that extra must not dereference it.
     */
    private List<Integer> seldarelList;
    /**
     * Starts at the list offset extra or 0, and only skipToSeldarel moves it, always within the
     * list bounds.
     */
    private int seldarelIndex;
    /**
     * These views fade in and out together. The cast button and the seldarel panel join the list
     * only under certain conditions.
     */
    private List<View> controlViews = new ArrayList<View>(6);


    /**
     * Copies the player's duration and position into the seek bar and the time labels, except
     * during a drag.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (seeking) return;
            updateProgress(videoView.getDuration(), videoView.getCurrentPosition());
        }
    };

    /**
     * Started in onResume and stopped in onPause, so progress is refreshed only while this screen
     * is in the foreground.
     */
    private RepeatingRunnable progressTimer = new RepeatingRunnable(500, progressUpdater);

    /**
     * Put on the overlay once the controls are hidden, so the next tap brings them back with
     * auto-hide.
     */
    private View.OnClickListener showControlsListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showControls(false);
        }
    };
    /**
     * Put on the overlay once the controls have faded in; while paused a tap does nothing, so the
     * controls stay on screen.
     */
    private View.OnClickListener hideOnTapListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (videoView.isPlaying()) {
                cancelHideControls();
                hideControls();
            }
        }
    };
    /**
     * Created on the main thread, so hideControlsRunnable runs there and may touch views.
     */
    private Handler handler = new Handler();
    private Runnable hideControlsRunnable = new Runnable() {
        @Override
        public void run() {
            hideControls();
        }
    };
    /**
     * Added in onResume and removed in onPause, so a cast connection is only acted on while this
     * screen is showing.
     */
    private CastStateListener castStateListener = new CastStateListener() {
        @Override
        public void onCastStateChanged(int newState) {
            updateCastButton();
            // Once a cast device is connected, playback moves to it at the current position and
            // this local player closes.
            if (newState == CastState.CONNECTED) {
                castDelegate.loadMedia(PlayerActivity.this, mediaInfo, videoView.getCurrentPosition(), true, seldarelId, adFree);
                finish();
            }
        }
    };

    /**
     * Handler.removeCallbacks drops every pending post of hideControlsRunnable, including the
     * several that showControls can queue, one per faded-in view.
     */
    private void cancelHideControls() {
        handler.removeCallbacks(hideControlsRunnable);
    }


    /**
     * Views are made VISIBLE before the fade because hideControls leaves them GONE, and alpha
     * alone would not show them. With persistent false, the end of each view's fade sets the
     * tap-to-hide listener and queues a hide, so five views queue five posts. With persistent true
     * no hide is queued and the controls stay up.
     */
    private void showControls(final boolean persistent) {

        for (final View view : controlViews) {
            view.setVisibility(View.VISIBLE);
            view.animate().alpha(1.0f).setDuration(300).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (!persistent) {
                        controlsOverlay.setOnClickListener(hideOnTapListener);
                        scheduleHideControls();
                    }
                }
            });
        }
    }

    /**
     * Fades every control out, then marks it GONE so it takes no taps, puts the window back into
     * full screen with the navigation bar hidden, and lets the next overlay tap show the controls.
     * These steps run at the end of each view's fade, so they repeat once per view.
     */
    private void hideControls() {

        for (final View controlView : controlViews) {
            controlView.animate().alpha(0.0f).setDuration(300).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    controlView.setVisibility(View.GONE);
                    PlayerActivity.this.getWindow().getDecorView().setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_FULLSCREEN
                                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                    controlsOverlay.setOnClickListener(showControlsListener);
                }
            });
        }
    }

    /**
     * Splits a count of seconds into hours, minutes and seconds, and shows hours only when there
     * is at least one. For 3725, hours is 1 with 125 left, minutes 2 with 5 left, giving
     * "01:02:05"; 59 gives "00:59".
     */
    private String formatTime(int durationSecs) {
        int minutes = 0;
        int hours = 0;
        if (durationSecs >= 3600) {
            hours = durationSecs / 3600;
            durationSecs = durationSecs % 3600;
        }

        if (durationSecs >= 60) {
            minutes = durationSecs / 60;
            durationSecs = durationSecs % 60;
        }

        if (hours > 0) {
            return String.format("%02d:%02d:%02d", hours, minutes, durationSecs);
        } else {
            return String.format("%02d:%02d", minutes, durationSecs);
        }
    }

    /**
     * Fetches the record for the id at seldarelIndex, then its stream link in the preferred
     * format, then starts playback, asking first whether to resume when the record has a saved
     * position. Call it only with seldarelList set. Both answers arrive later, so each callback
     * first checks that the same id is still selected.
     */
    private void loadCurrentSeldarel() {

        // An empty list leaves the player as it is, with nothing loaded.
        if (seldarelList.size() == 0) return;

        final int requestedId = seldarelList.get(seldarelIndex);
        // The id is set before the request, so saveResumePosition targets the new seldarel even
        // while loading is still in progress.
        seldarelId = requestedId;
        ApiManager.getLoggedInUserApi().getRecord(requestedId, new Callback<Record>() {

            @Override
            public void success(Record record, Response response) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                // The format is read from default shared preferences, and 4 is used when nothing
                // is stored.
                int playFormat = prefs.getInt("com.prinorel.android.PREF_PLAY_FORMAT", 4);
                if (playFormat == 6 && !record.hasHD()) {
                    playFormat = 5; // Fall back if HD is not available for this seldarel
                }
                // The stream request uses requestedId, captured at the start, so it stays tied to
                // the record just fetched.
                ApiManager.getLoggedInUserApi().getRecordDownloadAsync(requestedId, playFormat, adFree, true, new Callback<RecordDownload>() {

                    @Override
                    public void success(RecordDownload download, Response response) {

                        // Example: tapping next twice moves from id A to B to C; when B's link
                        // arrives, the list at seldarelIndex holds C, so B's answer is dropped and
                        // only C plays.
                        if (seldarelList.get(seldarelIndex) != requestedId) {
                            // It's no longer active due to fast clicking
                            return;
                        }

                        // Resume positions are whole seconds; when adFree is set, the ad-free
                        // value replaces the default one.
                        int position = record.getResumePositions().getDefaultPosition();
                        if (adFree) {
                            position = record.getResumePositions().getAdFree();
                        }

                        // If exists previous saved position to resume -> Show a dialog asking user if he wants to resume
                        if (position > 0) {

                            // For 3725 seconds this gives 1, 2 and 5, shown as "01:02:05"; unlike
                            // formatTime, hours are always shown here.
                            int hours = position / 3600;
                            int minutes = (position % 3600) / 60;
                            int seconds = position % 60;

                            String durationTime = String.format("%02d:%02d:%02d", hours, minutes, seconds);
                            AlertDialog.Builder builder = new AlertDialog.Builder(PlayerActivity.this);
                            builder.setTitle(getString(R.string.video_resume_title));
                            builder.setMessage(String.format(getString(R.string.dialog_message_resume_playing), durationTime));

                            // A final copy, because the anonymous dialog listeners can only
                            // capture final or effectively final locals.
                            final int savedPosition = position;

                            // Set up the buttons
                            builder.setPositiveButton(getString(R.string.yes),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Kept in milliseconds, the unit that seekTo and
                                            // saveResumePosition expect.
                                            resumePositionMs = savedPosition * 1000;
                                            videoView.setVideoURI(Uri.parse(download.getStreamingUrl()));
                                            videoView.seekTo(resumePositionMs);
                                            videoView.start();
                                        }
                                    });
                            builder.setNegativeButton(getString(R.string.no),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Declining starts the stream from the beginning and
                                            // leaves resumePositionMs as it was.
                                            videoView.setVideoURI(Uri.parse(download.getStreamingUrl()));
                                            videoView.start();
                                            dialog.cancel();
                                        }
                                    });

                            builder.show();
                        } else {
                            // With no saved position, or zero, playback starts at once without a
                            // dialog.
                            videoView.setVideoURI(Uri.parse(download.getStreamingUrl()));
                            videoView.start();
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // As on success, a stale answer is dropped; else nothing can play, so the
                        // buffering stops and the user is told (next and previous stay usable).
                        if (seldarelList.get(seldarelIndex) != requestedId) {
                            return;
                        }
                        Toast.makeText(PlayerActivity.this, R.string.no_download_available, Toast.LENGTH_LONG).show();
                        // PAUSED hides the buffering indicator and shows the play button with the
                        // controls, which stay up.
                        setPlayerState(PLAYER_STATE_PAUSED);
                    }
                });
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                // Same as when the stream link fails.
                if (seldarelList.get(seldarelIndex) != requestedId) {
                    return;
                }
                Toast.makeText(PlayerActivity.this, R.string.no_download_available, Toast.LENGTH_LONG).show();
                setPlayerState(PLAYER_STATE_PAUSED);
            }
        });
    }

    /**
     * Stores the position for seldarelId, and does nothing while that id is -1. For streamed media
     * it sends resumePositionMs to the server in whole seconds, so callers must update
     * resumePositionMs first; 125999 ms is sent as 125. For a local download it hands the video
     * view's current position to the download manager instead.
     */
    private void saveResumePosition() {
        // Save position in remote server
        if (seldarelId != -1) {

            if (!isLocal) {
                SetRecordResume resumeInfo = new SetRecordResume();
                resumeInfo.setAdFree(adFree);
                resumeInfo.setPosition(resumePositionMs / 1000);
                ApiManager.getLoggedInUserApi().setRecordResume(seldarelId, resumeInfo, new Callback<Response>() {

                    @Override
                    public void success(Response result, Response response) {
                        // On success, listeners registered for this id are told that progress
                        // changed; a failure is only logged and not retried.
                        ListenerRegistry.getInstance().notifyProgress(seldarelId);
                        Log.d("SAVERESUME", "SUCCESS");
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        Log.d("SAVERESUME", "FAILED");
                    }
                });
            } else {

                // Save position for the local download
                int positionInSeconds = videoView.getCurrentPosition() / 1000;
                AppDownloadManager.getInstance().updateResumePosition(seldarelId, positionInSeconds);
            }
        }
    }


    /**
     * Earlier posts are not removed, so callers that want a single pending hide must cancel first.
     */
    private void scheduleHideControls() {
        handler.postDelayed(hideControlsRunnable, 3000); // Delay 3 seconds
    }

    /**
     * The only place playerState changes, so the controls always match it.
     */
    private void setPlayerState(int playerState) {
        this.playerState = playerState;
        updateStateViews();
    }

    /**
     * Updates the controls for the current player state
     */
    private void updateStateViews() {
        // PLAYING starts the 3-second auto-hide; BUFFERING and PAUSED cancel it and show the
        // controls without auto-hide, so they stay up while nothing plays.
        if (playerState == PLAYER_STATE_PLAYING) {
            scheduleHideControls();
        } else {
            cancelHideControls();
            showControls(true);
        }

        // Buffering indicator is invisible when not buffering
        bufferingIndicator.setVisibility(playerState == PLAYER_STATE_BUFFERING
                ? View.VISIBLE : View.INVISIBLE);

        // Play button is visible only when paused
        playButton.setVisibility(playerState == PLAYER_STATE_PAUSED ? View.VISIBLE : View.INVISIBLE);

        // Pause button is visible only when playing
        pauseButton.setVisibility(playerState == PLAYER_STATE_PLAYING ? View.VISIBLE : View.INVISIBLE);

    }

    /**
     * Example: a duration of 125999 ms sets the seek bar max to 125 and the label to "02:05"; the
     * seek bar works in seconds throughout.
     */
    private void updateProgress(long durationMillis, long positionMillis) {

        // Ignore the fractional second so that the duration is not rounded up
        int duration = (int) (durationMillis / 1000);
        int position = (int) (positionMillis / 1000);

        seekBar.setMax(duration);
        seekBar.setProgress(position);
        durationView.setText(formatTime(duration));
        positionView.setText(formatTime(position));
    }


    /**
     * Assumes seldarelList is non-null. Previous is hidden on the first entry and next on the
     * last.
     */
    private void updateNavButtons() {
        // Both buttons are shown first, so moving away from an end of the list brings the hidden
        // one back. With one entry both are hidden; at index 0 of 3 only previous is hidden.
        nextButton.setVisibility(View.VISIBLE);
        previousButton.setVisibility(View.VISIBLE);

        if (seldarelIndex == 0) previousButton.setVisibility(View.GONE);
        if ((seldarelIndex + 1) == seldarelList.size()) nextButton.setVisibility(View.GONE);
    }

    /**
     * Runs from onCreate and on every cast state change.
     */
    private void updateCastButton() {
        if (mediaInfo != null && castDelegate.isCastAvailable()) {
            // The cast button is only added to the fading controls while casting is possible and
            // there is media to hand over, and only once however often the state changes.
            if (!controlViews.contains(castButton)) {
                controlViews.add(castButton);
            }
            // This also fades in the other controls with auto-hide.
            showControls(false);
        } else {
            // Hidden directly, because once removed from controlViews the fades no longer touch
            // it.
            castButton.setVisibility(View.INVISIBLE);
            controlViews.remove(castButton);
        }
    }

    /**
     * Moves one step through seldarelList and starts loading that entry. At either end, or with no
     * list or an empty one, it returns without touching playback. onCompletion also calls it.
     */
    void skipToSeldarel(boolean forward) {

        // Without a network the next seldarel cannot be fetched, so the player closes instead.
        if (!AppDownloadManager.getInstance().isNetworkAvailable()) {
            finish();
            return;
        }

        // The network check runs before this one, so without a network the player closes even when
        // there is no list.
        if (seldarelList == null || seldarelList.size() == 0)
            return;    // No seldarel list available

        if (forward) {
            // Example: with 3 entries at index 2, 2 + 1 >= 3, so forward is ignored.
            if (seldarelIndex + 1 >= seldarelList.size()) return; // Last seldarel -> Ignore

            ++seldarelIndex;
        } else {
            if (seldarelIndex == 0) return; // already the first -> Ignore

            --seldarelIndex;
        }

        // The position of the outgoing seldarel is captured before the index change takes effect,
        // because saveResumePosition reads it. seldarelId still holds the old id until
        // loadCurrentSeldarel runs.
        resumePositionMs = videoView.getCurrentPosition();

        // Save resume position
        saveResumePosition();

        // The outgoing entry stops before the new one is requested, so nothing plays while
        // buffering.
        videoView.stopPlayback();

        videoView.setVisibility(View.GONE);
        videoView.setVisibility(View.VISIBLE);

        // BUFFERING keeps the controls up until onPrepared sets PLAYING.
        setPlayerState(PLAYER_STATE_BUFFERING);
        updateNavButtons();
        loadCurrentSeldarel();
    }

    /**
     * Reads the intent extras, binds the views and listeners, and sets the video source; loading
     * from the seldarel list comes last, because it needs the views and the index in place.
     */
    @Override
    public void onCreate(Bundle bundle) {

        super.onCreate(bundle);

        castDelegate = CastDelegate.getInstance();

        Intent intent = getIntent();
        // Cast media info wins over a plain URL; its content id is used as the stream address
        // further down.
        if (intent.hasExtra("com.prinorel.android.PlayerActivity.EXTRA_MEDIA_INFO")) {
            mediaInfo = intent.getParcelableExtra("com.prinorel.android.PlayerActivity.EXTRA_MEDIA_INFO");
        } else if (intent.hasExtra("com.prinorel.android.PlayerActivity.EXTRA_VIDEO_URL")) {
            videoUrl = intent.getExtras().getString("com.prinorel.android.PlayerActivity.EXTRA_VIDEO_URL");
        }


        // The value -1 means there is no seldarel, so no resume position is saved.
        seldarelId = -1;
        adFree = false;

        if (intent.hasExtra("com.prinorel.android.PlayerActivity.EXTRA_SELDAREL_ID")) {
            seldarelId = intent.getExtras().getInt("com.prinorel.android.PlayerActivity.EXTRA_SELDAREL_ID");
        }
        if (intent.hasExtra("com.prinorel.android.PlayerActivity.EXTRA_AD_FREE")) {
            adFree = intent.getExtras().getBoolean("com.prinorel.android.PlayerActivity.EXTRA_AD_FREE");
        }

        if (intent.hasExtra("com.prinorel.android.PlayerActivity.EXTRA_ISLOCAL")) {
            isLocal = intent.getExtras().getBoolean("com.prinorel.android.PlayerActivity.EXTRA_ISLOCAL");
        }

        // Every view lookup below depends on this layout.
        setContentView(R.layout.activity_player);
        videoView = (VideoView) findViewById(R.id.videoView);
        controlsOverlay = findViewById(R.id.controlsOverlayLayout);
        seekBar = (SeekBar) findViewById(R.id.seekBar);
        durationView = (TextView) findViewById(R.id.duration);
        positionView = (TextView) findViewById(R.id.position);
        bufferingIndicator = (ProgressBar) findViewById(R.id.bufferingIndicator);
        playButton = (ImageView) findViewById(R.id.play);
        pauseButton = (ImageView) findViewById(R.id.pause);
        // Setup the Content Caster button
        castButton = (MediaRouteButton) findViewById(R.id.mediaRouteButton);

        castDelegate.setupMediaRouteButton(castButton);

        castButton.setVisibility(castDelegate.isCastAvailable() ? View.VISIBLE : View.INVISIBLE);
        // This runs before the other controls join controlViews, so when castable media is present
        // the cast button comes first in the list.
        updateCastButton();

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videoView.start();
                // Pressing play sets PLAYING at once, which also starts the auto-hide.
                setPlayerState(PLAYER_STATE_PLAYING);
            }
        });

        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videoView.pause();
                setPlayerState(PLAYER_STATE_PAUSED);
            }
        });

        ViewGroup seldarelPanel = (ViewGroup) findViewById(R.id.seldarelPanel);
        nextButton = (ImageView) findViewById(R.id.next_seldarel);
        nextButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        skipToSeldarel(true);
                    }
                }
        );

        previousButton = (ImageView) findViewById(R.id.previous_seldarel);
        previousButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        skipToSeldarel(false);
                    }
                }
        );

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags update the label; progress set by updateProgress is ignored
                // here.
                if (seeking && fromUser) {
                    positionView.setText(formatTime(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // While this is true, progressUpdater leaves the seek bar alone, and the pending
                // hides are cancelled so the controls stay during the drag.
                seeking = true;
                cancelHideControls();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Log.d("PLAYER", "Seeking");
                // Progress is whole seconds, so a progress of 90 seeks to 90000 ms.
                videoView.seekTo(seekBar.getProgress() * 1000);
                seeking = false;
                if (videoView.isPlaying()) { // Don't hide the controls if paused
                    scheduleHideControls();
                }
            }
        });

        // The base set of fading controls. The play button and the buffering indicator are not in
        // it; only updateStateViews sets their visibility.
        controlViews.add(seekBar);
        controlViews.add(positionView);
        controlViews.add(durationView);
        controlViews.add(pauseButton);

        // hideControls turns on full screen; when the system bars come back and the full-screen
        // flag clears, the controls show again with auto-hide.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                // Show the controls again once we leave full screen
                if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                    showControls(false);
                }
            }
        });

        // Stays buffering until onPrepared reports that the stream is ready.
        setPlayerState(PLAYER_STATE_BUFFERING);

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                Log.d("MEDIA", "Prepared");
                // PLAYING also queues the auto-hide of the controls.
                setPlayerState(PLAYER_STATE_PLAYING);
                mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                    @Override
                    public boolean onInfo(MediaPlayer mp, int what, int extra) {
                        Log.d("MEDIA", "" + what);
                        // Returning false leaves the event unhandled; the listener only logs it.
                        return false;
                    }
                });
            }
        });

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {

                // The completion event, using the token from ServerConfig, is tracked only when
                // the intent carried media info.
                if (mediaInfo != null) {
                    AdjustEvent adjEvent = new AdjustEvent(
                            ServerConfig.getInstance().playbackCompleteEventToken);
                    // Track playback completion event
                    Adjust.trackEvent(adjEvent);
                }

                // When a seldarel finishes, the next one in the list starts. On the last one, or
                // with no list, nothing happens.
                skipToSeldarel(true);
            }
        });

        // A list given further down replaces this source once its stream link arrives.
        if (mediaInfo != null) {
            videoView.setVideoURI(Uri.parse(mediaInfo.getContentId()));
        } else if (intent.hasExtra("com.prinorel.android.PlayerActivity.EXTRA_VIDEO_URL")) {
            videoView.setVideoURI(Uri.parse(videoUrl));
        }

        if (intent.hasExtra("com.prinorel.android.PlayerActivity.EXTRA_RESUME_POSITION")) {
            // The extra is in seconds, so 90 becomes 90000 ms, which onResume seeks to.
            resumePositionMs = 1000 * intent.getExtras().getInt("com.prinorel.android.PlayerActivity.EXTRA_RESUME_POSITION");
        }

        seldarelPanel.setVisibility(View.GONE);

        // The seldarel panel fades with the controls only when a list offset is given. It becomes
        // visible only when a list is also present.
        if (intent.hasExtra("com.prinorel.android.PlayerActivity.EXTRA_SELDAREL_LIST_OFFSET")) {
            // Without the list extra this index is set but never used, since skipToSeldarel
            // returns when the list is null.
            seldarelIndex = intent.getExtras().getInt("com.prinorel.android.PlayerActivity.EXTRA_SELDAREL_LIST_OFFSET");
            controlViews.add(seldarelPanel);
        } else {
            seldarelIndex = 0;
        }

        if (intent.hasExtra("com.prinorel.android.PlayerActivity.EXTRA_SELDAREL_LIST")) {
            seldarelList = intent.getExtras().getIntegerArrayList("com.prinorel.android.PlayerActivity.EXTRA_SELDAREL_LIST");
            seldarelPanel.setVisibility(View.VISIBLE);

            // The nav buttons need the list and the index set above; loading is asynchronous and
            // replaces any source set earlier.
            updateNavButtons();
            loadCurrentSeldarel();

        }
    }

    @Override
    protected void onPause() {
        // Order matters: the position is read before pausing and saved afterwards, and the cast
        // listener is removed so that a connection made while away does not start casting.
        progressTimer.stop();

        // Pause playback
        resumePositionMs = videoView.getCurrentPosition();
        videoView.pause();

        castDelegate.removeCallback(castStateListener);
        Adjust.onPause();

        saveResumePosition();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Adjust.onResume();
        castDelegate.addCallback(castStateListener);

        progressTimer.start();

        // On first start this is the intent's resume position or 0; after a pause it is where
        // playback stopped.
        videoView.seekTo(resumePositionMs);
        videoView.start();
    }

}
