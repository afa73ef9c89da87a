package app.widget;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.epg.model.ScheduleItem;
import app.schedule.ui.SeldarelListAdapter;

import metrics.ItemSizer;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the guide's lists in vertical step. The main list has one row of pixelsPerHour per hour,
 * the channels' lists (SeldarelListAdapter) rows of pixelsPerHour / 60 per minute over the same
 * range, so all share one pixel axis: a scroll in one list is the same scroll in the others, and
 * after a jump of the main list, or when a list is added or updated, the list is moved to the main
 * list's position.
 */
public class RecyclerHelper extends RecyclerView.OnScrollListener {

    private final ItemSizer sizer;
    private final List<RecyclerView> lists = new ArrayList<>();
    private RecyclerView mainList;
    private boolean syncing;

    public RecyclerHelper(Context context) {
        sizer = new ItemSizer(context);
    }

    public void setMainList(RecyclerView list) {
        mainList = list;
        list.addOnScrollListener(this);
    }

    public void addList(RecyclerView list) {
        removeList(list);
        lists.add(list);
        list.addOnScrollListener(this);
        updateList(list);
    }

    public void removeList(RecyclerView list) {
        lists.remove(list);
        list.removeOnScrollListener(this);
    }

    /**
     * Moves the list to the main list's position; does nothing while the main list has no rows
     * laid out (its first layout updates the lists).
     */
    public void updateList(RecyclerView list) {
        LinearLayoutManager mainLayout = (LinearLayoutManager) mainList.getLayoutManager();
        int mainPosition = mainLayout.findFirstVisibleItemPosition();
        View mainView = mainLayout.findViewByPosition(mainPosition);
        if (mainView == null) {
            return;
        }
        int offset = mainPosition * sizer.pixelsPerHour - mainView.getTop();

        List items = ((SeldarelListAdapter) list.getAdapter()).getItems();
        int position = 0;
        int top = 0;
        while (position < items.size() - 1 && top + getHeight(items, position) <= offset) {
            top += getHeight(items, position);
            position++;
        }
        ((LinearLayoutManager) list.getLayoutManager()).scrollToPositionWithOffset(position, top - offset);
    }

    private int getHeight(List items, int position) {
        return sizer.pixelsPerHour / 60 * ((ScheduleItem) items.get(position)).getDurationMinutes();
    }

    @Override
    public void onScrolled(final RecyclerView list, int dx, int dy) {
        if (syncing) {
            return;
        }
        if (dy == 0) {
            // A layout moved the main list's rows (a jump): the lists follow once it is done
            if (list == mainList) {
                list.post(new Runnable() {
                    @Override
                    public void run() {
                        for (RecyclerView other : new ArrayList<>(lists)) {
                            updateList(other);
                        }
                    }
                });
            }
            return;
        }
        syncing = true;
        if (list != mainList) {
            mainList.scrollBy(0, dy);
        }
        for (RecyclerView other : lists) {
            if (other != list) {
                other.scrollBy(0, dy);
            }
        }
        syncing = false;
    }
}
