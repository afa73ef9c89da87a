/*
 * RecyclerView that shows a separate empty view whenever it has no adapter or its adapter holds
 * zero items. One observer instance follows whichever adapter is current, and each whole-list,
 * insert or remove notification re-evaluates visibility.
 */
package com.prinorel.recyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class EmptyRecyclerView extends RecyclerView {
    View emptyView;

    public EmptyRecyclerView(Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Whole-list and item-range notifications both refresh the empty view.
     */
    final AdapterDataObserver adapterObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            updateEmptyView();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            updateEmptyView();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            updateEmptyView();
        }
    };

    void updateEmptyView() {
        if (emptyView != null) {
            // GONE when at least one item exists, VISIBLE otherwise, including when no adapter is
            // set.
            emptyView.setVisibility(getAdapter() != null && getAdapter().getItemCount() > 0 ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void setAdapter(Adapter newAdapter) {
        // Moving the observer from the old adapter to the new one stops a replaced adapter from
        // driving this view; setAdapter itself does not refresh the empty view.
        Adapter currentAdapter = getAdapter();
        if (currentAdapter != null) {
            currentAdapter.unregisterAdapterDataObserver(adapterObserver);
        }
        if (newAdapter != null) {
            newAdapter.registerAdapterDataObserver(adapterObserver);
        }
        super.setAdapter(newAdapter);
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        updateEmptyView();
    }
}
