/*
 * Stand-in for Google Play Billing's BillingClientStateListener (com.android.billingclient). Play
 * Billing is not served here; the stand-in BillingClient reports its own setup. No network, no
 * payment.
 */
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult result);

    void onBillingServiceDisconnected();
}
