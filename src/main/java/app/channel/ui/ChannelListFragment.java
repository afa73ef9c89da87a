/*
 * Shows the user's own channels as a vertical list loaded from the API, with an EmptyView that
 * switches between loading, empty and error states. onCreateView wires the recycler view, adapter
 * and empty view. onStart posts the first load once, and onStateChanged marks the list stale so
 * that onResume reloads it. loadChannels checks the session's contract first and shows an error in
 * place of loading if the contract is locked or lacks the XL package; otherwise it clears the
 * shared list, requests channels for sourceId and refreshes the adapter on success. The add menu
 * item opens a bottom sheet for creating a channel by name or from stations, and tapping a row
 * opens that channel's records.
 */
package app.channel.ui;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import app.account.BaseFragment;
import app.account.StationFragment;
import api.ApiManager;
import app.ui.recycler.ClickableHolder;
import app.ui.recycler.DividerItemDecoration;

import app.auth.UserSession;

import com.prinorel.R;
import com.prinorel.model.api.ChannelBase;
import com.prinorel.recyclerview.EmptyRecyclerView;
import com.prinorel.view.EmptyView;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ChannelListFragment extends BaseFragment implements EmptyView.RetryListener {
    /**
     * Static, so every instance shares one value; it is read when loadChannels sends its request,
     * so it has to be set before a load starts.
     */
    public static int sourceId;
    private EmptyRecyclerView recyclerView;
    private EmptyView emptyView;
    /**
     * Raw list that backs the adapter; each load clears it and the success callback refills it,
     * and the adapter casts each entry to ChannelBase when binding.
     */
    private List channels = new ArrayList();
    /**
     * Set in onStart before the first load is posted and again on a successful load; refreshList
     * touches the views only while this is true.
     */
    private boolean loaded = false;

    /**
     * Set by onStateChanged and consumed once by the next onResume, so a reload happens when the
     * screen comes back rather than while it is hidden.
     */
    private boolean reloadPending = false;

    @Override
    public int getContainerId() {
        return R.id.nav_channel;
    }
    @Override
    public String getTitle() {
        return getString(R.string.title_eigene_sender);
    }

    /**
     * Inner (non-static) class, so item count and binding read the enclosing fragment's channels
     * list directly.
     */
    public class ChannelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private int columnCount = 2;

        public ChannelAdapter() {
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_eigener_sender, parent, false));
        }

        /**
         * Overload taking an already inflated row view; onCreateViewHolder inflates
         * item_eigener_sender and passes it here.
         */
        public ChannelViewHolder createViewHolder(View itemView) {
            return new ChannelViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Only this fragment's own holder type is bound; any other holder is left as created.
            if (holder instanceof ChannelViewHolder) {
                ((ChannelViewHolder)holder).setItem((ChannelBase) channels.get(position));
            }
        }

        @Override
        public final int getItemCount() {
            return channels.size();
        }

    }

    /**
     * Puts the empty view into its empty-text state and tells the adapter the whole list changed;
     * it runs after a successful load.
     */
    private void refreshList() {
        if(loaded) {
            emptyView.showEmpty();
            recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    public void loadChannels() {

        // Contract checks run only when the session reports a login. Either failing check shows
        // its message as an error and returns before the list is cleared, so the rows shown
        // earlier remain.
        if(UserSession.getInstance().isLoggedIn()) {
            if (UserSession.getInstance().getUser().getContract().isLocked()) {
                emptyView.setErrorText(getString(R.string.info_contract_locked));
                emptyView .setVisibility(View.VISIBLE);
                emptyView.showError();
                return;
            } else if (!UserSession.getInstance().getUser().getContract().hasXLPackage()){
                emptyView.setErrorText(getString(R.string.info_contract_needs_upgrade));
                emptyView .setVisibility(View.VISIBLE);
                emptyView.showError();
                return;
            }
        }

        // Cleared before the request so that success appends to an empty list; without this a
        // reload would duplicate every channel.
        channels.clear();
        emptyView.showLoading();
        if(ApiManager.isLoggedIn()) {

            ApiManager.getLoggedInUserApi().listChannels(sourceId, new Callback<List<ChannelBase>>() {
                @Override
                public void success(List records, Response response) {
                    loaded = true;
                    channels.addAll(records);
                    refreshList();
                }

                @Override
                public void failure(RetrofitError error) {
                    // The error state offers retry, which comes back through onRetry and runs a
                    // full load again.
                    emptyView.showError();
                }
            });
        }
    }

    @Override
    public void onRetry() {
        // Called by the EmptyView, which has this fragment registered as its retry listener in
        // onCreateView.
        loadChannels();
    }

    @Override
    public void onStateChanged() {
        super.onStateChanged();
        reloadPending = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that onCreateOptionsMenu is called and the add action appears.
        setHasOptionsMenu(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.menu_action_add) {
            showAddOptions();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        menuInflater.inflate(R.menu.frag_eigener_sender, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        View rootView = inflater.inflate(R.layout.fragment_eigene_sender, container, false);

        recyclerView = (EmptyRecyclerView) rootView.findViewById(R.id.rv_sender);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));

        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        recyclerView.setItemAnimator(itemAnimator);
        ChannelAdapter recordsAdapter = new ChannelAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(recordsAdapter);

        emptyView = (EmptyView) rootView.findViewById(R.id.ailiaView);
        // Links the empty view to the recycler view, which then decides which of the two is shown.
        recyclerView.setEmptyView(emptyView);
        emptyView.setRetryListener(this);

        emptyView.setEmptyText(getString(R.string.msg_keine_eigenen_sender));
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // reload once the list was marked as outdated
        if(reloadPending) {
            reloadPending = false;
            loadChannels();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Guards the first load so that it runs only on the first start. Handler() binds to the
        // current (main) thread's looper, and post defers loadChannels until after onStart
        // returns.
        if(!loaded) {
            loaded = true;
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    loadChannels();
                }
            });
        }
    }

    private void showAddOptions() {
        // The sheet is built only while the navigation activity reports itself active.
        if(getNavigationActivity().isActive()) {
            BottomSheetDialog mBottomSheetDialog = new BottomSheetDialog (getNavigationActivity());
            View sheetView = getNavigationActivity().getLayoutInflater().inflate(R.layout.bottomsheet_channel, null);
            Button btnNewName = (Button)sheetView.findViewById(R.id.btnNewName);
            btnNewName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mBottomSheetDialog.dismiss();

                    // First option: create a channel by typing a name or search text.
                    CreateChannelFragment details = new CreateChannelFragment();
                    getNavigationActivity().showFragment(details);
                }
            });

            Button btnStation = (Button)sheetView.findViewById(R.id.btnStation);
            btnStation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mBottomSheetDialog.dismiss();

                    // Second option: pick stations in multi-select mode to base a channel on.
                    StationFragment details = new StationFragment();
                    details.setSelectable(true);
                    details.setMode(StationFragment.MODE_MULTI);
                    getNavigationActivity().showFragment(details);
                }
            });
            mBottomSheetDialog.setContentView(sheetView);
            mBottomSheetDialog.show();
        }
    }

    /**
     * Row holder that shows the channel name in android.R.id.text1 and opens the channel's records
     * when tapped.
     */
    private class ChannelViewHolder extends ClickableHolder {
        private TextView nameView;

        @Override
        public void initViews(View sheetView) {
            nameView = (TextView)sheetView.findViewById(android.R.id.text1);
        }

        public ChannelViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bindItem(Object item) {
            bindChannel((ChannelBase)item);
        }

        @Override
        public void onClicked() {
            // The channel is handed over before the fragment is shown, because
            // ChannelRecordsFragment reads it for its title and for every request.
            ChannelRecordsFragment details = new ChannelRecordsFragment();
            details.setChannel((ChannelBase)getItem());
            getNavigationActivity().showFragment(details);
        }

        public void bindChannel(ChannelBase item) {
            nameView.setText(item.getName());
        }

    }
}
