/*
 * Second tab of the search screen: all telecasts that match the query, without the filter, from
 * those still running when the first page is requested on, sorted by start time. It also works
 * on its own screen (standalone, no search host), titled by its query.
 */
package app.search;

import java.util.Date;
import java.util.List;

import api.ApiManager;
import api.IsoDateString;
import app.seldarel.ui.SeldarelListFragment;

import com.prinorel.model.api.Seldarel;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SecondTabFragment extends SeldarelListFragment {

  /**
   * True inside another screen's pager: the action bar then keeps that screen's empty title.
   */
  public boolean embedded = false;

  /**
   * False when a search host is set and is to hear of results and of opened telecasts.
   */
  private boolean standalone = true;

  private SearchFragment searchHost;

  private String query = "";

  private IsoDateString minEndDate;

  private int resultCount = 0;

  /**
   * Counts the requests; only the answer to the latest one is shown, so a search that is
   * refreshed before its answer arrives does not add the old results to the new ones.
   */
  private int loads = 0;

  public void setStandalone(boolean standalone) {
    this.standalone = standalone;
  }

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

  /**
   * The number of telecasts loaded so far.
   */
  public int getCurrentResultCount() {
    return resultCount;
  }

  @Override
  public int getContainerId() {
    return -1;
  }

  @Override
  public String getTitle() {
    return embedded ? "" : query;
  }

  /**
   * Opening a telecast collapses the host's search view, which must not navigate back then.
   */
  @Override
  protected void onBeforeOpen() {
    if (!standalone) {
      searchHost.markSkipCollapse();
    }
  }

  @Override
  public void loadPage(final int page) {
    if (page == 0) {
      minEndDate = new IsoDateString(new Date());
    }
    final int load = ++loads;
    ApiManager.getSaveTvApi().searchTelecasts(query, minEndDate, page, new Callback<List<Seldarel>>() {
      @Override
      public void success(List<Seldarel> telecasts, Response response) {
        if (load != loads) {
          return;
        }
        // page is the offset, i.e. the number of telecasts loaded before.
        resultCount = page + telecasts.size();
        onItemsLoaded(telecasts, response);
        if (!standalone) {
          // Updates the tab titles and the host's no-results button with the new count.
          searchHost.refreshAfterPageChange();
        }
      }

      @Override
      public void failure(RetrofitError retrofitError) {
        if (load != loads) {
          return;
        }
        SecondTabFragment.this.showLoadError();
      }
    });
  }
}
