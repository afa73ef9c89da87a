// Stand-in for Google Play Billing (8.0.0): the real client needs the Play billing service, which
// these machines lack, so it could do nothing here. This is the stand-in's store: the products it
// knows come from the data file billing-products.json (a classpath resource), and it sells nothing
// unless a test in this package sets paid; no setting, start or app code can.
package com.android.billingclient.api;

import com.google.gson.Gson;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

final class StandInStore {
    static final String DATA_FILE = "billing-products.json";

    // Test-only switch: while false every purchase ends unpaid (USER_CANCELED).
    static boolean paid = false;

    // The purchases made while paid, as Play keeps them for the user.
    static final List<Purchase> purchases = new ArrayList<>();

    private static List<ProductDetails> products;

    private StandInStore() {
    }

    static synchronized List<ProductDetails> products() {
        if (products == null) {
            InputStream in = StandInStore.class.getClassLoader().getResourceAsStream(DATA_FILE);
            if (in == null)
                throw new IllegalStateException("billing stand-in: " + DATA_FILE + " is not on the class path");
            products = Arrays.asList(new Gson().fromJson(
                    new InputStreamReader(in, StandardCharsets.UTF_8), ProductDetails[].class));
        }
        return products;
    }

    static ProductDetails find(String productId, String productType) {
        for (ProductDetails details : products()) {
            if (details.productId.equals(productId) && details.productType.equals(productType))
                return details;
        }
        return null;
    }
}
