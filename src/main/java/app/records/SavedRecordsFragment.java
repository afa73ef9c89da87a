/*
 * Lists the user's saved records by passing the shared search filter to listRecords with status 3
 * and handing each response to the base class's page callbacks. It keeps the base class's saved
 * filter key and adds the main menu to the options menu.
 */
package app.records;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;

import api.ApiManager;
import app.auth.UserSession;

import com.prinorel.R;
import com.prinorel.model.SearchFilter;
import com.prinorel.model.api.Record;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SavedRecordsFragment extends AbstractRecordsFragment {

    @Override
    public int getContainerId() {
        return R.id.nav_saved;
    }

    @Override
    public String getTitle() {
        return getString(R.string.menu_saved);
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

        // Only the status value differs from ScheduledRecordsFragment's request; page is the
        // offset from the base class, 0 on refresh and the current row count when scrolling.
        ApiManager.getLoggedInUserApi().listRecords(
                "",             // free text search
                null,           // category id
                filter.getFilterOnlyAdFreeRecords(), // onlyadfreerecords
                filter.getExcludeRepeatedRecords(), // excludeRepeatedTelecasts
                filter.getSelectedCategoriesQuery(),            // category query string
                filter.getSelectedSubCategoriesQuery(),       // subcategory query string
                filter.getSelectedTvStationsQuery(),        // tvstation query string
                filter.getSelectedTimeBlockQuery(),         // timeblock query string
                filter.getOnlyManualRecordsTag(),           // manual records tag
                3,            // status
                filter.getSelectedRecordFormatQuery(),      // format
                filter.getSelectedTimeSpanMinDate(),        // timespan mindate
                filter.getSelectedTimeSpanMaxDate(),        // timespan maxdate
                filter.getSorting(),                     // sort
                page,                       // page to load
                new Callback<List<Record>>() {
                    @Override
                    public void success(List<Record> records, Response response) {
                        // Both outcomes go to the base class, which appends the page or shows an
                        // error.
                        onPageLoaded(records, response);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        onLoadFailed();
                    }
                });
    }

    //region fragment methods
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The main menu is inflated after the parent's items have been added.
        inflater.inflate(R.menu.main, menu);
    }
    //endregion

}
