package app.billing;

import com.android.billingclient.api.BillingResult;

/**
 * Gets notified about the state of the billing setup.
 */
public interface BillingClientStateListener {

    /**
     * Called to notify that setup is complete.
     *
     * @param billingResult The {@link BillingResult} that describes the status of setup.
     */
    void onSetupFinished(BillingResult billingResult);

    /**
     * Called to notify that connection to billing service was lost.
     */
    void onBillingServiceDisconnected();
}
