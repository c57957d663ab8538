/*
 * Stand-in for the Gash payment SDK wrapper. Gash is not reached and nothing can be paid here (no
 * network, no payment): requestPurchase starts a checkout intent for result with request code 1,
 * which nothing resolves, so only a result fed back to the purchase screen (as a test does) comes
 * back, through EglsPurchaseActivity.onActivityResult to onActivityResult here, which reports
 * onFinish to EglsSupport's SDK purchase handler.
 */
package com.norlavex.payment.gash;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.norlavex.support.beans.TradeInfo;
import com.norlavex.support.components.EglsSupport;

public class GashHelper {
    private static final int REQUEST_CODE = 1;
    private static GashHelper instance = null;

    public static synchronized GashHelper getInstance() {
        if (instance == null) {
            instance = new GashHelper();
        }
        return instance;
    }

    private GashHelper() {
    }

    public void requestPurchase(Activity activity, TradeInfo tradeInfo, String payToken) {
        Log.i("GashHelper", "requestPurchase order=" + tradeInfo.getEglsOrderInfo() + " productId=" + tradeInfo.getProductId()
                + " amount=" + tradeInfo.getAmount());
        activity.startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse("https://checkout.gash.example/?token=" + payToken)),
                REQUEST_CODE);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data, TradeInfo tradeInfo) {
        if (EglsSupport.getInstance().isHaveSDKPurchaseHandler()) {
            EglsSupport.getInstance().getSDKPurchaseHandler().onFinish(activity, true);
        }
    }
}
