/*
 * Lists paid telecasts. Each page is requested from the API, sorted with
 * ApiManager.sortTelecasts, and appended through onItemsLoaded. A failed request goes to
 * showLoadError. The container id becomes the selected navigation id when a detail fragment opens
 * from this list.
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
 * Zeigt eine seitenweise geladene Sendungsliste an.
 */
public class PaymentFragment extends SeldarelListFragment {

  @Override
  public int getContainerId() {
    return R.id.nav_payment;
  }

  @Override
  public String getTitle() {
    return getString(R.string.payed_telecasts);
  }

  @Override
  public void loadPage(int page) {
    // The page argument is forwarded unchanged; it is 0 for the first load and the current item
    // count for later pages.
    ApiManager.getSaveTvApi().listTelecastsByTimeBlockSeven(page, new Callback<List<Seldarel>>() {
      @Override
      public void success(List<Seldarel> telecasts, Response response) {
        // The sort applies to this page only, before the page is appended to the already loaded
        // items.
        ApiManager.getInstance().sortTelecasts(telecasts);
        onItemsLoaded(telecasts, response);
      }

      @Override
      public void failure(RetrofitError retrofitError) {
        PaymentFragment.this.showLoadError();
      }
    });
  }
}
