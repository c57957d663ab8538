/*
 * Stand-in for the TalkingData SDK wrapper (analytics). Nothing is sent to TalkingData (no
 * network): setAccount is only logged under the tag "TalkingDataHelper".
 */
package com.norlavex.support.talkingdata;

import android.util.Log;

public class TalkingDataHelper {
    private static TalkingDataHelper instance = null;

    public static synchronized TalkingDataHelper getInstance() {
        if (instance == null) {
            instance = new TalkingDataHelper();
        }
        return instance;
    }

    private TalkingDataHelper() {
    }

    public void setAccount(String accountType, String accountId) {
        Log.i("TalkingDataHelper", "setAccount type=" + accountType + " id=" + accountId);
    }
}
