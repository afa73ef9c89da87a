/*
 * Runs Google Play Billing subscription purchases. It connects lazily, queries the store for the
 * configured product, launches the billing flow, registers bought purchases with the membership
 * server and acknowledges them. connectAndRun holds at most one waiting pair of success and
 * failure tasks. onBillingSetupFinished and onBillingServiceDisconnected run one of that pair and
 * drop both. The inherited listener field carries the callback from requestPurchase to whichever
 * purchase result arrives, and handlePurchase and onPurchasesUpdated clear it after reporting so
 * it fires once. attachActivity must come first, since every billing call here needs the activity.
 */
package app.iap;

import android.app.Activity;
import android.content.Intent;

import api.ApiManager;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.prinorel.model.api.membership.InAppPurchaseRequest;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import app.auth.UserSession;

class GoogleIapManager extends IapManagerBase implements PurchasesUpdatedListener, BillingClientStateListener
{
    /**
     * Built in connectAndRun with this object as purchases listener. It is set back to null on
     * setup failure, disconnect or detach, so the next connectAndRun builds a new client.
     */
    BillingClient billingClient = null;
    /**
     * True only from a successful setup until a disconnect or detach; connectAndRun uses it to
     * decide whether work can run at once.
     */
    private boolean connected = false;
    /**
     * Work waiting on a connection attempt in progress; while non-null, connectAndRun refuses to
     * start a second attempt.
     */
    private Runnable connectTask = null;
    /**
     * Failure handler paired with connectTask; it runs when setup fails or the service disconnects
     * first.
     */
    private Runnable errorTask = null;

    public GoogleIapManager()
    {
    }

    /**
     * Called only after the server accepted the purchase; the acknowledgement result is ignored.
     */
    private void acknowledgePurchase(Purchase purchase)
    {
        AcknowledgePurchaseParams acknowledgePurchaseParams =
                AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
        billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener()
        {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult result)
            {
                // nothing to do
            }
        });
    }

    /**
     * Registers a purchased, not yet acknowledged subscription with the server and reports the result.
     */
    private void handlePurchase(final Purchase purchase)
    {
        // purchase state 1: purchased
        if(purchase.getPurchaseState() == 1)
        {
            // Purchases already acknowledged were registered earlier, so a restored subscription
            // found by restorePurchases sends nothing.
            if(!purchase.isAcknowledged())
            {
                final String token = purchase.getPurchaseToken();
                // Only the first product id is used, matching the single-product purchase flow
                // started in LaunchSubscriptionTask.
                final String productId = purchase.getProducts().get(0);
                InAppPurchaseRequest request = new InAppPurchaseRequest(productId, token);
                // The server is called before acknowledging, so a purchase the server rejects
                // stays unacknowledged and shows up again on the next restore.
                ApiManager.getMembershipApi().purchaseInApp(request, new Callback<Response>()
                {
                    @Override
                    public void success(Response o, Response response)
                    {
                        // acknowledge purchase
                        acknowledgePurchase(purchase);

                        // refresh account
                        UserSession.getInstance().reloadUser();
                        // track Adjust-Attribution
                        ApiManager.getInstance().trackAdjustAttribution();

                        // listener is null when the purchase came from restorePurchases without an
                        // open request; then only the server call and account refresh happen.
                        if(listener != null)
                        {
                            listener.onResult(true);
                            listener = null;
                        }
                    }

                    @Override
                    public void failure(RetrofitError retrofitError)
                    {
                        if(listener != null)
                        {
                            listener.onResult(false);
                            listener = null;
                        }
                    }
                });
            }
            // else: purchase has already been acknowledged - no need to add again
        }
        // purchase state 2: pending
        else if(purchase.getPurchaseState() == 2)
        {
            // ignore purchase - but still report success to the listener
            if(listener != null)
            {
                // A pending purchase counts as success now; when it completes, a later update
                // arrives in state 1 and goes through server registration.
                listener.onResult(true);
                listener = null;
            }
        }
    }

    /**
     * Receives both live purchase updates and the results of restorePurchases' query. Code 0 is
     * OK; any other code, including a user cancel, or a null list reports failure. With several
     * purchases, the first to report takes the listener, because it is cleared after use.
     */
    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases)
    {
        // note that the purchase could be a new purchase, a restored purchase or a pending purchase that was just accepted.
        if(result.getResponseCode() == 0
                && purchases != null)
        {
            for(Purchase purchase : purchases)
            {
                handlePurchase(purchase);
            }
        }
        else
        {
            if(listener != null)
            {
                listener.onResult(false);
                listener = null;
            }
        }
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult)
    {
        // 0 is the OK response code.
        if (billingResult.getResponseCode() == 0)
        {
            connected = true;
            // The billing client is ready.
            if(connectTask != null)
            {
                connectTask.run();
                connectTask = null;
            }
            // The failure handler is dropped so a later disconnect does not run it for work that
            // already succeeded.
            errorTask = null;
        }
        else
        {
            if(errorTask != null)
            {
                errorTask.run();
                errorTask = null;
            }
            connectTask = null;
            connected = false;
            // The failed client is discarded so the next connectAndRun builds a new one instead of
            // reusing it.
            billingClient = null;
        }
    }

    @Override
    public void onBillingServiceDisconnected()
    {
        // A disconnect during startConnection fires the waiting failure handler; after it,
        // connected is false, so the next call reconnects.
        if(errorTask != null)
        {
            errorTask.run();
            errorTask = null;
        }
        connectTask = null;
        connected = false;
        billingClient = null;
    }

    /**
     * Needs the config chosen by checkIapAvailable or loadIapConfig, since the product id comes
     * from getIapConfig.
     */
    @Override
    public void startPurchase(final PurchaseCallback callback)
    {
        final String productId = getIapConfig().getIapProductId();
        connectAndRun(new LaunchSubscriptionTask(productId, callback),
                new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Clears the listener set by requestPurchase, so its guard does not block
                        // later requests after a connection failure.
                        listener = null;
                        callback.onResult(false);
                    }
                });
    }

    @Override
    protected void querySubscription(final AvailabilityCallback callback)
    {
        final String productId = getIapConfig().getIapProductId();
        connectAndRun(new Runnable()
        {
            @Override
            public void run()
            {
                // "subs" is the subscription product type; one product is queried per call.
                QueryProductDetailsParams.Product product = QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(productId)
                        .setProductType("subs")
                        .build();

                List<QueryProductDetailsParams.Product> productList = new ArrayList<>(1);
                productList.add(product);

                QueryProductDetailsParams queryParams =
                        QueryProductDetailsParams.newBuilder().setProductList(productList).build();
                billingClient.queryProductDetailsAsync(
                        queryParams,
                        new ProductDetailsResponseListener()
                        {
                            @Override
                            public void onProductDetailsResponse(BillingResult result, QueryProductDetailsResult list)
                            {
                                // Exactly one details entry must come back for the single id asked
                                // for; zero means the store does not offer that product.
                                if (result.getResponseCode() == 0 && list.getProductDetailsList().size() == 1)
                                    callback.onResult(true);
                                else
                                    callback.onResult(false);
                            }
                        });
            }
        }, new Runnable()
        {
            @Override
            public void run()
            {
                callback.onResult(false);
            }
        });
    }

    @Override
    public void detachActivity(Activity activity)
    {
        // Ends the connection and resets all state so a reattached activity starts fresh; waiting
        // tasks are dropped without running.
        if(billingClient != null)
        {
            billingClient.endConnection();
            connected = false;
            connectTask = null;
            errorTask = null;
            billingClient = null;
        }
        // The base class clears the activity after the client is gone.
        super.detachActivity(activity);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // not used
    }

    @Override
    public void restorePurchases()
    {
        // restore only if user is on the free package
        UserSession session = UserSession.getInstance();
        // Runs only when the user's contract package name equals one fixed free-package name; null
        // package names skip the restore.
        if(session.hasContract() && session.getUser().getContract().getPackageName() != null &&
                session.getUser().getContract().getPackageName().equals("Save.TV Free"))
        {
            Runnable fetchPurchases = new Runnable()
            {
                @Override
                public void run()
                {
                    // fetch purchases (with "subscription" product-type)
                    billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder()
                                    .setProductType("subs").build(),
                            new PurchasesResponseListener()
                            {
                                @Override
                                public void onQueryPurchasesResponse(BillingResult billingResult,
                                              List<Purchase> purchaseList)
                                {
                                    // Reuses the update path so restored, unacknowledged
                                    // subscriptions are registered and acknowledged like new ones.
                                    onPurchasesUpdated(billingResult, purchaseList);
                                }
                            });
                }
            };
            // Connection failure during a restore is ignored.
            connectAndRun(fetchPurchases, new Runnable()
            {
                @Override
                public void run()
                {
                    // no feedback on failure
                }
            });
        }
    }

    /**
     * Runs onConnected now if connected, else stores both tasks and starts a connection whose
     * callbacks run one of them. Example: two calls before setup finishes; the first stores its
     * tasks and connects, and the second sees connectTask set and runs its own onFailure at once.
     */
    public void connectAndRun(Runnable onConnected, Runnable onFailure)
    {
        // The client builder needs the activity as context, so without one the work fails at once.
        if(activity == null)
        {
            onFailure.run();
            return;
        }

        if(billingClient == null)
        {
            // Pending purchases are enabled for one-time products when building the client.
            billingClient = BillingClient.newBuilder(activity)
                    .setListener(this)
                    .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                    .build();
        }

        if(connected)
            onConnected.run();
        else
        {
            if(connectTask != null)
            {
                onFailure.run();
                return;
            }

            connectTask = onConnected;
            errorTask = onFailure;
            // The outcome arrives in onBillingSetupFinished or onBillingServiceDisconnected.
            billingClient.startConnection(this);
        }
    }

    /**
     * Runs once connected. It queries details for the product, and its nested listener builds the
     * billing flow for the first offer and launches it on the UI thread.
     */
    class LaunchSubscriptionTask implements Runnable
    {
        final String productId;
        final PurchaseCallback callback;
        LaunchSubscriptionTask(String productId, PurchaseCallback callback)
        {
            this.productId = productId;
            this.callback = callback;
        }

        @Override
        public void run()
        {
            QueryProductDetailsParams.Product product = QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(productId)
                    .setProductType("subs")
                    .build();

            List<QueryProductDetailsParams.Product> productList = new ArrayList<>(1);
            productList.add(product);

            QueryProductDetailsParams queryParams =
                    QueryProductDetailsParams.newBuilder().setProductList(productList).build();
            billingClient.queryProductDetailsAsync(
                    queryParams,
                    new SkuDetailsListener());
        }

        class SkuDetailsListener implements ProductDetailsResponseListener
        {
            @Override
            public void onProductDetailsResponse(BillingResult result, QueryProductDetailsResult list)
            {
                if (result.getResponseCode() == 0 && list.getProductDetailsList().size() == 1)
                {
                    ProductDetails details = list.getProductDetailsList().get(0);
                    // The first subscription offer is taken; its offer token picks what the
                    // billing flow sells.
                    ProductDetails.SubscriptionOfferDetails offerDetails = details.getSubscriptionOfferDetails().get( 0 );

                    BillingFlowParams.ProductDetailsParams paramsProduct = BillingFlowParams.ProductDetailsParams.newBuilder()
                            .setProductDetails(details)
                            .setOfferToken(offerDetails.getOfferToken())
                            .build();

                    List<BillingFlowParams.ProductDetailsParams> paramsList = new ArrayList<>(1);
                    paramsList.add(paramsProduct);

                    BillingFlowParams consumeParams = BillingFlowParams.newBuilder()
                            .setProductDetailsParamsList(paramsList)
                            .build();

                    // launchBillingFlow needs the activity, so it is run on the UI thread.
                    activity.runOnUiThread(new ConsumePurchaseTask(consumeParams, result));
                }
                else
                {
                    // Clears the listener set by requestPurchase so a new request can start.
                    GoogleIapManager.this.listener = null;
                    callback.onResult(false);
                }
            }

            /**
             * Carries the built flow params and the product-details result into the UI-thread run.
             */
            class ConsumePurchaseTask implements Runnable
            {
                final BillingFlowParams consumeParams;
                final BillingResult purchaseResult;
                ConsumePurchaseTask(BillingFlowParams consumeParams, BillingResult purchaseResult)
                {
                    this.consumeParams = consumeParams;
                    this.purchaseResult = purchaseResult;
                }

                @Override
                public void run()
                {
                    billingClient.launchBillingFlow(activity, consumeParams);
                    // purchaseResult is the product-details result, which is 0 on the path that
                    // creates this task. The callback then stays the listener and gets its answer
                    // from onPurchasesUpdated.
                    if(purchaseResult.getResponseCode() == 0)
                        GoogleIapManager.this.listener = callback;
                    else
                        callback.onResult(false);
                }
            }
        }
    }
}
