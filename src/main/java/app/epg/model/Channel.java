package app.epg.model;

import com.prinorel.model.api.Seldarel;
import com.prinorel.model.api.TvStation;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * One station of the guide with its schedule over the guide's range: first a single loading row
 * (ActionItem), then the telecasts with gap items between them.
 */
public class Channel {

    public interface ChannelListener {
        void onDataChanged();
    }

    private final TvStation details;
    private final Date start;
    private final Date end;
    private final List<ScheduleItem> telecasts = new ArrayList<>();
    private final List<ChannelListener> listeners = new ArrayList<>();
    boolean loading;

    Channel(TvStation details, Date start, Date end) {
        this.details = details;
        this.start = start;
        this.end = end;
        reset();
    }

    public TvStation getDetails() {
        return details;
    }

    public List<ScheduleItem> getTelecasts() {
        return telecasts;
    }

    public void addListener(ChannelListener listener) {
        listeners.add(listener);
    }

    public void removeListener(ChannelListener listener) {
        listeners.remove(listener);
    }

    /**
     * The spinner's text.
     */
    @Override
    public String toString() {
        return details.getName();
    }

    /**
     * Drops the telecasts: the schedule is one loading row again.
     */
    void reset() {
        telecasts.clear();
        telecasts.add(new ActionItem(this, start, end));
    }

    /**
     * Fills the range from start to end without a hole: the telecasts sorted by start, each cut to
     * the range and to the one before it, and a gap item wherever no telecast runs.
     */
    void setTelecasts(List<Seldarel> seldarels) {
        telecasts.clear();
        Date time = start;
        for (Seldarel seldarel : seldarels) {
            Date from = seldarel.getStartDate().before(time) ? time : seldarel.getStartDate();
            Date to = seldarel.getEndDate().after(end) ? end : seldarel.getEndDate();
            if (!to.after(from)) {
                continue;
            }
            if (from.after(time)) {
                telecasts.add(new ScheduleItem(time, from));
            }
            telecasts.add(new TelecastItem(seldarel, from, to));
            time = to;
        }
        if (end.after(time)) {
            telecasts.add(new ScheduleItem(time, end));
        }
    }

    void notifyListeners() {
        for (ChannelListener listener : new ArrayList<>(listeners)) {
            listener.onDataChanged();
        }
    }
}
