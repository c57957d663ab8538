/*
 * The SDK's log lines under the tag "EglsSDK": debug lines only while logging is enabled in the
 * manifest (LogUtil.isEnable), error lines always.
 */
package com.norlavex.support.components;

import android.util.Log;

import com.norlavex.support.utils.LogUtil;

public class EglsTester {
    private static final String TAG = "EglsSDK";

    public static void printDebug(String message) {
        if (LogUtil.isEnable()) {
            Log.d(TAG, String.valueOf(message));
        }
    }

    public static void printError(String message) {
        Log.e(TAG, String.valueOf(message));
    }
}
