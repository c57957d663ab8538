/*
 * Stand-in for the ONE store IAP v5 SDK wrapper. ONE store is not reached and nothing can be paid
 * here (no network, no payment): requestPurchase starts a checkout intent for result with the
 * request code it is given, which nothing resolves, so only a result fed back to the purchase
 * screen (as a test does) comes back, through EglsPurchaseActivity.onActivityResult to
 * onActivityResult here, which reports onFinish to EglsSupport's SDK purchase handler.
 */
package com.norlavex.payment.onestore;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.norlavex.support.components.EglsSupport;

public class OneStoreHelperV5 {
    private static OneStoreHelperV5 instance = null;

    public static synchronized OneStoreHelperV5 getInstance() {
        if (instance == null) {
            instance = new OneStoreHelperV5();
        }
        return instance;
    }

    private OneStoreHelperV5() {
    }

    public void requestPurchase(Activity activity, String orderId, String productName, String productId, String amount, int requestCode) {
        Log.i("OneStoreHelperV5", "requestPurchase orderId=" + orderId + " productName=" + productName + " productId=" + productId
                + " amount=" + amount + " requestCode=" + requestCode);
        activity.startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse("https://checkout.onestore.example/?order=" + orderId)),
                requestCode);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (EglsSupport.getInstance().isHaveSDKPurchaseHandler()) {
            EglsSupport.getInstance().getSDKPurchaseHandler().onFinish(activity, true);
        }
    }
}
