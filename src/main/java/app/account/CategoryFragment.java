/*
 * Shows TV categories as sections of a vertical list, each section starting with a synthetic entry
 * for the whole category followed by its subcategories. Tapping a row opens a SubCategoryFragment
 * for it. The first onStart posts a single load. A Retrofit callback appends the result to the
 * categories list that CategoryAdapter reads. The empty view shows loading, error or empty state,
 * and its retry control reruns the same load. A logged-in user with a locked contract gets an
 * error and no request.
 */
package app.account;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import api.ApiManager;
import app.auth.UserSession;
import app.decoration.HeaderDecoration;
import app.savetv.R;
import app.seldarel.ui.SubCategoryFragment;
import app.ui.recycler.ClickableHolder;
import app.ui.recycler.DividerItemDecoration;
import app.ui.recycler.SectionedAdapter;

import com.prinorel.model.api.TvCategory;
import com.prinorel.model.api.TvSubCategory;
import com.prinorel.recyclerview.EmptyRecyclerView;
import com.prinorel.view.EmptyView;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class CategoryFragment extends BaseFragment implements EmptyView.RetryListener {

    /**
     * Backing data for CategoryAdapter, where section i is categories.get(i); it is only appended
     * to, in the success callback, and never replaced.
     */
    private List<TvCategory> categories = new ArrayList<>();

    private EmptyRecyclerView recyclerView;
    private EmptyView emptyView;
    /**
     * Guards the load so that a fragment that is stopped and started again does not request the
     * categories a second time.
     */
    private boolean started = false;

    @Override
    public int getContainerId() {
        return R.id.category_fragment;
    }

    @Override
    public String getTitle() {
        return getString(R.string.categories_title);
    }

    /**
     * Reached through the empty view's retry control, registered in onCreateView, and reruns the
     * whole load including the contract check.
     */
    @Override
    public void onRetry() {
        loadCategories();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_category, container, false);
        recyclerView = (EmptyRecyclerView) root.findViewById(R.id.category_recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        CategoryAdapter adapter = new CategoryAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new HeaderDecoration(adapter));
        emptyView = (EmptyView) root.findViewById(R.id.category_empty_view);
        // The recycler view is linked to the empty view that loadCategories later switches between
        // loading, error and empty states.
        recyclerView.setEmptyView(emptyView);
        emptyView.setRetryListener(this);
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!started) {
            // The load is posted to a Handler on the current thread's looper, so it runs after
            // onStart has returned rather than inside it.
            started = true;
            (new Handler()).post(new Runnable() {
                @Override
                public void run() {
                    loadCategories();
                }
            });
        }
    }

    private void loadCategories() {
        UserSession session = UserSession.getInstance();
        // Users who are not logged in skip the contract check and load normally.
        if (session.isLoggedIn()) {
            if (session.getUser().getContract().isLocked()) {
                emptyView.setVisibility(View.VISIBLE);
                emptyView.setErrorText(getString(R.string.error_payment_required));
                emptyView.showError();
                return;
            }
        }
        emptyView.showLoading();
        ApiManager.getSaveTvApi().listTvCategoriesAsync(new Callback<List<TvCategory>>() {
            @Override
            public void success(List<TvCategory> tvCategories, Response response) {
                // The empty view switches to its empty state before the list is filled; the new
                // categories are appended to the shared list, after which the adapter's
                // notifyDataSetChanged() is called.
                emptyView.showEmpty();
                categories.addAll(tvCategories);
                recyclerView.getAdapter().notifyDataSetChanged();
            }

            @Override
            public void failure(RetrofitError t) {
                // The list stays as it was, and the user can try again through the empty view's
                // retry control.
                emptyView.showError();
            }
        });
    }

    /**
     * Maps each TvCategory to a section titled by its name, with one extra leading row per
     * section; all rows use one layout and are bound through bindItem.
     */
    private class CategoryAdapter extends  SectionedAdapter {

        @Override
        public int getSectionCount() {
            return categories.size();
        }

        @Override
        public int getChildCount(int section) {
            // The +1 is the leading whole-category row: a category with 3 subcategories yields 4
            // rows, where position 0 is synthetic and positions 1 to 3 map to subcategory indexes
            // 0 to 2.
            return categories.get(section).getTvSubCategories().size() + 1;
        }

        @Override
        public String getSectionTitle(int section) {
            return categories.get(section).getName();
        }

        @Override
        public void bindChild(RecyclerView.ViewHolder holder, int section, int position) {
            // The cast relies on child rows coming from onCreateViewHolder, which builds
            // SubCategoryViewHolder instances.
            bindItem((SubCategoryViewHolder) holder, section, position);
        }

        @Override
        public final SubCategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_subcategory, parent, false);
            return new SubCategoryViewHolder(v);
        }

        public void bindItem(SubCategoryViewHolder viewHolder, int section, int position) {
            TvCategory category = categories.get(section);
            if(position > 0) {
                // position - 1 skips the synthetic row at position 0.
                viewHolder.setItem(category.getTvSubCategories().get(position - 1));
            }
            else {
                // The first row of each section stands for the whole category
                TvSubCategory all = new TvSubCategory();
                // The synthetic entry has no server record, so it gets id -1 and takes its
                // categoryId from the section's category.
                all.setId(-1);
                all.setCategoryId(category.getId());
                all.setName(getString(R.string.category_all));
                viewHolder.setItem(all);
            }
        }
    }

    /**
     * Shows one subcategory's name in the standard text1 view; a click hands the bound
     * TvSubCategory, synthetic or real, to a new SubCategoryFragment and opens it through the
     * navigation activity.
     */
    private class SubCategoryViewHolder extends ClickableHolder {

        private TextView titleView;

        public SubCategoryViewHolder(View view) {
            super(view);
        }

        @Override
        public void initViews(View view) {
            titleView = (TextView) view.findViewById(android.R.id.text1);
        }

        @Override
        public void bindItem(Object item) {
            bindTitle((TvSubCategory) item);
        }

        @Override
        public void onClicked() {
            SubCategoryFragment fragment = new SubCategoryFragment();
            fragment.setSubCategory((TvSubCategory) getItem());
            getNavigationActivity().showFragment(fragment);
        }

        public void bindTitle(TvSubCategory item) {
            titleView.setText(item.getName());
        }
    }
}
