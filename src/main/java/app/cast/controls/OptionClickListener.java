/*
 * Passes each click to the controller's onOptionClick, with the clicked view unchanged.
 */
package app.cast.controls;

import android.view.View;

final class OptionClickListener implements View.OnClickListener {

    final CastControlsController controller;  // Backreference

    OptionClickListener(CastControlsController controller) {
        this.controller = controller;
    }

    @Override
    public final void onClick(View view) {
        // Every click goes to the same controller.
        controller.onOptionClick(view);
    }
}
