/*
 * Binds each Program in the list to a section row built from item_schedule_section, with the
 * program's format(context) text as its title. Each row's height is fixed to sizer.pixelsPerHour
 * when its views are set up, so every section takes exactly one hour of the shared vertical scale.
 */
package app.schedule.ui;

import app.epg.model.Program;

import metrics.ItemSizer;

import app.ui.recycler.DataViewHolder;
import app.ui.recycler.ListBindingAdapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prinorel.android.R;

import java.util.List;

public class SectionAdapter extends ListBindingAdapter {
    private ItemSizer sizer;
    private Context context;

    public SectionAdapter(Context context, List items) {
        super(items, R.layout.item_schedule_section);
        this.context = context;
        // The sizer is built once per adapter, and every holder reads its hour height from it.
        sizer = new ItemSizer(context);
    }

    @Override
    public SectionHolder createHolder(View itemView) {
        return new SectionHolder(itemView);
    }

    public class SectionHolder extends DataViewHolder {
        private TextView titleView;

        public SectionHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void initViews(View rootView) {
            titleView = (TextView) rootView.findViewById(R.id.schedule_section_title);

            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) rootView.getLayoutParams();
            // The row is set to one hour in pixels so that sections line up with the seldarel
            // rows, whose height is scaled from pixelsPerHour as well.
            layoutParams.height = sizer.pixelsPerHour;
        }

        @Override
        public void bindItem(Object item) {
            // Items are cast to Program, so the list must hold only Program entries or binding
            // throws ClassCastException.
            setItemText((Program) item);
        }

        public void setItemText(Program section) {
            String text = section.format(context);
            titleView.setText(text);
        }
    }
}
