/*
 * Stand-in for the Naver SDK wrapper (Naver Cafe and sharing). Naver is not reached: no network,
 * nothing is posted and no cafe opens. requestNaverCafe only logs what it was given; shares log and
 * report success on the main thread after the call returns.
 */
package com.norlavex.support.naver;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class NaverHelper {
    private static NaverHelper instance = null;

    public static synchronized NaverHelper getInstance() {
        if (instance == null) {
            instance = new NaverHelper();
        }
        return instance;
    }

    private NaverHelper() {
    }

    public void requestNaverCafe(Activity activity, int menuId, String userId, boolean flag1, boolean flag2) {
        Log.i("NaverHelper", "requestNaverCafe menuId=" + menuId + " userId=" + userId + " flags=" + flag1 + "," + flag2);
    }

    public void shareText(Activity activity, String shareTitle, String shareDetail, final NaverShareCallback callback) {
        Log.i("NaverHelper", "shareText title=" + shareTitle + " detail=" + shareDetail);
        new Handler(Looper.getMainLooper()).post(callback::onSuccess);
    }

    public void shareImage(Activity activity, String shareTitle, String shareDetail, String sharePicUrl, final NaverShareCallback callback) {
        Log.i("NaverHelper", "shareImage title=" + shareTitle + " detail=" + shareDetail + " picUrl=" + sharePicUrl);
        new Handler(Looper.getMainLooper()).post(callback::onSuccess);
    }

    public interface NaverShareCallback {
        void onSuccess();

        void onError(int errorCode, String errorMessage);

        void onCancel();
    }
}
