package app.epg.model;

import com.prinorel.model.api.Seldarel;

import java.util.Date;

/**
 * A telecast's row; start and end are the telecast's times cut to the guide's range and to the
 * telecast before it.
 */
public class TelecastItem extends ScheduleItem {

    private final Seldarel seldarel;

    TelecastItem(Seldarel seldarel, Date start, Date end) {
        super(start, end);
        this.seldarel = seldarel;
    }

    public Seldarel getSeldarel() {
        return seldarel;
    }
}
