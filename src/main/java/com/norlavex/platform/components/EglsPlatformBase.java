/*
 * Process-wide state behind the EglsPlatform facade, which extends this class: the operation gate
 * (isCanOperate with its one-second cool-down mOperationCDT), the sign-in and payment switches the
 * Config setters write, and the login and bind modes the sign-in and bind screens follow.
 */
package com.norlavex.platform.components;

import android.os.Handler;
import android.os.Looper;

public class EglsPlatformBase {

    /** False while the cool-down runs; gated facade calls return at once then. */
    public static boolean isCanOperate = true;

    /** Started by each gated call: closes the gate now and opens it again after one second. */
    public static final OperationCoolDown mOperationCDT = new OperationCoolDown(1000);

    public static boolean isEnableGuestSignIn = true;
    public static boolean isEnableEglsSignIn = false;
    public static boolean isEnableMobileSignIn = false;
    public static boolean isEnableGoogleSignIn = false;
    public static boolean isEnableFacebookSignIn = false;
    public static boolean isEnableWeChatSignIn = false;
    public static boolean isEnableQQSignIn = false;
    public static boolean isEnableLineSignIn = false;
    public static boolean isEnableGamePlusSignIn = false;
    public static boolean isEnableCRSignIn = false;

    public static boolean isEnableAliPay = false;
    public static boolean isEnableWeChatPay = false;
    public static boolean isEnableBannerSwitch = false;
    public static boolean isEnableFloateMenuLogout = true;
    public static boolean isEnableOpenNaverCafeOnEnterGame = false;
    public static boolean isWebMode = false;
    public static boolean isCheckedAgreement = false;

    /** 0 shows the sign-in options, 1 logs in the last account if any, 2 logs in at once. */
    private static int loginMode = 0;
    /** 0 binds a guest account once, 1 binds further channels to any account. */
    private static int bindMode = 0;

    public static void setLoginMode(int mode) {
        loginMode = mode;
    }

    public static int getLoginMode() {
        return loginMode;
    }

    public static void setBindMode(int mode) {
        bindMode = mode;
    }

    public static boolean isFastLogin() {
        return loginMode == 2;
    }

    public static boolean isSingleBind() {
        return bindMode == 0;
    }

    public static boolean isMultiBind() {
        return bindMode == 1;
    }

    /**
     * The cool-down: start() closes the gate and posts its reopening to the main looper, so it
     * happens when the main looper reaches that time. A new start() replaces a pending one.
     */
    public static class OperationCoolDown {
        private final long millis;
        private final Runnable reopen = new Runnable() {
            @Override
            public void run() {
                isCanOperate = true;
            }
        };
        private Handler handler;

        OperationCoolDown(long millis) {
            this.millis = millis;
        }

        public synchronized void start() {
            if (handler != null) {
                handler.removeCallbacks(reopen);
            }
            isCanOperate = false;
            handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(reopen, millis);
        }
    }
}
