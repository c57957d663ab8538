/*
 * Hears the outcome of EglsSupport's start-up check: 0 to go on, 2 to end the game.
 */
package com.norlavex.support.interfaces;

import android.app.Activity;

public interface BaseInitProcessListener {
    void onInitProcess(Activity activity, int status);
}
