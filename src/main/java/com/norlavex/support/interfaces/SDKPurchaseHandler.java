/*
 * Outcomes of a payment channel. The activity is the purchase screen that ran it; report is false
 * for purchases recovered in the background, which the game is not told about as an error.
 */
package com.norlavex.support.interfaces;

import android.app.Activity;

public interface SDKPurchaseHandler {
    void onStart();

    void onTry();

    void onFinish(Activity activity, boolean isPurchase);

    void onCancel(Activity activity, boolean isPurchase);

    void onError(Activity activity, boolean isPurchase, String message, boolean report);
}
