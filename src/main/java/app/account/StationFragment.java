/*
 * Shows TV stations in an auto-fitting grid, loaded once over Retrofit and passed to
 * ApiManager.moveFavoriteStationToEnd before display. A tap either opens the station directly or,
 * when selectable, toggles it in selectedPositions, and a menu item then confirms them. mode
 * decides the container, the title and whether StationSelectionFragment or
 * NewStationChannelFragment receives the stations through StationSelectionListener.setStations.
 * setMode and setSelectable must be called before the fragment is created, because onCreate reads
 * selectable to decide whether it has a menu.
 */
package app.account;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.DefaultItemAnimator;

import api.ApiManager;
import app.auth.UserSession;
import app.channel.ui.NewStationChannelFragment;
import app.savetv.R;
import app.selection.StationSelectionListener;
import app.seldarel.ui.StationSelectionFragment;
import app.ui.recycler.ClickableHolder;
import app.ui.recycler.ListBindingAdapter;

import com.prinorel.model.api.TvStation;
import com.prinorel.recyclerview.AutofitGridLayoutManager;
import com.prinorel.recyclerview.EmptyRecyclerView;
import com.prinorel.view.EmptyView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class StationFragment extends BaseFragment implements EmptyView.RetryListener {
    /**
     * MODE_SINGLE opens StationSelectionFragment in the station container; MODE_MULTI opens
     * NewStationChannelFragment in the channel list container. The same values pick the title.
     */
    public static int MODE_SINGLE = 0;
    public static int MODE_MULTI = 1;

    /**
     * Loaded stations, given to StationAdapter and read by position when rows are bound.
     */
    private List<TvStation> stations = new ArrayList<>();
    private List<TvStation> selectedStations = new ArrayList<>();
    private boolean started = false;
    /**
     * When warnNonRecordable is set, updateEmptyState needs this flag as well as a non-empty list
     * before it refreshes.
     */
    private boolean hasLoaded = false;
    private EmptyRecyclerView recyclerView;
    private EmptyView emptyView;
    private StationAdapter adapter;

    private int mode = MODE_SINGLE;
    /**
     * Holds the values getAdapterPosition() returned for tapped holders; onClicked toggles entries
     * and bindStation shows the selected badge for values found here.
     */
    private List<Integer> selectedPositions = new ArrayList<>();
    /**
     * Read once in onCreate for the options menu, so later calls change click handling but not
     * whether the confirm menu exists.
     */
    private boolean selectable = false;
    /**
     * When true, onClicked empties selectedPositions on every tap, so the selection holds at most
     * one station.
     */
    private boolean replaceSelection = false;
    /**
     * Turns on the warning badge for stations that are not recordable, and makes updateEmptyState
     * also wait for hasLoaded.
     */
    private boolean warnNonRecordable = false;

    @Override
    public int getContainerId() {
        // mode is read at call time, so it must be set before the container id is asked for.
        return mode == MODE_MULTI ? R.id.channel_list_fragment : R.id.station_fragment;
    }

    @Override
    public String getTitle() {
        return mode == MODE_SINGLE ? getString(R.string.stations_title)
                : getString(R.string.stations_select_title);
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public void onRetry() {
        loadStations();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(selectable);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_station_selection, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_station, container, false);
        recyclerView = (EmptyRecyclerView) root.findViewById(R.id.station_recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new AutofitGridLayoutManager(getActivity(),
                R.dimen.station_column_width));
        adapter = new StationAdapter();
        recyclerView.setAdapter(adapter);

        emptyView = (EmptyView) root.findViewById(R.id.station_empty_view);
        recyclerView.setEmptyView(emptyView);
        emptyView.setRetryListener(this);
        return root;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The confirm item is consumed here; any other item goes to the base class.
        if (id == R.id.item_confirm_selection) {
            confirmSelection();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!started) {
            // Only the first onStart posts the load, and it runs on the Handler after onStart
            // returns.
            started = true;
            (new Handler()).post(new Runnable() {
                @Override
                public void run() {
                    loadStations();
                }
            });
        }
    }

    /**
     * Switches the empty view to its empty state and calls the adapter's notifyDataSetChanged(),
     * also for an empty list, which then shows the empty text.
     */
    private void updateEmptyState() {
        if (warnNonRecordable) {
            if (stations.size() > 0 && hasLoaded) {
                emptyView.showEmpty();
                recyclerView.getAdapter().notifyDataSetChanged();
            }
        } else {
            emptyView.showEmpty();
            recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    private void loadStations() {
        // Loading is shown before the contract check; a locked contract then replaces it with the
        // error text, and no request is sent.
        emptyView.showLoading();
        UserSession session = UserSession.getInstance();
        if (session.isLoggedIn()) {
            if (session.getUser().getContract().isLocked()) {
                emptyView.setVisibility(View.VISIBLE);
                emptyView.setErrorText(getString(R.string.error_payment_required));
                emptyView.showError();
                return;
            }
        }
        ApiManager.getSaveTvApi().listTvStationsAsync(new Callback<List<TvStation>>() {
            @Override
            public void success(List<TvStation> tvStations, Response response) {
                stations.addAll(tvStations);
                // The whole shared list, including stations appended by earlier loads, goes to
                // moveFavoriteStationToEnd before updateEmptyState decides whether to refresh.
                ApiManager.getInstance().moveFavoriteStationToEnd(stations);
                updateEmptyState();
            }

            @Override
            public void failure(RetrofitError t) {
                emptyView.showError();
            }
        });
    }

    /**
     * With nothing selected, a message is shown and nothing opens; otherwise each value in
     * selectedPositions is passed to adapter.getItem and the collected stations open together.
     */
    private void confirmSelection() {
        if (selectedPositions.size() == 0) {
            getNavigationActivity().showMessage(getString(R.string.stations_none_selected));
        }
        else {
            List<TvStation> selection = new ArrayList<>();
            for (int position : selectedPositions) {
                selection.add((TvStation) adapter.getItem(position));
            }
            openSelection(selection);
        }
    }

    /**
     * The non-selectable path wraps the tapped station in a one-element list, so both modes go
     * through openSelection.
     */
    private void selectStation(TvStation station) {
        List<TvStation> selection = new ArrayList<>();
        selection.add(station);
        openSelection(selection);
    }

    /**
     * Each target fragment is also its StationSelectionListener, so one object receives
     * setStations before showFragment shows it. A mode other than the two constants leaves
     * fragment null and throws IllegalStateException.
     */
    private void openSelection(List<TvStation> selection) {
        BaseFragment fragment = null;
        StationSelectionListener listener = null;

        if (mode == MODE_SINGLE) {
            StationSelectionFragment ssFragment = new StationSelectionFragment();
            fragment = ssFragment;
            listener = ssFragment;
        } else if (mode == MODE_MULTI) {
            NewStationChannelFragment scFragment = new NewStationChannelFragment();
            fragment = scFragment;
            listener = scFragment;
        }
        if (!Objects.nonNull(fragment)) {
            throw new IllegalStateException("Fragment not implementing TvStationSelectionListener");
        }
        listener.setStations(selection);
        getNavigationActivity().showFragment(fragment);
    }

    /**
     * Gives ListBindingAdapter the stations list and one item layout; each row's holder comes from
     * createHolder.
     */
    private class StationAdapter extends ListBindingAdapter {

        public StationAdapter() {
            super(stations, R.layout.item_station);
        }

        @Override
        public StationViewHolder createHolder(View view) {
            return new StationViewHolder(view);
        }
    }

    private class StationViewHolder extends ClickableHolder {

        private ImageView logoView;
        private ImageView selectedBadge;
        private ImageView otherBadge;
        private ImageView warningBadge;

        public StationViewHolder(View v) {
            super(v);
        }

        @Override
        public void initViews(View view) {
            logoView = (ImageView) view.findViewById(R.id.channel_logo);
            selectedBadge = (ImageView) view.findViewById(R.id.channel_selected);
            otherBadge = (ImageView) view.findViewById(R.id.channel_other);
            warningBadge = (ImageView) view.findViewById(R.id.channel_warning);
        }

        @Override
        public void bindItem(Object item) {
            bindStation((TvStation) item);
        }

        /**
         * Without selection mode a tap opens the station at once; otherwise it edits
         * selectedPositions and calls adapter.notifyDataSetChanged() so that bindStation redraws
         * the badges.
         */
        @Override
        public void onClicked() {
            if (!selectable) {
                selectStation((TvStation) getItem());
                return;
            }

            // first keeps the previous selection so that a rejected tap can restore it. With [3]
            // selected, tapping a non-recordable station at 5 clears to [] and restores [3];
            // tapping a recordable one leaves [5].
            int first = -1;
            if (replaceSelection) {
                if (selectedPositions.size() > 0) {
                    first = selectedPositions.get(0);
                }
                selectedPositions.clear();
            }

            // The selection is keyed by the value getAdapterPosition() returns for this holder.
            int position = getAdapterPosition();
            if (!((TvStation) getItem()).isRecordable()) {
                getNavigationActivity().showMessage(
                        getString(R.string.stations_not_recordable));
                // Restore the previous selection that was cleared above
                if (first != -1) {
                    selectedPositions.add(first);
                }
                return;
            }

            // A value already present is removed, so a tap deselects; because the list was cleared
            // above when replaceSelection is true, removal can only happen when it is false.
            if (!selectedPositions.contains(position)) {
                selectedPositions.add(position);
            } else {
                selectedPositions.remove(Integer.valueOf(position));
            }
            adapter.notifyDataSetChanged();
        }

        public void bindStation(TvStation station) {
            // All badges are hidden first because a recycled holder keeps the visibility left by
            // its previous station.
            selectedBadge.setVisibility(View.GONE);
            otherBadge.setVisibility(View.GONE);
            warningBadge.setVisibility(View.GONE);

            if (warnNonRecordable) {
                if (!station.isRecordable()) {
                    warningBadge.setVisibility(View.VISIBLE);
                }
            }

            // The selected badge appears only in selection mode, and only when getAdapterPosition()
            // for this holder is in selectedPositions.
            if (!selectable) {
                selectedBadge.setVisibility(View.GONE);
            } else {
                if (selectedPositions.contains(getAdapterPosition())) {
                    selectedBadge.setVisibility(View.VISIBLE);
                }
            }

            // Picasso's fit waits until the view is measured, then scales the large logo to fit
            // inside it.
            Picasso.with(getActivity())
                    .load(station.getLargeLogoUrl())
                    .fit().centerInside().into(logoView);
        }
    }
}
