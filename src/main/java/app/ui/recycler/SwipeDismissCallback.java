/*
 * ItemTouchHelper callback that lets items be reordered by long-press drag and dismissed by
 * swiping, reporting both to a SwipeMoveListener. In grid layouts items drag in all four
 * directions and cannot be swiped. In other layouts they drag vertically and swipe toward start or
 * end, and setSwipeEnabled can turn swiping off. Holders that implement DragStateListener are told
 * when a drag or swipe starts and after it is cleared.
 */
package app.ui.recycler;

import android.graphics.Canvas;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class SwipeDismissCallback extends
        ItemTouchHelper.Callback {

  private final SwipeMoveListener callback;

  private boolean swipeEnabled;

  public SwipeDismissCallback(SwipeMoveListener callback) {
    this.callback = callback;
    swipeEnabled = true;
  }

  @Override
  public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
    // Only the start of a drag or swipe is reported here; its end is reported from clearView.
    if (actionState != ItemTouchHelper.ACTION_STATE_IDLE && viewHolder instanceof DragStateListener) {
      ((DragStateListener) viewHolder).onPreBind();
    }
    super.onSelectedChanged(viewHolder, actionState);
  }

  @Override
  public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    callback.onItemSwiped(viewHolder.getAdapterPosition());
  }

  public void setSwipeEnabled(boolean enabled) {
    swipeEnabled =  enabled;
  }

  @Override
  public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
    super.clearView(recyclerView, viewHolder);
    // Restores the opacity that onChildDraw lowered during a swipe, or a reused view would keep
    // it.
    viewHolder.itemView.setAlpha(1f);
    callback.onDragFinished();
    if (viewHolder instanceof DragStateListener) {
      ((DragStateListener) viewHolder).onDragCleared();
    }
  }

  @Override
  public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
    int dragFlags = 0;
    int swipeFlags = 0;
    if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
      dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN
              | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
    }
    else {
      dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
      swipeFlags = ItemTouchHelper.START | ItemTouchHelper.END;
    }
    return ItemTouchHelper.Callback
            .makeMovementFlags(dragFlags, swipeFlags);
  }

  @Override
  public boolean isLongPressDragEnabled() {
    return true;
  }

  @Override
  public boolean isItemViewSwipeEnabled() {
    return swipeEnabled;
  }

  @Override
  public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
    if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
      // The item fades with distance: moving 270px on a 1080px-wide item gives 1 - 0.25 = 0.75
      // alpha.
      float alpha = 1 - Math.abs(dX) / viewHolder.itemView.getWidth();
      viewHolder.itemView.setAlpha(alpha);
      viewHolder.itemView.setTranslationX(dX);
    }
    else {
      super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }
  }

  @Override
  public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
    // Returning false cancels the move, so the listener only sees moves between rows of the same
    // view type.
    if (viewHolder.getItemViewType() != target.getItemViewType()) {
      return false;
    }
    callback.onItemMoved(viewHolder.getAdapterPosition(), target.getAdapterPosition()
    );
    return true;
  }
}
