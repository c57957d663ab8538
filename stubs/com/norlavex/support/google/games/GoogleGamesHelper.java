/*
 * Stand-in for the Google Play Games wrapper (achievements). Google Play Games is not reached: no
 * network and no real sign-in; the calls are only logged under the tag "GoogleGamesHelper".
 */
package com.norlavex.support.google.games;

import android.util.Log;

public class GoogleGamesHelper {
    private static GoogleGamesHelper instance = null;

    public static synchronized GoogleGamesHelper getInstance() {
        if (instance == null) {
            instance = new GoogleGamesHelper();
        }
        return instance;
    }

    private GoogleGamesHelper() {
    }

    public void signInAchievement() {
        Log.i("GoogleGamesHelper", "signInAchievement");
    }

    public void signOutAchievement() {
        Log.i("GoogleGamesHelper", "signOutAchievement");
    }
}
