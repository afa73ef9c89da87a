/*
 * Builds the home screen from one load of today's highlighted telecasts. The telecasts are grouped
 * by category, the first of each category is moved into a featured list, and the rest fill one
 * horizontal row per category. A vertical RecyclerView shows a featured header at position 0 (a
 * ViewPager, or a horizontal list on tablets) and a category row at each later position, all
 * reading the shared fields telecasts, categories and telecastsByCategory. Loads start from
 * onStart, onRetry and onResume, while sign-in changes and playback progress go through
 * resetTelecasts, which clears everything and reloads at once or defers the load to onResume. The
 * pager page and each row's scroll position are kept in fields, so rebound views reopen where they
 * were.
 */
package app.account;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import api.ApiManager;
import api.IsoDateString;
import app.auth.UserSession;
import app.ui.recycler.ClickableHolder;
import app.ui.recycler.DataViewHolder;
import app.ui.recycler.ListBindingAdapter;

import com.prinorel.android.NavigationActivity;
import com.prinorel.android.R;
import com.prinorel.model.api.Seldarel;
import com.prinorel.model.api.TvCategory;
import com.prinorel.util.ListenerRegistry;
import com.prinorel.view.EmptyView;
import com.prinorel.view.RecordButton;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Home screen: the first seldarel of each category is featured on top, the remaining telecasts
 * are shown in one horizontal row per category.
 */
public class HomeFragment extends BaseFragment implements EmptyView.RetryListener, UserSession.SessionListener, ListenerRegistry.PlaybackListener {
    private View contentView;
    private EmptyView emptyView;
    /**
     * True until a load returns telecasts. While it is true, updateLoadingState shows the loading
     * and empty views and hides the content, and an empty answer leaves it true.
     */
    private boolean loading = true;
    private View loadingView;
    /**
     * Set when a reset happens while another drawer entry is current; onResume clears it and
     * starts the deferred load.
     */
    private boolean reloadPending = false;
    /**
     * Counts the loads started and the resets; only the latest load's answer is shown, and only if
     * no reset came after it, since a sign-in resets twice (the first-start login callback and
     * onAuthChanged) and answers are appended.
     */
    private int loadsStarted = 0;
    /**
     * Shared by every category row, so a seldarel item view scrolled out of one row can be reused
     * by another.
     */
    private RecyclerView.RecycledViewPool sharedViewPool = new RecyclerView.RecycledViewPool();
    /**
     * Lets onStart add the session listener and post the first load only once per fragment
     * instance.
     */
    private boolean started = false;
    /**
     * Maps each category to its telecasts after the featured one is taken out. A TreeMap without a
     * comparator orders keys by TvCategory's natural order, which sets the order of both the rows
     * and the featured items.
     */
    private Map telecastsByCategory = new TreeMap();
    private RecyclerView seldarelList;
    /**
     * Maps a category id to {first visible position, x of that item's view}. It is written while a
     * row scrolls and read when a holder binds that category again.
     */
    private Map scrollStates = new HashMap();

    /**
     * Page last selected in the pager; a newly created pager holder opens on it, and a reset sets
     * it back to 0.
     */
    private Integer currentPage = Integer.valueOf(0);
    /**
     * Featured seldarels, one per category in category order; both the pager and the tablet
     * carousel read this list.
     */
    private List telecasts = new ArrayList();
    /**
     * Categories in the key order of telecastsByCategory; main list position n+1 shows
     * categories.get(n).
     */
    private List categories = new ArrayList();

    /**
     * Main vertical adapter. Position 0 is the featured header and every later position is a
     * category row, so the count is one more than the categories and the header exists even before
     * anything is loaded.
     */
    private class SeldarelAdapter extends RecyclerView.Adapter {

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Rows are offset by one for the header, so position 3 binds categories.get(2). The
            // header is refreshed rather than bound, since it reads the featured list directly.
            if (position != 0) {
                ((CategoryViewHolder) holder).bindCategory((TvCategory) HomeFragment.this.categories.get(position - 1));
            } else if (holder instanceof CategoryPagerViewHolder) {
                ((CategoryPagerViewHolder) holder).refresh();
            } else {
                ((CategoryListViewHolder) holder).refresh();
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // 101 and 103 are the header types from getItemViewType; 102, like any other value
            // here, gives a category row.
            if (viewType == 101) {
                return new CategoryPagerViewHolder(inflater.inflate(R.layout.view_featured_pager, parent, false));
            }
            if (viewType == 103) {
                return new CategoryListViewHolder(inflater.inflate(R.layout.view_featured_list, parent, false));
            }
            return new CategoryViewHolder(inflater.inflate(R.layout.view_seldarel_category, parent, false));
        }

        @Override
        public int getItemCount() {
            return HomeFragment.this.categories.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                // When isTablet() is true the header is the horizontal list (103), otherwise the
                // pager (101).
                if (HomeFragment.this.getNavigationActivity().isTablet()) {
                    return 103;
                }
                return 101;
            }
            return 102;
        }
    }

    /**
     * One seldarel in a category's horizontal row.
     */
    private class SeldarelViewHolder extends ClickableHolder {
        private RecordButton recordButton;
        private TextView stationView;
        private ImageView posterView;
        private TextView titleView;
        private TextView dateView;

        @Override
        public void bindItem(Object obj) {
            bindSeldarel((Seldarel) obj);
        }

        public SeldarelViewHolder(View view) {
            super(view);
        }

        @Override
        public void initViews(View view) {
            this.posterView = view.findViewById(R.id.list_item_seldarel_poster);
            this.titleView = view.findViewById(R.id.list_item_seldarel_title);
            this.stationView =  view.findViewById(R.id.list_item_seldarel_station);
            this.dateView = view.findViewById(R.id.list_item_seldarel_date);
            this.recordButton = view.findViewById(R.id.list_item_seldarel_record_button);
        }


        public void bindSeldarel(Seldarel seldarel) {
            this.titleView.setText(seldarel.getTitle());
            this.stationView.setText(seldarel.getTvStation().getName());
            // Shows the start as weekday, day.month and hour:minute, with three spaces before the
            // time.
            this.dateView.setText(DateFormat.format("E dd.MM   kk:mm", seldarel.getStartDate()));
            this.recordButton.setSeldarel(seldarel);
            this.recordButton.setBaseFragment(HomeFragment.this);
            // Picasso fits and center-crops the image into the poster view. A new request for the
            // same view replaces the one a recycled holder made earlier.
            Picasso.with(HomeFragment.this.getActivity()).load(seldarel.getImageUrl()).fit().centerCrop().into(this.posterView);
        }

        @Override
        public void onClicked(){
            // The tap opens the detail screen only when isActive() is true; otherwise it does
            // nothing.
            if (HomeFragment.this.getNavigationActivity().isActive()) {
                SeldarelDetailFragment fragment = new SeldarelDetailFragment();
                fragment.setSeldarel((Seldarel) getItem());
                fragment.setSelectedId(R.id.nav_home);
                HomeFragment.this.getNavigationActivity().showFragment(fragment);
            }
        }
    }


    private class SeldarelRowAdapter extends ListBindingAdapter {
        @Override
        public SeldarelViewHolder createHolder(View view) {
            return new SeldarelViewHolder(view);
        }

        public SeldarelRowAdapter(List items) {
            // Binds whatever list it is given with the view_seldarel_item layout.
            // CategoryViewHolder hands over its own rowTelecasts list and refills that list in
            // place.
            super(items, R.layout.view_seldarel_item);
        }
    }

    /**
     * Tablet header: a horizontal list of the featured seldarels.
     */
    private class CategoryListViewHolder extends RecyclerView.ViewHolder {
        private RecyclerView featuredList;

        public CategoryListViewHolder(View view) {
            super(view);
            this.featuredList = view.findViewById(R.id.view_featured_list);
            this.featuredList.setHasFixedSize(true);
            this.featuredList.setItemAnimator(new DefaultItemAnimator());
            this.featuredList.setLayoutManager(new LinearLayoutManager(HomeFragment.this.getActivity(), LinearLayoutManager.HORIZONTAL, false));
            // The carousel adapter is built over the fragment's telecasts list, so refresh only
            // has to notify it after a load or a reset rebinds the header.
            this.featuredList.setAdapter(new SeldarelCarouselAdapter());
        }

        public void refresh() {
            this.featuredList.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Header used when isTablet() is false: a ViewPager with one page per featured seldarel.
     */
    private class CategoryPagerViewHolder extends RecyclerView.ViewHolder {
        private ViewPager pager;

        public CategoryPagerViewHolder(View view) {
            super(view);
            this.pager = (ViewPager) view.findViewById(R.id.featured_pager);
            this.pager.setAdapter(new FeaturedPagerAdapter());
            // Keeps up to three pages on each side of the current one built, instead of
            // ViewPager's default of one.
            this.pager.setOffscreenPageLimit(3);
            this.pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    // Stored in the fragment so that a pager holder created later, for example
                    // after the header was recycled, opens on this page.
                    HomeFragment.this.currentPage = position;
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
            // Opens on the page last selected in any earlier pager holder.
            this.pager.setCurrentItem(HomeFragment.this.currentPage);
        }

        // re-setting the same adapter forces the pager to rebuild its pages
        public void refresh() {
            PagerAdapter adapter = this.pager.getAdapter();
            this.pager.setAdapter(adapter);
        }
    }

    /**
     * One category row: a title plus a horizontal list of that category's remaining telecasts.
     * Holders are reused for other categories, which is why bindCategory refills the list and
     * restores the scroll position every time.
     */
    private class CategoryViewHolder extends DataViewHolder {
        private Integer categoryId;
        private RecyclerView rowList;
        private List rowTelecasts;
        private TextView titleView;

        public CategoryViewHolder(View view) {
            super(view);
        }

        @Override
        public void bindItem(Object obj) {
            bindCategory((TvCategory) obj);
        }

        @Override
        public void initViews(View view) {
            this.titleView = (TextView) view.findViewById(R.id.view_seldarel_category_title);
            this.rowList = (RecyclerView) view.findViewById(R.id.view_seldarel_category_list);
            this.rowList.setHasFixedSize(true);
            this.rowList.setRecycledViewPool(HomeFragment.this.sharedViewPool);
            this.rowList.setLayoutManager(new LinearLayoutManager(HomeFragment.this.getActivity(), LinearLayoutManager.HORIZONTAL, false));
            // This list is handed to the row adapter. bindCategory changes it in place and then
            // notifies the adapter.
            this.rowTelecasts = new ArrayList();
            this.rowList.setAdapter(new SeldarelRowAdapter(this.rowTelecasts));
            this.rowList.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView view, int dx, int dy) {
                    // remember the first visible position and its offset for this category
                    int firstVisible = getRowLayoutManager().findFirstVisibleItemPosition();
                    // A row left empty (its category held only the featured telecast) shows none.
                    if (firstVisible == RecyclerView.NO_POSITION) {
                        return;
                    }
                    // For example, if item 4 is the first visible one and its view starts 30 px
                    // left of the row's edge, the stored state is {4, -30}.
                    int[] state = new int[2];
                    state[0] = firstVisible;
                    state[1] = (int) getRowLayoutManager().findViewByPosition(firstVisible).getX();
                    // Keyed by the category id bound last, so after a rebind the scroll is saved
                    // under the new category.
                    HomeFragment.this.scrollStates.put(CategoryViewHolder.this.categoryId, state);
                }
            });
        }

        LinearLayoutManager getRowLayoutManager() {
            RecyclerView.LayoutManager manager = this.rowList.getLayoutManager();
            // Returns null only for a missing or non-linear manager; initViews always sets a
            // LinearLayoutManager.
            if (manager == null || !(manager instanceof LinearLayoutManager)) {
                return null;
            }
            return (LinearLayoutManager) manager;
        }

        public void bindCategory(TvCategory category) {
            // Every entry in categories comes from telecastsByCategory's keys, so the lookup finds
            // a list. It is empty when the category had only its featured seldarel.
            this.rowTelecasts.clear();
            this.rowTelecasts.addAll((Collection) HomeFragment.this.telecastsByCategory.get(category));
            this.rowList.getAdapter().notifyDataSetChanged();
            this.titleView.setText(category.getName());
            this.categoryId = category.getId();
            // A category never scrolled has no entry and starts at its first telecast, also in a
            // holder that showed another category before.
            if (HomeFragment.this.scrollStates.containsKey(this.categoryId)) {
                int[] state = (int[]) HomeFragment.this.scrollStates.get(this.categoryId);
                // Puts the saved item at the saved x offset, so {4, -30} shows item 4 shifted 30
                // px left, as it was before.
                getRowLayoutManager().scrollToPositionWithOffset(state[0], state[1]);
            } else {
                getRowLayoutManager().scrollToPosition(0);
            }
        }
    }

    /**
     * Tablet carousel over the featured list, using the view_featured_item layout for each
     * seldarel.
     */
    private class SeldarelCarouselAdapter extends ListBindingAdapter {
        @Override
        public CarouselItemViewHolder createHolder(View view) {
            return new CarouselItemViewHolder(view);
        }

        public class CarouselItemViewHolder extends ClickableHolder {
            private TextView dateView;
            private RecordButton recordButton;
            private TextView titleView;
            private ImageView posterView;

            @Override
            public void bindItem(Object obj) {
                bindSeldarel((Seldarel) obj);
            }

            public CarouselItemViewHolder(View view) {
                super(view);
            }

            @Override
            public void initViews(View view) {

                this.posterView = view.findViewById(R.id.featured_poster);
                this.recordButton = view.findViewById(R.id.featured_record_button);
                this.titleView = view.findViewById(R.id.featured_title);
                this.dateView = view.findViewById(R.id.featured_date);

            }

            @Override
            public void onClicked(){
                if (HomeFragment.this.getNavigationActivity().isActive()) {
                    SeldarelDetailFragment fragment = new SeldarelDetailFragment();
                    fragment.setSeldarel((Seldarel) getItem());
                    fragment.setSelectedId(R.id.nav_home);
                    HomeFragment.this.getNavigationActivity().showFragment(fragment);
                }
            }

            public void bindSeldarel(Seldarel seldarel) {
                this.titleView.setText(seldarel.getTitle());
                StringBuilder builder = new StringBuilder();
                // Date and station share one text view: the formatted start, three spaces, then
                // the station name.
                builder.append(DateFormat.format("E dd.MM   kk:mm", seldarel.getStartDate()));
                builder.append("   ");
                builder.append(seldarel.getTvStation().getName());
                this.dateView.setText(builder.toString());
                this.recordButton.setSeldarel(seldarel);
                this.recordButton.setBaseFragment(HomeFragment.this);
                Picasso.with(HomeFragment.this.getActivity()).load(seldarel.getImageUrl()).fit().centerCrop().into(this.posterView);
            }
        }

        public SeldarelCarouselAdapter() {
            super(HomeFragment.this.telecasts, R.layout.view_featured_item);
        }
    }

    /**
     * One page per featured seldarel. Each page's key object is a PagerItemHolder, which is why
     * destroyItem() and isViewFromObject() unwrap its view.
     */
    private class FeaturedPagerAdapter extends PagerAdapter {

        /**
         * Built once per page in instantiateItem and bound right away, because pager pages are not
         * rebound afterwards.
         */
        private class PagerItemHolder {
            private Seldarel seldarel;
            private ImageView posterView;
            private RecordButton recordButton;
            private TextView titleView;
            private TextView dateView;
            private View view;

            public PagerItemHolder(View view, final Seldarel item) {
                this.view = view;
                this.seldarel = item;

                posterView = view.findViewById(R.id.featured_poster);
                recordButton = this.view.findViewById(R.id.featured_record_button);
                titleView = this.view.findViewById(R.id.featured_title);
                dateView = this.view.findViewById(R.id.featured_date);
                this.titleView.setText(this.seldarel.getTitle());
                StringBuilder builder = new StringBuilder();
                builder.append(DateFormat.format("E dd.MM   kk:mm", item.getStartDate()));
                builder.append("   ");
                builder.append(this.seldarel.getTvStation().getName());
                this.dateView.setText(builder.toString());
                recordButton.setSeldarel(this.seldarel);
                recordButton.setBaseFragment(HomeFragment.this);
                Picasso.with(HomeFragment.this.getActivity()).load(this.seldarel.getImageUrl()).fit().centerCrop().into(posterView);
                // A click anywhere on the page opens the detail screen for this page's seldarel,
                // but only if the activity reports itself active.
                this.view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (HomeFragment.this.getNavigationActivity().isActive()) {
                            SeldarelDetailFragment fragment = new SeldarelDetailFragment();
                            fragment.setSeldarel(item);
                            fragment.setSelectedId(R.id.nav_home);
                            HomeFragment.this.getNavigationActivity().showFragment(fragment);
                        }
                    }
                });
            }
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view that instantiateItem added for this page.
            container.removeView(((PagerItemHolder) object).view);
        }

        @Override
        public int getCount() {
            return HomeFragment.this.telecasts.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The position indexes the featured list directly, so page n shows telecasts.get(n).
            Seldarel item = (Seldarel) HomeFragment.this.telecasts.get(position);
            View view = LayoutInflater.from(HomeFragment.this.getActivity()).inflate(R.layout.view_featured, container, false);
            PagerItemHolder holder = new PagerItemHolder(view, item);
            // The adapter has to add the page view to the container itself; ViewPager does not do
            // it.
            container.addView(view);
            return holder;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Matches a child view to its page by identity with the holder's view.
            return view == ((PagerItemHolder) object).view;
        }
    }

    /**
     * Loads today's telecasts, groups them by category, and moves the first seldarel of each
     * category into the featured list.
     */
    private void loadTelecasts() {
        // Numbers this load. The callback compares the number with loadsStarted, so an answer is
        // dropped once a later load or a reset has raised the counter. For example, if loads 1 and
        // 2 are both running, load 1's answer arrives while loadsStarted is 2 and is ignored.
        final int load = ++this.loadsStarted;
        this.loading = true;
        this.emptyView.showLoading();
        updateLoadingState();
        Calendar calendar = Calendar.getInstance();
        // Asks for the telecasts of the device's current date, wrapped in an IsoDateString.
        IsoDateString today = new IsoDateString(calendar.getTime());

        ApiManager.getSaveTvApi().listHighlightedTelecasts(today, new Callback() {
            @Override
            public void success(Object telecasts, Response response) {
                if (load != HomeFragment.this.loadsStarted) {
                    return;
                }
                handleTelecasts((List) telecasts, response);
            }

            public void handleTelecasts(List telecasts, Response response) {
                // Sorted before grouping, so each category list, and with it the featured pick,
                // follows the order sortTelecasts leaves.
                ApiManager.getInstance().sortTelecasts(telecasts);
                // A non-empty answer ends loading and shows the content. An empty one shows the
                // empty state and leaves loading true, so the content stays hidden.
                if (telecasts.size() > 0) {
                    HomeFragment.this.loading = false;
                    HomeFragment.this.updateLoadingState();
                } else {
                    HomeFragment.this.emptyView.showEmpty();
                }
                // Groups by each seldarel's TvCategory, and the TreeMap finds an existing key
                // through TvCategory's comparison. For example, sorted A(News), B(Sport), C(News)
                // gives News [A, C] and Sport [B].
                Iterator it = telecasts.iterator();
                while (it.hasNext()) {
                    Seldarel seldarel = (Seldarel) it.next();
                    TvCategory category = seldarel.getTvCategory();
                    if (HomeFragment.this.telecastsByCategory.containsKey(category)) {
                        ((List) HomeFragment.this.telecastsByCategory.get(category)).add(seldarel);
                    } else {
                        List categoryTelecasts = new ArrayList();
                        categoryTelecasts.add(seldarel);
                        HomeFragment.this.telecastsByCategory.put(category, categoryTelecasts);
                    }
                }
                // the first seldarel of every category is moved to the featured list
                for (List categoryTelecasts : (Collection<List>) HomeFragment.this.telecastsByCategory.values()) {
                    // Every list was created holding one seldarel, so get(0) always has an
                    // element. Removing it keeps the featured seldarel out of its category row.
                    Seldarel firstSeldarel = (Seldarel) categoryTelecasts.get(0);
                    categoryTelecasts.remove(firstSeldarel);
                    // Continuing the example, the featured list gets A then B, News keeps [C] and
                    // Sport is left empty.
                    HomeFragment.this.telecasts.add(firstSeldarel);
                }
                // The lists are appended to, not replaced. Only resetTelecasts empties them, and
                // its counter increase keeps an older answer from being appended to the new data.
                for (TvCategory category : (Set<TvCategory>) HomeFragment.this.telecastsByCategory.keySet()) {
                    HomeFragment.this.categories.add(category);
                }
                // Rebinding the main list also refreshes the header, which rebuilds the pager
                // pages or notifies the carousel.
                HomeFragment.this.seldarelList.getAdapter().notifyDataSetChanged();
            }

            @Override
            public void failure(RetrofitError error) {
                // Shows the error state; a retry from EmptyView reaches onRetry and starts a new
                // load.
                HomeFragment.this.emptyView.showError();
            }
        });
    }

    /**
     * Drops all loaded data, scroll positions and the pager page. It then reloads at once if home
     * is the current drawer entry, and otherwise leaves the load to onResume through
     * reloadPending.
     */
    private void resetTelecasts() {
        // An answer still on its way belongs to the dropped data.
        this.loadsStarted++;
        this.telecastsByCategory.clear();
        this.scrollStates.clear();
        this.currentPage = Integer.valueOf(0);
        this.telecasts.clear();
        this.seldarelList.getAdapter().notifyDataSetChanged();
        this.categories.clear();
        // A missing navigation activity also defers the load.
        if (getNavigationActivity() != null && getNavigationActivity().getCurrentDrawerId() == R.id.nav_home) {
            loadTelecasts();
        } else {
            this.reloadPending = true;
        }
    }

    private void updateLoadingState() {
        // While loading, the loading and empty views cover the hidden content.
        if (this.loading) {
            this.emptyView.setVisibility(View.VISIBLE);
            this.loadingView.setVisibility(View.VISIBLE);
            this.contentView.setVisibility(View.INVISIBLE);
            return;
        }
        // Once loading ends, only the loading view is hidden and the content shown; the empty view
        // keeps whatever visibility it had.
        this.loadingView.setVisibility(View.INVISIBLE);
        this.contentView.setVisibility(View.VISIBLE);
    }

    @Override
    public int getContainerId() {
        // The home drawer id, the same id resetTelecasts compares with the current drawer entry.
        return R.id.nav_home;
    }

    @Override
    public String getTitle() {
        return getString(R.string.tv_guide_title);
    }

    @Override
    public void onProgress(int seldarelId) {
        // Any progress report reloads the whole screen, whatever seldarelId it names.
        resetTelecasts();
    }

    @Override
    public void onStatusChanged(int seldarelId, boolean exists) {
        // Sets the record flag on the matching featured seldarel, then on the match in each
        // category list. Each search stops at its first match.
        Iterator it = this.telecasts.iterator();
        while (it.hasNext()) {
            Seldarel seldarel = (Seldarel) it.next();
            if (seldarel.getId() == seldarelId) {
                seldarel.setExistsRecord(exists);
                break;
            }
        }
        for (List categoryTelecasts : (Collection<List>) this.telecastsByCategory.values()) {
            Iterator it2 = categoryTelecasts.iterator();
            while (it2.hasNext()) {
                Seldarel seldarel = (Seldarel) it2.next();
                if (seldarel.getId() == seldarelId) {
                    seldarel.setExistsRecord(exists);
                    break;
                }
            }
        }
    }

    @Override
    public void onRetry() {
        // Starts a new load, which also makes any answer still pending stale.
        loadTelecasts();
    }

    @Override
    public void onAuthChanged(boolean loggedIn) {
        // Sign-in and sign-out both clear and reload, since loggedIn is not read.
        resetTelecasts();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the fragment's whole life and removed again in onDestroy.
        ListenerRegistry.getInstance().addListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_home, container, false);
        this.loadingView = layout.findViewById(R.id.home_loading);
        this.contentView = layout.findViewById(R.id.home_content);
        this.emptyView = layout.findViewById(R.id.home_empty_view);
        this.seldarelList = (RecyclerView) layout.findViewById(R.id.home_telecasts);
        this.seldarelList.setHasFixedSize(true);
        this.seldarelList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        this.seldarelList.setAdapter(new SeldarelAdapter());
        // Keeps up to 50 rows that scroll off screen in the cache, so rows scrolled back into view
        // need no rebind.
        this.seldarelList.setItemViewCacheSize(50);
        this.emptyView.setRetryListener(this);
        // Applies the first state: loading starts true, so the content stays hidden until a load
        // succeeds.
        updateLoadingState();
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // A user who is already logged in on the first start gets the flag now, so the first-start
        // branch below is skipped for them.
        if (ApiManager.isLoggedIn() && !pref.contains("com.prinorel.android.PREF_INITIAL_LOGIN_DONE")) {
            pref.edit().putBoolean("com.prinorel.android.PREF_INITIAL_LOGIN_DONE", true).apply();
        }
        // on the very first start reload the telecasts once the activity is ready
        if (!pref.contains("com.prinorel.android.PREF_INITIAL_LOGIN_DONE")) {
            // When requireLogin calls onReady, the callback resets the lists and reloads.
            getNavigationActivity().requireLogin(new NavigationActivity.NavigationCallback() {
                @Override
                public void onReady(NavigationActivity activity) {
                    HomeFragment.this.resetTelecasts();
                }
            });
            // The flag is written right away, not in the callback, so the login request is made on
            // one start only.
            pref.edit().putBoolean("com.prinorel.android.PREF_INITIAL_LOGIN_DONE", true).apply();
        }
        return layout;
    }

    @Override
    public void onDestroy() {
        // Removes both listeners, the one added in onStart and the one added in onCreate.
        UserSession.getInstance().removeListener(this);
        ListenerRegistry.getInstance().removeListener(this);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs the load that resetTelecasts deferred while another drawer entry was current.
        if (this.reloadPending) {
            this.reloadPending = false;
            loadTelecasts();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!this.started) {
            UserSession.getInstance().addListener(this);
            this.started = true;
            // Posted so the load starts after onStart returns, on a later turn of the main
            // thread's message loop.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    HomeFragment.this.loadTelecasts();
                }
            });
        }
    }
}
