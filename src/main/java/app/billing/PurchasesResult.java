package app.billing;

import com.android.billingclient.api.BillingResult;

import java.util.List;

/**
 * Holds a {@link BillingResult} and a list of purchases.
 */
public final class PurchasesResult {

  private final List purchases;
  private final BillingResult billingResult;

  /**
   * Keeps the list reference as passed, without copying; null is stored as is.
   */
  public PurchasesResult(BillingResult billingResult, List purchases) {
    this.purchases = purchases;
    this.billingResult = billingResult;
  }

  /**
   * Gets the {@link BillingResult}.
   */
  public final BillingResult getBillingResult() {
    return billingResult;
  }

  /**
   * Gets the list of purchases.
   */
  public final List getPurchases() {
    return purchases;
  }
}
