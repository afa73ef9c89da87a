/*
 * Lists the telecasts of the station picked on the station grid (StationFragment, single mode),
 * from those still running when the first page is requested on, page by page. Only the first
 * station of the selection is shown.
 */
package app.seldarel.ui;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import api.ApiManager;
import api.IsoDateString;
import app.selection.StationSelectionListener;

import com.prinorel.android.R;
import com.prinorel.model.api.Seldarel;
import com.prinorel.model.api.TvStation;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class StationSelectionFragment extends SeldarelListFragment implements StationSelectionListener {

  private List stations = new ArrayList();

  private IsoDateString minEndDate;

  /**
   * Must be called with at least one TvStation before the fragment is shown.
   */
  @Override
  public void setStations(List stations) {
    this.stations = stations;
  }

  private TvStation getStation() {
    return (TvStation) stations.get(0);
  }

  @Override
  public int getContainerId() {
    return R.id.station_fragment;
  }

  @Override
  public String getTitle() {
    return getStation().getName();
  }

  @Override
  public void loadPage(int page) {
    if (page == 0) {
      minEndDate = new IsoDateString(new Date());
    }
    ApiManager.getSaveTvApi().listTelecastsByStation(getStation().getId(), minEndDate, page, new Callback<List<Seldarel>>() {
      @Override
      public void success(List<Seldarel> telecasts, Response response) {
        onItemsLoaded(telecasts, response);
      }

      @Override
      public void failure(RetrofitError retrofitError) {
        StationSelectionFragment.this.showLoadError();
      }
    });
  }
}
