/*
 * Lists the account's telecasts. Each page is requested from the API, sorted with
 * ApiManager.sortTelecasts, and handed to onItemsLoaded. A failed request goes to showLoadError,
 * which shows the error view only when nothing was loaded yet. The container id is used as the
 * selected navigation id for opened detail fragments.
 */
package app.seldarel.ui;

import java.util.List;

import api.ApiManager;

import com.prinorel.android.R;
import com.prinorel.model.api.Seldarel;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Zeigt eine seitenweise geladene Sendungsliste des Accounts an.
 */

public class AccountFragment extends SeldarelListFragment {

  @Override
  public int getContainerId() {
    return R.id.nav_account;
  }

  @Override
  public String getTitle() {
    return getString(R.string.my_videos);
  }

  @Override
  public void loadPage(int page) {
    // The page argument is passed unchanged to the request; onLoadMore supplies the
    // current item count here.
    ApiManager.getSaveTvApi().listTelecastsByTimeBlockSix(page, new Callback<List<Seldarel>>() {
      @Override
      public void success(List<Seldarel> telecasts, Response response) {
        // Sorting happens on each page before it is appended, so the order holds within a page,
        // not across pages.
        ApiManager.getInstance().sortTelecasts(telecasts);
        onItemsLoaded(telecasts, response);
      }

      @Override
      public void failure(RetrofitError retrofitError) {
        AccountFragment.this.showLoadError();
      }
    });
  }
}
