/*
 * Lays out schedule entries as rows whose pixel height is proportional to their duration, using
 * the ItemSizer's pixelsPerHour. getItemViewType picks one of seven view types for each entry,
 * onCreateViewHolder inflates the matching layout, and bindHolder hands the entry to
 * BaseViewHolder.bind, which sets the row height and then calls the subclass's updateContent.
 * Telecast rows show more detail as they grow taller, from a single header line up to a layout
 * with image, description and record controls. Clicks go to the SeldarelListener, and action rows
 * are shown and dismissed through the EpgModel as they are bound and recycled.
 */
package app.schedule.ui;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.account.BaseFragment;

import app.epg.model.ActionItem;
import app.epg.model.EpgModel;
import app.epg.model.ScheduleItem;
import app.epg.model.TelecastItem;

import metrics.ItemSizer;

import com.prinorel.android.R;
import com.prinorel.model.api.Seldarel;
import com.prinorel.view.RecordButton;
import com.squareup.picasso.Picasso;

import java.util.List;

public class SeldarelListAdapter extends RecyclerView.Adapter {
    /**
     * Held by reference, not copied here, and indexed directly by RecyclerView positions, so any
     * change to it must be followed by the matching adapter notify call.
     */
    private final List items;
    private Context context;
    /**
     * Receives showAction when an action row is bound and dismissAction when it is recycled.
     */
    private EpgModel sectionListener;
    private SeldarelListener seldarelListener;
    /**
     * Shared by getItemViewType and the holders, so the chosen view type and the row height come
     * from the same pixelsPerHour and thresholds.
     */
    private ItemSizer sizer;
    /**
     * Handed to every RecordButton together with its seldarel on each bind.
     */
    private BaseFragment baseFragment;

    public SeldarelListAdapter(Context context, List items, EpgModel sectionListener, SeldarelListener seldarelListener, BaseFragment baseFragment) {
        this.items = items;
        this.context = context;
        this.sectionListener = sectionListener;
        this.seldarelListener = seldarelListener;
        this.baseFragment = baseFragment;
        sizer = new ItemSizer(context);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder returns only BaseViewHolder subclasses for the
        // view types getItemViewType produces.
        bindHolder((BaseViewHolder) holder, position);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // Gives the holder a chance to undo side effects of its last bind, such as dismissing an
        // action it showed.
        recycleItem((BaseViewHolder) holder);
    }

    public List getItems() {
        // Returns the live list the adapter reads from, not a copy.
        return items;
    }

    public void bindHolder(BaseViewHolder holder, int position) {
        holder.bind((ScheduleItem) items.get(position));
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
        // Inflating with the parent but attachToRoot false gives each view
        // RecyclerView.LayoutParams, which layoutItem's cast relies on.
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view;
        switch (viewType) {
            // Each view type maps to one layout. 101 and 102 share HeaderViewHolder with a small
            // and a regular header layout, so both layouts must contain schedule_header_text.
            case 105:
                view = inflater.inflate(R.layout.item_schedule_image_detail, parent, false);
                return new ImageDetailViewHolder(view);

            case 101:
                view = inflater.inflate(R.layout.item_schedule_header_small, parent, false);
                return new HeaderViewHolder(view);

            case 102:
                view = inflater.inflate(R.layout.item_schedule_header, parent, false);
                return new HeaderViewHolder(view);

            case 104:
                view = inflater.inflate(R.layout.item_schedule_detail, parent, false);
                return new DetailViewHolder(view);

            case 103:
                view = inflater.inflate(R.layout.item_schedule_two_line, parent, false);
                return new TwoLineViewHolder(view);

            case 106:
                view = inflater.inflate(R.layout.item_schedule_full_detail, parent, false);
                return new FullDetailViewHolder(view);

            case 100:
                view = inflater.inflate(R.layout.item_schedule_action, parent, false);
                return new ActionViewHolder(view);

            default: return null;
        }
    }

    public void recycleItem(BaseViewHolder holder) {
        holder.onRecycled();
    }

    @Override
    public int getItemCount(){
        return items.size();
    }

    /**
     * Telecasts get view types 101 to 106 by the height they take on screen,
     * any other schedule item gets 100.
     */
    @Override
    public int getItemViewType(int position) {
        // Telecasts are measured with the same formula layoutItem uses, so the chosen layout
        // always matches the height the row will get.
        ScheduleItem item = (ScheduleItem) items.get(position);
        if (item instanceof TelecastItem) {
            // The integer division runs first. With pixelsPerHour 200 each minute counts as 3 px,
            // so a 90-minute telecast measures 270 px, not 300.
            int duration = (sizer.pixelsPerHour / 60) * item.getDurationMinutes();
            // The checks run from threshold5 down and return at the first threshold the height
            // reaches. A height below threshold1 falls through to the smallest header, 101.
            if (duration >= sizer.threshold5) {
                return 106;
            }
            if (duration >= sizer.threshold4) {
                return 105;
            }
            if (duration >= sizer.threshold3) {
                return 104;
            }
            if (duration >= sizer.threshold2) {
                return 103;
            }
            if (duration >= sizer.threshold1) {
                return 102;
            }
            return 101;
        } else {
            // Every non-telecast entry gets the action layout, and ActionViewHolder then acts only
            // on entries that are ActionItem.
            return 100;
        }
    }

    /**
     * Base for all rows. It stores the bound entry, sizes the row and leaves display to
     * updateContent.
     */
    public abstract class BaseViewHolder extends RecyclerView.ViewHolder {
        private ScheduleItem seldarelItem;

        public BaseViewHolder(View itemView) {
            super(itemView);
            // bindViews runs inside this constructor, before subclass constructors and field
            // initializers. Subclass view fields must therefore be declared without initializers,
            // or the values found here would be overwritten.
            bindViews(itemView);
        }

        /**
         * The default does nothing, for rows that have no child views to look up.
         */
        public void bindViews(View rootView) {

        }

        public void onRecycled() {

        }

        public void bind(ScheduleItem item) {
            // The item is stored before layoutItem, so that updateContent and getSeldarel read the
            // new entry.
            this.seldarelItem = item;
            layoutItem();
        }

        public ScheduleItem getSeldarelItem() {
            return seldarelItem;
        }

        private void layoutItem() {
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) itemView.getLayoutParams();
            // Uses the same truncating formula as getItemViewType. Every bind rewrites the height
            // because a recycled view still carries the previous entry's value.
            layoutParams.height = (sizer.pixelsPerHour / 60) * seldarelItem.getDurationMinutes();
            updateContent();
        }

        public abstract void updateContent();
    }

    public class ActionViewHolder extends BaseViewHolder {

        public ActionViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void onRecycled() {
            // Repeats the check in updateContent, so dismissAction is sent only for an entry whose
            // showAction was sent.
            if (getSeldarelItem() instanceof ActionItem) {
                ActionItem actionItem = (ActionItem) getSeldarelItem();
                sectionListener.dismissAction(actionItem);
            }
        }

        @Override
        public void updateContent() {
            // Runs on every bind and is paired with dismissAction in onRecycled.
            if (getSeldarelItem() instanceof ActionItem) {
                ActionItem actionItem = (ActionItem) getSeldarelItem();
                sectionListener.showAction(actionItem);
            }
        }
    }

    public abstract class SeldarelViewHolder extends BaseViewHolder
            implements View.OnClickListener {
        public SeldarelViewHolder(View itemView) {
            super(itemView);
            // A click on the whole row opens the seldarel, while the record indicator has its own
            // listener inside the detail layouts.
            itemView.setOnClickListener(this);
        }

        public Seldarel getSeldarel() {
            // Only valid for TelecastItem entries, which getItemViewType routes exclusively to the
            // seldarel holders.
            return ((TelecastItem) getSeldarelItem()).getSeldarel();
        }

        public void onRecordButtonClicked() {
            // Indicator clicks in the detail layouts report here through onPlayClicked, apart from
            // the row click.
            seldarelListener.onPlayClicked(getSeldarel());
        }

        public boolean isInPast2() {
            return getSeldarel().isInPast();
        }

        @Override
        public void onClick(View v) {
            // Reports the seldarel of whichever entry was last bound to this holder.
            seldarelListener.onSeldarelClicked(getSeldarel());
        }
    }

    public class HeaderViewHolder extends SeldarelViewHolder {
        private TextView dateText;

        public HeaderViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bindViews(View rootView) {
            dateText = (TextView) rootView.findViewById(R.id.schedule_header_text);
        }

        @Override
        public void updateContent() {
            Seldarel seldarel = getSeldarel();

            String start = DateFormat.getTimeFormat(context).format(seldarel.getStartDate());
            String end = DateFormat.getTimeFormat(context).format(seldarel.getEndDate());
            // The same start-to-end time string with the "Uhr" suffix is built in every seldarel
            // holder.
            String time = start + " - " + end + " Uhr";

            // Title and time share one text view: the title, a space, then the start and end times
            // with the suffix.
            String date = seldarel.getTitle() + " " + time;

            dateText.setText(date);
        }
    }

    public class TwoLineViewHolder extends SeldarelViewHolder {
        private TextView titleText;
        private TextView timeText;

        public TwoLineViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bindViews(View rootView) {
            titleText = (TextView) rootView.findViewById(R.id.schedule_two_line_title);
            timeText = (TextView) rootView.findViewById(R.id.schedule_two_line_time);
        }

        @Override
        public void updateContent() {
            Seldarel seldarel = getSeldarel();

            // In this layout the title and the time each get their own text view.
            titleText.setText(seldarel.getTitle());

            String start = DateFormat.getTimeFormat(context).format(seldarel.getStartDate());
            String end = DateFormat.getTimeFormat(context).format(seldarel.getEndDate());
            String time = start + " - " + end + " Uhr";

            timeText.setText(time);
        }
    }

    public class DetailViewHolder extends SeldarelViewHolder {
        private TextView titleText;
        private TextView timeText;
        private TextView subtitleText;
        private TextView descriptionText;
        private RecordButton recordButton;
        private View recordIndicator;

        public DetailViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bindViews(View rootView) {
            titleText = (TextView) rootView.findViewById(R.id.schedule_detail_title);
            subtitleText = (TextView) rootView.findViewById(R.id.schedule_detail_subtitle);
            timeText = (TextView) rootView.findViewById(R.id.schedule_detail_time);
            descriptionText = (TextView) rootView.findViewById(R.id.schedule_detail_description);

            recordButton = (RecordButton) rootView.findViewById(R.id.schedule_detail_record);
            recordIndicator = rootView.findViewById(R.id.schedule_detail_indicator);

            // Set up once per holder, because getSeldarel at click time always returns the
            // currently bound entry.
            recordIndicator.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onRecordButtonClicked();
                }
            });
        }

        @Override
        public void updateContent() {
            Seldarel seldarel = getSeldarel();

            titleText.setText(seldarel.getTitle());

            String start = DateFormat.getTimeFormat(context).format(seldarel.getStartDate());
            String end = DateFormat.getTimeFormat(context).format(seldarel.getEndDate());
            String time = start + " - " + end + " Uhr";

            String subtitle = seldarel.getSubTitle();
            // Without a subtitle, the time moves up into the subtitle slot and the time view is
            // blanked. Both branches set both views, so no text from a recycled row remains.
            if (subtitle != null && subtitle.length() > 0) {
                subtitleText.setText(subtitle);
                timeText.setText(time);
            } else {
                subtitleText.setText(time);
                timeText.setText("");
            }

            String description = seldarel.getDescription();
            if (description != null && description.length() > 0) {
                descriptionText.setText(description);
            } else {
                // Cleared explicitly because the reused view would otherwise keep the previous
                // entry's description.
                descriptionText.setText("");
            }

            // The button is updated on each bind because holders move between entries.
            recordButton.setSeldarel(seldarel);
            recordButton.setBaseFragment(baseFragment);

            // The indicator shows only for a past seldarel with an existing record, and the button
            // only for one not in the past, so at most one of the two is visible.
            recordIndicator.setVisibility(isInPast2() && seldarel.existsRecord() ? View.VISIBLE : View.GONE);

            recordButton.setVisibility(!isInPast2() ? View.VISIBLE : View.GONE);

            // Fits the line count to the height above threshold3. For example, a 90-minute row at
            // 3 px per minute is 270 px; with threshold3 200 and a line height of 30, (270 - 200)
            // / 30 = 2, and setLines gets 4.
            int lines = ((sizer.pixelsPerHour / 60) * getSeldarelItem().getDurationMinutes() - sizer.threshold3) /
                    descriptionText.getLineHeight();
            descriptionText.setLines(lines + 2);
        }
    }

    public class FullDetailViewHolder extends SeldarelViewHolder {
        private TextView titleText;
        private TextView timeText;
        private TextView subtitleText;
        private ImageView imageView;
        private TextView descriptionText;
        private RecordButton recordButton;
        private View recordIndicator;

        public FullDetailViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bindViews(View rootView) {
            titleText = (TextView) rootView.findViewById(R.id.schedule_full_detail_title);
            subtitleText = (TextView) rootView.findViewById(R.id.schedule_full_detail_subtitle);
            timeText = (TextView) rootView.findViewById(R.id.schedule_full_detail_time);

            imageView = (ImageView) rootView.findViewById(R.id.schedule_full_detail_image);

            descriptionText = (TextView) rootView.findViewById(R.id.schedule_full_detail_description);

            recordButton = (RecordButton) rootView.findViewById(R.id.schedule_full_detail_record);

            recordIndicator = rootView.findViewById(R.id.schedule_full_detail_indicator);
            recordIndicator.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onRecordButtonClicked();
                }
            });
        }

        @Override
        public void updateContent() {
            Seldarel seldarel = getSeldarel();

            titleText.setText(seldarel.getTitle());

            String start = DateFormat.getTimeFormat(context).format(seldarel.getStartDate());
            String end = DateFormat.getTimeFormat(context).format(seldarel.getEndDate());
            String time = start + " - " + end + " Uhr";

            String subtitle = seldarel.getSubTitle();
            if (subtitle != null && subtitle.length() > 0) {
                subtitleText.setText(subtitle);
                timeText.setText(time);
            } else {
                subtitleText.setText(time);
                timeText.setText("");
            }

            String description = seldarel.getDescription();
            if (description != null && description.length() > 0) {
                descriptionText.setText(description);
            } else {
                descriptionText.setText("");
            }

            recordButton.setSeldarel(seldarel);
            recordButton.setBaseFragment(baseFragment);

            // Same line estimate as the detail row, but measured above threshold5, the smallest
            // height that gets this layout.
            int lines = ((sizer.pixelsPerHour / 60) * getSeldarelItem().getDurationMinutes() - sizer.threshold5) /
                    descriptionText.getLineHeight();
            descriptionText.setLines(lines + 2);

            recordIndicator.setVisibility(isInPast2() && seldarel.existsRecord() ? View.VISIBLE : View.GONE);

            recordButton.setVisibility(!isInPast2() ? View.VISIBLE : View.GONE);

            // fit() waits until the ImageView is measured and scales the image to its size, and
            // centerCrop fills the view without distortion.
            Picasso.with(context)
                .load(seldarel.getImageUrl())
                .fit()
                .centerCrop()
                .into(imageView);
        }
    }

    public class ImageDetailViewHolder extends SeldarelViewHolder {
        private TextView titleText;
        private TextView timeText;
        private ImageView imageView;
        private TextView subtitleText;
        private RecordButton recordButton;
        private View recordIndicator;

        public ImageDetailViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Unlike the other two detail layouts, this one has no description view, so it sets no
         * line count.
         */
        @Override
        public void bindViews(View rootView) {
            titleText = (TextView) rootView.findViewById(R.id.schedule_image_detail_title);
            subtitleText = (TextView) rootView.findViewById(R.id.schedule_image_detail_subtitle);
            timeText = (TextView) rootView.findViewById(R.id.schedule_image_detail_time);

            imageView = (ImageView) rootView.findViewById(R.id.schedule_image_detail_image);

            recordButton = (RecordButton) rootView.findViewById(R.id.schedule_image_detail_record);

            recordIndicator = rootView.findViewById(R.id.schedule_image_detail_indicator);
            recordIndicator.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onRecordButtonClicked();
                }
            });
        }

        @Override
        public void updateContent() {
            Seldarel seldarel = getSeldarel();

            titleText.setText(seldarel.getTitle());

            String start = DateFormat.getTimeFormat(context).format(seldarel.getStartDate());
            String end = DateFormat.getTimeFormat(context).format(seldarel.getEndDate());
            String time = start + " - " + end + " Uhr";

            String subtitle = seldarel.getSubTitle();
            if (subtitle != null && subtitle.length() > 0) {
                subtitleText.setText(subtitle);
                timeText.setText(time);
            } else {
                subtitleText.setText(time);
                timeText.setText("");
            }

            recordButton.setSeldarel(seldarel);
            recordButton.setBaseFragment(baseFragment);


            recordIndicator.setVisibility(isInPast2() && seldarel.existsRecord() ? View.VISIBLE : View.GONE);

            recordButton.setVisibility(!isInPast2() ? View.VISIBLE : View.GONE);

            Picasso.with(context)
                .load(seldarel.getImageUrl())
                .fit()
                .centerCrop()
                .into(imageView);

        }
    }

    /**
     * onSeldarelClicked receives whole-row clicks, and onPlayClicked receives record indicator
     * clicks from the detail layouts.
     */
    public interface SeldarelListener {
        void onSeldarelClicked(Seldarel seldarel);
        void onPlayClicked(Seldarel seldarel);
    }
}
