/*
 * Stand-in for Google Play Billing's ConsumeResponseListener (com.android.billingclient). Play
 * Billing is not served here; the stand-in BillingClient answers it itself. No network, no payment.
 */
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult result, String purchaseToken);
}
