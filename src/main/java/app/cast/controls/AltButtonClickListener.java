/*
 * Forwards each click to the controller's onAltButtonClick with the clicked view.
 */
package app.cast.controls;

import android.view.View;

final class AltButtonClickListener implements View.OnClickListener {

    final CastControlsController controller;

    AltButtonClickListener(CastControlsController controller) {
        this.controller = controller;
    }

    @Override
    public final void onClick(View view) {
        // No state is kept here.
        controller.onAltButtonClick(view);
    }

}
