package app.ui.headers;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * An adapter whose rows are grouped under section headers that are drawn by a decoration, not
 * laid out as rows.
 */
public interface RecyclerAttachable {

    RecyclerView.ViewHolder createHeaderHolder(ViewGroup parent);

    /**
     * Binds the header of the section that holds the row at the given adapter position.
     */
    void bindHeaderHolder(RecyclerView.ViewHolder holder, int position);

    /**
     * Rows with the same id share one header.
     */
    long getHeaderId(int position);
}
