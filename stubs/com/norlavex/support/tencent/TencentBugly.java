/*
 * Stand-in for the Tencent Bugly crash reporting wrapper. No crash reports are collected or sent
 * (no network): initApplication only logs and marks the stand-in ready; it never runs in debug mode.
 */
package com.norlavex.support.tencent;

import android.app.Application;
import android.util.Log;

public class TencentBugly {
    private static volatile boolean ready = false;

    private TencentBugly() {
    }

    public static void initApplication(Application application) {
        Log.i("TencentBugly", "initApplication " + application.getPackageName());
        ready = true;
    }

    public static boolean isReady() {
        return ready;
    }

    public static boolean isDebug() {
        return false;
    }
}
