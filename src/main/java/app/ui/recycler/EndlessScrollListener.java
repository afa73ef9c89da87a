/*
 * Scroll listener that calls onLoadMore once the last visible item is within five positions of the
 * end, then stays silent until resetLoading is called. It binds to the RecyclerView's
 * LinearLayoutManager on the first scroll event.
 */
package app.ui.recycler;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {

  private LinearLayoutManager layoutManager;

  private int visibleThreshold = 5;
  private int previousTotal = 0;
  private boolean loading = false;

  @Override
  public final void onScrolled(RecyclerView view, int dx, int dy) {
    if (layoutManager == null) {
      RecyclerView.LayoutManager lm = view.getLayoutManager();
      if (lm instanceof LinearLayoutManager) {
        layoutManager = (LinearLayoutManager) lm;
      }
      else {
        throw new IllegalStateException("This class can be only used with subclasses of LinearLayoutManager");
      }
    }
    if (!loading) {
      int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
      int totalItemCount = layoutManager.getItemCount();

      // With 30 items, this fires once position 24 or later is visible, unless 30 equals the value
      // passed to setPreviousTotal.
      if (totalItemCount != previousTotal && lastVisibleItem >= totalItemCount - 1 - visibleThreshold) {
        loading = true;
        onLoadMore();
      }
    }
  }

  public abstract void onLoadMore();

  /**
   * Call to inform this scroll listener that loading the extra items is finished
   */
  public void resetLoading() {
    loading = false;
  }

  public void setPreviousTotal(int total) {
    previousTotal = total;
  }
}
