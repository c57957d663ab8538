/*
 * Stand-in for the event tracking (analytics) SDK wrapper. Nothing is sent anywhere (no network):
 * trackEventCustom only logs the event and its data under the tag "EglsTracker".
 */
package com.norlavex.support.components;

import android.app.Application;
import android.util.Log;

public class EglsTracker {

    private EglsTracker() {
    }

    public static void initApplication(Application application) {
    }

    public static void trackEventCustom(String event, String data) {
        Log.i("EglsTracker", "event=" + event + " data=" + data);
    }
}
