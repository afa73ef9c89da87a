// Stand-in for Google Play Billing (8.0.0): the real client needs the Play billing service, which
// these machines lack, so it could do nothing here.
// The result of a stand-in store call: a response code as in BillingClient.BillingResponseCode.
package com.android.billingclient.api;

public final class BillingResult {
    static final int SERVICE_DISCONNECTED = -1;
    static final int OK = 0;
    static final int USER_CANCELED = 1;

    private final int responseCode;

    BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
