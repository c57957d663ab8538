/*
 * Stand-in for the Alipay SDK wrapper (payment). Alipay is not reached and nothing can be paid
 * here (no network, no payment): requestPurchase always ends as the user cancelling, reporting
 * onPayResult("6001") on the main thread after the call returns.
 */
package com.norlavex.payment.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class AliPayHelper {
    private static AliPayHelper instance = null;

    public static synchronized AliPayHelper getInstance() {
        if (instance == null) {
            instance = new AliPayHelper();
        }
        return instance;
    }

    private AliPayHelper() {
    }

    public void requestPurchase(Activity activity, String orderInfo, final OnAliPayResultCallback callback) {
        Log.i("AliPayHelper", "requestPurchase orderInfo=" + orderInfo);
        new Handler(Looper.getMainLooper()).post(() -> callback.onPayResult("6001"));
    }

    public interface OnAliPayResultCallback {
        void onPayResult(String resultStatus);
    }
}
