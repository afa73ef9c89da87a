/*
 * Lists the telecasts of one subcategory, or of its whole category for the synthetic "all" entry
 * (id -1, categoryId set) that CategoryFragment puts first in each section. Telecasts are those
 * not yet ended when the first page is requested; later pages keep that time so offsets stay
 * consistent.
 */
package app.seldarel.ui;

import java.util.Date;
import java.util.List;

import api.ApiManager;
import api.IsoDateString;

import com.prinorel.android.R;
import com.prinorel.model.api.Seldarel;
import com.prinorel.model.api.TvSubCategory;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SubCategoryFragment extends SeldarelListFragment {

  private TvSubCategory subCategory;

  private IsoDateString minEndDate;

  /**
   * Must be called before the fragment is shown.
   */
  public void setSubCategory(TvSubCategory subCategory) {
    this.subCategory = subCategory;
  }

  @Override
  public int getContainerId() {
    return R.id.category_fragment;
  }

  @Override
  public String getTitle() {
    return subCategory.getName();
  }

  @Override
  public void loadPage(int page) {
    if (page == 0) {
      minEndDate = new IsoDateString(new Date());
    }
    Callback<List<Seldarel>> callback = new Callback<List<Seldarel>>() {
      @Override
      public void success(List<Seldarel> telecasts, Response response) {
        ApiManager.getInstance().sortTelecasts(telecasts);
        onItemsLoaded(telecasts, response);
      }

      @Override
      public void failure(RetrofitError retrofitError) {
        SubCategoryFragment.this.showLoadError();
      }
    };
    if (subCategory.getId() == -1) {
      ApiManager.getSaveTvApi().listTelecastsByCategory(subCategory.getCategoryId(), minEndDate, page, callback);
    } else {
      ApiManager.getSaveTvApi().listTelecastsBySubcategory(subCategory.getId(), minEndDate, page, callback);
    }
  }
}
