package app.epg.model;

import java.util.Date;

/**
 * A channel's schedule not loaded yet: one row over the guide's range whose telecasts the model
 * loads while the row is shown (EpgModel.showAction).
 */
public class ActionItem extends ScheduleItem {

    final Channel channel;

    ActionItem(Channel channel, Date start, Date end) {
        super(start, end);
        this.channel = channel;
    }
}
