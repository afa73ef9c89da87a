/*
 * Lists telecasts whose range starts at local midnight of the current day and ends 24 hours later.
 * Each loadPage call rebuilds that range from the current time and requests it with
 * the API for the given page. It then sorts the result with ApiManager.sortTelecasts
 * and appends it through onItemsLoaded, or calls showLoadError on failure.
 */
package app.seldarel.ui;

import java.util.Calendar;
import java.util.List;

import api.ApiManager;
import api.IsoDateString;

import com.prinorel.android.R;
import com.prinorel.model.api.Seldarel;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Zeigt Sendungen von heute 0:00 Uhr bis 24 Stunden später an.
 */
public class SupportFragment extends SeldarelListFragment {

  @Override
  public int getContainerId() {
    return R.id.nav_support;
  }

  @Override
  public String getTitle() {
    return getString(R.string.seldarel_search);
  }

  @Override
  public void loadPage(int page) {
    // Example: called at 15:42:10.500, the four set calls give 00:00:00.000 of the same day, and
    // adding 24 hours gives 00:00:00.000 of the next day.
    Calendar date = Calendar.getInstance();
    date.set(Calendar.HOUR_OF_DAY, 0);
    date.set(Calendar.MINUTE, 0);
    date.set(Calendar.SECOND, 0);
    date.set(Calendar.MILLISECOND, 0);
    // The start is captured in its own IsoDateString before the calendar is moved, so the later
    // add does not change it.
    IsoDateString startTime = new IsoDateString(date.getTime());
    date.add(Calendar.HOUR, 24);
    IsoDateString endTime = new IsoDateString(date.getTime());
    // Start, end and page are sent together; the range is recomputed on every call, including for
    // later pages.
    ApiManager.getSaveTvApi().listTelecastsByTimeBlockEight(startTime, endTime, page, new Callback<List<Seldarel>>() {
      @Override
      public void success(List<Seldarel> telecasts, Response response) {
        ApiManager.getInstance().sortTelecasts(telecasts);
        onItemsLoaded(telecasts, response);
      }

      @Override
      public void failure(RetrofitError retrofitError) {
        SupportFragment.this.showLoadError();
      }
    });
  }
}
