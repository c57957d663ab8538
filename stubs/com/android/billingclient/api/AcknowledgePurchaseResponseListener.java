/*
 * Stand-in for Google Play Billing's AcknowledgePurchaseResponseListener (com.android.billingclient).
 * Play Billing is not served here; the stand-in BillingClient answers it itself. No network, no
 * payment.
 */
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult result);
}
