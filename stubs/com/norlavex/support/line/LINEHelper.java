/*
 * Stand-in for the LINE SDK wrapper (LINE Login and sharing). LINE is not reached: no network, no
 * real sign-in and nothing is posted. requestLogin signs in the one LINE identity of this device
 * (member id "line-" + Settings.deviceUniqueNumber, "LINE Player") with a fresh random token;
 * shares report success. Answers come on the main thread after the call returns.
 */
package com.norlavex.support.line;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.norlavex.support.base.Settings;

import java.util.UUID;

public class LINEHelper {
    private static LINEHelper instance = null;
    private boolean needLogout = false;

    public static synchronized LINEHelper getInstance() {
        if (instance == null) {
            instance = new LINEHelper();
        }
        return instance;
    }

    private LINEHelper() {
    }

    public void setNeedLogout(boolean needLogout) {
        this.needLogout = needLogout;
    }

    public boolean isNeedLogout() {
        return needLogout;
    }

    public void requestLogin(Activity activity, final LINESignInCallback callback) {
        needLogout = false;
        final String token = UUID.randomUUID().toString();
        final String memberMID = "line-" + Settings.deviceUniqueNumber;
        new Handler(Looper.getMainLooper()).post(() -> callback.onSuccess(token, memberMID, "LINE Player"));
    }

    public void shareText(Activity activity, String shareDetail, final LINEShareCallback callback) {
        Log.i("LINEHelper", "shareText detail=" + shareDetail);
        new Handler(Looper.getMainLooper()).post(callback::onSuccess);
    }

    public void shareImage(Activity activity, String sharePicUrl, final LINEShareCallback callback) {
        Log.i("LINEHelper", "shareImage picUrl=" + sharePicUrl);
        new Handler(Looper.getMainLooper()).post(callback::onSuccess);
    }

    public void shareLink(Activity activity, String shareUrl, final LINEShareCallback callback) {
        Log.i("LINEHelper", "shareLink url=" + shareUrl);
        new Handler(Looper.getMainLooper()).post(callback::onSuccess);
    }

    public interface LINESignInCallback {
        void onCancel();

        void onError(String errorMessage);

        void onSuccess(String token, String memberMID, String displayName);
    }

    public interface LINEShareCallback {
        void onSuccess();

        void onCancel();

        void onError(String error);
    }
}
