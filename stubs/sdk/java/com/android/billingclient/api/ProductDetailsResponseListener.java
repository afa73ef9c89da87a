// Stand-in for Google Play Billing (8.0.0): the real client needs the Play billing service, which
// these machines lack, so it could do nothing here.

package com.android.billingclient.api;

public interface ProductDetailsResponseListener {
    void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult result);
}
