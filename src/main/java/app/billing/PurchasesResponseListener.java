package app.billing;

import com.android.billingclient.api.BillingResult;

import java.util.List;

/**
 * Listener which gets notified when queries for purchases have finished.
 */
public interface PurchasesResponseListener {
  /**
   * Called with the result of a purchases query.
   *
   * @param billingResult the {@link BillingResult} of the query.
   * @param purchases the list of purchases found.
   */
  void onPurchasesResponse(BillingResult billingResult, List purchases);
}
