/*
 * Stand-in for Google Play Billing's SkuDetailsResponseListener (com.android.billingclient). Play
 * Billing is not served here; the stand-in BillingClient answers it itself. No network, no payment.
 */
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(BillingResult result, List<SkuDetails> skuDetailsList);
}
