/*
 * Debug logging of the SDK, switched on by the boolean manifest meta-data EGLS_LOG_ENABLE of the
 * Application that EglsSupport holds (off while there is none).
 */
package com.norlavex.support.utils;

import android.app.Application;
import android.util.Log;

import com.norlavex.support.components.EglsSupport;

public class LogUtil {
    private static final String TAG = "EglsSDK";

    public static boolean isEnable() {
        Application application = EglsSupport.getInstance().getApplication();
        if (application == null) {
            return false;
        }
        return AppUtil.getAppMeta(application).getBoolean("EGLS_LOG_ENABLE", false);
    }

    public static void debug(String message) {
        if (isEnable()) {
            Log.d(TAG, String.valueOf(message));
        }
    }
}
