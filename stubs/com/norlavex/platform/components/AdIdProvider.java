/*
 * Stand-in for Google Play services' advertising id client (AdvertisingIdClient). Google Play
 * services is not reached (no network): the id is a random UUID made on first use and kept in
 * the SharedPreferences file "egls_adid".
 */
package com.norlavex.platform.components;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class AdIdProvider {

    private AdIdProvider() {
    }

    public static synchronized AdIdInfo getAdIdInfo(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("egls_adid", Context.MODE_PRIVATE);
        String id = preferences.getString("adid", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            preferences.edit().putString("adid", id).apply();
        }
        return new AdIdInfo(id);
    }

    public static class AdIdInfo {
        private final String id;

        AdIdInfo(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
