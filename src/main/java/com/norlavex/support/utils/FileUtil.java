/*
 * The SDK's small key/value store: SharedPreferences file "egls_support".
 */
package com.norlavex.support.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps string values in the private SharedPreferences file named by SP_NAME; setSPString writes
 * through the editor from getSP and saves with apply, which writes to disk asynchronously.
 */
public class FileUtil {
    static final String SP_NAME = "egls_support";

    static SharedPreferences getSP(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static void setSPString(Context context, String key, String value) {
        getSP(context).edit().putString(key, value).apply();
    }
}
