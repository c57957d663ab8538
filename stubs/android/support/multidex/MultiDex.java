/*
 * Stand-in for the support library's android.support.multidex.MultiDex. On API 21 and later the
 * runtime loads every dex file itself, and under Robolectric there are no dex files, so install
 * does nothing.
 */
package android.support.multidex;

import android.content.Context;

public final class MultiDex {

    private MultiDex() {
    }

    public static void install(Context context) {
    }
}
