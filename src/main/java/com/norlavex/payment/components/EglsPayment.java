/*
 * The payment SDK, one per process: starts Google Play billing with the app, holds the trade of
 * the purchase in progress, and turns channel outcomes (SDKPurchaseHandler) into the game's
 * onHandlePurchase: finish 0, cancel 1, error 2 (only errors that are reported). Outside the EGLS
 * pay channel the purchase screen shows nothing of its own, so after an outcome the handler
 * closes the screen it was given; on the EGLS pay page the user stays to retry or close.
 */
package com.norlavex.payment.components;

import android.app.Activity;
import android.app.Application;

import com.norlavex.payment.google.play.GooglePlayHelper;
import com.norlavex.support.beans.TradeInfo;
import com.norlavex.support.components.EglsSupport;
import com.norlavex.support.components.EglsTester;
import com.norlavex.support.interfaces.SDKPurchaseHandler;

public class EglsPayment {
    private static EglsPayment instance = null;

    private TradeInfo tradeInfo = null;

    private EglsPayment() {
    }

    public static synchronized EglsPayment getInstance() {
        if (instance == null) {
            instance = new EglsPayment();
        }
        return instance;
    }

    public void initApplication(Application application) {
        GooglePlayHelper.getInstance().initApplication(application);
        EglsSupport.getInstance().setSDKPurchaseHandler(new PurchaseHandler());
    }

    public void onCreate(Activity activity) {
        GooglePlayHelper.getInstance().onCreate(activity);
    }

    public void onResume(Activity activity) {
        GooglePlayHelper.getInstance().onResume(activity);
    }

    public void onPause(Activity activity) {
        GooglePlayHelper.getInstance().onPause(activity);
    }

    public void onDestroy(Activity activity) {
        GooglePlayHelper.getInstance().onDestroy(activity);
    }

    public void release(Activity activity) {
        tradeInfo = null;
    }

    public void setTradeInfo(TradeInfo tradeInfo) {
        this.tradeInfo = tradeInfo;
    }

    public TradeInfo getTradeInfo() {
        return tradeInfo;
    }

    private class PurchaseHandler implements SDKPurchaseHandler {

        @Override
        public void onStart() {
            EglsTester.printDebug("EglsPayment -> onStart()");
        }

        @Override
        public void onTry() {
            EglsTester.printDebug("EglsPayment -> onTry()");
        }

        @Override
        public void onFinish(Activity activity, boolean isPurchase) {
            EglsTester.printDebug("EglsPayment -> onFinish(" + isPurchase + ")");
            reportPurchase(0);
            closeScreen(activity);
        }

        @Override
        public void onCancel(Activity activity, boolean isPurchase) {
            EglsTester.printDebug("EglsPayment -> onCancel(" + isPurchase + ")");
            reportPurchase(1);
            closeScreen(activity);
        }

        @Override
        public void onError(Activity activity, boolean isPurchase, String message, boolean report) {
            EglsTester.printError("EglsPayment -> onError(" + isPurchase + "," + report + "):" + message);
            if (report) {
                reportPurchase(2);
            }
            closeScreen(activity);
        }

        private void reportPurchase(int code) {
            if (EglsSupport.getInstance().isHaveSDKActionHandler()) {
                TradeInfo trade = tradeInfo;
                EglsSupport.getInstance().getSDKActionHandler().onHandlePurchase(code, trade, trade == null ? null : trade.getEglsOrderInfo());
            }
        }

        /**
         * Outcomes may arrive on a background thread (billing notify), so finish runs on the
         * activity's UI thread.
         */
        private void closeScreen(final Activity activity) {
            if (EglsSupport.getInstance().isEglsPay() || activity == null || activity.isFinishing()) {
                return;
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!activity.isFinishing()) {
                        activity.finish();
                    }
                }
            });
        }
    }
}
