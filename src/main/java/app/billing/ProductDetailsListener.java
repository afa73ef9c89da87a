package app.billing;

import com.android.billingclient.api.BillingResult;

/**
 * Listener which gets notified with a billing result and its details.
 */
public interface ProductDetailsListener {

  /**
   * Called with the result of the request.
   *
   * @param billingResult The final status of the request.
   * @param details the details retrieved.
   */
  void onProductDetailsResponse(
      BillingResult billingResult,
      com.android.billingclient.api.QueryProductDetailsResult details);
}
