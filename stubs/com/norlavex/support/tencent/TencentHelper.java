/*
 * Stand-in for the Tencent QQ SDK wrapper (QQ login and sharing). QQ is not reached: no network,
 * no real sign-in and nothing is posted. requestLogin signs in the one QQ identity of this device
 * (open id "qq-" + Settings.deviceUniqueNumber, "QQ Player") with a fresh random access token;
 * shares report success. Answers come on the main thread after the call returns.
 */
package com.norlavex.support.tencent;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.norlavex.support.base.Settings;

import java.util.UUID;

public class TencentHelper {
    private static TencentHelper instance = null;
    private boolean needLogout = false;

    public static synchronized TencentHelper getInstance() {
        if (instance == null) {
            instance = new TencentHelper();
        }
        return instance;
    }

    private TencentHelper() {
    }

    public void setNeedLogout(boolean needLogout) {
        this.needLogout = needLogout;
    }

    public boolean isNeedLogout() {
        return needLogout;
    }

    public void requestLogin(Activity activity, final TencentSignInCallback callback) {
        needLogout = false;
        final String openId = "qq-" + Settings.deviceUniqueNumber;
        final String accessToken = UUID.randomUUID().toString();
        new Handler(Looper.getMainLooper()).post(() -> callback.onSuccess(openId, accessToken, "QQ Player"));
    }

    /**
     * The real SDK reads its login and share results here; this stand-in has none.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void shareText(Activity activity, String shareTitle, String shareDetail, final TencentShareCallback callback) {
        Log.i("TencentHelper", "shareText title=" + shareTitle + " detail=" + shareDetail);
        new Handler(Looper.getMainLooper()).post(callback::onSuccess);
    }

    public void shareImage(Activity activity, String sharePicUrl, final TencentShareCallback callback) {
        Log.i("TencentHelper", "shareImage picUrl=" + sharePicUrl);
        new Handler(Looper.getMainLooper()).post(callback::onSuccess);
    }

    public void shareLink(Activity activity, String shareTitle, String shareDetail, String shareUrl, final TencentShareCallback callback) {
        Log.i("TencentHelper", "shareLink title=" + shareTitle + " detail=" + shareDetail + " url=" + shareUrl);
        new Handler(Looper.getMainLooper()).post(callback::onSuccess);
    }

    public interface TencentSignInCallback {
        void onCancel();

        void onError();

        void onSuccess(String openId, String accessToken, String nickname);
    }

    public interface TencentShareCallback {
        void onSuccess();

        void onError(int errorCode, String errorMessage);

        void onCancel();
    }
}
