package app.billing;

import com.android.billingclient.api.BillingResult;

import java.util.List;

/**
 * skuDetailsList is a raw List; this interface fixes no element type.
 */
public interface SkuDetailsResponseListener {
  /**
   * Called to notify that querying SKU details has finished.
   */
  void onSkuDetailsResponse(BillingResult billingResult, List skuDetailsList);
}
