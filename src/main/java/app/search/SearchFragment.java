/*
 * Hosts a two-tab search screen: a ViewPager with two result fragments, and a drawer with filter
 * navigation. Text from the collapsing search view goes through applyQuery. When the text has
 * changed, applyQuery stores it and calls refreshResults, which searches both tabs and starts the
 * filter load. The SearchFilter is read as JSON from default shared preferences when the view is
 * created, and written back after each page change. Its change listener is attached only between
 * onResume and onPause. The drawer and the filter buttons stay locked or disabled until the filter
 * reports that it is loaded.
 */
package app.search;

import app.config.StringListener;
import app.auth.UserSession;
import app.account.BaseFragment;
import com.google.gson.Gson;

import android.app.SearchManager;
import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.prinorel.R;
import com.prinorel.download.AppDownloadManager;
import com.prinorel.model.SearchFilter;
import com.prinorel.view.CollapseSearchView;
import com.prinorel.view.FilterNavigationView;

public class SearchFragment extends BaseFragment implements StringListener, FilterNavigationView.NavigationListener, SearchFilter.FilterChangedListener, SearchFilter.FilterBase
{
    private ViewPager viewPager;

    private CollapseSearchView searchView;

    private TabsAdapter adapter;
    /**
     * Starts empty, so submitting blank text before any search changes nothing in applyQuery.
     */
    private String query = "";

    private FilterNavigationView filterNavigation;
    private DrawerLayout drawerLayout;

    private SearchFilter searchFilter;

    private Button openFilterButton;
    private Button filterButton;
    private Button resetButton;
    private Button downloadButton;

    /**
     * Set to 0 in onCreateView and to the page index on each page selection. getCurrentResultCount
     * unboxes it, so it must be set before that method runs with both tabs present.
     */
    private Integer selectedTab;

    private FirstTabFragment firstTabFragment;
    private SecondTabFragment secondTabFragment;

    /**
     * Holds the search text captured in onPause. onCreateOptionsMenu puts it back and applies it.
     * It is null until the first pause.
     */
    private String pendingQuery = null;

    /**
     * Any failure to read or parse the stored JSON falls back to a fresh, unloaded filter rather
     * than propagating.
     */
    private SearchFilter loadFilter ()
    {
        SearchFilter filter;

        try
        {
            String json = PreferenceManager.getDefaultSharedPreferences(getContext()).getString(getPreferenceKey(), "");
            if (json.equals(""))
                return new SearchFilter();

            Gson ser = new Gson();

            filter = ser.fromJson(json, SearchFilter.class);
        }
        catch (Exception e)
        {
            filter = new SearchFilter();
        }

        return filter;
    }

    /**
     * Callers pass mode 1 from the filter and download buttons and mode 0 from the reset button.
     */
    private void selectPageAndOpenDrawer (int guiMode)
    {
        filterNavigation.setGuiMode(guiMode, false);
        drawerLayout.openDrawer(Gravity.END);
        hideKeyboard();
    }

    /**
     * Exactly one of the two filter buttons is visible. With 0 selected criteria only
     * openFilterButton shows. With 3, only filterButton shows, and its text is the
     * filter_button_count format filled in with 3.
     */
    private void updateFilterButtons ()
    {
        int selectedCriteriaCount = searchFilter.getSelectedFilterCount();

        openFilterButton.setVisibility(selectedCriteriaCount == 0 ? View.VISIBLE : View.GONE);
        filterButton.setVisibility(selectedCriteriaCount > 0 ? View.VISIBLE : View.GONE);

        String buttonText = String.format(getContext().getString(R.string.filter_button_count), selectedCriteriaCount);
        filterButton.setText(buttonText);
    }

    /**
     * A one-shot flag set by markSkipCollapse. The collapse listener consumes it by clearing it
     * instead of navigating back.
     */
    private boolean skipNextCollapse = false;

    /**
     * Tab titles are rebuilt from each fragment's current result count every time they are
     * requested.
     */
    private class TabsAdapter extends FragmentPagerAdapter
    {
        public TabsAdapter (FragmentManager manager)
        {
            super(manager);
        }

        @Override
        public int getCount ()
        {
            return 2;
        }

        @Override
        public Fragment getItem (int position)
        {
            // Besides returning the new tab, each case stores it in the matching field, which
            // refreshResults, getPageTitle and getCurrentResultCount read. Each new tab starts
            // with the current query.
            Fragment result = null;

            switch (position)
            {
                case 0:
                    firstTabFragment = new FirstTabFragment();
                    firstTabFragment.setSearchHost(SearchFragment.this);
                    firstTabFragment.setInitialQuery(query);
                    result = firstTabFragment;
                    break;

                case 1:
                    secondTabFragment = new SecondTabFragment();
                    secondTabFragment.embedded = true;
                    secondTabFragment.setStandalone(false);
                    secondTabFragment.setSearchHost(SearchFragment.this);
                    secondTabFragment.setInitialQuery(query);
                    result = secondTabFragment;
                    break;
            }

            return result;
        }

        @Override
        public CharSequence getPageTitle (int position)
        {
            switch (position)
            {
                case 0:
                {
                    // Before the tab exists, its title shows a count of 0.
                    int resultCount = firstTabFragment != null ? firstTabFragment.getCurrentResultCount() : 0;
                    return String.format(getString(R.string.search_results_stations), resultCount);
                }

                case 1:
                {
                    int resultCount = secondTabFragment != null ? secondTabFragment.getCurrentResultCount() : 0;
                    return String.format(getString(R.string.search_results_shows), resultCount);
                }
            }

            return "";
        }
    }

    @Override
    public SearchFilter getCurrentSearchFilter()
    {
        return searchFilter;
    }

    /**
     * loadFilter and saveFilter both use this key, so an override changes where the filter is
     * kept.
     */
    protected String getPreferenceKey ()
    {
        return "";
    }

    @Override
    public int getContainerId ()
    {
        return -1;
    }

    @Override
    public String getTitle ()
    {
        return "";
    }

    /**
     * The pager calls getItem only for new tabs. Tabs that the fragment manager restores, after
     * the process was killed, are taken up here as getItem sets them up.
     */
    @Override
    public void onAttachFragment(@NonNull Fragment childFragment)
    {
        super.onAttachFragment(childFragment);
        if (childFragment instanceof FirstTabFragment)
        {
            firstTabFragment = (FirstTabFragment) childFragment;
            firstTabFragment.setSearchHost(this);
        }
        else if (childFragment instanceof SecondTabFragment)
        {
            secondTabFragment = (SecondTabFragment) childFragment;
            // A restored second tab gets the same embedding setup that getItem applies, but no
            // initial query.
            secondTabFragment.embedded = true;
            secondTabFragment.setStandalone(false);
            secondTabFragment.setSearchHost(this);
        }
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    private void applyQuery (String query)
    {
        // Both text callers trim first, so submitting "abc " after "abc" counts as unchanged and
        // runs no new search.
        if (query.equals(this.query))
            return;     //The query has not changed.

        this.query = query;
        refreshResults();
    }

    public void loadFilterIfNeeded()
    {
        // Does nothing when the filter is missing or already loaded. On success it unlocks the
        // drawer, enables both filter buttons and hands this fragment to the navigation view. An
        // error leaves them locked and disabled, and onResume or the next refresh tries again.
        if (searchFilter != null && !searchFilter.isLoaded()) {
            searchFilter.load(getContext(), new SearchFilter.LoadFilterListener() {
                @Override
                public void onError() {
                }

                @Override
                public void onSuccess() {
                    openFilterButton.setEnabled(true);
                    filterButton.setEnabled(true);
                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                    filterNavigation.setBaseFragment(SearchFragment.this);
                }
            });
        }
    }

    public void saveFilter ()
    {
        try
        {
            Gson ser = new Gson();

            // The whole filter is written with apply(), so the preference write finishes in the
            // background.
            String json = ser.toJson(searchFilter);

            PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putString(getPreferenceKey(), json).apply();
        }
        catch (Exception e)
        {
            //Silently ignore the error.
        }
    }

    public void refreshResults ()
    {
        // Both tab fragments are called without null checks, so this relies on getItem or
        // onAttachFragment having filled the fields.
        secondTabFragment.search(query, true);
        firstTabFragment.search(query, true);
        loadFilterIfNeeded();
    }

    @Override
    public Integer getCurrentResultCount()
    {
        // Before both tabs exist the count is 0. Otherwise it is the selected tab's count, for
        // example the second tab's when selectedTab is 1.
        if (firstTabFragment == null || secondTabFragment == null)
            return 0;

        if (selectedTab == 0)
            return firstTabFragment.getCurrentResultCount();
        else
            return secondTabFragment.getCurrentResultCount();
    }

    public void markSkipCollapse ()
    {
        skipNextCollapse = true;
    }

    public void refreshAfterPageChange ()
    {
        filterNavigation.updateResultCount();
        // This makes the pager re-read the page titles, so the tab labels show the new counts.
        adapter.notifyDataSetChanged();
        saveFilter();

        // The download button shows only when the selected tab has 0 results and the network is
        // available. With 0 results but no network, it stays hidden.
        downloadButton.setVisibility(getCurrentResultCount() > 0 ? View.GONE : View.VISIBLE);

        if (!AppDownloadManager.getInstance().isNetworkAvailable())
            downloadButton.setVisibility(View.GONE);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Paired with unregisterFragment in onDestroy.
        getNavigationActivity().registerFragment(this);

        if (UserSession.getInstance().isLoggedIn())
            viewPager.setCurrentItem(0);

        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResult(String result) {
        // Passing true submits the text, so the result runs a search right away through the query
        // text listener.
        searchView.setQuery(result, true);
    }

    @Override
    public void onShowResults() {
        drawerLayout.closeDrawer(Gravity.END);
    }


    @Override
    public void onChange()
    {
        // Any filter change reruns both tab searches with the unchanged query.
        refreshResults();
    }

    @Override
    public void onChangeGui()
    {
        // Refreshes the navigation UI and the count shown on the filter buttons after the filter's
        // GUI state changes.
        filterNavigation.setUI(true);
        updateFilterButtons();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_search, container, false);
        setHasOptionsMenu(true);

        viewPager = root.findViewById(R.id.viewPager);
        resetButton = root.findViewById(R.id.resetButton);
        openFilterButton = root.findViewById(R.id.openFilterButton);
        filterButton = root.findViewById(R.id.filterButton);
        downloadButton = root.findViewById(R.id.downloadButton);

        // Using the child fragment manager makes the tabs children of this fragment, which is why
        // they reach onAttachFragment.
        adapter = new TabsAdapter(getChildFragmentManager());
        // A limit of 3 exceeds the two tabs, so both stay alive and refreshResults can search both
        // at once.
        viewPager.setOffscreenPageLimit(3);

        drawerLayout = root.findViewById(R.id.drawerLayout);
        filterNavigation = root.findViewById(R.id.filterNavigation);
        filterNavigation.setListener(this);

        // Set before the pager and its listener are wired, so later calls to getCurrentResultCount
        // can unbox it.
        selectedTab = 0;

        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int i) {
                selectedTab = i;
                refreshAfterPageChange();
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }

            @Override
            public void onPageScrolled(int i, float f, int i1) {
            }
        });

        // Posted to the tab layout's queue, so the tabs are linked to the pager after this method
        // has returned.
        getNavigationActivity().getTabLayout().post(new Runnable() {
            @Override
            public void run() {
                getNavigationActivity().getTabLayout().setupWithViewPager(viewPager);
            }
        });

        // Like openFilterButton, a click opens mode 1 only while the activity is active and the
        // filter is loaded. Otherwise it does nothing.
        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getNavigationActivity().isActive()) {
                    if (searchFilter.isLoaded()) {
                        // Open the filter once it has been loaded.
                        selectPageAndOpenDrawer(1);
                    }
                }
            }
        });

        openFilterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getNavigationActivity().isActive()) {
                    if (searchFilter.isLoaded()) {
                        // Open the filter once it has been loaded.
                        selectPageAndOpenDrawer(1);
                    }
                }
            }
        });

        // Unlike the filter buttons, reset does not check whether the filter has loaded.
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getNavigationActivity().isActive()) {
                    selectPageAndOpenDrawer(0);
                }
            }
        });

        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getNavigationActivity().isActive()) {
                    selectPageAndOpenDrawer(1);
                }
            }
        });

        // On a fresh create the download button starts hidden. After a restore it follows the
        // result count and shows only at 0.
        if (savedInstanceState == null)
            downloadButton.setVisibility(View.GONE);
        else
        {
            int resultCount = getCurrentResultCount();
            downloadButton.setVisibility(resultCount > 0 ? View.GONE : View.VISIBLE);
        }

        // Without a network the button is hidden whatever the count.
        if (!AppDownloadManager.getInstance().isNetworkAvailable())
        {
            downloadButton.setVisibility(View.GONE);
        }

        // Keep the drawer locked until the filter has been loaded.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        // Load the filter from the shared preferences (stored as JSON)
        // if it is not yet available.
        if (searchFilter == null)
            searchFilter = loadFilter();

        // Guards against loadFilter returning null, for example when the stored JSON is the
        // literal null.
        if (searchFilter == null)
            searchFilter = new SearchFilter();

        // A loaded filter needs the fragment attached to the filter navigation view.
        if (searchFilter.isLoaded())
            filterNavigation.setBaseFragment(this);

        // Updates the filter buttons and their filter count label.
        updateFilterButtons();

        // The filter buttons are enabled only when the filter is loaded.
        if (searchFilter == null)
        {
            openFilterButton.setEnabled(false);
            filterButton.setEnabled(false);
        }
        else
        {
            openFilterButton.setEnabled(searchFilter.isLoaded());
            filterButton.setEnabled(searchFilter.isLoaded());
        }

        return root;
    }

    @Override
    public void onDestroy() {
        getNavigationActivity().unregisterFragment(this);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The shared tab layout is hidden while this screen is not in front. The typed text is
        // saved for onCreateOptionsMenu to restore.
        getNavigationActivity().getTabLayout().setVisibility(View.GONE);
        pendingQuery = searchView.getQuery().toString();
        // Detaching the listener stops filter changes from starting searches while paused.
        // onResume attaches it again.
        searchFilter.setFilterChangeListener(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        getNavigationActivity().getTabLayout().setVisibility(View.VISIBLE);
        searchFilter.setFilterChangeListener(this);

        // Retries the filter load on each resume until it succeeds.
        loadFilterIfNeeded();
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.menu_search, menu);

        // Of this menu's items, only the search view stays visible.
        MenuItem item = menu.findItem(R.id.itemInfo);
        item.setVisible(false);

        item = menu.findItem(R.id.itemSearch);
        item.setVisible(false);

        MenuItem searchItem = menu.findItem(R.id.itemSearchView);
        // searchView is assigned here, so onResult and onPause depend on the options menu having
        // been created.
        searchView = (CollapseSearchView)searchItem.getActionView();
        searchView.setQueryHint(getString(R.string.searchHint));

        // Connects the search view to the activity's searchable configuration from the system
        // search service.
        SearchManager searchManager = (SearchManager)getNavigationActivity().getSystemService(Context.SEARCH_SERVICE);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getNavigationActivity().getComponentName()));

        // On collapse, navigate back unless the next collapse is to be skipped.
        searchView.setCollapseListener(new CollapseSearchView.CollapseListener ()
        {
            @Override
            public void onCollapsed()
            {
                // getNavigationActivity() may be null once detached. A skipped collapse only clears the
                // flag.
                if (getNavigationActivity() != null && !skipNextCollapse)
                    getNavigationActivity().goBack();
                else
                    skipNextCollapse = false;
            }
        });

        // Apply the query on the go and search actions
        // of the search view EditText field.
        EditText et = searchView.findViewById(androidx.appcompat.R.id.search_src_text);
        et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {

                // Returning true consumes the search and go actions. Any other action returns
                // false and keeps its default handling.
                if(actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_GO) {
                    String searchTerm = textView.getText().toString();
                    applyQuery(searchTerm.trim());
                    hideKeyboard();
                    return true;
                }
                else
                    return false;
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // A query set with submit (onResult) searches as the keyboard action does.
                applyQuery(s.trim());
                hideKeyboard();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Typing alone does nothing. Results change only on submit or on the keyboard
                // actions.
                return true;
            }
        });

        // Expand the search view to the full width.
        searchItem.expandActionView();
        ViewGroup.LayoutParams params = searchView.getLayoutParams();
        // The width is set on the existing layout params object, with no new params assigned.
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;

        // Restores the saved text without submitting it, then applies it directly. applyQuery
        // ignores it when it equals the current query, as after a plain pause and resume.
        if (pendingQuery != null)
        {
            searchView.setQuery(pendingQuery, false);
            searchView.clearFocus();
            hideKeyboard();
            applyQuery(pendingQuery);
        }
    }
}
