/*
 * Stand-in for the MyCard payment SDK wrapper. MyCard is not reached and nothing can be paid here
 * (no network, no payment): requestPurchase starts a checkout intent for result with request code
 * 9999, which nothing resolves, so only a result fed back to the purchase screen (as a test does)
 * comes back, through EglsPurchaseActivity.onActivityResult to onActivityResult here, which reports
 * onFinish to EglsSupport's SDK purchase handler. checkUnFinishedPurchase finds none.
 */
package com.norlavex.payment.mycard;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.norlavex.support.components.EglsSupport;

public class MyCardHelper {
    private static final int REQUEST_CODE = 9999;
    private static MyCardHelper instance = null;

    public static synchronized MyCardHelper getInstance() {
        if (instance == null) {
            instance = new MyCardHelper();
        }
        return instance;
    }

    private MyCardHelper() {
    }

    public void requestPurchase(Activity activity, String authCode, String amount, String productId, boolean sandbox) {
        Log.i("MyCardHelper", "requestPurchase authCode=" + authCode + " amount=" + amount + " productId=" + productId
                + " sandbox=" + sandbox);
        activity.startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse("https://checkout.mycard.example/?auth=" + authCode)),
                REQUEST_CODE);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (EglsSupport.getInstance().isHaveSDKPurchaseHandler()) {
            EglsSupport.getInstance().getSDKPurchaseHandler().onFinish(activity, true);
        }
    }

    public void checkUnFinishedPurchase(Activity activity) {
        Log.i("MyCardHelper", "checkUnFinishedPurchase: none");
    }
}
