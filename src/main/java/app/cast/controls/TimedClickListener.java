/*
 * Ties one item id to a view's clicks, so the controller's onTimedClick learns which item was
 * clicked.
 */
package app.cast.controls;

import android.view.View;

final class TimedClickListener implements View.OnClickListener {

    final CastControlsController controller;  // Backreference

    /**
     * Fixed at construction.
     */
    final long itemId;

    TimedClickListener(CastControlsController controller, long itemId) {
        this.controller = controller;
        this.itemId = itemId;
    }

    @Override
    public final void onClick(View view) {
        controller.onTimedClick(view, itemId);
    }
}
