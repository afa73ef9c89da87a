package com.android.billingclient.api;

/**
 * Test side only: lets a test make the billing stand-in's store sell (StandInStore.paid); tests
 * set it back to unpaid afterwards, which also forgets the purchases made.
 */
public final class StandInPayment {

    public static void setPaid(boolean paid) {
        StandInStore.paid = paid;
        if (!paid) {
            StandInStore.purchases.clear();
        }
    }
}
