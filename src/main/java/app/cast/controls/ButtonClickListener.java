/*
 * Forwards each click to the controller's onButtonClick with the clicked view.
 */
package app.cast.controls;

import android.view.View;

final class ButtonClickListener implements View.OnClickListener {

    final CastControlsController controller;

    ButtonClickListener(CastControlsController controller) {
        this.controller = controller;
    }

    @Override
    public final void onClick(View view) {
        // No state is kept here.
        controller.onButtonClick(view);
    }

}
