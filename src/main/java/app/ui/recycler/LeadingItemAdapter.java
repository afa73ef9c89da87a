/*
 * Wraps another adapter and shows one extra view at position 0, shifting every inner position by
 * one. The leading row uses view type -1000, so the inner adapter must not use that value. That
 * row gets a plain holder and is never bound, so onCreateLeadingView is the only place to set it
 * up. Change notifications from the inner adapter are relayed through an observer, with positions
 * moved up by one.
 */
package app.ui.recycler;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A decorating {@link RecyclerView.Adapter} that adds an additional item at position 0.
 * This leading view is inflated from the layout given in the Constructor and passed to {@link #onCreateLeadingView(View)}.
 */
public abstract class LeadingItemAdapter extends RecyclerView.Adapter {

    private RecyclerView.Adapter inner;

    private int layoutId;

    public LeadingItemAdapter(RecyclerView.Adapter inner, int leadingLayoutId) {
        this.inner = inner;
        // The observer field is already set here, because instance field initializers run before
        // the constructor body.
        inner.registerAdapterDataObserver(observer);
        this.layoutId = leadingLayoutId;
    }

    @Override
    public int getItemCount() {
        return inner.getItemCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 3, for example, maps to inner position 2.
        if (position == 0) return -1000;
        return inner.getItemViewType(position - 1);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == -1000) {
            View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
            // Called each time a leading holder is created, not on each bind.
            onCreateLeadingView(view);
            return new LeadingHolder(view);
        }
        return inner.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (position == 0) return;
        inner.onBindViewHolder(holder, position - 1);
    }

    protected abstract void onCreateLeadingView(View view);

    private static class LeadingHolder extends RecyclerView.ViewHolder {
        public LeadingHolder(View itemView) {
            super(itemView);
        }
    }

    private RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            LeadingItemAdapter.this.notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            LeadingItemAdapter.this.notifyItemRangeChanged(positionStart + 1, itemCount);
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            // Only the endpoints are forwarded, shifted by one, as a single-item move.
            LeadingItemAdapter.this.notifyItemMoved(fromPosition + 1, toPosition + 1);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            LeadingItemAdapter.this.notifyItemRangeRemoved(positionStart + 1, itemCount);
        }
    };
}
