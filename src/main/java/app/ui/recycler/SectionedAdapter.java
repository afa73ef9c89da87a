/*
 * Flattens a sectioned data source, described by getSectionCount, getSectionTitle and
 * getChildCount, into one row per child for a RecyclerView. Section headers come through the
 * RecyclerAttachable hooks. rebuildRows fills rows with a SectionRowItem per child and headers
 * with one SectionHeaderItem per section. The lists are rebuilt on attach and on this adapter's
 * own change, move and remove notifications. Headers are not rows: each row's sectionIndex picks
 * its header and serves as its header id, so consecutive rows of one section share a header.
 */
package app.ui.recycler;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prinorel.android.R;

import java.util.ArrayList;
import java.util.List;

public abstract class SectionedAdapter extends
        RecyclerView.Adapter implements app.ui.headers.RecyclerAttachable {

    /**
     * Holds only SectionRowItems, in section order; index i here is adapter position i.
     */
    protected List rows = new ArrayList();

    /**
     * Indexed by section number, because rebuildRows adds one header per section in order.
     */
    protected List headers = new ArrayList();

    public abstract int getSectionCount();

    public abstract String getSectionTitle(int section);

    public abstract int getChildCount(int section);

    public abstract void bindChild(RecyclerView.ViewHolder holder, int section, int child);

    @Override
    public RecyclerView.ViewHolder createHeaderHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                getItemLayout(), parent, false);
        return new SectionHolder(view, getTitleViewId());
    }

    @Override
    public void bindHeaderHolder(RecyclerView.ViewHolder holder, int position) {
        // Looks up the header of the section that the row at this position belongs to.
        SectionItem item = (SectionItem) rows.get(position);
        ((SectionHolder) holder).bindHeader((SectionHeaderItem) headers
                .get(item.sectionIndex));
    }

    @Override
    public long getHeaderId(int position) {
        // Rows of the same section return the same id; sections with 2 and 3 children give ids
        // 0,0,1,1,1.
        return ((SectionItem) rows.get(position)).sectionIndex;
    }

    // layout resource of the section header
    public int getItemLayout() {
        return R.layout.item_section_header;
    }

    public int getTitleViewId() {
        return android.R.id.title;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SectionItem item = (SectionItem) rows.get(position);
        bindChild(holder, item.sectionIndex, item.itemIndex);
    }

    @Override
    public final int getItemCount() {
        return rows.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // Rows must exist before the RecyclerView asks for getItemCount.
        rebuildRows();
        // onDetachedFromRecyclerView removes it again, so a later attach registers it anew.
        registerAdapterDataObserver(observer);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        unregisterAdapterDataObserver(observer);
    }

    private void rebuildRows() {
        rows.clear();
        headers.clear();
        // A section with zero children still gets a header entry but adds no rows.
        for (int i = 0; i < getSectionCount(); i++) {
            SectionHeaderItem header = new SectionHeaderItem(i,
                    getSectionTitle(i));
            headers.add(header);
            for (int j = 0; j < getChildCount(i); j++) {
                SectionRowItem row = new SectionRowItem(i, j);
                rows.add(row);
            }
        }
    }

    protected static abstract class SectionItem {
        /**
         * -1 marks an unset index; headers keep itemIndex at -1.
         */
        int sectionIndex = -1;
        int itemIndex = -1;
    }

    protected static class SectionRowItem extends SectionItem {
        public SectionRowItem(int sectionIndex, int itemIndex) {
            this.sectionIndex = sectionIndex;
            this.itemIndex = itemIndex;
        }
    }

    protected static class SectionHeaderItem extends SectionItem {
        String title;

        String getTitle() {
            return title;
        }

        private SectionHeaderItem(int sectionIndex, String title) {
            this.sectionIndex = sectionIndex;
            this.title = title;
        }
    }

    private static class SectionHolder extends RecyclerView.ViewHolder {
        SectionHeaderItem header;

        TextView titleView;

        SectionHolder(View itemView, int titleViewId) {
            super(itemView);
            this.titleView = (TextView) itemView.findViewById(titleViewId);
        }

        public void bindHeader(SectionHeaderItem header) {
            this.header = header;
            this.titleView.setText(header.getTitle());
        }
    }

    /**
     * Observes this adapter itself, so notify calls made by subclasses rebuild the rows from the
     * current section data.
     */
    private RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            rebuildRows();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            rebuildRows();
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            rebuildRows();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            rebuildRows();
        }
    };
}
