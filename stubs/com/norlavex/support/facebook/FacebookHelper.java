/*
 * Stand-in for the Facebook SDK wrapper (Facebook Login and sharing). Facebook is not reached: no
 * network, no real sign-in and nothing is posted. requestLogin signs in the one Facebook identity
 * of this device ("facebook-" + Settings.deviceUniqueNumber, "Facebook Player") with a fresh random
 * token; shares report success. Answers come on the main thread after the call returns.
 */
package com.norlavex.support.facebook;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.norlavex.support.base.Settings;

import java.util.UUID;

public class FacebookHelper {
    private static FacebookHelper instance = null;
    private boolean needLogout = false;

    public static synchronized FacebookHelper getInstance() {
        if (instance == null) {
            instance = new FacebookHelper();
        }
        return instance;
    }

    private FacebookHelper() {
    }

    public void setNeedLogout(boolean needLogout) {
        this.needLogout = needLogout;
    }

    public boolean isNeedLogout() {
        return needLogout;
    }

    public void requestLogin(Activity activity, final FacebookSignInCallback callback) {
        needLogout = false;
        final String accessToken = UUID.randomUUID().toString();
        final String actId = "facebook-" + Settings.deviceUniqueNumber;
        new Handler(Looper.getMainLooper()).post(() -> callback.onSuccess(accessToken, actId, "Facebook Player"));
    }

    public void shareLink(Activity activity, String shareUrl, final FacebookShareCallback callback) {
        Log.i("FacebookHelper", "shareLink url=" + shareUrl);
        new Handler(Looper.getMainLooper()).post(callback::onSuccess);
    }

    public void shareImage(Activity activity, String sharePicUrl, final FacebookShareCallback callback) {
        Log.i("FacebookHelper", "shareImage picUrl=" + sharePicUrl);
        new Handler(Looper.getMainLooper()).post(callback::onSuccess);
    }

    public interface FacebookSignInCallback {
        void onCancel();

        void onError();

        void onSuccess(String accessToken, String actId, String nickname);
    }

    public interface FacebookShareCallback {
        void onSuccess();

        void onCancel();

        void onError(String error);
    }
}
