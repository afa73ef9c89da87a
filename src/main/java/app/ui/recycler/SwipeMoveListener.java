/*
 * Receives swipe-dismiss, drag-move and drag-end events as adapter positions.
 */
package app.ui.recycler;

public interface SwipeMoveListener {

  void onItemSwiped(int position);

  boolean onItemMoved(int from, int to);

  void onDragFinished();
}
