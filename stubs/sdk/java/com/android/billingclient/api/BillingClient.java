// Stand-in for Google Play Billing (8.0.0): the real client needs the Play billing service, which
// these machines lack, so it could do nothing here. This client talks to StandInStore instead: it
// connects at once, knows the products of the data file, and answers every purchase unpaid unless a
// test has set the store paid. Answers arrive on the main looper, as with the real client.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class BillingClient {
    private static final int DEVELOPER_ERROR = 5;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private boolean connected = false;

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            return this;
        }

        /**
         * Play Billing's build throws when no purchases listener is set or pending purchases are
         * not enabled; this stub accepts both missing.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public void startConnection(final BillingClientStateListener listener) {
        // Connected at once, before the OK answer arrives, where Play first binds its service;
        // onBillingServiceDisconnected is never called here.
        connected = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onBillingSetupFinished(new BillingResult(BillingResult.OK));
            }
        });
    }

    public void endConnection() {
        connected = false;
    }

    private BillingResult connectionResult() {
        return new BillingResult(connected ? BillingResult.OK : BillingResult.SERVICE_DISCONNECTED);
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params,
                                         final ProductDetailsResponseListener listener) {
        final BillingResult result = connectionResult();
        final List<ProductDetails> found = new ArrayList<>();
        if (connected) {
            for (QueryProductDetailsParams.Product product : params.productList) {
                ProductDetails details = StandInStore.find(product.productId, product.productType);
                if (details != null)
                    found.add(details);
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onProductDetailsResponse(result, new QueryProductDetailsResult(found));
            }
        });
    }

    /**
     * The flow "opens" and ends at once: unpaid (USER_CANCELED) unless a test has set the store paid;
     * then the first product is bought, not yet acknowledged.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        BillingResult launched = connectionResult();
        BillingResult answer = launched;
        List<Purchase> bought = null;
        if (connected && !StandInStore.paid) {
            answer = new BillingResult(BillingResult.USER_CANCELED);
        } else if (connected) {
            // The activity and offer token are ignored, and no purchase screen appears: only the
            // first entry of the list is bought.
            ProductDetails details = params.productDetailsParamsList.get(0).productDetails;
            Purchase purchase = new Purchase(details.productId, details.productType,
                    "stand-in-" + UUID.randomUUID());
            StandInStore.purchases.add(purchase);
            bought = Collections.singletonList(purchase);
        }
        final BillingResult result = answer;
        final List<Purchase> purchases = bought;
        handler.post(new Runnable() {
            @Override
            public void run() {
                purchasesUpdatedListener.onPurchasesUpdated(result, purchases);
            }
        });
        return launched;
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, final PurchasesResponseListener listener) {
        final BillingResult result = connectionResult();
        final List<Purchase> owned = new ArrayList<>();
        // While paid is false this reports no purchases, even ones bought earlier, unlike Play,
        // which lists the owned ones.
        if (connected && StandInStore.paid) {
            for (Purchase purchase : StandInStore.purchases) {
                if (purchase.productType.equals(params.productType))
                    owned.add(purchase);
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onQueryPurchasesResponse(result, owned);
            }
        });
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params,
                                    final AcknowledgePurchaseResponseListener listener) {
        BillingResult answer = connectionResult();
        if (connected) {
            answer = new BillingResult(DEVELOPER_ERROR);
            for (Purchase purchase : StandInStore.purchases) {
                if (purchase.getPurchaseToken().equals(params.purchaseToken)) {
                    purchase.acknowledged = true;
                    answer = new BillingResult(BillingResult.OK);
                }
            }
        }
        final BillingResult result = answer;
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onAcknowledgePurchaseResponse(result);
            }
        });
    }
}
