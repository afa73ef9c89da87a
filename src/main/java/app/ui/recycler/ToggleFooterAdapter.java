/*
 * Wraps another adapter and can append one footer row after its items, shown or hidden by
 * setFooterVisible. Inner positions pass through unchanged because the footer always sits last.
 * The footer uses view type -1000, so the inner adapter must not use that value, and the footer is
 * never bound. Inner change notifications are relayed with the same positions.
 */
package app.ui.recycler;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public class ToggleFooterAdapter extends RecyclerView.Adapter {

  private RecyclerView.Adapter inner;

  private int layoutId;

  /**
   * Starts hidden, so the adapter at first reports exactly the inner item count.
   */
  private boolean footerVisible = false;

  public ToggleFooterAdapter(RecyclerView.Adapter inner, int layoutId) {
    this.inner = inner;
    // The observer field is already set here, because instance field initializers run before the
    // constructor body.
    inner.registerAdapterDataObserver(observer);
    this.layoutId = layoutId;
  }

  public void setFooterVisible(boolean visible) {
    if (visible != footerVisible) {
      footerVisible = visible;
      // A full refresh covers both adding and removing the footer row.
      notifyDataSetChanged();
    }
  }

  @Override
  public int getItemCount() {
    if (footerVisible) return inner.getItemCount() + 1;
    else return inner.getItemCount();
  }

  @Override
  public int getItemViewType(int position) {
    // With 4 inner items and the footer shown, the count is 5 and position 4 is the footer.
    if (footerVisible && position == getItemCount() - 1) return -1000;
    return inner.getItemViewType(position);
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    if (viewType == -1000) {
      View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
      return new FooterHolder(view);
    }
    return inner.onCreateViewHolder(parent, viewType);
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    if (footerVisible && position == getItemCount() - 1) return;
    inner.onBindViewHolder(holder, position);
  }

  private static class FooterHolder extends RecyclerView.ViewHolder {
    public FooterHolder(View itemView) {
      super(itemView);
    }
  }

  private RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
    @Override
    public void onChanged() {
      ToggleFooterAdapter.this.notifyDataSetChanged();
    }

    @Override
    public void onItemRangeChanged(int positionStart, int itemCount) {
      ToggleFooterAdapter.this.notifyItemRangeChanged(positionStart, itemCount);
    }

    @Override
    public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
      ToggleFooterAdapter.this.notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public void onItemRangeRemoved(int positionStart, int itemCount) {
      ToggleFooterAdapter.this.notifyItemRangeRemoved(positionStart, itemCount);
    }
  };
}
