/*
 * Holder callbacks for the start and end of a drag or swipe.
 */
package app.ui.recycler;

public interface DragStateListener {
  void onDragCleared();
  void onPreBind();
}
