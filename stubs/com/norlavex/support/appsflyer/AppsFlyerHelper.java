/*
 * Stand-in for the AppsFlyer SDK wrapper (install and purchase attribution). Nothing is sent to
 * AppsFlyer (no network): each call is only logged under the tag "AppsFlyerHelper".
 */
package com.norlavex.support.appsflyer;

import android.content.Context;
import android.util.Log;

public class AppsFlyerHelper {
    private static AppsFlyerHelper instance = null;

    public static synchronized AppsFlyerHelper getInstance() {
        if (instance == null) {
            instance = new AppsFlyerHelper();
        }
        return instance;
    }

    private AppsFlyerHelper() {
    }

    public void setCustomerUserId(String customerUserId) {
        Log.i("AppsFlyerHelper", "setCustomerUserId " + customerUserId);
    }

    public void handleGooglePlayPurchase(Context context, String eglsOrder, String productId, String amount, String signature,
            String originalJson) {
        Log.i("AppsFlyerHelper", "googlePlayPurchase eglsOrder=" + eglsOrder + " productId=" + productId + " amount=" + amount
                + " signature=" + signature + " data=" + originalJson);
    }
}
