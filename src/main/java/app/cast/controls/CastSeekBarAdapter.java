/*
 * Adapts the three cast seek bar events to matching controller calls, passing every argument
 * through unchanged.
 */
package app.cast.controls;

import app.widget.CastSeekBarListener;

import com.google.android.gms.cast.framework.media.widget.CastSeekBar;

final class CastSeekBarAdapter extends CastSeekBarListener {

    final CastControlsController controller;
    
    CastSeekBarAdapter(CastControlsController controller) {
        this.controller = controller;
    }

    @Override
    public final void onProgressChanged(CastSeekBar seekBar, int progress, boolean fromUser) {
        // fromUser is handed on as given; no event is filtered or changed here.
        controller.onSeekChanged(seekBar, progress, fromUser);
    }

    @Override
    public final void onStartTrackingTouch(CastSeekBar seekBar) {
        controller.onSeekStarted(seekBar);
    }

    @Override
    public final void onStopTrackingTouch(CastSeekBar seekBar) {
        controller.onSeekStopped(seekBar);
    }

}
