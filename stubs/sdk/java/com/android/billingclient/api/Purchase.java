// Stand-in for Google Play Billing (8.0.0): the real client needs the Play billing service, which
// these machines lack, so it could do nothing here.
// A purchase the stand-in store made; only a test can make the store sell (StandInStore.paid).
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public class Purchase {
    static final int PURCHASED = 1;

    final String productType;
    private final String productId;
    private final String purchaseToken;
    boolean acknowledged;

    Purchase(String productId, String productType, String purchaseToken) {
        this.productId = productId;
        this.productType = productType;
        this.purchaseToken = purchaseToken;
    }

    public int getPurchaseState() {
        return PURCHASED;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public List<String> getProducts() {
        return Collections.singletonList(productId);
    }
}
