// Stand-in for Google Play Billing (8.0.0): the real client needs the Play billing service, which
// these machines lack, so it could do nothing here.
// Pending purchases are accepted and ignored: the stand-in store never answers with a pending one.
package com.android.billingclient.api;

public final class PendingPurchasesParams {
    private PendingPurchasesParams() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private Builder() {
        }

        public Builder enableOneTimeProducts() {
            return this;
        }

        public PendingPurchasesParams build() {
            return new PendingPurchasesParams();
        }
    }
}
