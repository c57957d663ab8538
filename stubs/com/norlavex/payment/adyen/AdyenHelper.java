/*
 * Stand-in for the Adyen checkout SDK wrapper. Adyen is not reached and nothing can be paid here
 * (no network, no payment): requestPurchase answers a made-up payment session built from the trade
 * ("session-" + productId + "-" + amount) and the pay currency; handlePaymentSessionResponse starts
 * a checkout intent for result with REQUEST_CODE_CHECKOUT, which nothing resolves, so only a result
 * fed back to the purchase screen (as a test does) comes back, through
 * EglsPurchaseActivity.onActivityResult to onActivityResult here: RESULT_OK reports onFinish,
 * anything else onCancel, to EglsSupport's SDK purchase handler.
 */
package com.norlavex.payment.adyen;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.norlavex.payment.components.EglsPayment;
import com.norlavex.support.base.Settings;
import com.norlavex.support.beans.TradeInfo;
import com.norlavex.support.components.EglsSupport;
import com.norlavex.support.utils.FormatUtil;

public class AdyenHelper {
    public static final int REQUEST_CODE_CHECKOUT = 8001;
    private static AdyenHelper instance = null;

    public static synchronized AdyenHelper getInstance() {
        if (instance == null) {
            instance = new AdyenHelper();
        }
        return instance;
    }

    private AdyenHelper() {
    }

    public void requestPurchase(Activity activity, final OnRequestPaymentSessionHandler handler) {
        TradeInfo tradeInfo = EglsPayment.getInstance().getTradeInfo();
        final String paymentSession = "session-" + tradeInfo.getProductId() + "-" + tradeInfo.getAmount();
        final String currency = FormatUtil.isEmpty(Settings.eglsPayCurrency)
                ? "USD" : Settings.eglsPayCurrency;
        new Handler(Looper.getMainLooper()).post(() -> handler.onRequestPaymentSession(0, paymentSession, currency));
    }

    public void handlePaymentSessionResponse(Activity activity, String token) {
        Log.i("AdyenHelper", "handlePaymentSessionResponse token=" + token);
        activity.startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse("https://checkout.adyen.example/")),
                REQUEST_CODE_CHECKOUT);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (EglsSupport.getInstance().isHaveSDKPurchaseHandler()) {
            if (resultCode == Activity.RESULT_OK) {
                EglsSupport.getInstance().getSDKPurchaseHandler().onFinish(activity, true);
            } else {
                EglsSupport.getInstance().getSDKPurchaseHandler().onCancel(activity, true);
            }
        }
    }

    public interface OnRequestPaymentSessionHandler {
        void onRequestPaymentSession(int resultCode, String paymentSession, String currency);
    }
}
