/*
 * Lets the user edit a SearchFilter through a two-level panel. The collapsed level lists filter
 * features, shows sort radios and checkboxes, and displays the result count. Tapping a feature
 * opens the detail level: a list of that feature's values, headed by a clear row, where values can
 * be toggled. setBaseFragment must run first; it builds one FilterItemAdapter per feature from the
 * filter's available values and calls setUI, which copies the filter's state into every control.
 * The fields guiMode, detailMode, selectedIndices and the updating flag are shared by setUI,
 * openDetail and the holders. guiMode and detailMode survive instance-state saving.
 */
package com.prinorel.view;

import app.ui.recycler.ClickableHolder;
import app.ui.recycler.LeadingItemAdapter;
import app.ui.recycler.ListBindingAdapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prinorel.R;
import com.prinorel.model.CustomTimeSpan;
import com.prinorel.model.SearchFilter;
import com.prinorel.model.TimeBlock;
import com.prinorel.model.api.RecordFormat;
import com.prinorel.model.api.TvCategory;
import com.prinorel.model.api.TvStation;
import com.prinorel.model.api.TvSubCategory;

import java.util.ArrayList;
import java.util.List;

/**
 * A custom view for navigating in the search filters and
 * renders the results
 */
public class FilterNavigationView extends LinearLayout {

    /**
     * Callback fired by the apply button so the host can show the results of the current filter.
     */
    public interface NavigationListener {
        void onShowResults();
    }

    /**
     * Set in setCurrentSearchFilter and null before that, which is why every listener checks it
     * before touching the filter.
     */
    private SearchFilter searchFilter;
    /**
     * Source of the filter and of the result count shown in resultCountView.
     */
    private SearchFilter.FilterBase filterBase;
    private NavigationListener listener;

    /**
     * Rebuilt for each new filter; subCategoryAdapter stays null until setUI sees exactly one
     * selected category.
     */
    private FilterItemAdapter categoryAdapter;
    private FilterItemAdapter subCategoryAdapter;
    private FilterItemAdapter stationAdapter;
    private FilterItemAdapter timeBlockAdapter;
    private FilterItemAdapter timeSpanAdapter;
    private FilterItemAdapter recordFormatAdapter;
    private View rootView;
    private ViewGroup collapsedPanel;
    private ViewGroup bottomPanel;
    private ViewGroup backPanel;
    private RecyclerView featureList;
    /**
     * FeatureItem list that FeatureAdapter receives in its constructor, so clearing and refilling
     * it here changes the adapter's data.
     */
    private List features;
    private FeatureAdapter featureAdapter;
    private Button applyButton;

    private RecyclerView detailList;
    private ImageView clearIcon;
    private TextView headerTitle;
    private TextView resultCountView;
    private Button toggleButton;

    private ViewGroup categoryPanel;
    private ViewGroup genrePanel;
    private RadioButton sortTitleDescRadio;
    private RadioButton sortTitleAscRadio;
    private RadioButton sortDateAscRadio;
    private RadioButton sortDateDescRadio;

    /**
     * Integer positions of the checked rows in the open detail list, compared against holder
     * positions in bindItem and onClicked.
     */
    private List selectedIndices;
    private CheckBox manualOnlyCheckBox;
    private CheckBox adFreeCheckBox;
    private CheckBox excludeRepeatedCheckBox;

    /**
     * 1 shows categoryPanel and 0 shows genrePanel; the toggle button flips between them.
     */
    private int guiMode;
    /**
     * -1 when no detail list is open, otherwise the id (0 to 5) of the open feature.
     */
    private int detailMode;
    /* preventing cross event loops */
    private boolean updating;

    public FilterNavigationView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FilterNavigationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // With attachToRoot true, inflate returns this view itself, so rootView is this layout.
        rootView = LayoutInflater.from(context).inflate(R.layout.filter_collapsed_panel, this, true);
        collapsedPanel = findViewById(R.id.collapsed_layout);
        bottomPanel = findViewById(R.id.bottom_layout);

        bottomPanel.setVisibility(GONE);
        backPanel = findViewById(R.id.header);
        featureList = findViewById(R.id.feature_list);
        featureList.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        featureList.setItemAnimator(new DefaultItemAnimator());

        // Items carry ids 0 to 5, and code dispatches on the id rather than the position, because
        // setFeatures can leave out id 4.
        features = new ArrayList();
        features.add(new FeatureItem(0, getContext().getString(R.string.filter_genres)));
        features.add(new FeatureItem(1, getContext().getString(R.string.filter_subgenres)));
        features.add(new FeatureItem(2, getContext().getString(R.string.filter_tvstations)));
        features.add(new FeatureItem(3, getContext().getString(R.string.filter_broadcasting_times)));
        features.add(new FeatureItem(4, getContext().getString(R.string.filter_record_format)));
        features.add(new FeatureItem(5, getContext().getString(R.string.filter_programs_with)));

        // Created only after features is filled, since the constructor hands that list to the base
        // adapter.
        featureAdapter = new FeatureAdapter(R.layout.feature_item);
        featureList.setAdapter(featureAdapter);

        applyButton = findViewById(R.id.apply_button);
        detailList = findViewById(R.id.detail_list);
        headerTitle = findViewById(R.id.header_title);
        resultCountView = findViewById(R.id.result_count);
        toggleButton = findViewById(R.id.toggle_button);
        categoryPanel = findViewById(R.id.category_panel);
        genrePanel = findViewById(R.id.genre_panel);
        Button resetButton = findViewById(R.id.reset_button);
        sortTitleDescRadio = findViewById(R.id.radio_sort_title);
        sortTitleAscRadio = findViewById(R.id.radio_sort_title_asc);
        sortDateAscRadio = findViewById(R.id.radio_sort_date_asc);
        sortDateDescRadio = findViewById(R.id.radio_sort_date);
        RadioGroup sortingGroup = findViewById(R.id.sorting_group);
        detailList.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        detailList.setItemAnimator(new DefaultItemAnimator());

        selectedIndices = new ArrayList();

        // The back header is shown only while a detail list is open; tapping it returns to the
        // collapsed level and resets detailMode to -1.
        backPanel.setVisibility(GONE);
        backPanel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setGuiMode(1, false);
            }
        });
        applyButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is optional; with none set, the button does nothing.
                if (listener != null)
                    listener.onShowResults();

            }
        });

        resetButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (searchFilter == null)
                    return;
                // Only the filter is reset here; the controls change only when setUI runs again.
                searchFilter.reset();
            }
        });

        toggleButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any value other than 1 switches to 1, so the mode alternates between 1 and 0 and
                // any open detail closes.
                if (guiMode == 1) {
                    setGuiMode(0, false);
                } else {
                    setGuiMode(1, false);
                }
            }

        });

        sortingGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // setUI calls setChecked on these radios while updating is true, so this guard
                // keeps the value it just read from being written back to the filter.
                if (searchFilter == null || updating)
                    return;
                if (checkedId == sortDateAscRadio.getId()) {
                    // Each radio maps to a pattern whose first key is the sort it names, with
                    // tvstationposition as the second key.
                    searchFilter.setSelectedSearchPattern("+startdate,+tvstationposition");
                } else if (checkedId == sortDateDescRadio.getId()) {
                    searchFilter.setSelectedSearchPattern("-startdate,+tvstationposition");
                } else if (checkedId == sortTitleAscRadio.getId()) {
                    searchFilter.setSelectedSearchPattern("+title,+tvstationposition");
                } else if (checkedId == sortTitleDescRadio.getId()) {
                    searchFilter.setSelectedSearchPattern("-title,+tvstationposition");
                }
            }
        });

        manualOnlyCheckBox = findViewById(R.id.manual_only_checkbox);
        adFreeCheckBox = findViewById(R.id.ad_free_checkbox);
        excludeRepeatedCheckBox = findViewById(R.id.exclude_repeated_checkbox);

        manualOnlyCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton b, boolean isChecked) {
                // Same guard as the sorting group: ignore changes caused by setUI, and do nothing
                // before a filter is set.
                if (searchFilter == null || updating)
                    return;
                searchFilter.setOnlyManualRecords(isChecked);
            }
        });

        adFreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton b, boolean isChecked) {
                if (searchFilter == null || updating)
                    return;
                searchFilter.setOnlyAdFreeRecords(isChecked);
            }
        });

        excludeRepeatedCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton b, boolean isChecked) {
                if (searchFilter == null || updating)
                    return;
                searchFilter.setExcludeRepeatedRecords(isChecked);
            }
        });

        // Placed after all findViewById calls, because setGuiMode and updateHeaderText use the
        // panels, buttons, headerTitle and selectedIndices.
        guiMode = 1;
        detailMode = -1;
        updating = false;
        setGuiMode(1, false);

        // Consumes clicks so they do not reach views behind this one.
        setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                /* empty click handler: prevent click propagation to parent */
            }
        });

    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {

        // Only a Bundle made by onSaveInstanceState is unpacked; any other state goes straight to
        // the superclass.
        if (state instanceof Bundle) // implicit null check
        {
            Bundle bundle = (Bundle) state;
            super.onRestoreInstanceState(bundle.getParcelable("super"));

            // The defaults 1 and -1 match the state set in the constructor.
            int guiMode = bundle.getInt("mCurrentGuiMode", 1);
            int detailMode = bundle.getInt("mCurrentDetailMode", -1);
            // With no detail open, only the panel mode is restored.
            if (detailMode == -1) {
                setGuiMode(guiMode, false);
                return;
            }
            // A detail list needs the filter's adapters; if the filter is not set yet, the detail
            // level is not reopened.
            if (searchFilter == null)
                return;
            // openDetail forces guiMode 1, so a saved guiMode of 0 is not applied when a detail
            // was open. For example, a saved detailMode of 2 reopens the station list under the
            // category panel.
            if (detailMode == 0) {
                openDetail(categoryAdapter, 0);
            } else if (detailMode == 1) {
                openDetail(subCategoryAdapter, 1);
            } else if (detailMode == 4) {
                openDetail(recordFormatAdapter, 4);
            } else if (detailMode == 3) {
                openDetail(timeBlockAdapter, 3);
            } else if (detailMode == 2) {
                openDetail(stationAdapter, 2);
            } else if (detailMode == 5) {
                openDetail(timeSpanAdapter, 5);
            }
            return;
        }
        super.onRestoreInstanceState(state);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        // The superclass state is nested under "super" and unwrapped again in
        // onRestoreInstanceState.
        bundle.putParcelable("super", super.onSaveInstanceState());
        bundle.putInt("mCurrentDetailMode", detailMode);
        bundle.putInt("mCurrentGuiMode", guiMode);
        return bundle;
    }

    /**
     * Entry point that connects the view to its data; everything that reads searchFilter depends
     * on this having been called.
     */
    public void setBaseFragment(SearchFilter.FilterBase baseFragment) {
        filterBase = baseFragment;
        setCurrentSearchFilter(baseFragment.getCurrentSearchFilter());
    }

    /**
     * Rebuilds the list of filter features.
     *
     * @param withRecordFormat show the record format feature and the ad-free and repeat checkboxes
     */
    public void setFeatures(boolean withRecordFormat) {
        // Rebuilt items start with empty descriptions, so they stay blank until setUI fills them;
        // the list redraws when setUI(true) notifies the adapter.
        features.clear();
        features.add(new FeatureItem(0, getContext().getString(R.string.filter_genres)));
        features.add(new FeatureItem(1, getContext().getString(R.string.filter_subgenres)));
        features.add(new FeatureItem(2, getContext().getString(R.string.filter_tvstations)));
        features.add(new FeatureItem(3, getContext().getString(R.string.filter_broadcasting_times)));
        if (withRecordFormat) {
            features.add(new FeatureItem(4, getContext().getString(R.string.filter_record_format)));
        }
        features.add(new FeatureItem(5, getContext().getString(R.string.filter_programs_with)));
        // The ad-free and exclude-repeated checkboxes are shown or hidden together with the record
        // format feature.
        adFreeCheckBox.setVisibility(withRecordFormat ? VISIBLE : GONE);
        excludeRepeatedCheckBox.setVisibility(withRecordFormat ? VISIBLE : GONE);
    }

    public void setListener(NavigationListener listener) {
        this.listener = listener;
    }

    private void setCurrentSearchFilter(SearchFilter searchFilter) {
        this.searchFilter = searchFilter;

        // A non-empty manual-records tag counts as the box being checked.
        manualOnlyCheckBox.setChecked(!searchFilter.getOnlyManualRecordsTag().isEmpty());
        adFreeCheckBox.setChecked(searchFilter.getOnlyAdFreeRecords());
        excludeRepeatedCheckBox.setChecked(searchFilter.getExcludeRepeatedRecords());

        categoryAdapter = new FilterItemAdapter(searchFilter.getAvailableCategories(), R.layout.select_item);
        stationAdapter = new FilterItemAdapter(searchFilter.getAvailableTvStations(), R.layout.select_item);
        // Subgenres depend on a single selected category, so this adapter is cleared here and
        // rebuilt in setUI when that holds.
        subCategoryAdapter = null;
        timeBlockAdapter = new FilterItemAdapter(searchFilter.getAvailableTimeBlocks(), R.layout.select_item);
        timeSpanAdapter = new FilterItemAdapter(searchFilter.getAvailableTimespans(), R.layout.select_item);
        recordFormatAdapter = new FilterItemAdapter(searchFilter.getAvailableRecordFormats(), R.layout.select_item);

        // Copies the new filter into all controls and refreshes both lists.
        setUI(true);
    }

    /**
     * Syncs all controls with the current search filter.
     *
     * @param refreshAdapters also refresh the feature and detail lists
     */
    public void setUI(boolean refreshAdapters) {
        // Keeps every listener from writing back while the controls are set; cleared again at the
        // end of this method.
        updating = true;

        SearchFilter.SearchFilterProperties props = searchFilter.calcProperties();


        // Example: with exactly one category selected, its sub-categories become the subgenre
        // list; with zero or two categories, the filter drops all sub-category selections.
        if (props.hasSingleCategorySelection) {
            TvCategory selectedTvCategory = (TvCategory) searchFilter.getSelectedCategories().get(0);
            subCategoryAdapter = new FilterItemAdapter(selectedTvCategory.getTvSubCategories(), R.layout.select_item);
        } else {
            searchFilter.removeAllSubCategories();
        }

        // Each feature's summary comes from the properties computed above, matched by feature id;
        // subgenres are enabled only when one category is selected.
        for (Object obj : features) {
            FeatureItem featureItem = (FeatureItem) obj;
            if (featureItem.getId() == 0) {
                featureItem.setDescription(props.genreDescription);
            } else if (featureItem.getId() == 1) {
                featureItem.setDescription(props.subGenreDescription);
                featureItem.setEnabled(props.hasSingleCategorySelection);
            } else if (featureItem.getId() == 4) {
                featureItem.setDescription(props.recordFormatDescription);
            } else if (featureItem.getId() == 3) {
                featureItem.setDescription(props.timeBlockDescription);
            } else if (featureItem.getId() == 2) {
                featureItem.setDescription(props.tvStationDescription);
            } else if (featureItem.getId() == 5) {
                featureItem.setDescription(props.timeSpanDescription);
            }
        }
        // While a detail is open, the clear icon in its leading row is shown only when that
        // feature has no selection, and the header shows the feature's title. For example,
        // hasGenreSelection false makes it VISIBLE.
        if (detailMode == 0) {
            clearIcon.setVisibility(props.hasGenreSelection == false
                    ? View.VISIBLE
                    : View.GONE);
            headerTitle.setText(getContext().getString(R.string.filter_genres));
        } else if (detailMode == 1) {
            clearIcon.setVisibility(props.hasSubGenreSelection == false
                    ? View.VISIBLE
                    : View.GONE);
            headerTitle.setText(getContext().getString(R.string.filter_subgenres));
        } else if (detailMode == 4) {
            clearIcon.setVisibility(props.hasRecordFormatSelection == false
                    ? View.VISIBLE
                    : View.GONE);
            headerTitle.setText(getContext().getString(R.string.filter_record_format));
        } else if (detailMode == 3) {
            clearIcon.setVisibility(props.hasTimeBlockSelection == false
                    ? View.VISIBLE
                    : View.GONE);
            headerTitle.setText(getContext().getString(R.string.filter_broadcasting_times));
        } else if (detailMode == 2) {
            clearIcon.setVisibility(props.hasTvStationSelection == false
                    ? View.VISIBLE
                    : View.GONE);
            headerTitle.setText(getContext().getString(R.string.filter_tvstations));
        } else if (detailMode == 5) {
            clearIcon.setVisibility(props.hasTimeSpanSelection == false
                    ? View.VISIBLE
                    : View.GONE);
            headerTitle.setText(getContext().getString(R.string.filter_programs_with));
        } else {
            // With no detail open, the header and toggle text follow guiMode instead.
            updateHeaderText();
        }

        // Rebuilt from the filter for the open detail; it stays empty when detailMode is -1.
        selectedIndices.clear();
        if (detailMode == 0) {
            selectedIndices.addAll(searchFilter.selectedGenreIndices());
        } else if (detailMode == 1) {
            selectedIndices.addAll(searchFilter.selectedSubGenreIndices());
        } else if (detailMode == 4) {
            selectedIndices.addAll(searchFilter.selectedRecordFormatIndices());
        } else if (detailMode == 3) {
            selectedIndices.addAll(searchFilter.selectedTimeBlockIndices());
        } else if (detailMode == 2) {
            selectedIndices.addAll(searchFilter.selectedTvStationIndices());
        } else if (detailMode == 5) {
            selectedIndices.addAll(searchFilter.selectedTimeSpanIndices());
        }

        // Radios and checkboxes are set while updating is still true, so their listeners return
        // early.
        sortDateAscRadio.setChecked(props.isDateAscSorting);
        sortDateDescRadio.setChecked(props.isDateDescSorting);
        sortTitleAscRadio.setChecked(props.isTitleAscSorting);
        sortTitleDescRadio.setChecked(props.isTitleDescSorting);
        manualOnlyCheckBox.setChecked(!searchFilter.getOnlyManualRecordsTag().isEmpty());
        adFreeCheckBox.setChecked(searchFilter.getOnlyAdFreeRecords());
        excludeRepeatedCheckBox.setChecked(searchFilter.getExcludeRepeatedRecords());
        // Does nothing until a filter base is set.
        updateResultCount();

        // With false, only the controls and selectedIndices change, and neither list is told to
        // rebind.
        if(refreshAdapters) {
            if(detailList.getAdapter() != null)
                detailList.getAdapter().notifyDataSetChanged();
            featureList.getAdapter().notifyDataSetChanged(); // update UI
        }
        updating = false;
    }

    /**
     * openMode true shows the detail level (back header and bottom panel) and hides the collapsed
     * panel; false does the reverse and clears the detail state.
     */
    public void setGuiMode(int guiMode, boolean openMode) {
        this.guiMode = guiMode;
        categoryPanel.setVisibility(guiMode == 1 ? VISIBLE : GONE);
        genrePanel.setVisibility(guiMode == 0 ? VISIBLE : GONE);
        backPanel.setVisibility(openMode ? VISIBLE : GONE);
        bottomPanel.setVisibility(openMode ? VISIBLE : GONE);
        collapsedPanel.setVisibility(openMode ? GONE : VISIBLE);
        // Closing resets selectedIndices, which openDetail later appends to without clearing.
        if (!openMode) {
            updateHeaderText();
            selectedIndices.clear();
            detailMode = -1;
        }
    }

    /**
     * Updates the UI for the current number of results
     */
    public void updateResultCount() {
        if (filterBase == null)
            return;

        // The show_results string is formatted with the base's current result count as its single
        // argument.
        String resultCount = String.format(getContext().getString(R.string.show_results), filterBase.getCurrentResultCount());
        resultCountView.setText(resultCount);
    }

    private void updateHeaderText() {
        // guiMode 1 offers a switch to the selectors and titles the header with the exclusive
        // settings; any other mode offers sorting and shows the common settings.
        if (guiMode == 1) {
            toggleButton.setText(getContext().getString(R.string.show_selectors));
            headerTitle.setText(getContext().getString(R.string.filter_exclusive_settings));
        } else {
            toggleButton.setText(getContext().getString(R.string.show_sorting));
            headerTitle.setText(getContext().getString(R.string.filter_common_settings));
        }
    }

    /**
     * Builds the detail list for one feature. It loads that feature's selected positions into
     * selectedIndices, wraps the feature's adapter with a clear row, and switches to the open
     * level.
     */
    private void openDetail(FilterItemAdapter adapter, int detailMode) {
        if (searchFilter == null)
            return;
        this.detailMode = detailMode;

        // Appends without clearing first; this relies on selectedIndices being empty, which
        // setGuiMode(…, false) ensures when a detail closes.
        if (detailMode == 0) {
            selectedIndices.addAll(searchFilter.selectedGenreIndices());
        } else if (detailMode == 1) {
            selectedIndices.addAll(searchFilter.selectedSubGenreIndices());
        } else if (detailMode == 4) {
            selectedIndices.addAll(searchFilter.selectedRecordFormatIndices());
        } else if (detailMode == 3) {
            selectedIndices.addAll(searchFilter.selectedTimeBlockIndices());
        } else if (detailMode == 2) {
            selectedIndices.addAll(searchFilter.selectedTvStationIndices());
        } else if (detailMode == 5) {
            selectedIndices.addAll(searchFilter.selectedTimeSpanIndices());
        }

        // The leading clear_item row sits above the feature's own items.
        LeadingItemAdapter leadingAdapter = new LeadingItemAdapter(adapter, R.layout.clear_item) {
            @Override
            protected void onCreateLeadingView(View leadingView) {
                // clearIcon is assigned only here, once the leading row exists.
                clearIcon = leadingView.findViewById(R.id.clear_icon);
                leadingView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clears both the local checks and the filter's selection list for
                        // whichever feature is open at the time of the click.
                        selectedIndices.clear();
                        if (FilterNavigationView.this.detailMode == 0) {
                            searchFilter.getSelectedCategories().clear();
                        } else if (FilterNavigationView.this.detailMode == 1) {
                            searchFilter.getSelectedSubCategories().clear();
                        } else if (FilterNavigationView.this.detailMode == 4) {
                            searchFilter.getSelectedRecordFormats().clear();
                        } else if (FilterNavigationView.this.detailMode == 3) {
                            searchFilter.getSelectedTimeBlocks().clear();
                        } else if (FilterNavigationView.this.detailMode == 2) {
                            searchFilter.getSelectedTvStations().clear();
                        } else if (FilterNavigationView.this.detailMode == 5) {
                            searchFilter.getSelectedTimeSpans().clear();
                        }
                        // Tells the filter it has changed; this handler does not rebind the list
                        // itself.
                        searchFilter.triggerChange();
                    }
                });
                // Runs setUI now that clearIcon exists, so its visibility matches the current
                // selection; the lists are not refreshed from here.
                setUI(false);
            }
        };

        detailList.setAdapter(leadingAdapter);
        // Opening a detail always uses guiMode 1 and the open level.
        setGuiMode(1, true);
    }


    /**
     * Row model for the feature list; the id selects which adapter and filter part a row stands
     * for.
     */
    private class FeatureItem {

        private int id;
        private String title;
        private String description;
        private boolean enabled = true;

        public FeatureItem(int id, String title){
            this.id = id;
            // Subgenres (id 1) start disabled; setUI enables them when exactly one category is
            // selected.
            if (id == 1)
                enabled = false;
            this.title = title;
            this.description = "";
        }

        public final String getTitle()
        {
            return this.title;
        }

        public int getId(){
            return id;
        }

        public final String getDescription()
        {
            return this.description;
        }

        public final void setDescription(String str)
        {
            this.description = str;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }
    }

    /**
     * Binds the view's shared features list, so changes to that list reach this adapter.
     */
    public class FeatureAdapter extends ListBindingAdapter {
        public FeatureAdapter(int layoutId)
        {
            super(features, layoutId);
        }

        @Override
        public FeatureViewHolder createHolder(View v)
        {
            return new FeatureViewHolder(v);
        }
    }

    protected class FeatureViewHolder extends ClickableHolder
    {
        private TextView titleView;
        private TextView descriptionView;
        private TextView countView;
        private View container;

        public FeatureViewHolder(View view){
            super(view);
        }

        @Override
        public void initViews(View view)
        {
            container = view;
            titleView = view.findViewById(R.id.title);
            countView = view.findViewById(R.id.count);
            descriptionView = view.findViewById(R.id.description);
            // Starts hidden; bindFeature decides whether to show the description or the count.
            descriptionView.setVisibility(View.GONE);
        }

        @Override
        public void bindItem(Object item)
        {

            FeatureItem feature = (FeatureItem)item;
            bindFeature(feature);
        }

        @Override
        public void onClicked() {
            // Ignores clicks on a holder that no longer has an adapter position.
            if (getPosition() != RecyclerView.NO_POSITION) {
                // The clicked row's id, not its position, picks the adapter and detailMode passed
                // to openDetail.
                FeatureItem feature = (FeatureItem)features.get(getPosition());
                if (feature.getId() == 0)
                    openDetail(categoryAdapter, 0);
                else if (feature.getId() == 1)
                    openDetail(subCategoryAdapter, 1);
                else if (feature.getId() == 4)
                    openDetail(recordFormatAdapter, 4);
                else if (feature.getId() == 3)
                    openDetail(timeBlockAdapter, 3);
                else if (feature.getId() == 2)
                    openDetail(stationAdapter, 2);
                else if (feature.getId() == 5)
                    openDetail(timeSpanAdapter, 5);
            }
        }

        public void bindFeature(FeatureItem feature)
        {
            // A non-empty summary replaces the count view; an empty one shows the count instead.
            boolean descDefined = !feature.getDescription().isEmpty();
            descriptionView.setVisibility(descDefined ? VISIBLE : GONE);
            descriptionView.setText(feature.getDescription());
            countView.setVisibility(!descDefined ? View.VISIBLE : View.GONE);
            descriptionView.setEnabled(descDefined);
            titleView.setText(feature.getTitle());
            titleView.setEnabled(feature.enabled);
            container.setEnabled(feature.enabled);
            // The colour is chosen after setEnabled: black for an enabled feature, a muted colour
            // for a disabled one.
            if (titleView.isEnabled())
                titleView.setTextColor(Color.BLACK);
            else
                titleView.setTextColor(ContextCompat.getColor(getContext(), R.color.sensitiveWhiteText));
        }

    }

    public class FilterItemAdapter extends ListBindingAdapter
    {
        public FilterItemAdapter(List items, int layoutId)
        {
            super(items, layoutId);
        }

        @Override
        public FilterItemViewHolder createHolder(View v)
        {
            return new FilterItemViewHolder(v, this);
        }
    }

    /**
     * Keeps its adapter so a stored position can be turned back into an item when another value is
     * deselected.
     */
    protected class FilterItemViewHolder extends ClickableHolder {

        private FilterItemAdapter adapter;
        private TextView nameView;
        private ImageView checkIcon;

        public FilterItemViewHolder(View view, FilterItemAdapter adapter)
        {
            super(view);
            this.adapter = adapter;
        }

        @Override
        public void initViews(View view)
        {
            nameView = view.findViewById(R.id.name);
            checkIcon = view.findViewById(R.id.check_icon);
            checkIcon.setVisibility(View.GONE);
        }

        @Override
        public void bindItem(Object item)
        {
            // The label comes from the item's runtime type; an item of any other type leaves the
            // recycled holder's previous text.
            if (item instanceof TvStation) {
                nameView.setText(((TvStation) item).getName());
            } else if (item instanceof TvCategory) {
                nameView.setText(((TvCategory) item).getName());
            } else if (item instanceof TvSubCategory) {
                nameView.setText(((TvSubCategory) item).getName());
            } else if (item instanceof RecordFormat) {
                nameView.setText(((RecordFormat) item).getName());
            } else if (item instanceof TimeBlock) {
                nameView.setText(((TimeBlock) item).getFullName());
            } else if (item instanceof CustomTimeSpan) {
                nameView.setText(((CustomTimeSpan) item).getName());
            }

            // The boxed position is matched by equals against the stored Integers, which decides
            // the check icon and text colour.
            if (selectedIndices.contains(getPosition())) {
                checkIcon.setVisibility(View.VISIBLE);
                nameView.setTextColor(ContextCompat.getColor(getContext(), R.color.common_main_color_light));
            } else {
                checkIcon.setVisibility(View.GONE);
                nameView.setTextColor(ContextCompat.getColor(getContext(), android.R.color.black));
            }
        }

        @Override
        public void onClicked()
        {
            // genres and time spans allow only one selected entry
            boolean multiSelect = !(detailMode == 0 || detailMode == 5);

            int pos = getPosition();
            // Example in single-select: if position 3 is checked and position 5 is tapped, the
            // item at adapter index 2 (3 minus 1 for the clear row) is removed from the filter,
            // and position 5 becomes the only check.
            if (!selectedIndices.contains(pos)) {
                if (!multiSelect) {
                    if (selectedIndices.size() > 0) {
                        // list positions include the leading clear item
                        searchFilter.removeValue(adapter.getItems().get(((Integer)selectedIndices.get(0)).intValue() - 1));
                    }
                    selectedIndices.clear();
                }
                selectedIndices.add(pos);
                searchFilter.addValue(getItem());
            } else {
                // Integer.valueOf makes this remove the element by value rather than by index.
                selectedIndices.remove(Integer.valueOf(pos));
                searchFilter.removeValue(getItem());
            }
            // Rebinds every row so the check icons follow the new selectedIndices.
            detailList.getAdapter().notifyDataSetChanged();
        }
    }
}
