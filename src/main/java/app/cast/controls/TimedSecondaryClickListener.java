/*
 * Ties one item id to a view's clicks, so the controller's onTimedSecondaryClick learns which item
 * was clicked.
 */
package app.cast.controls;

import android.view.View;

final class TimedSecondaryClickListener implements View.OnClickListener {

    final CastControlsController controller;  // Backreference
    /**
     * Fixed at construction.
     */
    final long itemId;

    TimedSecondaryClickListener(CastControlsController controller, long itemId) {
        this.controller = controller;
        this.itemId = itemId;
    }

    @Override
    public final void onClick(View view) {
        controller.onTimedSecondaryClick(view, itemId);
    }
}
