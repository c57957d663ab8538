/*
 * Stand-in for Google Play Billing's SkuDetails (com.android.billingclient). Play Billing is not
 * served here: the stand-in BillingClient makes one from JSON for each asked sku, with a made-up
 * price. No network, no payment.
 */
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public final class SkuDetails {
    private final JSONObject json;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        this.json = new JSONObject(jsonSkuDetails);
    }

    public String getSku() {
        return json.optString("productId");
    }

    public String getPrice() {
        return json.optString("price");
    }

    public String getType() {
        return json.optString("type");
    }
}
