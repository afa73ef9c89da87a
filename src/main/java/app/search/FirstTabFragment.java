/*
 * First tab of the search screen: the telecasts that match the query and the search screen's
 * filter (genres, sub-genres, stations, broadcast times and sort order), from those still running
 * when the first page is requested on, page by page. The count is the server's total.
 */
package app.search;

import java.util.Date;
import java.util.List;

import api.ApiManager;
import api.IsoDateString;
import api.PagingHeaders;
import app.seldarel.ui.SeldarelListFragment;

import com.prinorel.model.SearchFilter;
import com.prinorel.model.api.Seldarel;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FirstTabFragment extends SeldarelListFragment {

  private SearchFragment searchHost;

  private String query = "";

  private IsoDateString minEndDate;

  private int resultCount = 0;

  /**
   * Counts the requests; only the answer to the latest one is shown, so a search that is
   * refreshed before its answer arrives does not add the old results to the new ones.
   */
  private int loads = 0;

  /**
   * Must be called before the fragment is shown; the host supplies the filter and hears of results.
   */
  public void setSearchHost(SearchFragment searchHost) {
    this.searchHost = searchHost;
  }

  /**
   * The query of the first load.
   */
  public void setInitialQuery(String query) {
    this.query = query;
  }

  /**
   * With refresh the list is emptied and loaded again for the query.
   */
  public void search(String query, boolean refresh) {
    this.query = query;
    if (refresh) {
      refresh();
    }
  }

  public int getCurrentResultCount() {
    return resultCount;
  }

  @Override
  public int getContainerId() {
    return -1;
  }

  @Override
  public String getTitle() {
    return "";
  }

  /**
   * Opening a telecast collapses the host's search view, which must not navigate back then.
   */
  @Override
  protected void onBeforeOpen() {
    searchHost.markSkipCollapse();
  }

  @Override
  public void loadPage(int page) {
    if (page == 0) {
      minEndDate = new IsoDateString(new Date());
    }
    final int load = ++loads;
    SearchFilter filter = searchHost.getCurrentSearchFilter();
    ApiManager.getSaveTvApi().searchTelecastsFiltered(query, filter.getSorting(), minEndDate, page,
        filter.getSelectedCategoriesQuery(), filter.getSelectedSubCategoriesQuery(),
        filter.getSelectedTvStationsQuery(), filter.getSelectedTimeBlockQuery(),
        new Callback<List<Seldarel>>() {
          @Override
          public void success(List<Seldarel> telecasts, Response response) {
            if (load != loads) {
              return;
            }
            resultCount = new PagingHeaders(response).getTotalCount();
            onItemsLoaded(telecasts, response);
            // Updates the tab titles and the host's no-results button with the new count.
            searchHost.refreshAfterPageChange();
          }

          @Override
          public void failure(RetrofitError retrofitError) {
            if (load != loads) {
              return;
            }
            FirstTabFragment.this.showLoadError();
          }
        });
  }
}
