/*
 * Stand-in for the WeChat Pay SDK wrapper (payment). WeChat is not reached and nothing can be paid
 * here (no network, no payment): requestPurchase always ends as the user cancelling, reporting
 * onCancel() on the main thread after the call returns.
 */
package com.norlavex.payment.wechat;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class WeChatPayHelper {
    private static WeChatPayHelper instance = null;

    public static synchronized WeChatPayHelper getInstance() {
        if (instance == null) {
            instance = new WeChatPayHelper();
        }
        return instance;
    }

    private WeChatPayHelper() {
    }

    public void requestPurchase(Activity activity, String partnerId, String prepayId, String nonceStr, String timeStamp,
            String sign, final WeChatPurchaseCallback callback) {
        Log.i("WeChatPayHelper", "requestPurchase partnerId=" + partnerId + " prepayId=" + prepayId);
        new Handler(Looper.getMainLooper()).post(callback::onCancel);
    }

    public interface WeChatPurchaseCallback {
        void onSuccess();

        void onError(int errCode, String errStr);

        void onCancel();
    }
}
