/*
 * Forwards each click to CastControlsController.onImageClick, casting the clicked view to
 * ImageView.
 */
package app.cast.controls;

import android.view.View;
import android.widget.ImageView;

final class ImageClickListener implements View.OnClickListener {

    final CastControlsController controller;

    ImageClickListener(CastControlsController controller) {
        this.controller = controller;
    }

    @Override
    public final void onClick(View view) {
        // Attach only to an ImageView, or this cast throws.
        controller.onImageClick((ImageView) view);
    }
}
