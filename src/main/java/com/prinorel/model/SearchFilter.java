package com.prinorel.model;

import api.ApiManager;
import api.IsoDateString;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import com.prinorel.model.api.RecordFormat;
import com.prinorel.model.api.TvCategory;
import com.prinorel.model.api.TvStation;
import com.prinorel.model.api.TvSubCategory;

import java.util.ArrayList;
import java.util.List;

import retrofit.RetrofitError;

public class SearchFilter {



    /**
     * Snapshot built only by calcProperties; as a non-static inner class it needs an enclosing
     * SearchFilter instance. Each description stays "" when its has-flag is false.
     */
    public class SearchFilterProperties {
        public boolean hasTimeBlockSelection;
        public boolean hasGenreSelection;
        public boolean hasSingleCategorySelection;
        public boolean hasTvStationSelection;
        public boolean hasTimeSpanSelection;
        public boolean hasRecordFormatSelection;
        public boolean hasSubGenreSelection;
        public boolean isDateAscSorting;
        public boolean isDateDescSorting;
        public boolean isTitleDescSorting;
        public boolean isTitleAscSorting;

        public String genreDescription = "";
        public String subGenreDescription = "";
        public String tvStationDescription = "";
        public String timeBlockDescription = "";
        public String timeSpanDescription = "";
        public String recordFormatDescription = "";
    }

    /**
     * Sort strings returned by getSorting; calcProperties sets a sorting flag only when the
     * current pattern equals one of these four constants exactly. All four end with the same
     * tvstationposition term.
     */
    public static final String SEARCH_PATTERN_TITLE_DESC = "-title,+tvstationposition";
    public static final String SEARCH_PATTERN_TITLE_ASC = "+title,+tvstationposition";
    public static final String SEARCH_PATTERN_DATE_DESC = "-startdate,+tvstationposition";
    public static final String SEARCH_PATTERN_DATE_ASC = "+startdate,+tvstationposition";

    // Transient object properties
    private transient FilterChangedListener mChangeListener;
    /**
     * Cleared and refilled by load; isLoaded looks only at the station list.
     */
    private transient List<TvCategory> mAvailableCategories = new ArrayList<>();
    private transient List<TvStation> mAvailableTvStations = new ArrayList<>();
    private transient List<TimeBlock> mAvailableTimeBlocks = new ArrayList<>();
    private transient List<RecordFormat> mAvailableRecordFormats = new ArrayList<>();
    private transient List<CustomTimeSpan> mAvailableTimespans = new ArrayList<>();


    // Selected values
    private List<TvStation> mSelectedTvStations = new ArrayList<>();
    private List<TvCategory> mSelectedCategories = new ArrayList<>();
    private List<TimeBlock> mSelectedTimeBlocks = new ArrayList<>();
    private List<RecordFormat> mSelectedRecordFormats = new ArrayList<>();
    private List<CustomTimeSpan> mSelectedTimeSpans = new ArrayList<>();
    /**
     * Default sort, also restored by reset.
     */
    private String mSelectedSearchPattern = SEARCH_PATTERN_DATE_DESC;
    private boolean mOnlyManualRecords = false;
    private boolean mOnlyAdFreeRecords = false;
    private boolean mExcludeRepeatedRecords = false;
    /**
     * Not pruned by load, and its positions are looked up in the first selected category's
     * subcategory list rather than in an available list.
     */
    private List<TvSubCategory> mSelectedSubCategories = new ArrayList<>();

    // Helper properties
    // Runnable for the Handler
    private transient Runnable mTimerRunnable = new Runnable() {
        @Override
        public void run() {
            // The listener is read when the runnable runs, not when it is posted, so a listener
            // set or cleared during the delay is the one that gets called.
            if (mChangeListener != null)
                mChangeListener.onChange();
        }
    };
    /**
     * A Handler built with no arguments binds to the Looper of the constructing thread, so this
     * object must be created on a thread that has one, and onChange is delivered on that thread.
     */
    private transient Handler mHandler = new Handler();


    /**
     * Dispatches on the runtime type to the matching select method. A value of any other type
     * changes nothing but still calls triggerChange, as does a value that is already selected.
     */
    public <T> void addValue(T value) {

        if (value instanceof TvStation) {
            selectTvStation((TvStation)value);
        } else if (value instanceof TvCategory) {
            selectTvCategory((TvCategory)value);
        } else if (value instanceof  TvSubCategory) {
            selectTvSubCategory((TvSubCategory) value);
        } else if (value instanceof RecordFormat) {
            selectRecordFormat((RecordFormat)value);
        } else if (value instanceof  TimeBlock) {
            selectTimeBlock((TimeBlock) value);
        } else if (value instanceof CustomTimeSpan) {
            selectCustomTimeSpan((CustomTimeSpan) value);
        }

        triggerChange();
    }

    /**
     * Each description joins the display names with ", " in selection order; for example, time
     * blocks named Morning and Evening give "Morning, Evening". hasSingleCategorySelection is true
     * only for exactly one category. At most one sorting flag is true, and none is true when the
     * pattern is not one of the constants.
     */
    public SearchFilterProperties calcProperties() {

        SearchFilterProperties result = new SearchFilterProperties();

        result.hasGenreSelection = (mSelectedCategories.size() > 0);
        result.hasRecordFormatSelection = (mSelectedRecordFormats.size() > 0);
        result.hasSingleCategorySelection = (mSelectedCategories.size() == 1);
        result.hasSubGenreSelection = (mSelectedSubCategories.size() > 0);
        result.hasTimeBlockSelection = (mSelectedTimeBlocks.size() > 0);
        result.hasTvStationSelection = (mSelectedTvStations.size() > 0);
        result.hasTimeSpanSelection = (mSelectedTimeSpans.size() > 0);

        if (result.hasTimeBlockSelection) {
            String val = "";
            for (int i = 0; i < mSelectedTimeBlocks.size(); i++) {
                val += mSelectedTimeBlocks.get(i).getName();
                if (i < mSelectedTimeBlocks.size() - 1) {
                    val += ", ";
                }
            }
            result.timeBlockDescription = val;
        }

        if (result.hasTimeSpanSelection) {
            String val = "";
            for (int i = 0; i < mSelectedTimeSpans.size(); i++) {
                val += mSelectedTimeSpans.get(i).getName();
                if (i < mSelectedTimeSpans.size() - 1) {
                    val += ", ";
                }
            }
            result.timeSpanDescription = val;
        }

        if (result.hasGenreSelection){
            String val = "";
            for (int i = 0; i < mSelectedCategories.size(); i++) {
                val += mSelectedCategories.get(i).getName();
                if (i < mSelectedCategories.size() - 1) {
                    val += ", ";
                }
            }
            result.genreDescription = val;
        }

        if (result.hasSubGenreSelection) {
            String val = "";
            for (int i = 0; i <mSelectedSubCategories.size(); i++) {
                val += mSelectedSubCategories.get(i).getName();
                if (i < mSelectedSubCategories.size() - 1) {
                    val += ", ";
                }
            }
            result.subGenreDescription = val;
        }

        if (result.hasTvStationSelection) {
            String val = "";
            for (int i = 0; i <mSelectedTvStations.size(); i++) {
                val += mSelectedTvStations.get(i).getName();
                if (i < mSelectedTvStations.size() - 1) {
                    val += ", ";
                }
            }
            result.tvStationDescription = val;
        }

        if (result.hasRecordFormatSelection) {
            String val = "";
            for (int i = 0; i <mSelectedRecordFormats.size(); i++) {
                val += mSelectedRecordFormats.get(i).getName();
                if (i < mSelectedRecordFormats.size() - 1) {
                    val += ", ";
                }
            }
            result.recordFormatDescription = val;
        }

        result.isDateAscSorting = mSelectedSearchPattern.equals(SEARCH_PATTERN_DATE_ASC);
        result.isDateDescSorting = mSelectedSearchPattern.equals(SEARCH_PATTERN_DATE_DESC);
        result.isTitleAscSorting = mSelectedSearchPattern.equals(SEARCH_PATTERN_TITLE_ASC);
        result.isTitleDescSorting = mSelectedSearchPattern.equals(SEARCH_PATTERN_TITLE_DESC);

        return result;
    }

    public List<TvCategory> getAvailableCategories() {
        return mAvailableCategories;
    }

    public List<RecordFormat> getAvailableRecordFormats() {
        return mAvailableRecordFormats;
    }

    public List<TimeBlock> getAvailableTimeBlocks() {
        return mAvailableTimeBlocks;
    }

    public List<CustomTimeSpan> getAvailableTimespans() {
        return mAvailableTimespans;
    }

    public List<TvStation> getAvailableTvStations() {
        return mAvailableTvStations;
    }

    public boolean getExcludeRepeatedRecords() {
        return mExcludeRepeatedRecords;
    }

    /**
     * Returns TRUE when the ad-free option is on and null instead of false when it is off.
     */
    public Boolean getFilterOnlyAdFreeRecords() {

        if (mOnlyAdFreeRecords)
            return true;

        return null;
    }

    public boolean getOnlyAdFreeRecords() {
        return mOnlyAdFreeRecords;
    }

    /**
     * Returns the fixed tag "record:manual" when the option is on, otherwise an empty string.
     */
    public String getOnlyManualRecordsTag() {
        if (mOnlyManualRecords)
            return "record:manual";

        return "";
    }


    public List<TvCategory> getSelectedCategories() {
        return mSelectedCategories;
    }

    /**
     * Joins category ids with ", " in selection order; ids 3 and 7 give "3, 7". Returns null, not
     * an empty string, when nothing is selected; the other *Query methods follow the same rule.
     */
    public String getSelectedCategoriesQuery() {

        if (getSelectedCategories().size() > 0) {
            String val = "";
            for (int i = 0; i < mSelectedCategories.size(); i++) {
                val += mSelectedCategories.get(i).getId();
                if (i < mSelectedCategories.size() - 1) {
                    val += ", ";
                }
            }
            return val;
        }

        return null;
    }

    /**
     * Sums the sizes of all six selection lists and adds one for each boolean option that is on;
     * the sort order is not counted. Example: two stations, one category and ad-free on give 2 + 1
     * + 1 = 4.
     */
    public Integer getSelectedFilterCount() {

        int result = mSelectedCategories.size() + mSelectedRecordFormats.size() +
                mSelectedTimeSpans.size() +
                mSelectedTimeBlocks.size() + mSelectedTvStations.size() + mSelectedSubCategories.size();

        if (mOnlyManualRecords)
            result++;

        if (mOnlyAdFreeRecords)
            result++;

        if (mExcludeRepeatedRecords)
            result++;

        return result;
    }

    public String getSelectedRecordFormatQuery() {

        if (mSelectedRecordFormats.size() > 0) {
            String val = "";
            for (int i = 0; i < mSelectedRecordFormats.size(); i++) {
                val += mSelectedRecordFormats.get(i).getId();
                if (i < mSelectedRecordFormats.size() - 1) {
                    val += ", ";
                }
            }
            return val;
        }
        return null;
    }

    public List<RecordFormat> getSelectedRecordFormats() {
        return mSelectedRecordFormats;
    }

    public List<TvSubCategory> getSelectedSubCategories() {
        return mSelectedSubCategories;
    }

    public String getSelectedSubCategoriesQuery() {
        if (getSelectedSubCategories().size() > 0) {
            String val = "";
            for (int i = 0; i < mSelectedSubCategories.size(); i++) {
                val += mSelectedSubCategories.get(i).getId();
                if (i < mSelectedSubCategories.size() - 1) {
                    val += ", ";
                }
            }
            return val;
        }

        return null;
    }

    public String getSelectedTimeBlockQuery() {

        if (getSelectedTimeBlocks().size() > 0) {
            String val = "";
            for (int i = 0; i < mSelectedTimeBlocks.size(); i++) {
                val += mSelectedTimeBlocks.get(i).getId();
                if (i < mSelectedTimeBlocks.size() - 1) {
                    val += ", ";
                }
            }
            return val;
        }

        return null;
    }


    public List<TimeBlock> getSelectedTimeBlocks() {
        return mSelectedTimeBlocks;
    }


    /**
     * Only the first selected time span is used for both bounds and any later ones are ignored;
     * returns null when none is selected.
     */
    public IsoDateString getSelectedTimeSpanMaxDate() {

        if (mSelectedTimeSpans.size() > 0) {
            return mSelectedTimeSpans.get(0).getApiMaxDate();
        }

        return null;
    }

    public IsoDateString getSelectedTimeSpanMinDate() {
        if (mSelectedTimeSpans.size() > 0) {
            return mSelectedTimeSpans.get(0).getApiMinDate();
        }
        return null;
    }

    public List<CustomTimeSpan> getSelectedTimeSpans() {
        return mSelectedTimeSpans;
    }


    public List<TvStation> getSelectedTvStations() {
        return mSelectedTvStations;
    }

    public String getSelectedTvStationsQuery() {
        if (getSelectedTvStations().size() > 0) {
            String val = "";
            for (int i = 0; i < mSelectedTvStations.size(); i++) {
                val += mSelectedTvStations.get(i).getId();
                if (i < mSelectedTvStations.size() - 1) {
                    val += ", ";
                }
            }
            return val;
        }

        return null;
    }

    public String getSorting() {
        return mSelectedSearchPattern;
    }


    /**
     * True once at least one station is held, even if a later fetch in load failed.
     */
    public boolean isLoaded() {
        return (mAvailableTvStations.size() > 0);
    }

    /**
     * Runs the fetches in an AsyncTask. Any RetrofitError stops the sequence where it occurs, so
     * the lists fetched before it stay filled, the pruning is skipped and no time spans are added.
     * The listener is always told the outcome on the main thread.
     */
    public void load(final Context context, final LoadFilterListener listener) {

        new AsyncTask<Object, Object, Object>() {

            // Set on the background thread and read in onPostExecute, which AsyncTask runs after
            // doInBackground has returned.
            boolean success = true;
            boolean changed = false;

            @Override
            protected Object doInBackground(Object... params) {

                mAvailableCategories.clear();
                mAvailableTvStations.clear();
                mAvailableTimeBlocks.clear();
                mAvailableRecordFormats.clear();
                mAvailableTimespans.clear();

                try {
                    mAvailableTvStations.addAll(ApiManager.getSaveTvApi().listTvStations());
                    mAvailableCategories.addAll(ApiManager.getSaveTvApi().listTvCategories());
                    mAvailableTimeBlocks.addAll(ApiManager.getSaveTvApi().listTimeBlocks());
                    mAvailableRecordFormats.addAll(ApiManager.getSaveTvApi().listRecordFormats());

                    // Drop selections that are no longer available
                    changed = mSelectedTvStations.retainAll(mAvailableTvStations) || changed;
                    // retainAll sits to the left of || so it runs on every line; with the operands
                    // swapped, it would be skipped once changed is true. Matching uses each type's
                    // equals; for TimeBlock that compares ids, so a selection survives a refetch
                    // when the id is still offered.
                    changed = mSelectedCategories.retainAll(mAvailableCategories) || changed;
                    changed = mSelectedTimeBlocks.retainAll(mAvailableTimeBlocks) || changed;
                    changed = mSelectedRecordFormats.retainAll(mAvailableRecordFormats) || changed;

                    // Time spans are built locally from the context and only after all four API
                    // calls have succeeded.
                    mAvailableTimespans.add(new CustomTimeSpan(context, CustomTimeSpan.FILTER_DAY));
                    mAvailableTimespans.add(new CustomTimeSpan(context, CustomTimeSpan.FILTER_WEEK));
                    mAvailableTimespans.add(new CustomTimeSpan(context, CustomTimeSpan.FILTER_RETENTIONDATE));

                } catch (RetrofitError err) {
                    err.printStackTrace();
                    success = false;
                }

                return null;
            }

            @Override
            protected void onPostExecute(Object o) {
                // Fires the change notification before the success or error callback, and only
                // when pruning removed something.
                if (changed) {
                    triggerChange();
                }

                if (success) {
                    listener.onSuccess();
                } else {
                    listener.onError();
                }

                super.onPostExecute(o);
            }
        }.execute();
    }

    /**
     * Clears the list without calling triggerChange.
     */
    public void removeAllSubCategories() {
        mSelectedSubCategories.clear();
    }

    /**
     * Like the other remove* methods, this removes the first equal element and does not notify;
     * removeValue calls triggerChange on its behalf.
     */
    public void removeCustomTimeSpan(CustomTimeSpan span) {
        if (mSelectedTimeSpans.contains(span)) {
            mSelectedTimeSpans.remove(span);
        }
    }


    public void removeRecordFormat(RecordFormat format) {
        if (mSelectedRecordFormats.contains(format))
            mSelectedRecordFormats.remove(format);
    }


    public void removeTimeBlock(TimeBlock block) {
        if (mSelectedTimeBlocks.contains(block)) {
            mSelectedTimeBlocks.remove(block);
        }
    }


    public void removeTvCategory(TvCategory category) {
        if (mSelectedCategories.contains(category)) {
            mSelectedCategories.remove(category);
        }
    }

    public void removeTvStation(TvStation station) {
        if (mSelectedTvStations.contains(station))
            mSelectedTvStations.remove(station);
    }

    public void removeTvSubCategory(TvSubCategory category) {
        if (mSelectedSubCategories.contains(category)) {
            mSelectedSubCategories.remove(category);
        }
    }

    /**
     * Mirrors addValue: dispatches on the runtime type and calls triggerChange even when nothing
     * was removed or the type matches no branch.
     */
    public <T> void removeValue(T value) {

        if (value instanceof TvStation) {
            removeTvStation((TvStation)value);
        } else if (value instanceof TvCategory) {
            removeTvCategory((TvCategory)value);
        } else if (value instanceof  TvSubCategory) {
            removeTvSubCategory((TvSubCategory) value);
        } else if (value instanceof RecordFormat) {
            removeRecordFormat((RecordFormat)value);
        } else if (value instanceof  TimeBlock) {
            removeTimeBlock((TimeBlock) value);
        } else if (value instanceof CustomTimeSpan) {
            removeCustomTimeSpan((CustomTimeSpan) value);
        }

        triggerChange();
    }

    /**
     * Replaces the lists with new instances instead of clearing them, so a list returned by a
     * getter earlier no longer reflects the filter. Always calls triggerChange.
     */
    public void reset() {

        mSelectedTvStations = new ArrayList<>();
        mSelectedCategories = new ArrayList<>();
        mSelectedTimeBlocks = new ArrayList<>();
        mSelectedRecordFormats = new ArrayList<>();
        mSelectedTimeSpans = new ArrayList<>();
        mSelectedSubCategories = new ArrayList<>();

        mOnlyManualRecords = false;
        mOnlyAdFreeRecords = false;
        mExcludeRepeatedRecords = false;
        mSelectedSearchPattern = SEARCH_PATTERN_DATE_DESC;

        triggerChange();
    }

    /**
     * The contains check keeps each selection list free of duplicates by equals. Like the other
     * select* methods, this does not notify; addValue does.
     */
    public void selectCustomTimeSpan(CustomTimeSpan span) {
        if (!mSelectedTimeSpans.contains(span)) {
            mSelectedTimeSpans.add(span);
        }
    }


    public void selectRecordFormat(RecordFormat format) {
        if (!mSelectedRecordFormats.contains(format))
            mSelectedRecordFormats.add(format);
    }


    public void selectTimeBlock(TimeBlock block) {
        if (!mSelectedTimeBlocks.contains(block)) {
            mSelectedTimeBlocks.add(block);
        }
    }

    public void selectTvCategory(TvCategory category) {
        if (!mSelectedCategories.contains(category)) {
            mSelectedCategories.add(category);
        }
    }

    public void selectTvStation(TvStation station) {
        if (!mSelectedTvStations.contains(station)) {
            mSelectedTvStations.add(station);
        }
    }

    public void selectTvSubCategory(TvSubCategory category) {
        if (!mSelectedSubCategories.contains(category)) {
            mSelectedSubCategories.add(category);
        }
    }

    /**
     * Returns positions in the available list plus one, in selection order. A category at index 2
     * gives 3, and a selected category missing from the list gives 0, because indexOf returns -1.
     */
    public List<Integer> selectedGenreIndices() {
        List<Integer> result = new ArrayList<>();
        for (TvCategory category : mSelectedCategories) {
            result.add(mAvailableCategories.indexOf(category) + 1);
        }

        return result;
    }


    public List<Integer> selectedRecordFormatIndices() {
        List<Integer> result = new ArrayList<>();
        for (RecordFormat format : mSelectedRecordFormats) {
            result.add(mAvailableRecordFormats.indexOf(format) + 1);
        }
        return result;
    }

    /**
     * Positions are taken in the first selected category's subcategories, so at least one category
     * must be selected whenever subcategories are; otherwise get(0) throws
     * IndexOutOfBoundsException.
     */
    public List<Integer> selectedSubGenreIndices() {

        List<Integer> result = new ArrayList<>();
        for (TvSubCategory category : mSelectedSubCategories) {
            result.add(mSelectedCategories.get(0).getTvSubCategories().indexOf(category) + 1);
        }

        return result;
    }

    public List<Integer> selectedTimeBlockIndices() {
        List<Integer> result = new ArrayList<>();
        for (TimeBlock block : mSelectedTimeBlocks) {
            result.add(mAvailableTimeBlocks.indexOf(block) + 1);
        }
        return result;
    }

    public List<Integer> selectedTimeSpanIndices() {
        List<Integer> result = new ArrayList<>();
        for (CustomTimeSpan span : mSelectedTimeSpans) {
            result.add(mAvailableTimespans.indexOf(span) + 1);
        }
        return result;

    }

    public List<Integer> selectedTvStationIndices() {
        List<Integer> result = new ArrayList<>();

        for (TvStation station : mSelectedTvStations) {
            result.add(mAvailableTvStations.indexOf(station) + 1);
        }
        return result;
    }


    /**
     * This setter and the other boolean and sort setters call triggerChange only when the value
     * actually changes.
     */
    public void setExcludeRepeatedRecords(boolean excludeRepeatedRecords) {
        if (mExcludeRepeatedRecords != excludeRepeatedRecords) {
            mExcludeRepeatedRecords = excludeRepeatedRecords;
            triggerChange();
        }
    }

    public void setFilterChangeListener(FilterChangedListener changeListener) {
        mChangeListener = changeListener;
    }

    public void setOnlyAdFreeRecords(boolean onlyAdFreeRecords) {
        if (mOnlyAdFreeRecords != onlyAdFreeRecords) {
            mOnlyAdFreeRecords = onlyAdFreeRecords;
            triggerChange();
        }
    }

    public void setOnlyManualRecords(boolean onlyManualRecords) {
        if (mOnlyManualRecords != onlyManualRecords) {
            mOnlyManualRecords = onlyManualRecords;
            triggerChange();
        }
    }

    public void setSelectedSearchPattern(String selectedSearchPattern) {
        if (!mSelectedSearchPattern.equals(selectedSearchPattern)) {
            mSelectedSearchPattern = selectedSearchPattern;
            triggerChange();
        }
    }

    /**
     * Debounce: each call cancels the pending runnable and posts it again. For example, changes at
     * 0 s, 0.4 s and 0.9 s produce three onChangeGui calls but only one onChange, at 1.9 s.
     */
    public void triggerChange() {

        if (mChangeListener != null) {
            mChangeListener.onChangeGui();
        }

        mHandler.removeCallbacks(mTimerRunnable);
        mHandler.postDelayed(mTimerRunnable, 1000);
    }


    /**
     * Lets a holder expose its current filter together with the current result count.
     */
    public interface FilterBase {
        SearchFilter getCurrentSearchFilter();

        Integer getCurrentResultCount();
    }

    /**
     * Interface definition for a callback to be invoked when the filter changes.
     */
    public interface FilterChangedListener {
        /**
         * Called one second after the last filter change.
         */
        void onChange();

        /**
         * Called immediately on every filter change.
         */
        void onChangeGui();
    }


    /**
     * Each load call ends in exactly one of these two callbacks, delivered on the main thread.
     */
    public interface LoadFilterListener {
        void onSuccess();
        void onError();
    }
}
