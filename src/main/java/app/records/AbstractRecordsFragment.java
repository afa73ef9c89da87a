/*
 * Shows a paged, filterable list of the logged-in user's records in a RecyclerView, with each
 * subclass supplying loadRecords to fetch a page. onStart posts the first refresh, which calls
 * loadRecords(0) and loads the filter choices; every response comes back through onPageLoaded or
 * onLoadFailed, and scrolling near the end asks loadRecords for more. The records list is shared
 * by the fragment, RecordsAdapter and the network callbacks, and each change to it is followed by
 * an adapter notification. The SearchFilter is restored from SharedPreferences when the view is
 * built, edited in the right-hand drawer, and saved back after each loaded page; a filter change
 * reloads the list from the start.
 */
package app.records;

import app.account.LoginRequiredFragment;
import app.account.SeldarelDetailFragment;
import app.auth.UserSession;
import app.ui.recycler.ClickableHolder;
import app.ui.recycler.EndlessScrollListener;
import app.ui.recycler.ListBindingAdapter;
import app.ui.recycler.ToggleFooterAdapter;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;

import api.ApiManager;
import api.PagingHeaders;

import com.google.gson.Gson;
import com.prinorel.R;
import com.prinorel.model.SearchFilter;
import com.prinorel.model.api.Record;
import com.prinorel.model.api.Seldarel;
import com.prinorel.recyclerview.AutofitGridLayoutManager;
import com.prinorel.recyclerview.EmptyRecyclerView;
import com.prinorel.util.ListenerRegistry;
import com.prinorel.util.PlaybackHelper;
import com.prinorel.view.EmptyView;
import com.prinorel.view.FilterNavigationView;
import com.prinorel.view.RecordButton;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Header;
import retrofit.client.Response;

/**
 * Implements the empty-view retry, playback registry, filter drawer and filter change callbacks so
 * one instance can be registered with each of them; subclasses provide loadRecords and may
 * override getSavedFilterKey and prepareRecordAction.
 */
public abstract class AbstractRecordsFragment extends LoginRequiredFragment implements EmptyView.RetryListener,
   ListenerRegistry.PlaybackListener,
   FilterNavigationView.NavigationListener,
   SearchFilter.FilterChangedListener,
   SearchFilter.FilterBase {

    //region members

    private EmptyRecyclerView recyclerView;
    /**
     * Protected so subclass loaders can show contract errors in it before any request is made.
     */
    protected EmptyView emptyView;
    /**
     * Wraps adapter and is what the RecyclerView actually holds, so a loading row can appear below
     * the records while a further page is fetched.
     */
    private ToggleFooterAdapter footerAdapter;
    private RecordsAdapter adapter;
    private EndlessScrollListener scrollListener;
    /**
     * Rebuilt from each successful response's headers; its total count is what the scroll listener
     * is given.
     */
    private PagingHeaders pagingInfo;
    protected SearchFilter searchFilter;
    /**
     * Taken from the x-total-count response header; it keeps its last value when a response lacks
     * that header, survives view recreation because it lives on the fragment, and is returned by
     * getCurrentResultCount.
     */
    private int resultCount;


    // filter navigation members
    private Button clearButton, filterButton, sortButton;
    /**
     * These filter views stay null when filterEnabled is false, because the layout without filters
     * is inflated and their lookups are skipped.
     */
    private Button emptyFilterButton;
    private DrawerLayout drawerLayout;
    protected FilterNavigationView filterNavigationView;
    private View headerView;

    /**
     * The same list object is handed to RecordsAdapter, so rows reflect a change here only after
     * one of the adapter notify calls.
     */
    private List<Record> records = new ArrayList<Record>();

    /**
     * Set on the first onStart so the initial refresh runs once per fragment instance rather than
     * each time the fragment comes back to the foreground.
     */
    private boolean started = false;
    /**
     * Must be set before onCreateView runs, since it chooses the layout and whether the filter
     * views are wired up at all.
     */
    protected boolean filterEnabled = true;

    //endregion

    public abstract void loadRecords(int page);

    /**
     * Shows the loading state, then asks for the first page and the filter choices; loadFilter
     * returns early when the filter is absent or already loaded, so a repeated refresh only
     * fetches records again.
     */
    private void refresh() {
        emptyView.showLoading();

        // records
        loadRecords(0);

        // filters
        loadFilter();
    }

    //region saved filter
    private SearchFilter loadSavedFilter() {
        // Any failure, such as stored text that Gson cannot parse into a SearchFilter, falls back
        // to a default filter instead of propagating out of onCreateView.
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.getContext());
            String filterString = prefs.getString(getSavedFilterKey(), "");
            // With nothing stored under the key, getString returns the default argument, so a
            // first launch gets a new default filter.
            if(filterString.equals("")) {
                // set default
                return new SearchFilter();
            } else {
                // load last applied filter
                Gson gson = new Gson();
                return gson.fromJson(filterString, SearchFilter.class);
            }
        } catch(Exception ex) {
            return new SearchFilter();
        }
    }

    /**
     * Subclasses override this to keep their saved filters apart; ScheduledRecordsFragment does,
     * while SavedRecordsFragment keeps this key.
     */
    protected String getSavedFilterKey() {
        return "com.prinorel.fragments.AbstractRecordsFragment.SAVED_FILTER_KEY";
    }
    //endregion

    //region loading filter

    private void loadFilter() {
        // With filtering disabled the filter is never created, so this returns at once; an already
        // loaded filter is not fetched again.
        if(searchFilter == null || searchFilter.isLoaded()) {
            return;
        }

        // Until this succeeds the buttons stay disabled and the drawer stays locked closed from
        // onCreateView; onError changes nothing, so the next onResume or refresh simply tries
        // again. On success the navigation view is given this fragment as its
        // SearchFilter.FilterBase.
        searchFilter.load(getContext(), new SearchFilter.LoadFilterListener() {

            @Override
            public void onSuccess() {
                clearButton.setEnabled(true);
                filterButton.setEnabled(true);
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                filterNavigationView.setBaseFragment(AbstractRecordsFragment.this);

            }

            @Override
            public void onError() {

            }
        });
    }

    /**
     * Opens the filter drawer in the given navigation view mode. Callers pass 1 for the filter
     * views and 0 for sorting.
     */
    private void openFilterDrawer(int mode) {
        filterNavigationView.setGuiMode(mode, false);
        drawerLayout.openDrawer(GravityCompat.END);
        hideKeyboard();
    }

    /**
     * Writes the filter as Gson JSON under getSavedFilterKey, the form loadSavedFilter reads back;
     * apply saves in the background, and any serialization error is swallowed so it cannot break
     * the page load that called this.
     */
    private void saveFilter() {
        try {
            Gson gson = new Gson();
            String filterString = gson.toJson(searchFilter);
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.getContext());
            prefs.edit().putString(getSavedFilterKey(), filterString).apply();
        } catch(Exception ex) {
        }
    }


    private void updateFilterButtons() {
        Integer selectedFilterCount = searchFilter.getSelectedFilterCount();
        // Exactly one of the two buttons is shown: with no filters selected the clear button
        // appears, otherwise the filter button, whose caption is the format string filled with the
        // count, e.g. 2 selected filters puts 2 into the caption.
        clearButton.setVisibility(selectedFilterCount == 0 ? View.VISIBLE : View.GONE);
        filterButton.setVisibility(selectedFilterCount > 0 ? View.VISIBLE : View.GONE);
        String filterCaption = String.format(getContext().getString(R.string.msg_x_filter_button), selectedFilterCount);
        filterButton.setText(filterCaption);
    }

    //endregion

    public void reloadRecords() {
        // Clearing the list and resetting the scroll listener's total to 0 lets endless scrolling
        // start over; the adapter is notified before refresh so the view drops positions from the
        // old list before new rows arrive.
        records.clear();
        scrollListener.setPreviousTotal(0);
        recyclerView.getAdapter().notifyDataSetChanged();
        refresh();
    }

    public EmptyView getEmptyView() {
        return emptyView;
    }

    // hook for subclasses, called before a record's detail screen is shown
    protected void prepareRecordAction() {

    }

    /**
     * A playback progress change for a seldarel refetches that one record and swaps it into its
     * slot. Only the first matching record is updated.
     */
    @Override
    public void onProgress(int id) {
        // Only a seldarel that is currently listed triggers a request, and the return after the
        // first match limits it to one request per progress event.
        for (final Record r : records) {
            if (r.getSeldarel().getId() == id) {

                ApiManager.getLoggedInUserApi().getRecord(id, new Callback<Record>() {
                    @Override
                    public void success(Record record, Response response) {
                        // The slot is found by id at response time, because a reload or a delete
                        // may have changed the list while the request was in flight; a record no
                        // longer listed is left out.
                        for (int pos = 0; pos < records.size(); pos++) {
                            if (records.get(pos).getSeldarel().getId() == id) {
                                records.remove(pos);
                                records.add(pos, record);
                                adapter.notifyItemChanged(pos);
                                break;
                            }
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                    }
                });
                return;
            }
        }
    }

    public void onLoadFailed() {
        // With nothing listed the empty view switches to its error state, whose retry reaches
        // onRetry and refresh; with rows already shown only the loading footer is hidden, so those
        // rows stay.
        if(records.size() == 0) {
            emptyView.showError();
        } else {
            footerAdapter.setFooterVisible(false);
        }
    }

    public void onPageLoaded(List response, Response httpResponse) {
        // page loaded

        if(UserSession.getInstance().isLoggedIn() && UserSession.getInstance().getUser().getContract().isLocked()) {
            // A locked contract replaces the list with an error and hides the filter header, and
            // the page is then neither counted, appended, nor the filter saved.
            this.emptyView.setVisibility(View.VISIBLE);
            this.emptyView.setErrorText(this.getString(R.string.error_contract_locked));
            this.emptyView.showError();
            if(this.headerView != null) {
                this.headerView.setVisibility(View.GONE);
            }
            return;
        }

        for(final Header h : httpResponse.getHeaders()) {
            // The header name is compared in lower case, so any capitalization matches;
            // Integer.parseInt throws NumberFormatException on a non-numeric value, which ends
            // this method before the page is appended.
            if(h.getName().toLowerCase().equals("x-total-count")) {
                this.resultCount = Integer.parseInt(h.getValue());
            }
        }

        // The header and the empty-filter button exist only with filtering enabled; the button is
        // offered when the current filter yields no results, as a way back into the filter drawer.
        if(this.filterEnabled) {
            this.headerView.setVisibility(View.VISIBLE);
            filterNavigationView.updateResultCount();
            if(this.resultCount > 0) {
                emptyFilterButton.setVisibility(View.GONE);
            } else {
                emptyFilterButton.setVisibility(View.VISIBLE);
            }
        }

        // Runs before the new page is appended, so it depends only on whether the list was empty
        // before this response.
        if (records.size() == 0) {
            emptyView.showEmpty();
        }

        List<Record> newRecords = response;
        for (final Record r : newRecords) {
            // Every row in these lists is a record, so the seldarel is flagged as recorded for
            // RecordButton.
            r.getSeldarel().setExistsRecord(true);
        }
        // The paging headers give the total count handed to the scroll listener; resetLoading then
        // lets the next scroll near the end request another page, and the footer is hidden because
        // this page has arrived.
        pagingInfo = new PagingHeaders(httpResponse);
        scrollListener.setPreviousTotal(pagingInfo.getTotalCount());
        records.addAll(newRecords);
        adapter.notifyDataSetChanged();
        scrollListener.resetLoading();
        footerAdapter.setFooterVisible(false);

        // save filter details
        saveFilter();
    }

    /**
     * Takes effect only for views created afterwards, because the layout and the filter wiring are
     * chosen in onCreateView.
     */
    public void setFilterEnabled(boolean enabled) {
        this.filterEnabled = enabled;
    }

    @Override
    public Integer getCurrentResultCount() {
        return resultCount;
    }

    @Override
    public void onStatusChanged(int id, boolean exists) {
        // Updates every row for the seldarel, unlike onProgress, and does not notify the adapter.
        for (Record r : records) {
            if (r.getSeldarelId() == id) {
                r.getSeldarel().setExistsRecord(exists);
            }
        }
    }

    @Override
    public void onRetry() {
        refresh();
    }


    /**
     * Any filter change drops the loaded rows and loads again from the first page.
     */
    @Override
    public void onChange() {
        reloadRecords();
    }

    @Override
    public void onChangeGui() {
        filterNavigationView.setUI(true);
        updateFilterButtons();
    }

    @Override
    public SearchFilter getCurrentSearchFilter() {
        return this.searchFilter;
    }

    //region fragment methods
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration here is paired with removal in onDestroy, so playback progress and status
        // events reach this fragment between those two calls.
        ListenerRegistry.getInstance().addListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The filter layout also holds the header, buttons, drawer layout and navigation view that
        // are looked up below.
        View rootView = inflater.inflate(filterEnabled ? R.layout.fragment_list_filter : R.layout.fragment_list, container, false);

        recyclerView = (EmptyRecyclerView) rootView.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // filter
        if(this.filterEnabled) {
            headerView = rootView.findViewById(R.id.headerView);

            this.sortButton = (Button)rootView.findViewById(R.id.sort_button);

            // filter header
            this.clearButton = (Button)rootView.findViewById(R.id.clean_button);
            this.emptyFilterButton = (Button)rootView.findViewById(R.id.filter_empty_button);
            this.filterButton = (Button)rootView.findViewById(R.id.apply_button);
            this.drawerLayout = (DrawerLayout)rootView.findViewById(R.id.drawer_layout);
            this.filterNavigationView = (FilterNavigationView)rootView.findViewById(R.id.nav_right_view);
            this.filterNavigationView.setListener(this);
            this.filterButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getNavigationActivity().isActive() && searchFilter.isLoaded()) {
                        openFilterDrawer(1);
                    }
                }
            });

            this.clearButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getNavigationActivity().isActive() && searchFilter.isLoaded()) {
                        openFilterDrawer(1);
                    }
                }
            });

            this.sortButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getNavigationActivity().isActive()) {
                        openFilterDrawer(0);
                    }
                }
            });

            this.emptyFilterButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getNavigationActivity().isActive()) {
                        openFilterDrawer(1);
                    }
                }
            });

            // On a fresh view the empty-filter button starts hidden; when the view is rebuilt from
            // saved state, the result count kept on this instance decides whether it shows.
            if(savedInstanceState == null) {
                emptyFilterButton.setVisibility(View.GONE);
            } else {
                emptyFilterButton.setVisibility(this.resultCount > 0 ? View.GONE : View.VISIBLE);
            }

            // The drawer cannot be opened by swiping until loadFilter succeeds and unlocks it.
            this.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

            // If a search filter already exists, apply it; otherwise create a new one
            if (searchFilter == null) {
                // The filter lives on the fragment, so a rebuilt view keeps the one already in use
                // and only the first view reads the saved one.
                searchFilter = loadSavedFilter();
            }
            if(searchFilter == null) {
                searchFilter = new SearchFilter();
            }
            if(searchFilter.isLoaded()) {
                filterNavigationView.setBaseFragment(this);
            }
            updateFilterButtons();

            // enable or disable filter button based on load status
            if (this.searchFilter == null) {
                clearButton.setEnabled(false);
                filterButton.setEnabled(false);
            } else {
                clearButton.setEnabled(searchFilter.isLoaded());
                filterButton.setEnabled(searchFilter.isLoaded());
            }
        }

        // views - recycler
        if (getNavigationActivity().isTablet()) {
            // Tablets get a grid whose column count fits the poster width; phones get a
            // single-column list with the row layout for the current orientation.
            adapter = new RecordsAdapter(R.layout.item_record);
            recyclerView.setLayoutManager(new AutofitGridLayoutManager(getActivity(), R.dimen.poster_width));
        } else {
            if (getNavigationActivity().isLandscape()) {
                adapter = new RecordsAdapter(R.layout.item_record_landscape);
                recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            } else {
                adapter = new RecordsAdapter(R.layout.item_record_portrait);
                recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            }
        }
        // The loading row starts hidden; onLoadMore shows it, and onPageLoaded and onLoadFailed
        // hide it again.
        footerAdapter = new ToggleFooterAdapter(adapter, R.layout.item_loading);
        scrollListener = new EndlessScrollListener() {
            @Override
            public void onLoadMore() {
                footerAdapter.setFooterVisible(true);
                // The number of rows already listed is passed as the page argument, e.g. 20 loaded
                // rows gives loadRecords(20), while refresh passes 0.
                loadRecords(records.size());
            }
        };
        recyclerView.addOnScrollListener(scrollListener);
        recyclerView.setAdapter(footerAdapter);

        emptyView = (EmptyView)rootView.findViewById(R.id.emptyView);
        // The recycler view is given the empty view, and its retry action is routed to onRetry,
        // which runs refresh.
        recyclerView.setEmptyView(emptyView);
        emptyView.setEmptyText(getString(R.string.msg_no_records_yet));
        emptyView.setRetryListener(this);

        // locked contract?
        if(UserSession.getInstance().isLoggedIn() && UserSession.getInstance().getUser().getContract().isLocked()) {
            // Same locked-contract check as onPageLoaded, so the error shows as soon as the view
            // is built rather than only after the first response.
            this.emptyView.setVisibility(View.VISIBLE);
            this.emptyView.setErrorText(this.getString(R.string.error_contract_locked));
            this.emptyView.showError();
            if (this.headerView != null) {
                this.headerView.setVisibility(View.GONE);
            }
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        ListenerRegistry.getInstance().removeListener(this);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        if(this.filterEnabled) {
            // The filter change listener is attached only while resumed, so changes made while
            // paused do not reload the list; onResume attaches it again.
            searchFilter.setFilterChangeListener(null);
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if(this.filterEnabled) {
            searchFilter.setFilterChangeListener(this);

            // The filter choices are fetched only for a logged-in user with an unlocked contract;
            // a load that failed earlier is retried here.
            if(UserSession.getInstance().isLoggedIn() && !UserSession.getInstance().getUser().getContract().isLocked()) {
                loadFilter();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!started) {
            started = true;
            // Posting to a Handler created on the main thread runs the first refresh after onStart
            // has returned, and the started flag keeps later onStart calls from reloading.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    refresh();
                }
            });
        }
    }

    @Override
    public void onShowResults() {
        // Reached only through the navigation view's listener, which is set only when filtering is
        // enabled, so drawerLayout exists here.
        drawerLayout.closeDrawer(GravityCompat.END);
    }

    //endregion

    private class RecordsAdapter extends ListBindingAdapter {

        /**
         * setHasStableIds relies on seldarel ids being unique within the list.
         */
        public RecordsAdapter(int layoutRes) {
            // The adapter reads the fragment's records list directly, so every change to that list
            // needs an adapter notify call.
            super(records, layoutRes);
            setHasStableIds(true);
        }

        @Override
        public RecordViewHolder createHolder(View itemView) {
            return new RecordViewHolder(itemView);
        }

        @Override
        public long getItemId(int position) {
            // The seldarel id is the row's stable id, which lets the recycler match rows across
            // notifyDataSetChanged.
            return ((Record) getItem(position)).getSeldarelId();
        }
    }

    private class RecordViewHolder extends ClickableHolder implements View.OnLongClickListener {

        private TextView titleView;
        private TextView subtitleView;
        private TextView dateView;
        private ImageView posterView;
        private ImageView retentionIcon;
        private ImageView adFreeIcon;
        private View playView;
        private ProgressBar progressBar;
        private RecordButton recordButton;

        public RecordViewHolder(View itemView) {
            super(itemView);
        }

        private void playRecord() {
            PlaybackHelper.playRecord(getNavigationActivity(), (Record) getItem());
        }

        @Override
        public void initViews(View itemView) {
            titleView = (TextView) itemView.findViewById(R.id.titleView);
            subtitleView = (TextView) itemView.findViewById(R.id.subtitleView);
            dateView = (TextView) itemView.findViewById(R.id.dateView);
            posterView = (ImageView) itemView.findViewById(R.id.posterView);
            // The ad-free icon, retention icon and poster are missing from some row layouts, so
            // bindRecord checks them for null.
            adFreeIcon = (ImageView) itemView.findViewById(R.id.adFreeIcon);
            retentionIcon = (ImageView) itemView.findViewById(R.id.retention_icon);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
            recordButton = (RecordButton)itemView.findViewById(R.id.button_recordbutton);

            // Play
            playView = itemView.findViewById(R.id.playView);
            playView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playRecord();
                }
            });
            // The holder itself handles long presses, which offer deletion in onLongClick.
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void bindItem(Object item) {

            Record record = (Record) item;
            bindRecord(record);

        }

        @Override
        public void onClicked() {
            if (getNavigationActivity().isActive()) {
                // The subclass hook runs before the detail fragment is created, and the detail
                // fragment receives this list's container id from getContainerId.
                prepareRecordAction();

                SeldarelDetailFragment fragment = new SeldarelDetailFragment();
                fragment.setRecord((Record) getItem());
                fragment.setSelectedId(getContainerId());
                getNavigationActivity().showFragment(fragment);
            }
        }

        public void bindRecord(Record record) {
            final Seldarel seldarel = record.getSeldarel();

            // Only available records show progress; the bar is made visible first and hidden again
            // below when there is no resume position.
            if(record.isAvailable()) {
                progressBar.setVisibility(View.VISIBLE);
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getNavigationActivity());
                // The ad-free preference counts as on when it has never been set.
                boolean adFreeMode = prefs.getBoolean("com.prinorel.android.PREF_ADFREE", true);

                // Ad-free progress is measured against the ad-free length; otherwise it is
                // measured against the broadcast length in seconds from start date to end date.
                if(record.isAdFreeAvailable() && adFreeMode) {
                    int adFreeLength = record.getAdfreelength();
                    progressBar.setMax(adFreeLength);
                    progressBar.setProgress(record.getResumePositions().getAdFree());
                } else {
                    // Dividing by 1000 gives the length in seconds. For example, 5,400,000 ms
                    // becomes 5400, matching the resume positions.
                    long fullRecordLengthInSeconds = (record.getEndDate().getTime() - record.getStartDate().getTime()) / 1000;
                    progressBar.setMax((int)fullRecordLengthInSeconds);
                    progressBar.setProgress(record.getResumePositions().getDefaultPosition());
                }
                // A resume position of 0 means playback has not started, so the bar is hidden.
                if(progressBar.getProgress() == 0) {
                    progressBar.setVisibility(View.GONE);
                }
            }

            titleView.setText(seldarel.getTitle());
            subtitleView.setText(seldarel.getSubTitle());
            recordButton.setSeldarel(seldarel);
            recordButton.setBaseFragment(AbstractRecordsFragment.this);

            // Available records get the play control and icons, others the record button with
            // progress and icons hidden; both branches set every view because recycled rows keep
            // state from an earlier record.
            if (record.isAvailable()) {
                recordButton.setVisibility(View.GONE);
                playView.setVisibility(View.VISIBLE);

                if(adFreeIcon != null) {
                    if (record.isAdFreeAvailable()) {
                        adFreeIcon.setVisibility(View.VISIBLE);
                    } else {
                        adFreeIcon.setVisibility(View.GONE);
                    }
                }
                if(retentionIcon != null) {
                    retentionIcon.setVisibility((record.isRetentionTimeCritical() ? View.VISIBLE : View.GONE));
                }

            } else {
                recordButton.setVisibility(View.VISIBLE);
                playView.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                if(retentionIcon != null) {
                    retentionIcon.setVisibility(View.GONE);
                }
                if(adFreeIcon != null) {
                    adFreeIcon.setVisibility(View.GONE);
                }
            }


            // Shows the seldarel's start as weekday, day.month and time, followed by the name of
            // its station.
            dateView.setText(DateFormat.format("E dd.MM   kk:mm", seldarel.getStartDate()) + "   " + seldarel.getTvStation().getName());

            if(posterView != null) {
                // Picasso loads the image into the poster, fitted to the view's size and
                // center-cropped.
                Picasso.with(getActivity())
                        .load(seldarel.getImageUrl())
                        .fit()
                        .centerCrop()
                        .into(posterView);
            }

        }

        @Override
        public final boolean onLongClick(View v) {
            final Record record = (Record) getItem();

            // Only available records offer deletion, yet true is returned for every row, so the
            // long press is always consumed.
            if (record.isAvailable()) {
                new AlertDialog.Builder(getActivity(), R.style.AppTheme_AlertDialogStyle)
                        .setTitle(getString(R.string.msg_really_delete_record))
                        .setNegativeButton(getString(R.string.btn_cancel), null)
                        .setPositiveButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                Seldarel seldarel = record.getSeldarel();
                                // Deletion goes to the server first; the row is removed locally
                                // only on success, and a failure shows an error while the row
                                // stays listed.
                                ApiManager.getLoggedInUserApi().deleteRecord(seldarel.getId(), new Callback<Response>() {
                                    @Override
                                    public void success(Response response, Response response2) {
                                        // The index is read again at response time, because the
                                        // list may have changed while the delete request was in
                                        // flight; it is found by id, as onProgress may have
                                        // replaced the object.
                                        for (int position = 0; position < records.size(); position++) {
                                            if (records.get(position).getSeldarel().getId() == seldarel.getId()) {
                                                records.remove(position);
                                                adapter.notifyItemRemoved(position);
                                                break;
                                            }
                                        }
                                    }

                                    @Override
                                    public void failure(RetrofitError error) {
                                        getNavigationActivity().showError(error, getString(R.string.msg_cant_delete_record));
                                    }
                                });

                            }
                        }).show();
            }

            return true;
        }


    }
}
