/*
 * Forwards each click to CastControlsController.onImageSecondaryClick, casting the clicked view to
 * ImageView.
 */
package app.cast.controls;

import android.view.View;
import android.widget.ImageView;

final class ImageSecondaryClickListener implements View.OnClickListener {

    final CastControlsController controller;  // Backreference

    ImageSecondaryClickListener(CastControlsController controller) {
        this.controller = controller;
    }

    @Override
    public final void onClick(View view) {
        // Attach only to an ImageView, or this cast throws at click time.
        controller.onImageSecondaryClick((ImageView) view);
    }
}
