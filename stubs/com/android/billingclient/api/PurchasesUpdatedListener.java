/*
 * Stand-in for Google Play Billing's PurchasesUpdatedListener (com.android.billingclient). Play
 * Billing is not served here; the stand-in BillingClient reports the outcome of its own flow. No
 * network, no payment.
 */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult result, List<Purchase> purchases);
}
