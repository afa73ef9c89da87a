/*
 * Lists the user's scheduled records with the same request as SavedRecordsFragment but status 1,
 * and keeps its own saved filter under a separate key. After the base class builds the view, it
 * calls setFeatures(false) on the filter navigation view.
 */
package app.records;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import api.ApiManager;
import app.auth.UserSession;

import com.prinorel.R;
import com.prinorel.model.SearchFilter;
import com.prinorel.model.api.Record;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ScheduledRecordsFragment extends AbstractRecordsFragment {

    @Override
    public int getContainerId() {
        return R.id.nav_scheduled;
    }

    @Override
    public String getTitle() {
        return getString(R.string.menu_scheduled);
    }

    @Override
    protected String getSavedFilterKey() {
        // A distinct key keeps this list's saved filter apart from the one SavedRecordsFragment
        // stores under the base key, so choices made in one list do not load into the other.
        return "com.prinorel.fragments.ScheduledRecordsFragment.SAVED_FILTER_KEY";
    }

    @Override
    public void loadRecords(int page) {
        // Without an API login nothing is requested and neither page callback runs, so the loading
        // state shown by refresh stays.
        if(!ApiManager.isLoggedIn()) {
            return;
        }

        // A locked contract, or one without the XL package, is shown as an error in the empty view
        // instead of a request; a session that is not logged in skips both checks and requests
        // anyway.
        if(UserSession.getInstance().isLoggedIn()) {
            if(UserSession.getInstance().getUser().getContract().isLocked()) {
                this.emptyView.setErrorText(this.getString(R.string.error_contract_locked));
                this.emptyView.setVisibility(View.VISIBLE);
                this.emptyView.showError();
                return;
            } else if(!UserSession.getInstance().getUser().getContract().hasXLPackage()) {
                this.emptyView.setErrorText(this.getString(R.string.msg_need_xl_for_tv));
                this.emptyView.setVisibility(View.VISIBLE);
                this.emptyView.showError();
                return;
            }
        }

        // searchFilter is created only by the base onCreateView with filtering enabled, and every
        // query parameter below is read from it.
        SearchFilter filter = searchFilter;

        // page is the offset from the base class, 0 on refresh and the current row count when
        // scrolling; both results go to onPageLoaded or onLoadFailed.
        ApiManager.getLoggedInUserApi().listRecords(
                "",             // free text search
                null,           // category id
                filter.getFilterOnlyAdFreeRecords(), // onlyadfreerecords
                filter.getExcludeRepeatedRecords(), // excludeRepeatedTelecasts
                filter.getSelectedCategoriesQuery(),            // category query string
                filter.getSelectedSubCategoriesQuery(),       // subcategory query string
                filter.getSelectedTvStationsQuery(),        // tvstation query string
                filter.getSelectedTimeBlockQuery(),          // timeblock query string
                filter.getOnlyManualRecordsTag(),           // manual records tag
                1,            // status
                filter.getSelectedRecordFormatQuery(),       // format
                filter.getSelectedTimeSpanMinDate(),        // timespan mindate
                filter.getSelectedTimeSpanMaxDate(),        // timespan maxdate
                filter.getSorting(),                     // sort
                page,                       // page to load
                new Callback<List<Record>>() {
                    @Override
                    public void success(List<Record> records, Response response) {
                        onPageLoaded(records, response);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        onLoadFailed();
                    }
                });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Requires filtering to be enabled when the view is created, since filterNavigationView is
        // only looked up in that case.
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        this.filterNavigationView.setFeatures(false);
        return rootView;
    }

}
