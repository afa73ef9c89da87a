/*
 * View holder that stores its bound item and hands it to bindItem.
 */
package app.ui.recycler;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class DataViewHolder extends RecyclerView.ViewHolder {

  private Object item;

  public DataViewHolder(View itemView) {
    super(itemView);
    // Runs inside the super constructor, before subclass field initializers.
    initViews(itemView);
  }

  public final Object getItem() {
    return item;
  }

  public final void setItem(Object item) {
    this.item = item;
    bindItem(item);
  }

  public abstract void initViews(View itemView);

  public abstract void bindItem(Object item);
}
