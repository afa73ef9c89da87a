/*
 * Shows the program guide as a vertical list of programs beside a swipeable pager with one page
 * per channel, and each page lists that channel's telecasts. One EpgModel, created and loaded in
 * the constructor, feeds every list, the date header and the channel spinner. The fragment gets
 * the model's callbacks only while resumed, and showContent rebuilds the pager and spinner from
 * the model before refreshing it. The main list and each page's program list are registered with
 * one RecyclerHelper. A spinner and the pager keep the chosen channel in step, and seldarel clicks
 * open a detail screen or start playback after login.
 */
package app.epg;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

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

public class EpgFragment extends BaseFragment implements EpgModel.ModelListener, SeldarelListAdapter.SeldarelListener, DatePickerListener {
    /**
     * Shared by the program list of every channel page, so row views from one page can be reused
     * by another instead of being inflated again.
     */
    RecyclerView.RecycledViewPool recycledViewPool = new RecyclerView.RecycledViewPool();
    /**
     * Created and loaded in the constructor, before any view exists. It outlives the views and
     * stays registered with the ListenerRegistry from onCreate to onDestroy.
     */
    private EpgModel model;
    private RecyclerView channelList;
    private RecyclerHelper scrollSync;
    private LinearLayoutManager layoutManager;
    private EmptyView emptyView;
    private LinearLayout contentLayout;
    private LinearLayout timelineLayout;
    private ViewPager logoPager;
    private ImageView channelLogo;
    private TextView dateText;
    private Spinner channelSpinner;
    private RecyclerView.OnScrollListener noOpScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // Ignore scroll change
        }
    };
    /**
     * Assumes the first visible position indexes model.getPrograms(), the list the main list's
     * adapter is built from. The header changes only when the first visible program falls on a
     * different date: scrolling from the last program of date 0 into the first of date 1 sets the
     * index to 1 and updates the title once, not on every scrolled pixel.
     */
    private RecyclerView.OnScrollListener dateScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

            // Update current date header based on scroll position
            int firstItem = layoutManager.findFirstVisibleItemPosition();
            // With no visible item (an empty list) the header stays as it is.
            if(firstItem == RecyclerView.NO_POSITION) {
                return;
            }
            Program program = model.getPrograms().get(firstItem);
            DateItem date = model.getDateItem(program);
            int dateIndex = model.getDates().indexOf(date);
            if(dateIndex != selectedDateIndex) {
                selectedDateIndex = dateIndex;
                dateText.setText(date.getTitle());
            }
        }
    };
    /**
     * Index into model.getDates() of the date shown in the header. The calendar dialog opens on
     * it, and onCreateView shows the entry at this index, so a recreated view keeps the last date.
     */
    private int selectedDateIndex = 0;

    /**
     * A spinner position doubles as an index into model.getChannels() and into the pager. This
     * holds because loadChannels fills the spinner from that same list, in its order.
     */
    private AdapterView.OnItemSelectedListener channelSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView parent, View view, int position, long id) {
            Channel channel = model.getChannels().get(position);
            logoPager.setCurrentItem(position);

            // Display larger channel logo
            Picasso.with(getActivity())
                    .load(channel.getDetails().getLargeLogoUrl())
                    .fit()
                    .centerInside()
                    .into(channelLogo);
        }

        @Override
        public void onNothingSelected(AdapterView parent) {
            // Ignore
        }
    };

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int state) {
            // Ignore state changes
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        // Moves the spinner to the channel of the page swiped to. The spinner's listener then sets
        // the pager to that same position and loads the channel's large logo.
        @Override
        public void onPageSelected(int position) {
            channelSpinner.setSelection(position);
        }
    };

    /**
     * Loading starts at construction, so the model may already hold data when onCreateView reads
     * its programs, channels and dates.
     */
    public EpgFragment() {
        model = new EpgModel();
        model.load();
    }

    /**
     * Finds the program by equality in the model's program list and scrolls so that it sits at the
     * top with zero offset.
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

        // Comparing yyyyMMdd strings matches by calendar day in the default time zone and ignores
        // the time of day. An afternoon pick therefore matches a date item from the morning of the
        // same day. Only the first matching date is used, and with no match nothing scrolls.
        DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
        for(DateItem item : model.getDates()) {
            if(dateFormat.format(selectedDate).equals(dateFormat.format(item.getDate()))) {
                Program program = model.getFirstProgram(item);
                scrollToProgram(program);
                break;
            }
        }
    }

    @Override
    public void showContent() {
        // A logged-in user with a locked contract sees only the error view with the locked-package
        // text. Everyone else sees the content, and the model is refreshed. The check runs on
        // every call, so a change to the contract shows on the next one.
        if(UserSession.getInstance().isLoggedIn() && UserSession.getInstance().getUser().getContract().isLocked()) {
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
            logoPager.getAdapter().notifyDataSetChanged();
            ChannelSpinnerAdapter spinnerAdapter = (ChannelSpinnerAdapter)channelSpinner.getAdapter();
            // loadChannels replaces the spinner's channels with the model's.
            spinnerAdapter.loadChannels();
            // The refresh runs only after the pager and spinner have been rebuilt from the current
            // channels.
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
        View view = inflater.inflate(R.layout.fragment_epg, container, false);

        // Get views
        timelineLayout = (LinearLayout)view.findViewById(R.id.epg_timeline);
        contentLayout = (LinearLayout)view.findViewById(R.id.epg_content);

        // Setup recycler helper
        scrollSync = new RecyclerHelper(getActivity());

        // Setup program information list
        channelList = (RecyclerView)view.findViewById(R.id.epg_channel_list);
        channelList.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        channelList.setLayoutManager(layoutManager);
        // The main list and the date header read the same model.getPrograms() list, so positions
        // in one are indexes in the other.
        final ListBindingAdapter adapter = new SectionAdapter(getActivity(), model.getPrograms());
        channelList.setAdapter(adapter);
        Program selectedItem = model.getSelectedProgram();
        int selectedPosition = adapter.getItems().indexOf(selectedItem);
        // Opens the list at the model's selected program.
        layoutManager.scrollToPosition(selectedPosition);
        // The main list is registered first; each ChannelPage adds its own list as it is created.
        scrollSync.setMainList(channelList);

        // Setup channel logo pager
        logoPager = (ViewPager)view.findViewById(R.id.epg_logo_pager);
        // The pager adapter holds the model's channel list itself, so changes to that list appear
        // after notifyDataSetChanged.
        logoPager.setAdapter(new ChannelPagerAdapter(model.getChannels()));
        logoPager.addOnPageChangeListener(pageChangeListener);

        // Setup date text
        dateText = (TextView)view.findViewById(R.id.epg_date_text);
        dateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is bounded by the model's earliest and latest dates and opens on the
                // date shown in the header.
                CalendarDialog dialog = new CalendarDialog();
                dialog.setEndDate(model.getMaxDate());
                dialog.setStartDate(model.getMinDate());
                DateItem date = model.getDates().get(selectedDateIndex);
                dialog.setCurrentDate(date.getDate());
                dialog.show(getNavigationActivity().getSupportFragmentManager(), "CalendarDialog");
            }
        });

        // Setup channel selector and logo
        channelSpinner = (Spinner)view.findViewById(R.id.channel_spinner);
        // The spinner adapter's constructor already fills it with the model's channels.
        ChannelSpinnerAdapter spinnerAdapter = new ChannelSpinnerAdapter(getActivity());
        channelSpinner.setAdapter(spinnerAdapter);
        channelSpinner.setOnItemSelectedListener(channelSelectedListener);

        // Allow logo click to cause spinner drop down to show
        channelLogo = (ImageView)view.findViewById(R.id.epg_channel_logo);
        channelLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking the large logo opens the spinner's drop-down, as if the spinner itself
                // had been tapped.
                channelSpinner.performClick();
            }
        });

        // Track scrolling to update the date header
        channelList.addOnScrollListener(noOpScrollListener);
        channelList.addOnScrollListener(dateScrollListener);

        // Show current date
        DateItem date = model.getDates().get(selectedDateIndex);
        // Requires the model to hold a date at selectedDateIndex by this point, since get throws
        // on an empty list.
        dateText.setText(date.getTitle());

        // Setup empty view for model loading
        emptyView = (EmptyView)view.findViewById(R.id.view_empty);
        // Retry calls model.load() again, the same call the constructor makes.
        emptyView.setRetryListener(new EmptyView.RetryListener() {
            @Override
            public void onRetry() {
                model.load();
            }
        });
        // Stays hidden until showContent or showLoadError decides what to show.
        emptyView.setVisibility(View.GONE);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Dropping the adapter destroys the pages, which unhooks them from the model's channels;
        // onCreateView makes them anew.
        logoPager.setAdapter(null);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate, so the model stays registered across view
        // recreation but not beyond the fragment's life.
        ListenerRegistry.getInstance().removeListener(model);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Date picks and model callbacks reach this fragment only between onResume and onPause.
        // onResume adds both listeners, and this removes both.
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
        // Restores the default texts, which the locked-contract branch of showContent may have
        // replaced.
        emptyView.loadDefaultTexts();
        emptyView.setVisibility(View.VISIBLE);
        emptyView.showError();
        contentLayout.setVisibility(View.GONE);
        timelineLayout.setVisibility(View.GONE);
        Log.d("EPG", "Loading error");
    }

    @Override
    public void onLoadingChanged(boolean loading) {

        // The start of loading hides the empty view. When loading stops, nothing is shown again
        // here; showContent or showLoadError decides that.
        if(loading) {
            emptyView.setVisibility(View.GONE);
        }
        setProgressVisible(loading);
    }

    @Override
    public void onSeldarelClicked(Seldarel seldarel) {

        // Show seldarel detail screen
        if(getNavigationActivity().isActive()) {
            SeldarelDetailFragment detailFragment = new SeldarelDetailFragment();
            detailFragment.setSeldarel(seldarel);
            detailFragment.setSelectedId(getContainerId());
            getNavigationActivity().showFragment(detailFragment);
        }
    }

    @Override
    public void onPlayClicked(final Seldarel seldarel) {
        if(getNavigationActivity().isActive()) {
            // Playback is handed to requireLogin as a pending action. A complete download of the
            // seldarel plays from its local file; anything else goes to loadAndPlay.
            getNavigationActivity().requireLogin(new NavigationActivity.PendingAction() {
                @Override
                public void run(NavigationActivity activity) {
                    // Check if we already downloaded this seldarel
                    DownloadItem downloadItem = AppDownloadManager.getInstance().findDownloadItem(seldarel);
                    if(downloadItem != null && downloadItem.isComplete()) {
                        PlaybackHelper.playLocalFile(getNavigationActivity(), downloadItem);
                    } else {
                        PlaybackHelper.loadAndPlay(getNavigationActivity(), seldarel);
                    }
                }
            });
        }
    }

    /**
     * Makes one ChannelPage per channel. The pager tracks the page object rather than its view,
     * and isViewFromObject matches the two.
     */
    public class ChannelPagerAdapter extends androidx.viewpager.widget.PagerAdapter {

        private List<Channel> channels;

        public ChannelPagerAdapter(List<Channel> channels) {
            this.channels = channels;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Remove page view
            ChannelPage page = (ChannelPage)object;
            // Both steps are needed. The view leaves the pager, and release detaches the page from
            // the RecyclerHelper and its channel, so a destroyed page gets no more data callbacks.
            container.removeView(page.view);
            page.release();
        }

        @Override
        public int getCount() {
            return channels.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            Channel channel = channels.get(position);
            LayoutInflater inflater = LayoutInflater.from(container.getContext());
            // Inflated without attaching, then added to the container by hand, since
            // instantiateItem must add the page view itself.
            View pageView = inflater.inflate(R.layout.include_epg_page, container, false);
            ChannelPage page = new ChannelPage(channel, pageView);
            container.addView(pageView);
            return page;
        }

        /**
         * A reload replaces the model's channels, so every page is made anew for them.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return ((ChannelPage)object).view == view;
        }

        /**
         * Keeps its own list of the channel's telecasts in programs and refills it on each data
         * change. It must be released when its page is destroyed.
         */
        public class ChannelPage implements Channel.ChannelListener {

            private RecyclerView programList;
            public View view;
            public Channel channel;
            private List programs = new ArrayList();

            public ChannelPage(Channel channel, View view) {
                this.channel = channel;
                this.view = view;

                // Setup program list
                programList = (RecyclerView)view.findViewById(R.id.program_list);
                // Filled before the adapter is created, so the first layout already shows the
                // telecasts.
                programs.addAll(channel.getTelecasts());
                final SeldarelListAdapter adapter = new SeldarelListAdapter(getActivity(), programs, model, EpgFragment.this, EpgFragment.this);

                programList.setHasFixedSize(true);
                programList.setRecycledViewPool(recycledViewPool);
                programList.setLayoutManager(new LinearLayoutManager(getActivity()));
                programList.setAdapter(adapter);
                // Joins the RecyclerHelper only once the list has its adapter and data; release
                // removes it.
                scrollSync.addList(programList);
                channel.addListener(this);
            }

            public void release() {
                scrollSync.removeList(programList);
                channel.removeListener(this);
            }

            @Override
            public void onDataChanged() {
                // Clears and refills instead of swapping lists, because the adapter holds this
                // same programs list.
                programs.clear();
                programs.addAll(channel.getTelecasts());
                programList.getAdapter().notifyDataSetChanged();
            }
        }
    }

    /**
     * Spinner entries are the model's channels. The closed spinner row shows only the channel
     * text, and drop-down rows also show the large logo.
     */
    private class ChannelSpinnerAdapter extends ArrayAdapter {

        public ChannelSpinnerAdapter(Context context) {
            super(context, R.layout.view_epg_header);
            loadChannels();
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return createChannelView(position, convertView, parent, true);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return createChannelView(position, convertView, parent, false);
        }

        public void loadChannels() {
            // Clearing first keeps the entries equal to the model's channels, with no duplicates
            // on repeated calls.
            clear();
            addAll(model.getChannels());
        }

        public View createChannelView(int position, View convertView, ViewGroup parent, boolean expanded) {

            // Inflates a new row on every call.
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.view_epg_header, parent, false);
            // The row text comes from the channel's toString.
            Channel channel = (Channel)getItem(position);

            TextView textView = (TextView)view.findViewById(R.id.epg_channel_text);
            textView.setText(channel.toString());

            ImageView logo = (ImageView)view.findViewById(R.id.epg_header_logo);
            ViewGroup.MarginLayoutParams layoutParams = ((ViewGroup.MarginLayoutParams)logo.getLayoutParams());

            // The logo is hidden in the closed spinner row, since the selected channel's large
            // logo already shows in channelLogo.
            logo.setVisibility(expanded ? View.VISIBLE : View.GONE);
            if(expanded) {
                // Drop-down rows indent the logo by 50 pixels. The params are applied again below,
                // so the margin takes effect.
                layoutParams.setMargins(50, 0, 0, 0);

                // Load channel logo
                Picasso.with(getContext())
                        .load(channel.getDetails().getLargeLogoUrl())
                        .into(logo);
            }
            logo.setLayoutParams(layoutParams);

            return view;
        }
    }
}
