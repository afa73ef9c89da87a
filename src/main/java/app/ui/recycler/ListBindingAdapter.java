/*
 * Adapter over a List that inflates one layout for every row and lets the subclass wrap it in a
 * DataViewHolder via createHolder. It binds a row by passing items.get(position) to the holder's
 * setItem.
 */
package app.ui.recycler;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public abstract class ListBindingAdapter extends RecyclerView.Adapter {

  private int layoutId;

  /**
   * The list is kept by reference, not copied, so changes to it appear only after the matching
   * notify call.
   */
  private List items;

  public ListBindingAdapter(List items, int layoutId) {
    this.items = items;
    this.layoutId = layoutId;
  }

  public Object getItem(int position) {
    return items.get(position);
  }

  public List getItems() {
    return items;
  }

  public final void bindItem(DataViewHolder holder, int position) {
    holder.setItem(items.get(position));
  }

  @Override
  public final DataViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return createHolder(LayoutInflater.from(parent.getContext()).inflate(
        layoutId, parent, false));
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    bindItem((DataViewHolder) holder, position);
  }

  @Override
  public final int getItemCount() {
    return items.size();
  }

  public abstract DataViewHolder createHolder(View view);
}
