package app.epg.model;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.prinorel.model.api.Seldarel;
import com.prinorel.model.api.TvStation;
import com.prinorel.util.ListenerRegistry;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import api.ApiManager;
import api.IsoDateString;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The programme guide's data: the days from a week ago to a week ahead with one Program per hour,
 * fixed at construction, and the stations as channels, loaded by load(). A channel's telecasts
 * over the whole range are loaded in one request once its loading row has been shown for a
 * moment (showAction).
 */
public class EpgModel implements ListenerRegistry.PlaybackListener {

    public interface ModelListener {
        void showContent();

        void showLoadError();

        void onLoadingChanged(boolean loading);
    }

    private static final int DAYS_BEFORE = 7;
    private static final int DAYS_AFTER = 7;
    private static final long HOUR = 60 * 60 * 1000;
    /**
     * How long a loading row must stay shown before its channel is loaded, so that flinging past
     * channels loads none of them.
     */
    private static final long ACTION_DELAY = 500;

    private final List<DateItem> dates = new ArrayList<>();
    private final List<Program> programs = new ArrayList<>();
    private final List<Channel> channels = new ArrayList<>();
    private final List<ModelListener> listeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Date minDate;
    private final Date maxDate;
    private int requests;

    public EpgModel() {
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        day.add(Calendar.DAY_OF_YEAR, -DAYS_BEFORE);
        minDate = day.getTime();
        for (int i = 0; i <= DAYS_BEFORE + DAYS_AFTER; i++) {
            DateItem date = new DateItem(day.getTime());
            dates.add(date);
            day.add(Calendar.DAY_OF_YEAR, 1);
            for (long time = date.date.getTime(); time < day.getTimeInMillis(); time += HOUR) {
                programs.add(new Program(new Date(time)));
            }
        }
        maxDate = day.getTime();
    }

    /**
     * Loads the stations; each becomes a channel whose schedule is still to be loaded.
     */
    public void load() {
        setLoading(true);
        ApiManager.getSaveTvApi().listTvStationsAsync(new Callback<List<TvStation>>() {
            @Override
            public void success(List<TvStation> stations, Response response) {
                channels.clear();
                for (TvStation station : stations) {
                    channels.add(new Channel(station, minDate, maxDate));
                }
                setLoading(false);
                for (ModelListener listener : new ArrayList<>(listeners)) {
                    listener.showContent();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                setLoading(false);
                showLoadError();
            }
        });
    }

    /**
     * Tells the channels' views to show their schedules again; with reload every channel first
     * drops its telecasts, to load them anew once shown.
     */
    public void refresh(boolean reload) {
        for (Channel channel : channels) {
            if (reload) {
                channel.reset();
            }
            channel.notifyListeners();
        }
    }

    public List<Program> getPrograms() {
        return programs;
    }

    public List<Channel> getChannels() {
        return channels;
    }

    public List<DateItem> getDates() {
        return dates;
    }

    /**
     * The day the program's hour belongs to.
     */
    public DateItem getDateItem(Program program) {
        DateItem result = null;
        for (DateItem date : dates) {
            if (!date.date.after(program.start)) {
                result = date;
            }
        }
        return result;
    }

    /**
     * The first hour of the day.
     */
    public Program getFirstProgram(DateItem date) {
        for (Program program : programs) {
            if (!program.start.before(date.date)) {
                return program;
            }
        }
        return null;
    }

    /**
     * The hour running now.
     */
    public Program getSelectedProgram() {
        return getProgramAt(System.currentTimeMillis());
    }

    /**
     * The hour after the one running now.
     */
    public Program getNextProgram() {
        return getProgramAt(System.currentTimeMillis() + HOUR);
    }

    private Program getProgramAt(long time) {
        Program result = null;
        for (Program program : programs) {
            if (program.start.getTime() <= time) {
                result = program;
            }
        }
        return result;
    }

    public Date getMinDate() {
        return minDate;
    }

    /**
     * The end of the last day, exclusive, as CalendarPickerView takes its end.
     */
    public Date getMaxDate() {
        return maxDate;
    }

    public void addListener(ModelListener listener) {
        listeners.add(listener);
    }

    public void removeListener(ModelListener listener) {
        listeners.remove(listener);
    }

    /**
     * A channel's loading row is shown: its telecasts are requested once the row has stayed shown
     * for ACTION_DELAY.
     */
    public void showAction(final ActionItem action) {
        handler.removeCallbacksAndMessages(action);
        handler.postAtTime(new Runnable() {
            @Override
            public void run() {
                loadTelecasts(action.channel);
            }
        }, action, SystemClock.uptimeMillis() + ACTION_DELAY);
    }

    /**
     * The loading row left the screen: a request not made yet is not made.
     */
    public void dismissAction(ActionItem action) {
        handler.removeCallbacksAndMessages(action);
    }

    private void loadTelecasts(final Channel channel) {
        if (channel.loading) {
            return;
        }
        channel.loading = true;
        setLoading(true);
        ApiManager.getSaveTvApi().listTelecastsByStationBetween(channel.getDetails().getId(),
                new IsoDateString(minDate), new IsoDateString(maxDate), new Callback<List<Seldarel>>() {
                    @Override
                    public void success(List<Seldarel> seldarels, Response response) {
                        channel.loading = false;
                        channel.setTelecasts(seldarels);
                        setLoading(false);
                        channel.notifyListeners();
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        channel.loading = false;
                        setLoading(false);
                        showLoadError();
                    }
                });
    }

    /**
     * Counts the running requests; the listeners hear when the first starts and the last ends.
     */
    private void setLoading(boolean loading) {
        requests += loading ? 1 : -1;
        if (requests == (loading ? 1 : 0)) {
            for (ModelListener listener : new ArrayList<>(listeners)) {
                listener.onLoadingChanged(loading);
            }
        }
    }

    private void showLoadError() {
        for (ModelListener listener : new ArrayList<>(listeners)) {
            listener.showLoadError();
        }
    }

    /**
     * A record of a telecast was made or deleted: the telecast's rows show it.
     */
    @Override
    public void onStatusChanged(int seldarelId, boolean existsRecord) {
        for (Channel channel : channels) {
            for (ScheduleItem item : channel.getTelecasts()) {
                if (item instanceof TelecastItem && ((TelecastItem) item).getSeldarel().getId() == seldarelId) {
                    ((TelecastItem) item).getSeldarel().setExistsRecord(existsRecord);
                }
            }
        }
        refresh(false);
    }

    /**
     * The guide shows no playback position.
     */
    @Override
    public void onProgress(int seldarelId) {
    }
}
