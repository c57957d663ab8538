/*
 * Stand-in for the WeChat SDK wrapper (WeChat login, user info and sharing). WeChat is not reached:
 * no network, no real sign-in and nothing is posted. requestLogin answers an auth code made from
 * the device ("wechat-" + Settings.deviceUniqueNumber), so the device has one WeChat identity;
 * requestUserInfo answers the name "WeChat Player"; shares report success. Answers come on the
 * main thread after the call returns.
 */
package com.norlavex.support.wechat;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.norlavex.support.base.Settings;

public class WeChatSocialHelper {
    private static WeChatSocialHelper instance = null;
    private boolean needLogout = false;

    public static synchronized WeChatSocialHelper getInstance() {
        if (instance == null) {
            instance = new WeChatSocialHelper();
        }
        return instance;
    }

    private WeChatSocialHelper() {
    }

    public void setNeedLogout(boolean needLogout) {
        this.needLogout = needLogout;
    }

    public boolean isNeedLogout() {
        return needLogout;
    }

    public void requestLogin(Activity activity, final WeChatSignInCallback callback) {
        needLogout = false;
        final String authCode = "wechat-" + Settings.deviceUniqueNumber;
        new Handler(Looper.getMainLooper()).post(() -> callback.onSuccess(authCode));
    }

    public void requestUserInfo(String accessToken, String openId, final RequestUserInfoCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onResponse("WeChat Player", 0, "{}"));
    }

    public void shareText(Activity activity, String shareDetail, boolean sessionOrTimeline, final WeChatShareCallback callback) {
        Log.i("WeChatSocialHelper", "shareText detail=" + shareDetail + " sessionOrTimeline=" + sessionOrTimeline);
        new Handler(Looper.getMainLooper()).post(callback::onSuccess);
    }

    public void shareImage(Activity activity, String sharePicUrl, boolean sessionOrTimeline, final WeChatShareCallback callback) {
        Log.i("WeChatSocialHelper", "shareImage picUrl=" + sharePicUrl + " sessionOrTimeline=" + sessionOrTimeline);
        new Handler(Looper.getMainLooper()).post(callback::onSuccess);
    }

    public void shareLink(Activity activity, String shareTitle, String shareDetail, String sharePicUrl, String shareUrl,
            boolean sessionOrTimeline, final WeChatShareCallback callback) {
        Log.i("WeChatSocialHelper", "shareLink title=" + shareTitle + " detail=" + shareDetail + " picUrl=" + sharePicUrl
                + " url=" + shareUrl + " sessionOrTimeline=" + sessionOrTimeline);
        new Handler(Looper.getMainLooper()).post(callback::onSuccess);
    }

    public interface WeChatSignInCallback {
        void onCancel();

        void onError(int errCode, String message);

        void onSuccess(String authCode);
    }

    public interface RequestUserInfoCallback {
        void onResponse(String nickName, int code, String response);
    }

    public interface WeChatShareCallback {
        void onSuccess();

        void onError(int errorCode, String errorMessage);

        void onCancel();
    }
}
