/*
 * Stand-in for the Crunchyroll sign-in wrapper. Crunchyroll is not reached: no network and no real
 * sign-in. requestLogin signs in the one Crunchyroll identity of this device (uid "cr-" +
 * Settings.deviceUniqueNumber, Crunchyroll uid "cruid-" + the same) with a fresh random token,
 * answering on the main thread after the call returns.
 */
package com.norlavex.support.crunchyroll;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.norlavex.support.base.Settings;

import java.util.UUID;

public class CrunchyRollHelper {
    private static CrunchyRollHelper instance = null;
    private boolean needLogout = false;

    public static synchronized CrunchyRollHelper getInstance() {
        if (instance == null) {
            instance = new CrunchyRollHelper();
        }
        return instance;
    }

    private CrunchyRollHelper() {
    }

    public void setNeedLogout(boolean needLogout) {
        this.needLogout = needLogout;
    }

    public boolean isNeedLogout() {
        return needLogout;
    }

    /**
     * passportUrl is where the real sign-in page posts back; nothing is opened here.
     */
    public void requestLogin(Activity activity, String passportUrl, final CRSignInCallback callback) {
        needLogout = false;
        final String token = UUID.randomUUID().toString();
        final String uid = "cr-" + Settings.deviceUniqueNumber;
        final String crUID = "cruid-" + Settings.deviceUniqueNumber;
        new Handler(Looper.getMainLooper()).post(() -> callback.onSuccess(token, uid, crUID));
    }

    public interface CRSignInCallback {
        void onCancel();

        void onError();

        void onSuccess(String token, String uid, String crUID);
    }
}
