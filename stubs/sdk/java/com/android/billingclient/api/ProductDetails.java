// Stand-in for Google Play Billing (8.0.0): the real client needs the Play billing service, which
// these machines lack, so it could do nothing here.
// A product as the data file billing-products.json (a classpath resource) describes it.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public final class ProductDetails {
    // Filled by Gson from the data file.
    String productId;
    String productType;
    private List<String> offerTokens;

    private ProductDetails() {
    }

    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        List<SubscriptionOfferDetails> offers = new ArrayList<>();
        if (offerTokens != null) {
            for (String offerToken : offerTokens) {
                offers.add(new SubscriptionOfferDetails(offerToken));
            }
        }
        return offers;
    }

    public static final class SubscriptionOfferDetails {
        private final String offerToken;

        SubscriptionOfferDetails(String offerToken) {
            this.offerToken = offerToken;
        }

        public String getOfferToken() {
            return offerToken;
        }
    }
}
