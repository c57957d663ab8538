/*
 * Stand-in for the GamePlus sign-in wrapper. GamePlus is not reached: no network and no real
 * sign-in. requestLogin answers the one GamePlus id of this device: the passed login token when
 * there is one (the id signed in before), else "gameplus-" + Settings.deviceUniqueNumber, on the
 * main thread after the call returns.
 */
package com.norlavex.support.gameplus;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.norlavex.support.base.Settings;
import com.norlavex.support.utils.FormatUtil;

public class GamePlusHelper {
    private static GamePlusHelper instance = null;

    public static synchronized GamePlusHelper getInstance() {
        if (instance == null) {
            instance = new GamePlusHelper();
        }
        return instance;
    }

    private GamePlusHelper() {
    }

    public void requestLogin(Activity activity, String loginToken, final GamePlusSignInCallback callback) {
        final String nsUID = FormatUtil.isEmpty(loginToken)
                ? "gameplus-" + Settings.deviceUniqueNumber : loginToken;
        new Handler(Looper.getMainLooper()).post(() -> callback.onSuccess(nsUID));
    }

    public interface GamePlusSignInCallback {
        void onError(String errorType, String errorMessage);

        void onSuccess(String nsUID);
    }
}
