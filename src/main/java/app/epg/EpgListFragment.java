/*
 * Shows the program guide as a vertical list of programs above a horizontal strip of channel
 * cards, and each card lists one channel's telecasts. One EpgModel, created and loaded in the
 * constructor, feeds the list, the strip and the date header. It reaches the fragment through its
 * callbacks only while the fragment is resumed. Cards join a shared RecyclerHelper when bound,
 * leave it when recycled, and handle seldarel clicks themselves. Two buttons jump the main list to
 * the program of the current or the next hour, and tapping the date header opens a calendar
 * limited to the model's date range.
 */
package app.epg;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.account.BaseFragment;
import app.account.SeldarelDetailFragment;
import app.dialog.CalendarDialog;
import app.epg.model.Channel;
import app.epg.model.DateItem;
import app.epg.model.EpgModel;
import app.epg.model.Program;
import app.schedule.ui.SectionAdapter;
import app.schedule.ui.SeldarelListAdapter;
import app.auth.UserSession;
import app.ui.recycler.DataViewHolder;
import app.ui.recycler.ListBindingAdapter;
import app.widget.DatePickerListener;
import app.widget.RecyclerHelper;

import com.prinorel.android.NavigationActivity;
import com.prinorel.android.R;
import com.prinorel.download.AppDownloadManager;
import com.prinorel.model.DownloadItem;
import com.prinorel.model.api.Seldarel;
import com.prinorel.util.ListenerRegistry;
import com.prinorel.util.PlaybackHelper;
import com.prinorel.view.EmptyView;
import com.squareup.picasso.Picasso;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class EpgListFragment extends BaseFragment implements EpgModel.ModelListener, DatePickerListener {

    /**
     * Shared by every card's program list, so rows can move between cards without being inflated
     * again.
     */
    private RecyclerView.RecycledViewPool recycledViewPool = new RecyclerView.RecycledViewPool();
    private EpgModel model;
    private RecyclerView channelList;
    private RecyclerView channelStrip;
    private RecyclerHelper scrollSync;
    private EmptyView emptyView;
    private LinearLayout contentLayout;
    private LinearLayout timelineLayout;
    private TextView dateText;
    private LinearLayoutManager layoutManager;
    private Button nowButton;
    private Button nextHourButton;
    private RecyclerView.OnScrollListener noOpScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

        }
    };
    /**
     * Same date header tracking as the pager screen; with no visible item the header stays.
     */
    private RecyclerView.OnScrollListener dateScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            int firstItem = layoutManager.findFirstVisibleItemPosition();
            if (firstItem == RecyclerView.NO_POSITION) {
                return;
            }
            Program program = model.getPrograms().get(firstItem);
            DateItem date = model.getDateItem(program);
            int dateIndex = model.getDates().indexOf(date);
            if (dateIndex != selectedDateIndex) {
                selectedDateIndex = dateIndex;
                dateText.setText(date.getTitle());
            }
        }
    };
    /**
     * Index into model.getDates() of the date shown in the header. The calendar opens on it, and a
     * recreated view shows it again.
     */
    private int selectedDateIndex = 0;

    /**
     * Loading starts at construction, before any view or listener exists, so the model may already
     * hold data when onCreateView reads it.
     */
    public EpgListFragment() {
        model = new EpgModel();
        model.load();
    }

    /**
     * Finds the program by equality in the model's program list and scrolls so that it sits at the
     * top. Used by scrollToDate and by both hour buttons.
     */
    private void scrollToProgram(Program program) {
        int position = model.getPrograms().indexOf(program);
        layoutManager.scrollToPositionWithOffset(position, 0);
    }

    @Override
    public int getContainerId() {
        return R.id.menuEpg;
    }

    @Override
    public String getTitle() {
        return getString(R.string.program_guide);
    }

    @Override
    public void scrollToDate(Date selectedDate) {

        // Matches by day on yyyyMMdd strings in the default time zone, so any time on a date
        // item's day selects that date. Only the first match is used, and with no match nothing
        // scrolls.
        DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
        for (DateItem date : model.getDates()) {
            if (dateFormat.format(selectedDate).equals(dateFormat.format(date.getDate()))) {
                Program program = model.getFirstProgram(date);
                scrollToProgram(program);
                break;
            }
        }
    }

    @Override
    public void showContent() {
        // Same locked-contract gate as the pager screen. Locked users get the error view with the
        // locked-package text; everyone else sees the content and gets a model refresh.
        if (UserSession.getInstance().isLoggedIn() && UserSession.getInstance().getUser().getContract().isLocked()) {
            contentLayout.setVisibility(View.GONE);
            timelineLayout.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setErrorText(getString(R.string.package_locked_content));
            emptyView.showError();
        } else {
            contentLayout.setVisibility(View.VISIBLE);
            timelineLayout.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);

            // Load model
            channelStrip.getAdapter().notifyDataSetChanged();
            // The strip is notified before the refresh, so its cards are rebound to the model's
            // current channel list first.
            model.refresh(true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Register the model with the listener registry
        ListenerRegistry.getInstance().addListener(model);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_epg_list, container, false);

        // Get views
        timelineLayout = (LinearLayout) view.findViewById(R.id.epg_timeline);
        contentLayout = (LinearLayout) view.findViewById(R.id.epg_list_content);

        // Setup recycler helper
        scrollSync = new RecyclerHelper(getActivity());

        // Setup program information list
        channelList = (RecyclerView) view.findViewById(R.id.epg_list_channel_list);
        channelList.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        channelList.setLayoutManager(layoutManager);
        // Built from model.getPrograms(), the list that dateScrollListener indexes with the first
        // visible position.
        final ListBindingAdapter adapter = new SectionAdapter(getActivity(), model.getPrograms());
        channelList.setAdapter(adapter);
        // The main list is registered first; cards add their own lists when they are bound.
        scrollSync.setMainList(channelList);

        // Setup channel strip
        channelStrip = (RecyclerView) view.findViewById(R.id.epg_strip_pager);
        channelStrip.setHasFixedSize(true);
        channelStrip.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));
        // One card per entry in the model's channel list, laid out side by side.
        channelStrip.setAdapter(new ChannelCardAdapter(model.getChannels()));

        // Setup date text
        dateText = (TextView) view.findViewById(R.id.epg_date_text);
        dateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CalendarDialog dialog = new CalendarDialog();
                // The dialog spans the model's earliest to latest date and starts on the date
                // shown in the header.
                dialog.setEndDate(model.getMaxDate());
                dialog.setStartDate(model.getMinDate());
                DateItem date = model.getDates().get(selectedDateIndex);
                dialog.setCurrentDate(date.getDate());
                dialog.show(getNavigationActivity().getSupportFragmentManager(), "CalendarDialog");
            }
        });

        // Track scrolling to update the date header
        channelStrip.addOnScrollListener(noOpScrollListener);
        channelList.addOnScrollListener(noOpScrollListener);
        channelList.addOnScrollListener(dateScrollListener);

        // Setup buttons that jump to the hour running now and to the next one
        nowButton = (Button) view.findViewById(R.id.epg_prev_button);
        // Both buttons go through scrollToProgram, so the chosen program lands at the top of the
        // main list.
        nextHourButton = (Button) view.findViewById(R.id.epg_next_button);
        nowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Scrolls to the hour running now.
                Program program = model.getSelectedProgram();
                scrollToProgram(program);
            }
        });
        nextHourButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Scrolls to the hour after the one running now.
                Program program = model.getNextProgram();
                scrollToProgram(program);
            }
        });

        // Show current date and initial position
        DateItem date = model.getDates().get(selectedDateIndex);
        // Requires a date at selectedDateIndex when the view is made, since get throws on an empty
        // list.
        dateText.setText(date.getTitle());
        Program selectedItem = model.getSelectedProgram();
        int selectedPosition = adapter.getItems().indexOf(selectedItem);
        // The first scroll comes after the views are set up and opens the list at the model's
        // selected program.
        layoutManager.scrollToPosition(selectedPosition);

        // Setup empty view for model loading
        emptyView = (EmptyView) view.findViewById(R.id.view_empty);
        // Retry calls model.load() again, the same call the constructor makes.
        emptyView.setRetryListener(new EmptyView.RetryListener() {
            @Override
            public void onRetry() {
                model.load();
            }
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        // Dropping the adapter recycles the cards, which unbinds them from the model's channels;
        // onCreateView makes them anew.
        channelStrip.setAdapter(null);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Undoes the registration from onCreate, so the model stays registered while views come
        // and go.
        ListenerRegistry.getInstance().removeListener(model);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Model callbacks and date picks reach this fragment only between onResume and onPause;
        // onResume adds both listeners again.
        getNavigationActivity().clearDateListener();
        model.removeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        getNavigationActivity().setDateListener(this);
        model.addListener(this);
    }

    @Override
    public void showLoadError() {
        // Shows the error and hides both layouts, the reverse of the unlocked branch of
        // showContent.
        emptyView.setVisibility(View.VISIBLE);
        emptyView.showError();
        contentLayout.setVisibility(View.GONE);
        timelineLayout.setVisibility(View.GONE);
        Log.d("EPG", "Loading error");
    }

    @Override
    public void onLoadingChanged(boolean loading) {

        // Only the start of loading hides the empty view. Its end leaves visibility to showContent
        // or showLoadError.
        if (loading) {
            emptyView.setVisibility(View.GONE);
        }
        setProgressVisible(loading);
    }

    /**
     * Binds one channel per card and unbinds it when the card is recycled, so a card never stays
     * attached to a channel it no longer shows.
     */
    private class ChannelCardAdapter extends ListBindingAdapter {

        public ChannelCardAdapter(List channels) {
            super(channels, R.layout.view_epg_card);
        }

        public void unbindHolder(ChannelCardHolder holder) {
            holder.unbind();
        }

        @Override
        public ChannelCardHolder createHolder(View view) {
            return new ChannelCardHolder(view);
        }

        @Override
        public void onViewRecycled(RecyclerView.ViewHolder holder) {
            // Every holder here is a ChannelCardHolder, since createHolder makes only those.
            unbindHolder((ChannelCardHolder) holder);
        }

        /**
         * Each card shows one channel and handles its seldarel clicks itself instead of the
         * fragment.
         */
        public class ChannelCardHolder extends DataViewHolder implements Channel.ChannelListener, SeldarelListAdapter.SeldarelListener {

            private List programs;
            private RecyclerView programList;
            private ImageView logo;
            private SeldarelListAdapter programAdapter;

            public ChannelCardHolder(View view) {
                super(view);
            }

            @Override
            public void initViews(View view) {
                // Created once per holder and reused across binds; the program adapter reads this
                // same list.
                programs = new ArrayList();
                // The holder, not the fragment, is passed as the seldarel listener, so clicks in a
                // card go to its own handlers.
                programAdapter = new SeldarelListAdapter(getActivity(), programs, model, this, EpgListFragment.this);

                // Setup program list
                programList = (RecyclerView) view.findViewById(R.id.card_program_list);
                logo = (ImageView) view.findViewById(R.id.epg_card_channel_logo);

                programList.setHasFixedSize(true);
                programList.setRecycledViewPool(recycledViewPool);
                programList.setLayoutManager(new LinearLayoutManager(getActivity()));
                programList.setAdapter(programAdapter);
            }

            @Override
            public void bindItem(Object item) {
                // Called with each channel the card shows, taken from the model's channel list
                // given to the adapter.
                bindChannel((Channel) item);
            }

            public void unbind() {
                // Detaches from the channel, leaves the RecyclerHelper and empties the list. The
                // next bindChannel then starts from an empty programs list instead of adding to
                // the old telecasts.
                Channel channel = (Channel) getItem();
                channel.removeListener(this);
                scrollSync.removeList(programList);
                programs.clear();
                programAdapter.notifyDataSetChanged();
            }

            public void bindChannel(Channel channel) {
                // Adds to programs, which relies on a new holder or an earlier unbind having left
                // it empty.
                programs.addAll(channel.getTelecasts());
                // From here on the card gets onDataChanged from this channel until unbind.
                channel.addListener(this);

                // Set channel heading
                Picasso.with(getActivity())
                        .load(channel.getDetails().getLargeLogoUrl())
                        .fit()
                        .centerInside()
                        .into(logo);
                // Notifies the adapter after the telecasts are added, so the card shows the new
                // channel's programs rather than the last one's.
                programAdapter.notifyDataSetChanged();
                // The card's list joins the scroll sync only after it holds data.
                scrollSync.addList(programList);
            }

            @Override
            public void onDataChanged() {
                // Clears and refills the list the adapter holds, reading the channel back through
                // getItem() as unbind does.
                programs.clear();
                Channel channel = (Channel) getItem();
                programs.addAll(channel.getTelecasts());
                programAdapter.notifyDataSetChanged();
                // After a data change the scroll sync is told to update the list rather than add
                // it again.
                scrollSync.updateList(programList);
            }

            @Override
            public void onSeldarelClicked(Seldarel seldarel) {
                // Show seldarel detail screen
                if (getNavigationActivity().isActive()) {
                    // Opens the detail screen with this guide's menu id, R.id.menuEpg, and only
                    // while the activity is active.
                    SeldarelDetailFragment detailFragment = new SeldarelDetailFragment();
                    detailFragment.setSeldarel(seldarel);
                    detailFragment.setSelectedId(getContainerId());
                    getNavigationActivity().showFragment(detailFragment);
                }
            }

            @Override
            public void onPlayClicked(final Seldarel seldarel) {
                // As on the pager screen, play needs a login and prefers a completed download.
                getNavigationActivity().requireLogin(new NavigationActivity.PendingAction() {
                    @Override
                    public void run(NavigationActivity activity) {
                        // Check if we already downloaded this seldarel
                        DownloadItem downloadItem = AppDownloadManager.getInstance().findDownloadItem(seldarel);
                        // The item must exist and be complete; a partial download falls back to
                        // loadAndPlay.
                        if (downloadItem != null && downloadItem.isComplete()) {
                            PlaybackHelper.playLocalFile(getNavigationActivity(), downloadItem);
                        } else {
                            PlaybackHelper.loadAndPlay(getNavigationActivity(), seldarel);
                        }
                    }
                });
            }
        }
    }

}
