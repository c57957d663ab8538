/*
 * Static facade through which a game drives the SDK. Each call forwards to the EglsPlatformHelper
 * singleton or to a per-platform helper singleton, or it writes a static field on
 * EglsPlatformBase, so all nested groups share one process-wide state. initApplication and the
 * Activity lifecycle forwards feed the helper. setSDKActionHandler registers the receiver for
 * results, and the Config setters store switches that other code reads later. Account, Payment,
 * Social, Support and Web group the game-facing operations, and many Account requests first pass
 * the isCanOperate gate and start mOperationCDT. The top-level deprecated methods are older entry
 * points that forward to these groups or straight to the helper.
 */
package com.norlavex.platform.components;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.norlavex.nat.components.EglsNative;
import com.norlavex.payment.mycard.MyCardHelper;
import com.norlavex.platform.R;
import com.norlavex.platform.account.EglsSignInActivity;
import com.norlavex.platform.others.EglsOperationActivity;
import com.norlavex.platform.usercenter.EglsUserCenterActivity;
import com.norlavex.support.base.Constants;
import com.norlavex.support.base.Settings;
import com.norlavex.support.components.EglsDialog;
import com.norlavex.support.components.EglsSupport;
import com.norlavex.support.facebook.FacebookHelper;
import com.norlavex.support.facebook.FacebookLogger;
import com.norlavex.support.google.games.GoogleGamesHelper;
import com.norlavex.support.interfaces.OnSimpleActionCallback;
import com.norlavex.support.interfaces.SDKActionHandler;
import com.norlavex.support.line.LINEHelper;
import com.norlavex.support.naver.NaverHelper;
import com.norlavex.support.sina.WeiBoHelper;
import com.norlavex.support.tencent.TencentHelper;
import com.norlavex.support.utils.AppUtil;
import com.norlavex.support.utils.FormatUtil;
import com.norlavex.support.wechat.WeChatSocialHelper;

/**
 * Has only static members and keeps no instance state; everything it changes lives in
 * EglsPlatformBase statics or in singletons.
 */
public class EglsPlatform extends EglsPlatformBase {

    /**
     * 初始化应用的基础数据。
     *
     * @param application 应用实例
     */
    public static void initApplication(Application application) {
        // The host app's own version name is read here and passed on together with the SDK type
        // ordinal and a fixed SDK version string, so the helper receives both versions in one
        // call.
        String clientVersion = AppUtil.getVersionName(application);
        EglsPlatformHelper.getInstance().initApplication(application, Constants.SdkType.EGLS.ordinal(), "4.8.87", clientVersion);
    }

    /**
     * 游戏页面创建时调用。
     *
     * @param activity 应用主Activity实例
     */
    public static void onCreate(Activity activity) {
        // Each lifecycle forward passes the game's main Activity unchanged to the helper's
        // matching onGame method; the game calls them from the corresponding Activity callbacks so
        // the helper sees create, resume, pause and destroy in that order.
        EglsPlatformHelper.getInstance().onGameCreate(activity);
    }

    /**
     * 游戏页面恢复时调用。
     *
     * @param activity 应用主Activity实例
     */
    public static void onResume(Activity activity) {
        EglsPlatformHelper.getInstance().onGameResume(activity);
    }

    /**
     * 游戏页面暂停时调用。
     *
     * @param activity 应用主Activity实例
     */
    public static void onPause(Activity activity) {
        EglsPlatformHelper.getInstance().onGamePause(activity);
    }

    /**
     * 游戏页面销毁时调用。
     *
     * @param activity 应用主Activity实例
     */
    public static void onDestroy(Activity activity) {
        EglsPlatformHelper.getInstance().onGameDestroy(activity);
    }

    /**
     * 释放相关资源。
     *
     * @param activity 应用主Activity实例
     */
    public static void release(Activity activity) {
        // Separate from onDestroy and never called by this class, so the helper's release runs
        // only when the game calls release itself.
        EglsPlatformHelper.getInstance().release(activity);
    }

    /**
     * 设置SDK事件的回调实例。
     *
     * @param sdkActionHandler 回调实例
     */
    public static void setSDKActionHandler(SDKActionHandler sdkActionHandler) {
        // Share and exit results in this class are delivered through EglsSupport's
        // SDKActionHandler and are skipped whenever isHaveSDKActionHandler is false.
        EglsPlatformHelper.getInstance().setSdkActionHandler(sdkActionHandler);
    }

    @Deprecated
    public static void setUseServerType(int serverType) {
        // Forwards to Config.setUseServerType, which hands the value to the helper as a server
        // index without a range check.
        Config.setUseServerType(serverType);
    }

    @Deprecated
    public static void setUsePurchaseSandbox(boolean enable) {
        // Forwards to Config.setUsePurchaseSandbox, which sets the helper's sandbox mode.
        Config.setUsePurchaseSandbox(enable);
    }

    @Deprecated
    public static void accountQuery(OnSimpleActionCallback callback) {
        // Same request as Support.accountQuery: the helper's requestUserRecord reports back
        // through the given callback.
        EglsPlatformHelper.getInstance().requestUserRecord(callback);
    }

    @Deprecated
    public static void onAccountEnter(Activity activity) {
        // Forwards to Account.onAccountEnter, which prints and swallows any exception raised by
        // its steps.
        Account.onAccountEnter(activity);
    }

    @Deprecated
    public static void channelBindLightly(Activity activity, String channelId) {
        // Forwards to Account.channelBindLightly, so the same string channel ids apply and nothing
        // happens when no account is logged in.
        Account.channelBindLightly(activity, channelId);
    }

    @Deprecated
    public static void channelLoginLightly(Activity activity, String channelId) {
        // Forwards to Account.channelLoginLightly, where a null or unknown id logs in the last
        // account.
        Account.channelLoginLightly(activity, channelId);
    }

    @Deprecated
    public static void channelLogoutLightly(String channelId) {
        // Passes through the isCanOperate gate in Account.channelLogoutLightly before reaching
        // setNeedLogout.
        Account.channelLogoutLightly(channelId);
    }

    @Deprecated
    public static void channelPurchaseLightly(Activity activity, String uniqueOrderId,
                                              String itemId, String itemPrice, String additionalInfoString, int paymentPointId) {
        // Reaches the Payment overload that takes paymentPointId, so the caller's value is used
        // instead of the default 0.
        Payment.channelPurchaseLightly(activity, uniqueOrderId, itemId, itemPrice, additionalInfoString, paymentPointId);
    }

    @Deprecated
    public static void channelSubscribeLightly(Activity activity, String uniqueOrderId,
                                               String itemId, String itemPrice, String additionalInfoString) {
        // Subscriptions always go out with product type "subs" and payment point 0.
        Payment.channelSubscribeLightly(activity, uniqueOrderId, itemId, itemPrice, additionalInfoString);
    }

    @Deprecated
    public static void channelShare(Activity activity, int shareTo, String shareTitle,
                                    String shareDescription, String shareImageUrl, String shareLinkOrUrl,
                                    boolean isShareSessionInWeChat) {
        // The shareTo numbers here (1 WeChat up to 6 Naver) differ from the string channel ids
        // used by login and bind, where "4" means WeChat.
        Social.channelShare(activity, shareTo, shareTitle, shareDescription, shareImageUrl, shareLinkOrUrl, isShareSessionInWeChat);
    }

    /**
     * 获取Facebook操作功能组件实例。
     *
     * @return 功能组件实例
     */
    @Deprecated
    public static FacebookHelper getFacebookHelper() {
        // Returns the same FacebookHelper singleton as Support.getFacebookHelper.
        return FacebookHelper.getInstance();
    }

    /**
     * 获取LINE操作功能组件实例。
     *
     * @return 功能组件实例
     */
    @Deprecated
    public static LINEHelper getLINEHelper() {
        // Returns the LINEHelper singleton; Support has no LINE getter, so this is the only LINE
        // accessor in this class.
        return LINEHelper.getInstance();
    }

    @Deprecated
    public static void mailBindRequestLightLy(String email, String verifyCode, String password) {
        // Positional forward; mail bind requests pass no isCanOperate gate and no login check.
        Account.mailBindRequestLightLy(email, verifyCode, password);
    }

    @Deprecated
    public static void mailBindVerifyLightly(String email, OnSimpleActionCallback onSimpleActionCallback) {
        // Forwards to Account.mailBindVerifyLightly, which requests a mail bind code from the
        // helper with no operation gate.
        Account.mailBindVerifyLightly(email, onSimpleActionCallback);
    }

    @Deprecated
    public static void mailLoginLightly(Activity activity, String accountName, String password) {
        // Forwards to the gated Account.mailLoginLightly, which logs in through loginWithAccount.
        Account.mailLoginLightly(activity, accountName, password);
    }

    @Deprecated
    public static void mobileBindRequestLightly(String phoneNumber, String verifyCode, String password) {
        // Positional forward to Account.mobileBindRequestLightly and then to the helper's
        // bindMobileAccount, with no gate.
        Account.mobileBindRequestLightly(phoneNumber, verifyCode, password);
    }

    @Deprecated
    public static void mobileBindVerifyLightly(String phoneNumber,
                                               OnSimpleActionCallback onSimpleActionCallback) {
        // Calls the same helper method, requestMobileBindCode, that
        // Account.mobileBindVerifyLightly uses, so both routes behave alike.
        EglsPlatformHelper.getInstance().requestMobileBindCode(phoneNumber, onSimpleActionCallback);
    }

    @Deprecated
    public static void mobileLoginLightly(Activity activity, String accountName, String password) {
        // Forwards to the gated Account.mobileLoginLightly, which uses the same loginWithAccount
        // path as mail login.
        Account.mobileLoginLightly(activity, accountName, password);
    }

    @Deprecated
    public static void mailRegisterRequestLightly(String email, String verifyCode, String password) {
        // Forwards to the gated Account.mailRegisterRequestLightly, which ends in registerMail.
        Account.mailRegisterRequestLightly(email, verifyCode, password);
    }

    @Deprecated
    public static void mailRegisterVerifyLightly(String email,
                                                 OnSimpleActionCallback onSimpleActionCallback) {
        // Forwards to the gated Account.mailRegisterVerifyLightly, which requests a mail register
        // code.
        Account.mailRegisterVerifyLightly(email, onSimpleActionCallback);
    }

    @Deprecated
    public static void pwdResetCaptchaLightly(String userName,
                                              OnSimpleActionCallback onSimpleActionCallback) {
        // Forwards to the gated Account.pwdResetCaptchaLightly.
        Account.pwdResetCaptchaLightly(userName, onSimpleActionCallback);
    }

    @Deprecated
    public static void pwdModifyLightly(String newPassword,
                                        OnSimpleActionCallback onSimpleActionCallback) {
        // Forwards to the gated Account.pwdModifyLightly, whose helper call always gets null as
        // the old password.
        Account.pwdModifyLightly(newPassword, onSimpleActionCallback);
    }

    @Deprecated
    public static void pwdResetRequestLightly(String captcha, String newPassword,
                                              OnSimpleActionCallback onSimpleActionCallback) {
        // Forwards to the gated Account.pwdResetRequestLightly.
        Account.pwdResetRequestLightly(captcha, newPassword, onSimpleActionCallback);
    }

    @Deprecated
    public static void mobileRegisterRequestLightly(String phoneNumber, String verifyCode, String password) {
        // Positional forward to the gated Account.mobileRegisterRequestLightly, which ends in
        // registerMobile.
        Account.mobileRegisterRequestLightly(phoneNumber, verifyCode, password);
    }

    @Deprecated
    public static void mobileRegisterVerifyLightly(String phoneNumber,
                                                   OnSimpleActionCallback onSimpleActionCallback) {
        // Forwards to the gated Account.mobileRegisterVerifyLightly.
        Account.mobileRegisterVerifyLightly(phoneNumber, onSimpleActionCallback);
    }

    /**
     * Every Web call does nothing unless EglsPlatformBase.isWebMode is set and methodName is
     * non-empty; methodName goes into the script unescaped, so it must already be a valid
     * JavaScript function reference.
     */
    public static class Web {

        /**
         * 在网页模式下调用JS方法，参数为单个字符串（可为空）。
         */
        public static void callJSMethodWithJsonStr(String methodName, String jsonStr) {
            if (EglsPlatformBase.isWebMode && !FormatUtil.isEmpty(methodName)) {
                if (jsonStr != null && jsonStr.length() != 0) {
                    // Example: methodName "onPay" with jsonStr {"msg":"it's"} loads
                    // javascript:onPay('{"msg":"it\'s"}'), so the page receives the JSON as one
                    // string and parses it itself.
                    EglsPlatformHelper.getInstance().getWebView().loadUrl("javascript:" + methodName + "('" + escapeJsString(jsonStr) + "')");
                    return;
                }
                // A null or empty jsonStr calls the function with no arguments rather than with an
                // empty string.
                EglsPlatformHelper.getInstance().getWebView().loadUrl("javascript:" + methodName + "()");
            }
        }

        /**
         * 在网页模式下调用JS方法，每个参数都作为字符串传入。
         */
        public static void callJSMethodWithParams(String methodName, String[] params) {
            if (EglsPlatformBase.isWebMode && !FormatUtil.isEmpty(methodName)) {
                if (params != null && params.length != 0) {
                    // Each element becomes a quoted, escaped literal followed by a comma; ["a",
                    // null] builds 'a','null', because escapeJsString returns "null" for a null
                    // element and the loop still wraps it in quotes, so JavaScript receives the
                    // text null.
                    String joined = "";
                    for (int i = 0; i < params.length; i++) {
                        joined = joined + "'" + escapeJsString(params[i]) + "',";
                    }
                    // 去掉末尾多余的逗号
                    String args = joined.substring(0, joined.length() - 1);
                    // The trailing comma has been cut, so ["a","b"] loads javascript:f('a','b');
                    // params is non-empty on this path, so the substring never gets a negative
                    // length.
                    EglsPlatformHelper.getInstance().getWebView().loadUrl("javascript:" + methodName + "(" + args + ")");
                    return;
                }
                // Null or zero-length params call the function with no arguments.
                EglsPlatformHelper.getInstance().getWebView().loadUrl("javascript:" + methodName + "()");
            }
        }

        // 转义后可安全放入JS单引号字符串字面量中
        private static String escapeJsString(String value) {
            // Callers always wrap the result in single quotes, so a null value still produces a
            // string literal.
            if (value == null) {
                return "null";
            }
            // Backslashes must be doubled first: doing it after the quote step would double the
            // backslash just added before a quote and end the literal early. Example: a'b\c
            // becomes a\'b\\c. U+2028 and U+2029 count as line terminators in older JavaScript
            // engines and would break the literal if left raw.
            return value.replace("\\", "\\\\")
                    .replace("'", "\\'")
                    .replace("\n", "\\n")
                    .replace("\r", "\\r")
                    .replace("\u2028", "\\u2028")
                    .replace("\u2029", "\\u2029");
        }
    }

    /**
     * These setters only store values (addNecessaryPermission drops some first); none updates a
     * screen already showing, so each takes effect where the stored value is read afterwards.
     */
    public static class Config {

        public static void setPermissionContent(String content){
            // Overwrites the global Settings.permissionContent on every call; null is stored as
            // given.
            Settings.permissionContent = content;
        }

        /**
         * Unlike the other switches, this one goes to FloatMenuManager instead of an
         * EglsPlatformBase flag.
         */
        public static void setEnableShowFloateMenu(boolean enable) {FloatMenuManager.getInstance().setShowEnabled(enable);}

        public static void setEnableFloateMenuLogout(boolean enable) {
            EglsPlatformBase.isEnableFloateMenuLogout = enable;
        }

        /**
         * 添加flavorsBase包名。
         */
        public static void addFlavorsBasePackage(String flavorsBasePackage) {
            // The package name reaches the helper unchanged; nothing here checks it.
            EglsPlatformHelper.getInstance().setFlavorsBasePackage(flavorsBasePackage);
        }

        /**
         * 添加需要申请的Android权限。空值以及WRITE_EXTERNAL_STORAGE、SYSTEM_ALERT_WINDOW会被忽略。
         *
         * @param permission 需要添加的具体权限字符串信息
         */
        public static void addNecessaryPermission(String permission) {
            // Empty input, WRITE_EXTERNAL_STORAGE and SYSTEM_ALERT_WINDOW are dropped before
            // reaching the list; any other string, even one that is not a real permission, is
            // added as given.
            if(FormatUtil.isEmpty(permission)) return;
            if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) return;
            if (Manifest.permission.SYSTEM_ALERT_WINDOW.equals(permission)) return;
            EglsSupport.getInstance().getNecessaryPermissions().add(permission);
        }

        /**
         * 设置支付货币单位。
         *
         * @param currency 支付货币
         */
        public static void setUseCurrency(String currency) {
            // The currency string is passed on unchanged, including null or empty values.
            EglsPlatformHelper.getInstance().setPayCurrency(currency);
        }

        public static void setEnableBannerSwitch(boolean enable) {
            // Stored as a static flag on EglsPlatformBase and read elsewhere.
            EglsPlatformBase.isEnableBannerSwitch = enable;
        }

        /**
         * 设置访问服务器所使用的地址类型。
         *
         * @param serverIndex 地址类型值
         */
        public static void setUseServerType(int serverIndex) {
            // The same setter the deprecated EglsPlatform.setUseServerType reaches; the index is
            // not range-checked here.
            EglsPlatformHelper.getInstance().setServerIndex(serverIndex);
        }

        /**
         * 设置是否使用沙盒支付模式。
         *
         * @param enable true表示启用，false不启用
         */
        public static void setUsePurchaseSandbox(boolean enable) {
            // Also the target of the deprecated EglsPlatform.setUsePurchaseSandbox.
            EglsPlatformHelper.getInstance().setSandboxMode(enable);
        }

        public static void setEnableAliPay(boolean enable) {
            // Payment switches are plain static flags; changing one leaves the other as it was.
            EglsPlatformBase.isEnableAliPay = enable;
        }

        public static void setEnableWeChatPay(boolean enable) {
            EglsPlatformBase.isEnableWeChatPay = enable;
        }

        /**
         * 设置是否启用微信登录方式。
         *
         * @param enable true表示启用，false不启用
         */
        public static void setEnableWeChatSignIn(boolean enable) {
            // Each sign-in switch writes only its own EglsPlatformBase flag, so the switches are
            // independent and all keep their last value for the process.
            EglsPlatformBase.isEnableWeChatSignIn = enable;
        }

        /**
         * 设置是否启用Guest登录方式。
         *
         * @param enable true表示启用，false不启用
         */
        public static void setEnableGuestSignIn(boolean enable){
            EglsPlatformBase.isEnableGuestSignIn = enable;
        }

        /**
         * 设置是否启用QQ登录方式。
         *
         * @param enable true表示启用，false不启用
         */
        public static void setEnableQQSignIn(boolean enable) {
            EglsPlatformBase.isEnableQQSignIn = enable;
        }

        /**
         * 设置是否启用Facebook登录方式。
         *
         * @param enable true表示启用，false不启用
         */
        public static void setEnableFacebookSignIn(boolean enable) {
            EglsPlatformBase.isEnableFacebookSignIn = enable;
        }

        /**
         * 设置是否启用Google登录方式。
         *
         * @param enable true表示启用，false不启用
         */
        public static void setEnableGoogleSignIn(boolean enable) {
            EglsPlatformBase.isEnableGoogleSignIn = enable;
        }

        /**
         * 设置是否启用Line登录方式。
         *
         * @param enable true表示启用，false不启用
         */
        public static void setEnableLineSignIn(boolean enable) {
            EglsPlatformBase.isEnableLineSignIn = enable;
        }

        /**
         * 设置是否启用GamePlus登录方式。
         *
         * @param enable true表示启用，false不启用
         */
        public static void setEnableGamePlusSignIn(boolean enable) {
            EglsPlatformBase.isEnableGamePlusSignIn = enable;
        }

        /**
         * 设置是否启用CR登录方式。
         *
         * @param enable true表示启用，false不启用
         */
        public static void setEnableCRSignIn(boolean enable) {
            EglsPlatformBase.isEnableCRSignIn = enable;
        }

        /**
         * 设置是否启用平台自有账号登录。
         *
         * @param enable true表示启用，false不启用
         */
        public static void setEnableEglsSignIn(boolean enable) {
            // Controls the platform's own account login; mobile login has its own separate switch
            // below.
            EglsPlatformBase.isEnableEglsSignIn = enable;
        }

        public static void setEnableMobileSignIn(boolean enable) {
            EglsPlatformBase.isEnableMobileSignIn = enable;
        }
    }

    /**
     * Most operations share one gate: when EglsPlatformBase.isCanOperate is false the call returns
     * silently, otherwise mOperationCDT is started before the request goes out. Channel bind
     * requires a logged-in account instead, and the mobile and mail bind requests skip both
     * checks.
     */
    public static class Account {

        /**
         * 登出当前账号。
         */
        public static void eglsLogout() {
            // Only sets the helper's backgrounded flag; it opens no screen and does not check
            // whether an account is logged in.
            EglsPlatformHelper.getInstance().setBackgrounded(true);
        }

        /**
         * 登出当前账号并重新打开登录界面，未登录时不做处理。
         */
        public static void eglsSwitch(Activity activity) {
            // With no logged-in account this returns before touching the flag, so it never opens
            // the sign-in screen for a user who is not signed in.
            if (EglsPlatformHelper.getInstance().getLoggedInAccount() == null) return;
            EglsPlatformHelper.getInstance().setBackgrounded(true);
            Intent intent = new Intent(activity, EglsSignInActivity.class);
            activity.startActivity(intent);
        }

        /**
         * 打开登录界面。
         *
         * @param activity  当前的Activity实例
         * @param loginMode 登录界面的业务类型
         */
        public static void eglsLogin(Activity activity, int loginMode) {
            // Dropped silently while isCanOperate is false; no callback reports the refusal.
            if (!EglsPlatformBase.isCanOperate) return;
            Intent intent = new Intent(activity, EglsSignInActivity.class);
            EglsPlatformBase.mOperationCDT.start();
            // The mode is stored before startActivity, so it is already set when the sign-in
            // screen starts.
            EglsPlatformBase.setLoginMode(loginMode);
            activity.startActivity(intent);
        }

        /**
         * 打开用户中心；需要绑定的账号则直接开始绑定流程。
         *
         * @param activity 当前的Activity实例
         */
        public static void eglsUserCenter(Activity activity) {
            // Does nothing before an account is logged in; an account that needs binding goes to
            // the bind flow instead of the user center.
            if (EglsPlatformHelper.getInstance().getLoggedInAccount() == null) return;
            if (EglsPlatformHelper.getInstance().getLoggedInAccount().needsBind()) {
                EglsPlatformHelper.getInstance().startChannelBind(activity);
            } else {
                Intent intent = new Intent(activity, EglsUserCenterActivity.class);
                activity.startActivity(intent);
            }
        }

        /**
         * 开始账号绑定，未登录时不做处理。
         *
         * @param activity 当前的Activity实例
         * @param bindMode 绑定界面的业务类型
         */
        public static void eglsBind(Activity activity, int bindMode) {
            if (EglsPlatformHelper.getInstance().getLoggedInAccount() == null) return;
            // The bind mode is stored before startChannelBind, so the flow started there sees it.
            EglsPlatformBase.setBindMode(bindMode);
            EglsPlatformHelper.getInstance().startChannelBind(activity);
        }

        /**
         * 游戏进入账号后调用。
         *
         * @param activity activity实例
         */
        public static void onAccountEnter(Activity activity) {
            // All steps run inside one try block, so an exception in any of them, for example a
            // null account at isGoogleAchievementEnabled, is printed and the remaining steps,
            // including requestSdkActivity, are skipped.
            try {
                // The MyCard, Naver and Google Games steps run only when isCNPublishment is false;
                // otherwise control goes straight to requestSdkActivity.
                if (!EglsSupport.getInstance().isCNPublishment()) {
                    MyCardHelper.getInstance().checkUnFinishedPurchase(activity);
                    // 按需打开一次Naver社区
                    if (EglsPlatformBase.isEnableOpenNaverCafeOnEnterGame) {
                        NaverHelper.getInstance().requestNaverCafe(activity, 0, EglsNative.getUserId(), false, false);
                        // Clearing the flag after the request means the cafe opens on the first
                        // account entry only, until something sets the flag again.
                        EglsPlatformBase.isEnableOpenNaverCafeOnEnterGame = false;
                    }
                    // Google成就登录或登出
                    if(EglsPlatformHelper.getInstance().getLoggedInAccount().isGoogleAchievementEnabled()) {
                        // Follows the account's own setting on every entry, so an account without
                        // achievements enabled is actively signed out rather than left as it was.
                        GoogleGamesHelper.getInstance().signInAchievement();
                    }else{
                        GoogleGamesHelper.getInstance().signOutAchievement();
                    }

                }
                // Runs for every publishment, always with an empty string argument.
                EglsPlatformHelper.getInstance().requestSdkActivity("");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public static void mailRegisterRequestLightly(String userName, String verifyCode, String password) {

            if (!EglsPlatformBase.isCanOperate) return;
            // In every gated method here the timer starts only after the gate passes and before
            // the helper request.
            EglsPlatformBase.mOperationCDT.start();

            // The three values go to registerMail unchanged; nothing is validated here.
            EglsPlatformHelper.getInstance().registerMail(userName, verifyCode, password);
        }

        public static void mailRegisterVerifyLightly(String userName, OnSimpleActionCallback callback) {

            if (!EglsPlatformBase.isCanOperate) return;
            EglsPlatformBase.mOperationCDT.start();

            // The result comes back only through the callback; a call refused by the gate never
            // invokes it.
            EglsPlatformHelper.getInstance().requestMailRegisterCode(userName, callback);
        }

        public static void mobileRegisterRequestLightly(String phoneNumber, String verifyCode, String password) {

            if (!EglsPlatformBase.isCanOperate) return;
            EglsPlatformBase.mOperationCDT.start();

            // Arguments go to registerMobile in the order received.
            EglsPlatformHelper.getInstance().registerMobile(phoneNumber, verifyCode, password);
        }

        public static void mobileRegisterVerifyLightly(String phoneNum, OnSimpleActionCallback callback) {

            if (!EglsPlatformBase.isCanOperate) return;
            EglsPlatformBase.mOperationCDT.start();

            // As with mail, a call refused by the gate leaves the callback uncalled.
            EglsPlatformHelper.getInstance().requestMobileRegisterCode(phoneNum, callback);
        }

        public static void mobileLoginLightly(Activity activity, String userName, String password) {

            if (!EglsPlatformBase.isCanOperate) return;
            EglsPlatformBase.mOperationCDT.start();

            // The float menu is hidden only when a user record exists, the same condition
            // showFloateMenu needs before it shows the menu.
            if (EglsNative.isHaveUserRecord()) {
                FloatMenuManager.getInstance().hideFloatMenu(activity);
            }
            // The trailing true is passed by every login path in this class.
            EglsPlatformHelper.getInstance().loginWithAccount(activity, userName, password, true);
        }

        public static void mailLoginLightly(Activity activity, String userName, String password) {

            if (!EglsPlatformBase.isCanOperate) return;
            EglsPlatformBase.mOperationCDT.start();

            if (EglsNative.isHaveUserRecord()) {
                FloatMenuManager.getInstance().hideFloatMenu(activity);
            }
            EglsPlatformHelper.getInstance().loginWithAccount(activity, userName, password, true);
        }

        /**
         * 通道登录。
         *
         * @param activity  activity实例
         * @param channelId "0"游客、"4"微信、"5"QQ、"2"Google、"3"Facebook、"6"CR，其它值则登录最后一次的账号
         */
        public static void channelLoginLightly(Activity activity, String channelId) {
            if (!EglsPlatformBase.isCanOperate) return;
            EglsPlatformBase.mOperationCDT.start();
            if (EglsNative.isHaveUserRecord()) {
                FloatMenuManager.getInstance().hideFloatMenu(activity);
            }

            // Null is turned into an empty id, which matches no branch and so logs in the last
            // account.
            if (null == channelId) channelId = "";

            // Exact string matches only: "3" goes to Facebook, while "1", "7" or " 3" match
            // nothing and fall through to loginLastAccount.
            if (channelId.equals("0")) {
                EglsPlatformHelper.getInstance().loginAsGuest(activity, true);
            } else if (channelId.equals("4")) {
                EglsPlatformHelper.getInstance().loginWithWeChat(activity, true);
            } else if (channelId.equals("5")) {
                EglsPlatformHelper.getInstance().loginWithQQ(activity, true);
            } else if (channelId.equals("2")) {
                EglsPlatformHelper.getInstance().loginWithGoogle(activity, true);
            } else if (channelId.equals("3")) {
                EglsPlatformHelper.getInstance().loginWithFacebook(activity, true);
            } else if(channelId.equals("6")) {
                EglsPlatformHelper.getInstance().loginWithCR(activity,true);
            } else {
                EglsPlatformHelper.getInstance().loginLastAccount(activity, true);
            }
        }

        public static void channelLogoutLightly(String channelId) {

            if (!EglsPlatformBase.isCanOperate) return;
            EglsPlatformBase.mOperationCDT.start();
            // The channel id is passed on unchecked, so null reaches setNeedLogout too.
            EglsPlatformHelper.getInstance().setNeedLogout(channelId);
        }

        /**
         * 通道绑定，未登录或通道不支持时不做处理。
         *
         * @param activity  当前的Activity实例
         * @param channelId "4"微信、"5"QQ、"2"Google、"3"Facebook、"6"CR
         */
        public static void channelBindLightly(Activity activity, String channelId) {
            // Not gated by isCanOperate; the only requirement is a logged-in account.
            if (EglsPlatformHelper.getInstance().getLoggedInAccount() == null) return;

            if (null == channelId) channelId = "";

            // Null or unknown ids, including "0" for guest, match no branch, so nothing happens
            // and nothing is reported.
            if (channelId.equals("4")) {
                EglsPlatformHelper.getInstance().relogWithWeChat(activity);
            } else if (channelId.equals("5")) {
                EglsPlatformHelper.getInstance().relogWithQQ(activity);
            } else if (channelId.equals("2")) {
                EglsPlatformHelper.getInstance().relogWithGoogle(activity);
            } else if (channelId.equals("3")) {
                EglsPlatformHelper.getInstance().relogWithFacebook(activity);
            } else if(channelId.equals("6")) {
                EglsPlatformHelper.getInstance().relogWithCR(activity);
            }
        }

        public static void mobileBindRequestLightly(String phoneNumber, String verifyCode, String password) {
            // No gate and no login check; the arguments go to bindMobileAccount in order.
            EglsPlatformHelper.getInstance().bindMobileAccount(phoneNumber, verifyCode, password);
        }

        public static void mobileBindVerifyLightly(String phoneNumber, OnSimpleActionCallback callback) {
            // Ungated; the helper reports through the callback.
            EglsPlatformHelper.getInstance().requestMobileBindCode(phoneNumber, callback);
        }

        public static void mailBindRequestLightLy(String userName, String verifyCode, String password) {
            // Ungated; the arguments go to bindMailAccount in order.
            EglsPlatformHelper.getInstance().bindMailAccount(userName, verifyCode, password);
        }

        public static void mailBindVerifyLightly(String userName, OnSimpleActionCallback callback) {
            // Ungated request for a mail bind code, reported through the callback.
            EglsPlatformHelper.getInstance().requestMailBindCode(userName, callback);
        }

        public static void pwdResetCaptchaLightly(String userName, OnSimpleActionCallback callback) {

            if (!EglsPlatformBase.isCanOperate) return;
            EglsPlatformBase.mOperationCDT.start();

            // Gated like login, so rapid repeated captcha requests are dropped while isCanOperate
            // is false.
            EglsPlatformHelper.getInstance().requestPasswordResetCaptcha(userName, callback);
        }

        public static void pwdResetRequestLightly(String captcha, String newPassword, OnSimpleActionCallback callback) {

            if (!EglsPlatformBase.isCanOperate) return;
            EglsPlatformBase.mOperationCDT.start();

            // Captcha and new password go to requestResetPassword in that order.
            EglsPlatformHelper.getInstance().requestResetPassword(captcha, newPassword, callback);
        }

        public static void pwdModifyLightly(String newPassword, OnSimpleActionCallback callback) {

            if (!EglsPlatformBase.isCanOperate) return;
            EglsPlatformBase.mOperationCDT.start();

            // The old password given to requestPasswordChange is always null here; only
            // newPassword and the callback come from the caller.
            EglsPlatformHelper.getInstance().requestPasswordChange(null, newPassword, callback);
        }

    }

    /**
     * Every method ends in startPurchase with product type "inapp" or "subs" and a payment point
     * id; the overloads without an id always send 0.
     */
    public static class Payment {
        /**
         * 请求购买物品。
         */
        @Deprecated
        public static void channelPurchaseLightly(Activity activity, String uniqueOrderId,
                                                  String itemId, String itemPrice, String payload) {
            // Same as the six-argument overload called with paymentPointId 0.
            EglsPlatformHelper.getInstance().startPurchase(activity, uniqueOrderId, itemId, itemPrice, payload,"inapp",0);
        }

        /**
         * 请求购买物品。
         */
        public static void channelPurchaseLightly(Activity activity, String uniqueOrderId,
                                                  String itemId, String itemPrice, String payload,int paymentPointId) {
            // paymentPointId is passed through unchanged, with no range check.
            EglsPlatformHelper.getInstance().startPurchase(activity, uniqueOrderId, itemId, itemPrice, payload,"inapp",paymentPointId);
        }

        /**
         * 请求购买物品(订阅)。
         */
        public static void channelSubscribeLightly(Activity activity, String uniqueOrderId,
                                                   String itemId, String itemPrice, String payload) {
            // Subscriptions carry product type "subs" and never a payment point other than 0.
            EglsPlatformHelper.getInstance().startPurchase(activity, uniqueOrderId, itemId, itemPrice, payload,"subs",0);
        }

        /**
         * 请求购买物品。
         */
        @Deprecated
        public static void eglsPurchase(Activity activity, String uniqueOrderId, String itemId, String itemPrice, String payload) {
            // Equivalent to channelPurchaseLightly without a payment point: "inapp" with 0.
            EglsPlatformHelper.getInstance().startPurchase(activity, uniqueOrderId, itemId, itemPrice, payload,"inapp",0);
        }

        /**
         * 请求购买物品。
         */
        public static void eglsPurchase(Activity activity, String uniqueOrderId, String itemId, String itemPrice, String payload,int paymentPointId) {
            // Same call as the six-argument channelPurchaseLightly.
            EglsPlatformHelper.getInstance().startPurchase(activity, uniqueOrderId, itemId, itemPrice, payload,"inapp",paymentPointId);
        }

        /**
         * 请求购买物品(订阅)。
         */
        public static void eglsSubscribe(Activity activity, String uniqueOrderId, String itemId, String itemPrice, String payload) {
            // Same call as channelSubscribeLightly.
            EglsPlatformHelper.getInstance().startPurchase(activity, uniqueOrderId, itemId, itemPrice, payload,"subs",0);
        }

    }

    public static class Social {

        /**
         * 分享。有链接时分享链接，否则有图片时分享图片，否则分享文字。
         * 回调状态：0成功，1取消，2失败。
         *
         * @param activity          当前的Activity实例
         * @param shareTo           1微信、2微博、3QQ、4Facebook、5LINE、6Naver
         * @param shareTitle        分享标题
         * @param shareDetail       分享内容
         * @param sharePicUrl       分享图片的地址
         * @param shareUrl          分享内容的链接地址
         * @param sessionOrTimeline 仅微信使用的分享目标开关
         */
        public static void channelShare(
                final Activity activity,
                final int shareTo, final String shareTitle, final String shareDetail,
                final String sharePicUrl, final String shareUrl, final boolean sessionOrTimeline) {
            // shareTo values outside 1 to 6 match no case, so the method returns and no callback
            // fires. Each case builds a callback that maps success, cancel and error to status 0,
            // 1 and 2 on the SDKActionHandler, skipped when no handler is registered.
            switch (shareTo) {
                case 3: {
                    TencentHelper.TencentShareCallback callback = new TencentHelper.TencentShareCallback() {
                        @Override
                        public void onSuccess() {
                            if (EglsSupport.getInstance().isHaveSDKActionHandler())
                                EglsSupport.getInstance().getSDKActionHandler().onHandleShare(0, shareTo, "");
                        }

                        @Override
                        public void onError(int errorCode, String errorMessage) {
                            if (EglsSupport.getInstance().isHaveSDKActionHandler())
                                EglsSupport.getInstance().getSDKActionHandler().onHandleShare(2, shareTo, "");
                        }

                        @Override
                        public void onCancel() {
                            if (EglsSupport.getInstance().isHaveSDKActionHandler())
                                EglsSupport.getInstance().getSDKActionHandler().onHandleShare(1, shareTo, "");
                        }
                    };
                    // Content is chosen link first, then image, then text; with all three empty
                    // the method returns and no callback ever fires. Example: an empty shareUrl
                    // with sharePicUrl set gives an image share even if shareDetail is filled.
                    if (FormatUtil.isEmpty(shareUrl)) {
                        if (FormatUtil.isEmpty(sharePicUrl)) {
                            if (FormatUtil.isEmpty(shareDetail)) return;
                            TencentHelper.getInstance().shareText(activity, shareTitle, shareDetail, callback);
                        } else {
                            // The QQ image share uses only the picture URL; title and detail are
                            // not sent.
                            TencentHelper.getInstance().shareImage(activity, sharePicUrl, callback);
                        }
                    } else {
                        // The QQ link share sends title, detail and URL but no picture.
                        TencentHelper.getInstance().shareLink(activity, shareTitle, shareDetail, shareUrl, callback);
                    }
                    break;
                }

                case 2: {
                    WeiBoHelper.WeiBoShareCallback callback = new WeiBoHelper.WeiBoShareCallback() {
                        @Override
                        public void onSuccess() {
                            if (EglsSupport.getInstance().isHaveSDKActionHandler())
                                EglsSupport.getInstance().getSDKActionHandler().onHandleShare(0, shareTo, "");
                        }

                        @Override
                        public void onError(int errorCode, String errorMessage) {
                            // WeiBo passes its error message to the handler, as WeChat does; QQ,
                            // Facebook, LINE and Naver report an empty message.
                            if (EglsSupport.getInstance().isHaveSDKActionHandler())
                                EglsSupport.getInstance().getSDKActionHandler().onHandleShare(2, shareTo, errorMessage);
                        }

                        @Override
                        public void onCancel() {
                            if (EglsSupport.getInstance().isHaveSDKActionHandler())
                                EglsSupport.getInstance().getSDKActionHandler().onHandleShare(1, shareTo, "");
                        }
                    };
                    if (FormatUtil.isEmpty(shareUrl)) {
                        if (FormatUtil.isEmpty(sharePicUrl)) {
                            if (FormatUtil.isEmpty(shareDetail)) return;
                            WeiBoHelper.getInstance().shareText(activity, shareTitle, shareDetail, callback);
                        } else {
                            // Unlike QQ, the WeiBo image share keeps the title and detail
                            // alongside the picture.
                            WeiBoHelper.getInstance().shareImage(activity, shareTitle, shareDetail, sharePicUrl, callback);
                        }
                    } else {
                        // The WeiBo link share also sends the picture URL, which may be empty.
                        WeiBoHelper.getInstance().shareLink(activity, shareTitle, shareDetail, sharePicUrl, shareUrl, callback);
                    }
                    break;
                }
                case 1: {
                    WeChatSocialHelper.WeChatShareCallback callback = new WeChatSocialHelper.WeChatShareCallback() {
                        @Override
                        public void onSuccess() {
                            if (EglsSupport.getInstance().isHaveSDKActionHandler())
                                EglsSupport.getInstance().getSDKActionHandler().onHandleShare(0, shareTo, "");
                        }

                        @Override
                        public void onError(int errorCode, String errorMessage) {
                            if (EglsSupport.getInstance().isHaveSDKActionHandler())
                                EglsSupport.getInstance().getSDKActionHandler().onHandleShare(2, shareTo, errorMessage);
                        }

                        @Override
                        public void onCancel() {
                            if (EglsSupport.getInstance().isHaveSDKActionHandler())
                                EglsSupport.getInstance().getSDKActionHandler().onHandleShare(1, shareTo, "");
                        }
                    };
                    if (FormatUtil.isEmpty(shareUrl)) {
                        if (FormatUtil.isEmpty(sharePicUrl)) {
                            if (FormatUtil.isEmpty(shareDetail)) return;
                            // The WeChat text share sends only the detail; sessionOrTimeline is
                            // passed to every WeChat call and to no other platform.
                            WeChatSocialHelper.getInstance().shareText(activity, shareDetail, sessionOrTimeline, callback);
                        } else {
                            WeChatSocialHelper.getInstance().shareImage(activity, sharePicUrl, sessionOrTimeline, callback);
                        }
                    } else {
                        // The WeChat link share is the only call here that uses all the content
                        // fields plus the session switch.
                        WeChatSocialHelper.getInstance().shareLink(activity, shareTitle, shareDetail, sharePicUrl, shareUrl, sessionOrTimeline, callback);
                    }
                    break;
                }
                case 4: {
                    FacebookHelper.FacebookShareCallback callback = new FacebookHelper.FacebookShareCallback() {
                        @Override
                        public void onSuccess() {
                            if (EglsSupport.getInstance().isHaveSDKActionHandler())
                                EglsSupport.getInstance().getSDKActionHandler().onHandleShare(0, shareTo, "");
                        }

                        @Override
                        public void onCancel() {
                            if (EglsSupport.getInstance().isHaveSDKActionHandler())
                                EglsSupport.getInstance().getSDKActionHandler().onHandleShare(1, shareTo, "");
                        }

                        @Override
                        public void onError(String error) {
                            if (EglsSupport.getInstance().isHaveSDKActionHandler())
                                EglsSupport.getInstance().getSDKActionHandler().onHandleShare(2, shareTo, "");
                        }
                    };
                    if (FormatUtil.isEmpty(shareUrl)) {
                        // Facebook不支持纯文字分享
                        if (FormatUtil.isEmpty(sharePicUrl)) {
                            // With no link and no picture the Facebook case makes no share call:
                            // an empty detail returns, a non-empty detail reaches break, and in
                            // both cases no callback is reported.
                            if (FormatUtil.isEmpty(shareDetail)) return;
                        } else {
                            // The Facebook image share sends only the picture URL.
                            FacebookHelper.getInstance().shareImage(activity, sharePicUrl, callback);
                        }
                    } else {
                        // The Facebook link share sends only the URL; title, detail and picture
                        // are not sent.
                        FacebookHelper.getInstance().shareLink(activity, shareUrl, callback);
                    }
                    break;
                }
                case 5: {
                    LINEHelper.LINEShareCallback callback = new LINEHelper.LINEShareCallback() {
                        @Override
                        public void onSuccess() {
                            if (EglsSupport.getInstance().isHaveSDKActionHandler())
                                EglsSupport.getInstance().getSDKActionHandler().onHandleShare(0, shareTo, "");
                        }

                        @Override
                        public void onCancel() {
                            if (EglsSupport.getInstance().isHaveSDKActionHandler())
                                EglsSupport.getInstance().getSDKActionHandler().onHandleShare(1, shareTo, "");
                        }

                        @Override
                        public void onError(String error) {
                            if (EglsSupport.getInstance().isHaveSDKActionHandler())
                                EglsSupport.getInstance().getSDKActionHandler().onHandleShare(2, shareTo, "");
                        }
                    };
                    if (FormatUtil.isEmpty(shareUrl)) {
                        if (FormatUtil.isEmpty(sharePicUrl)) {
                            if (FormatUtil.isEmpty(shareDetail)) return;
                            // The LINE text share sends only the detail; the title is not used in
                            // any LINE call.
                            LINEHelper.getInstance().shareText(activity, shareDetail, callback);
                        } else {
                            LINEHelper.getInstance().shareImage(activity, sharePicUrl, callback);
                        }
                    } else {
                        // The LINE link share sends only the URL.
                        LINEHelper.getInstance().shareLink(activity, shareUrl, callback);
                    }
                    break;
                }
                case 6: {
                    NaverHelper.NaverShareCallback callback = new NaverHelper.NaverShareCallback() {
                        @Override
                        public void onSuccess() {
                            if (EglsSupport.getInstance().isHaveSDKActionHandler())
                                EglsSupport.getInstance().getSDKActionHandler().onHandleShare(0, shareTo, "");
                        }

                        @Override
                        public void onError(int errorCode, String errorMessage) {
                            if (EglsSupport.getInstance().isHaveSDKActionHandler())
                                EglsSupport.getInstance().getSDKActionHandler().onHandleShare(2, shareTo, "");
                        }

                        @Override
                        public void onCancel() {
                            if (EglsSupport.getInstance().isHaveSDKActionHandler())
                                EglsSupport.getInstance().getSDKActionHandler().onHandleShare(1, shareTo, "");
                        }
                    };
                    if (FormatUtil.isEmpty(shareUrl)) {
                        if (FormatUtil.isEmpty(sharePicUrl)) {
                            if (FormatUtil.isEmpty(shareDetail)) return;
                            // Naver text shares include the title.
                            NaverHelper.getInstance().shareText(activity, shareTitle, shareDetail, callback);
                        } else {
                            // The Naver image share keeps title and detail alongside the picture.
                            NaverHelper.getInstance().shareImage(activity, shareTitle, shareDetail, sharePicUrl, callback);
                        }
                    } else {
                        // With a link, Naver still uses shareText, with shareUrl in place of the
                        // detail, so the detail text is not sent.
                        NaverHelper.getInstance().shareText(activity, shareTitle, shareUrl, callback);
                    }
                    break;
                }
            }
        }


        /**
         * 启动Facebook操作界面。
         */
        public static void openFacebookOperation(Activity activity, boolean isEnableJoin, boolean isEnableShare,
                                                 OnSimpleActionCallback callback, OnSimpleActionCallback shareCallback) {
            // Both callbacks are stored on the helper, through setAccountQueryCallback and
            // setLogoutCallback, before the screen is started.
            EglsPlatformHelper.getInstance().setAccountQueryCallback(callback);
            EglsPlatformHelper.getInstance().setLogoutCallback(shareCallback);
            Intent i = new Intent(activity, EglsOperationActivity.class);
            // EglsOperationActivity takes its mode from the "activityType" string extra; the join
            // and share switches travel as boolean extras.
            i.putExtra("activityType", "FACEBOOK_OPERATION");
            i.putExtra("isEnableJoin", isEnableJoin);
            i.putExtra("isEnableShare", isEnableShare);
            activity.startActivity(i);
        }

        /**
         * 启动应用评分界面。
         *
         * @param activity 用于启动界面的 {@link Activity}
         */
        public static void openFiveStarReview(Activity activity, OnSimpleActionCallback callback) {
            // The review callback is stored in the helper's account change callback slot before
            // the screen is launched.
            EglsPlatformHelper.getInstance().setAccountChangeCallback(callback);
            Intent i = new Intent(activity, EglsOperationActivity.class);
            // "APP_RATING" selects the rating mode of the shared operation screen.
            i.putExtra("activityType", "APP_RATING");
            activity.startActivity(i);
        }

        /**
         * 启动LINE推广界面。
         *
         * @param activity 用于启动界面的 {@link Activity}
         * @param callback 接收回调信息的接口
         */
        public static void openLINEPromotion(Activity activity, OnSimpleActionCallback callback) {
            // The promotion callback is stored in the helper's channel bind callback slot before
            // launch.
            EglsPlatformHelper.getInstance().setChannelBindCallback(callback);
            Intent i = new Intent(activity, EglsOperationActivity.class);
            // "LINE_PROMOTION" selects the LINE promotion mode of the same operation screen.
            i.putExtra("activityType", "LINE_PROMOTION");
            activity.startActivity(i);
        }
    }

    public static class Support {

        public static void accountQuery(OnSimpleActionCallback callback) {
            // Same call as the deprecated EglsPlatform.accountQuery.
            EglsPlatformHelper.getInstance().requestUserRecord(callback);
        }

        /**
         * 设置角色信息，为null时忽略。
         *
         * @param userData 角色信息内容
         */
        public static void setRoleInfo(Bundle userData) {
            // A null bundle is ignored silently; any other bundle is handed to updateRoleInfo as
            // is.
            if (null == userData) return;
            EglsPlatformHelper.getInstance().updateRoleInfo(userData);
        }

        /**
         * 获取Facebook操作功能组件实例。
         *
         * @return 功能组件实例
         */
        public static FacebookHelper getFacebookHelper() {
            // Same singleton the deprecated top-level getFacebookHelper returns.
            return FacebookHelper.getInstance();
        }

        /**
         * 获取FacebookLogger分析功能组件实例。
         * @return 功能组件实例
         */
        public static FacebookLogger getFacebookLogger() {
            // Returns the FacebookLogger singleton.
            return FacebookLogger.getInstance();
        }

        /**
         * 获取Google Games功能组件实例。
         * @return 功能组件实例
         */
        public static GoogleGamesHelper getGoogleGamesHelper() {
            // The same singleton onAccountEnter uses to sign achievements in or out.
            return GoogleGamesHelper.getInstance();
        }

        /**
         * 显示浮动菜单，没有用户记录时不做处理。
         *
         * @param activity 当前游戏的Activity实例
         */
        public static void showFloateMenu(Activity activity) {
            // Without a user record the float menu is left alone; the login methods apply the same
            // condition before hiding it.
            if (!EglsNative.isHaveUserRecord()) {
                return;
            }
            FloatMenuManager.getInstance().showFloatMenu(activity);
        }

        /**
         * 隐藏浮动菜单，没有用户记录时不做处理。
         *
         * @param activity 当前游戏的Activity实例
         */
        public static void hideFloateMenu(Activity activity) {
            // Same user-record condition as showFloateMenu, so show and hide stay paired.
            if (!EglsNative.isHaveUserRecord()) {
                return;
            }
            FloatMenuManager.getInstance().hideFloatMenu(activity);
        }

        public static void exit(final Activity activity) {
            // The dialog texts are read from the Application held by EglsSupport, not from the
            // passed activity.
            String title = EglsSupport.getInstance().getApplication().getString(R.string.egls_support_dialog_text_1);
            String confirm = EglsSupport.getInstance().getApplication().getString(R.string.egls_support_dialog_text_2);
            String cancel = EglsSupport.getInstance().getApplication().getString(R.string.egls_support_dialog_text_3);
            String msg = EglsSupport.getInstance().getApplication().getString(R.string.egls_agp_sys_tip_67);

            EglsDialog.Builder dialog = new EglsDialog.Builder(activity);
            dialog.setTitle(title);
            dialog.setMessage(msg);
            // Built non-cancelable, so the dialog is meant to close through one of its two
            // buttons, each reporting one onHandleExit result.
            dialog.setCancelable(false);
            dialog.setPositiveButton(confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                    if (EglsSupport.getInstance().isHaveSDKActionHandler()) {
                        // Confirm reports true; this code does not end the process itself, so
                        // without a handler nothing follows the dismiss.
                        EglsSupport.getInstance().getSDKActionHandler().onHandleExit(true);
                    }
                }
            });
            dialog.setNegativeButton(cancel, new DialogInterface.OnClickListener(){
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                    if (EglsSupport.getInstance().isHaveSDKActionHandler()) {
                        // Cancel reports false after dismissing, so the game can carry on.
                        EglsSupport.getInstance().getSDKActionHandler().onHandleExit(false);
                    }
                }
            });
            // The dialog is attached to the passed activity through the builder, so that activity
            // must still be showing.
            dialog.create().show();
        }
    }


}
