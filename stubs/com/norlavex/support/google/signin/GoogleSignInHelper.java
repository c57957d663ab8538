/*
 * Stand-in for the Google Sign-In wrapper (Google Play services sign-in). Google is not reached:
 * no network and no real sign-in. requestLogin signs in the one Google identity of this device
 * ("google-" + Settings.deviceUniqueNumber, "Google Player") with a fresh random auth code,
 * answering on the main thread after the call returns.
 */
package com.norlavex.support.google.signin;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.norlavex.support.base.Settings;

import java.util.UUID;

public class GoogleSignInHelper {
    private static GoogleSignInHelper instance = null;
    private boolean needLogout = false;

    public static synchronized GoogleSignInHelper getInstance() {
        if (instance == null) {
            instance = new GoogleSignInHelper();
        }
        return instance;
    }

    private GoogleSignInHelper() {
    }

    public void setNeedLogout(boolean needLogout) {
        this.needLogout = needLogout;
    }

    public boolean isNeedLogout() {
        return needLogout;
    }

    public void requestLogin(Activity activity, final GoogleSignInCallback callback) {
        needLogout = false;
        final String authCode = UUID.randomUUID().toString();
        final String accountId = "google-" + Settings.deviceUniqueNumber;
        new Handler(Looper.getMainLooper()).post(() -> callback.onGetAuthCode(authCode, accountId, "Google Player"));
    }

    public interface GoogleSignInCallback {
        void onCancel();

        void onError(String errorMessage);

        void onGetAuthCode(String authCode, String accountId, String username);

        void onGetIdToken(String idToken, String accountId, String username);
    }
}
