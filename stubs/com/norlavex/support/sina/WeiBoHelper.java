/*
 * Stand-in for the Sina Weibo SDK wrapper (sharing). Weibo is not reached: no network and nothing
 * is posted. Shares log what they were given and report success on the main thread after the call
 * returns.
 */
package com.norlavex.support.sina;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class WeiBoHelper {
    private static WeiBoHelper instance = null;

    public static synchronized WeiBoHelper getInstance() {
        if (instance == null) {
            instance = new WeiBoHelper();
        }
        return instance;
    }

    private WeiBoHelper() {
    }

    /**
     * The real SDK reads its share results here; this stand-in has none.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void shareText(Activity activity, String shareTitle, String shareDetail, final WeiBoShareCallback callback) {
        Log.i("WeiBoHelper", "shareText title=" + shareTitle + " detail=" + shareDetail);
        new Handler(Looper.getMainLooper()).post(callback::onSuccess);
    }

    public void shareImage(Activity activity, String shareTitle, String shareDetail, String sharePicUrl, final WeiBoShareCallback callback) {
        Log.i("WeiBoHelper", "shareImage title=" + shareTitle + " detail=" + shareDetail + " picUrl=" + sharePicUrl);
        new Handler(Looper.getMainLooper()).post(callback::onSuccess);
    }

    public void shareLink(Activity activity, String shareTitle, String shareDetail, String sharePicUrl, String shareUrl,
            final WeiBoShareCallback callback) {
        Log.i("WeiBoHelper", "shareLink title=" + shareTitle + " detail=" + shareDetail + " picUrl=" + sharePicUrl + " url=" + shareUrl);
        new Handler(Looper.getMainLooper()).post(callback::onSuccess);
    }

    public interface WeiBoShareCallback {
        void onSuccess();

        void onError(int errorCode, String errorMessage);

        void onCancel();
    }
}
