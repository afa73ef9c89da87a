/*
 * Robolectric tests of the video player. They cover local playback with its controls and the
 * resume position saved on leaving, stepping through a list of telecasts, list entries that cannot
 * play, and handing playback to a cast device. Each test asks PlaybackHelper to start playback,
 * then builds PlayerActivity from the intent PlaybackTest.started returns, as the app would start
 * it. Saved positions are checked by fetching the record from the backend again until its resume
 * position, in seconds, matches.
 */
package com.prinorel.android;

import static com.prinorel.util.PlaybackTest.api;
import static com.prinorel.util.PlaybackTest.press;
import static com.prinorel.util.PlaybackTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.prinorel.cast.ExpandedControlsActivity;
import com.prinorel.util.PlaybackHelper;
import com.prinorel.util.PlaybackTest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

public class PlayerActivityTest extends BackendTestCase {

    /**
     * Kept so a test can drive later lifecycle steps, such as pause, after setup.
     */
    private ActivityController<PlayerActivity> controller;
    private PlayerActivity player;
    private VideoView video;

    @Before
    public void freshBackend() throws Exception {
        PlaybackTest.fresh();
    }

    /** Opens the player the app starts next. */
    private void openPlayer() {
        // setup runs create, start and resume, so the player has already given the VideoView its
        // URI when openPlayer returns.
        controller = Robolectric.buildActivity(PlayerActivity.class, started()).setup();
        player = controller.get();
        video = player.findViewById(R.id.videoView);
    }

    private ShadowVideoView shadowVideo() {
        return shadowOf(video);
    }

    private int visibility(int id) {
        return player.findViewById(id).getVisibility();
    }

    private String text(int id) {
        return ((TextView) player.findViewById(id)).getText().toString();
    }

    /** The saved telecast 902 (no resume position), as the detail plays it. */
    private void play902() {
        PlaybackHelper.loadAndPlay(PlaybackTest.start("demo"), api().fetchRecord(902).getSeldarel());
        openPlayer();
        // With no resume position saved, 902 plays its default file, 902-4.
        assertTrue(shadowVideo().getVideoURIString().endsWith("/files/902-4.mp4"));
    }

    @Test
    public void playsPausesSeeksAndSavesThePositionOnLeaving() {
        play902();
        // The buffering indicator shows until the player reports prepared. onPrepared is fired by
        // hand with a new MediaPlayer, because the shadow VideoView does not prepare on its own.
        assertEquals(View.VISIBLE, visibility(R.id.bufferingIndicator));
        shadowVideo().getOnPreparedListener().onPrepared(new MediaPlayer());
        // 5400_000 ms is 90 minutes and shows as 01:30:00. The position 125_000 ms shows as 02:05,
        // without an hours field.
        shadowVideo().setDuration(5400_000);
        video.seekTo(125_000);
        // Idling one second runs the posted work that fills the position and duration labels and
        // swaps buffering for the pause button.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("02:05", text(R.id.position));
        assertEquals("01:30:00", text(R.id.duration));
        assertEquals(View.VISIBLE, visibility(R.id.pause));
        assertEquals(View.INVISIBLE, visibility(R.id.bufferingIndicator));

        // the controls fade out while playing, a tap brings them back
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        // After about five seconds of playing, the seek bar is GONE. A click on the overlay brings
        // the controls back within a second.
        assertEquals(View.GONE, visibility(R.id.seekBar));
        player.findViewById(R.id.controlsOverlayLayout).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, visibility(R.id.seekBar));

        SeekBar seekBar = player.findViewById(R.id.seekBar);
        SeekBar.OnSeekBarChangeListener seeking = shadowOf(seekBar).getOnSeekBarChangeListener();
        // Seek bar progress counts seconds: progress 600 becomes a seek to 600_000 ms, applied
        // when tracking stops.
        seeking.onStartTrackingTouch(seekBar);
        seekBar.setProgress(600);
        seeking.onStopTrackingTouch(seekBar);
        assertEquals(600_000, video.getCurrentPosition());

        player.findViewById(R.id.pause).performClick();
        assertEquals(ShadowVideoView.PAUSE, shadowVideo().getCurrentVideoState());
        assertEquals(View.VISIBLE, visibility(R.id.play));
        // Pausing the activity saves the position, 600 seconds, to the backend. The save completes
        // asynchronously, so the test waits for the fetched record to show it.
        controller.pause();
        idleUntil(() -> api().fetchRecord(902).getResumePositions().getDefaultPosition() == 600);
    }

    @Test
    public void stepsThroughAListFetchingEachItemAndSavingTheOneLeft() {
        PlaybackHelper.playSeldarelList(PlaybackTest.start("demo"), new ArrayList<>(Arrays.asList(903, 905)));
        openPlayer();
        // The list plays each entry's ad-free file once the entry has been fetched. String.valueOf
        // keeps the poll from failing while the URI is still null.
        idleUntil(() -> String.valueOf(shadowVideo().getVideoURIString()).endsWith("/files/903-4-werbefrei.mp4"));
        // The first entry has no previous button.
        assertEquals(View.GONE, visibility(R.id.previous_seldarel));
        video.seekTo(42_000);

        // Next asks in a dialog whether to resume 905 at its saved 00:20:00. Accepting seeks to
        // 1200_000 ms, and leaving 903 saves 42 seconds as its ad-free resume position.
        player.findViewById(R.id.next_seldarel).performClick();
        assertTrue(press(DialogInterface.BUTTON_POSITIVE).contains("00:20:00"));
        assertTrue(shadowVideo().getVideoURIString().endsWith("/files/905-4-werbefrei.mp4"));
        assertEquals(1200_000, video.getCurrentPosition());
        // 905 is the last entry, so the next button is hidden.
        assertEquals(View.GONE, visibility(R.id.next_seldarel));
        idleUntil(() -> api().fetchRecord(903).getResumePositions().getAdFree() == 42);

        player.findViewById(R.id.previous_seldarel).performClick();
        // Back on 903, the dialog offers the 42 seconds just saved, written as 00:00:42.
        assertTrue(press(DialogInterface.BUTTON_POSITIVE).contains("00:00:42"));
        assertTrue(shadowVideo().getVideoURIString().endsWith("/files/903-4-werbefrei.mp4"));
    }

    @Test
    public void aListEntryWithoutStreamOrRecordIsToldAndStopsBuffering() {
        // 1022 is recorded but not made yet (no stream link), 910 has no record
        PlaybackHelper.playSeldarelList(PlaybackTest.start("demo"), new ArrayList<>(Arrays.asList(1022, 910)));
        openPlayer();
        // Both entries end with one toast each and the buffering indicator hidden. The first shows
        // the no-download text; for the second, the test waits for a second toast after next is
        // pressed.
        idleUntil(() -> ShadowToast.shownToastCount() == 1 && visibility(R.id.bufferingIndicator) == View.INVISIBLE);
        assertEquals(player.getString(R.string.no_download_available), ShadowToast.getTextOfLatestToast());

        player.findViewById(R.id.next_seldarel).performClick();
        // Pressing next shows buffering again while the next entry is fetched.
        assertEquals(View.VISIBLE, visibility(R.id.bufferingIndicator));
        idleUntil(() -> ShadowToast.shownToastCount() == 2 && visibility(R.id.bufferingIndicator) == View.INVISIBLE);
    }

    @Test
    public void theCastButtonMovesPlaybackToTheDeviceAndPausingThereSavesThePosition() {
        play902();
        View castButton = player.findViewById(R.id.mediaRouteButton);
        assertEquals(View.VISIBLE, castButton.getVisibility());
        video.seekTo(95_000);
        // Casting hands the device the same file at the local position of 95_000 ms, finishes the
        // local player and starts ExpandedControlsActivity.
        castButton.performClick();

        RemoteMediaClient device = CastContext.getSharedInstance(player).getSessionManager()
                .getCurrentCastSession().getRemoteMediaClient();
        assertTrue(device.getMediaInfo().getContentId().endsWith("/files/902-4.mp4"));
        assertEquals(95_000, device.getMediaStatus().getStreamPosition());
        assertTrue(player.isFinishing());
        assertEquals(ExpandedControlsActivity.class.getName(), started().getComponent().getClassName());

        // The device plays on for 30 seconds, so pausing there saves 95 s + 30 s = 125 s to the
        // backend.
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        device.pause();
        idleUntil(() -> api().fetchRecord(902).getResumePositions().getDefaultPosition() == 125);
    }
}
