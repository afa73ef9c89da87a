/*
 * Passes each click to the controller's onToggleClick, with the clicked view unchanged.
 */
package app.cast.controls;

import android.view.View;

final class ToggleClickListener implements View.OnClickListener {

    final CastControlsController controller;  // Backreference

    ToggleClickListener(CastControlsController controller) {
        this.controller = controller;
    }

    @Override
    public final void onClick(View view) {
        // No state is kept here.
        controller.onToggleClick(view);
    }
}
