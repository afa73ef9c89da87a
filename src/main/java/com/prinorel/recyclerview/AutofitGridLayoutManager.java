/*
 * Sets the grid's column count from the current width before every layout pass.
 */
package com.prinorel.recyclerview;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class AutofitGridLayoutManager extends GridLayoutManager {
    private int columnWidth;


    public AutofitGridLayoutManager(Context context, int columnWidthRes) {
        super(context, 1);
        this.columnWidth = context.getResources().getDimensionPixelSize(columnWidthRes);
    }

    private void updateSpanCount() {
        // Integer division rounds down: 1080 px wide with 300 px columns gives 3, and a width of 0
        // before measuring gives 0, which is raised to 1.
        int spanCount = this.getWidth() / this.columnWidth;
        if (spanCount < 1) {
            spanCount = 1;
        }
        this.setSpanCount(spanCount);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        this.updateSpanCount();
        super.onLayoutChildren(recycler, state);
    }
}
