package app.decoration;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.headers.RecyclerAttachable;

import java.util.HashMap;
import java.util.Map;

/**
 * Draws section headers above the first row of each section and keeps the header of the topmost
 * section stuck to the top of the list until the next section's header pushes it out.
 */
public class HeaderDecoration extends RecyclerView.ItemDecoration {

    private final RecyclerAttachable adapter;

    /**
     * One holder per header id, so headers are inflated once and only rebound.
     */
    private final Map<Long, RecyclerView.ViewHolder> headers = new HashMap<>();

    public HeaderDecoration(RecyclerAttachable adapter) {
        this.adapter = adapter;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // The first row of a section makes room for its header above it.
        int top = 0;
        if (position != RecyclerView.NO_POSITION && isFirstInSection(position)) {
            top = getHeader(parent, position).getHeight();
        }
        outRect.set(0, top, 0, 0);
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        int count = parent.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            // Only the topmost row and the first rows of sections get a header.
            if (position == RecyclerView.NO_POSITION || (i > 0 && !isFirstInSection(position))) {
                continue;
            }
            View header = getHeader(parent, position);
            int top = (int) child.getY() - header.getHeight();
            if (i == 0) {
                top = Math.max(top, 0);
                // The next section's header pushes the sticky one up.
                for (int j = 1; j < count; j++) {
                    View next = parent.getChildAt(j);
                    int nextPosition = parent.getChildAdapterPosition(next);
                    if (nextPosition != RecyclerView.NO_POSITION
                            && adapter.getHeaderId(nextPosition) != adapter.getHeaderId(position)) {
                        int nextTop = (int) next.getY() - getHeader(parent, nextPosition).getHeight();
                        top = Math.min(top, nextTop - header.getHeight());
                        break;
                    }
                }
            }
            canvas.save();
            canvas.translate(parent.getPaddingLeft(), top);
            header.draw(canvas);
            canvas.restore();
        }
    }

    private boolean isFirstInSection(int position) {
        return position == 0 || adapter.getHeaderId(position) != adapter.getHeaderId(position - 1);
    }

    /**
     * Returns the bound header view of the row's section, measured and laid out to the list's
     * width.
     */
    private View getHeader(RecyclerView parent, int position) {
        long id = adapter.getHeaderId(position);
        RecyclerView.ViewHolder holder = headers.get(id);
        if (holder == null) {
            holder = adapter.createHeaderHolder(parent);
            headers.put(id, holder);
        }
        adapter.bindHeaderHolder(holder, position);

        View header = holder.itemView;
        int width = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
        int widthSpec = View.MeasureSpec.makeMeasureSpec(Math.max(width, 0), View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        ViewGroup.LayoutParams params = header.getLayoutParams();
        header.measure(ViewGroup.getChildMeasureSpec(widthSpec, 0, params.width),
                ViewGroup.getChildMeasureSpec(heightSpec, 0, params.height));
        header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
        return header;
    }
}
