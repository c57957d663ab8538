/*
 * Stand-in for the ad network SDK wrapper. No ad network is reached and no ad is shown: showAd
 * logs what it was given and, on the main thread after the call returns, reports onAdShow then
 * onAdClose to EglsSupport's SDKActionHandler. The lifecycle calls have nothing to do.
 */
package com.norlavex.support.components;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class EglsAdvertiser {

    private EglsAdvertiser() {
    }

    public static void initApplication(Application application) {
    }

    public static void onCreate(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
    }

    public static void showAd(Activity activity, String adType, String adData) {
        Log.i("EglsAdvertiser", "showAd adType=" + adType + " adData=" + adData);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (EglsSupport.getInstance().isHaveSDKActionHandler()) {
                EglsSupport.getInstance().getSDKActionHandler().onAdShow();
                EglsSupport.getInstance().getSDKActionHandler().onAdClose();
            }
        });
    }
}
