/*
 * Routes JSON command strings from the Unity side to an Activity that implements
 * EglsUnityMessageHandler, and prepares that Activity and EglsSupport at startup.
 * handleUnityMessage reads the numeric "action" field and hands the parsed object to one handle*
 * method. That method pulls typed fields with defaults and calls the matching handler method. The
 * handler reference is stored only by onCreate, so onCreate must run before any message or
 * back-press is forwarded. Init status reported through the listener registered in onCreate either
 * starts the game's sdkInit or ends the process via exitGame.
 */
package com.norlavex.unity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.norlavex.support.components.EglsSupport;
import com.norlavex.support.interfaces.BaseInitProcessListener;
import com.norlavex.support.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

import static com.norlavex.unity.EglsUnityConsts.*;

/**
 * 游戏Unity的桥梁类
 */
public class EglsUnityHelper {
    /**
     * Single shared instance, created lazily by the first getInstance call; it also keeps the
     * handler reference for the life of the process.
     */
    private static EglsUnityHelper instance;

    /**
     * Assigned only in onCreate from the Activity itself; every forwarding method calls through
     * it, so it must be set before messages or back-presses arrive.
     */
    private EglsUnityMessageHandler mUnityMessageHandler;


    public static EglsUnityHelper getInstance() {
        if (instance == null) {
            instance = new EglsUnityHelper();
        }
        return instance;
    }


    /**
     * 处理Unity的消息
     *
     * @param data
     */
    public void handleUnityMessage(String data) {
        LogUtil.debug("EglsUnityHelper -> onHandleUnityMessage():data = " + data);
        try {
            // 解析消息
            JSONObject json = new JSONObject(data);
            // The action is read as a string and then parsed, so both "1006" and 1006 in the JSON
            // give 1006. A missing field becomes "0", which falls to default and calls nothing.
            // Example: {"action":"1004"} leads to handleSdkSwitchAction.
            int action = Integer.parseInt(json.optString(KEY_ACTION, "0"));
            switch (action) {
                // SYS：系统接口
                case ACTION_SYS_ON_BACK_PRESSED:
                    // 应用返回
                    handleSysBackPressed();
                    break;

                case ACTION_SDK_LOGIN:
                    // 打开用户登录
                    handleSdkLoginAction(json);
                    break;
                case ACTION_SDK_LOGOUT:
                    // 用户登出
                    handleSdkLogoutAction();
                    break;
                // Actions 1003 and 1007 are recognised but do nothing here.
                case ACTION_SDK_USER_CENTER:
                case ACTION_SDK_CUSTOMER_SERVICE:
                    break;
                case ACTION_SDK_SWITCH:
                    // 打开切换用户
                    handleSdkSwitchAction();
                    break;
                case ACTION_SDK_FLOATE_ENABLE:
                    // 悬浮窗菜单开关
                    handleSdkFloateEnable(json);
                    break;
                case ACTION_SDK_PURCHASE:
                    // 支付
                    handleSdkPurchaseAction(json);
                    break;
                case ACTION_SDK_BIND:
                    // 账号绑定
                    handleSdkBindAction(json);
                    break;
                case ACTION_SDK_GET_EXTRA:
                    // 获取额外数据
                    handleSdkGetExtra();
                    break;
                case ACTION_SDK_TRACK_EVENT:
                    // 事件统计
                    handleSdkTrackEventAction(json);
                    break;
                case ACTION_SDK_SHOW_AD:
                    // 广告
                    handleSdkShowAdAction(json);
                    break;
                case ACTION_SDK_CHECK_REALNAME:
                    // 验证实名制
                    handleSdkCheckRealname(json);
                    break;
                case ACTION_SDK_AUTH_REALNAME:
                    // 提交实名信息
                    handleSdkAuthRealname(json);
                    break;

                case ACTION_CLIENT_RESET_LOCALE:
                    // 客户端重置国家或语言
                    handleClientResetLocale(json);
                    break;

                default:
                    break;
            }
        } catch (JSONException e) {
            // Malformed JSON is only logged; no handler method is called and nothing is reported
            // back to Unity.
            e.printStackTrace();
        }
    }

    /**
     * 初始化Application
     *
     * @param application
     * @param gameSdkType
     * @param sdkVersion
     */
    public void initApplication(Application application, int gameSdkType, String sdkVersion, String clientVersion) {
        // The arguments pass unchanged to EglsSupport, together with a fixed numeric constant.
        EglsSupport.getInstance().initApplication(application, gameSdkType, sdkVersion, clientVersion, 66866);
    }

    /**
     * 处理Activity的生命周期
     *
     * @param activity
     */
    public void onCreate(Activity activity) {
        // 若此Activity不是任务的根Activity且由启动器启动，则结束该Activity，防止重复启动
        if (activity != null && !activity.isTaskRoot()) {
            Intent intent = activity.getIntent();
            String action = intent.getAction();
            // Both the LAUNCHER category and the MAIN action must match; a non-root Activity
            // opened any other way continues with normal setup.
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && action.equals(Intent.ACTION_MAIN)) {
                activity.finish();
                return;
            }
        }
        // Without an Activity that implements EglsUnityMessageHandler there is nowhere to forward
        // commands, so the process is ended instead of continuing without a handler.
        if (!(activity instanceof EglsUnityMessageHandler)) {
            exitGame(activity);
            return;
        }
        this.mUnityMessageHandler = (EglsUnityMessageHandler) activity;
        // Status 0 calls the handler's sdkInit, status 2 ends the game, and any other status is
        // ignored. The listener is set before EglsSupport.onCreate runs, so it is already in place
        // for whatever that call reports.
        EglsSupport.getInstance().setUnityBaseInitProcessListener(new BaseInitProcessListener() {
            @Override
            public void onInitProcess(Activity activity, int status) {
                switch (status) {
                    case 0:
                        mUnityMessageHandler.sdkInit();
                        break;
                    case 2:
                        exitGame(activity);
                        break;
                    default:
                        break;
                }
            }
        });
        EglsSupport.getInstance().onCreate(activity, true);
    }


    // SYS
    public void handleSysBackPressed() {
        mUnityMessageHandler.sysBackPressed();
    }


    // CLIENT
    public void handleClientResetLocale(JSONObject json) {
        if (json != null) {
            // An absent locale is passed on as an empty string rather than being skipped.
            String locale = json.optString(KEY_LOCALE, "");
            mUnityMessageHandler.clientResetLocale(locale);
        }
    }


    // SDK
    public void handleSdkLoginAction(JSONObject json) {
        // Example: {"loginType":"classic","loginMode":"2"} calls sdkLoginClassic(2).
        // {"loginType":"lightly","accountType":"x"} calls sdkLoginLighty("x"). A missing loginType
        // counts as classic with mode 0, and any other loginType calls nothing.
        String loginType = json.optString(KEY_LOGIN_TYPE, TYPE_LOGIN_CLASSIC);
        int loginMode = 0;
        String accountType = "";

        if (loginType.equals(TYPE_LOGIN_CLASSIC)) {
            loginMode = Integer.parseInt(json.optString(KEY_LOGIN_MODE, "0"));
        } else if (loginType.equals(TYPE_LOGIN_LIGHTLY)) {
            accountType = json.optString(KEY_ACCOUNT_TYPE, "");
        }

        if (loginType.equals(TYPE_LOGIN_CLASSIC)) {
            mUnityMessageHandler.sdkLoginClassic(loginMode);
        } else if (loginType.equals(TYPE_LOGIN_LIGHTLY)) {
            mUnityMessageHandler.sdkLoginLighty(accountType);
        }
    }

    public void handleSdkLogoutAction() {
        mUnityMessageHandler.sdkLogout();
    }

    public void handleSdkSwitchAction() {
        mUnityMessageHandler.sdkSwitch();
    }

    public void handleSdkFloateEnable(JSONObject json) {
        if (json != null) {
            // A missing isEnable field shows the menu, since the default is true.
            boolean isEnable = json.optBoolean(KEY_IS_ENABLE, true);
            mUnityMessageHandler.sdkFloateEnable(isEnable);
        }
    }

    public void handleSdkPurchaseAction(JSONObject json) {
        if (json != null) {
            // Amount stays a string, "0.0" when absent. The levels default to 0 and isSubscription
            // to false, which makes the handler take the single-purchase path.
            String amount = json.optString(KEY_AMOUNT, "0.0");
            String productId = json.optString(KEY_PRODUCT_ID, "");
            String productName = json.optString(KEY_PRODUCT_NAME, "");
            String orderInfo = json.optString(KEY_ORDER_INFO, "");
            String serverId = json.optString(KEY_SERVER_ID, "");
            String roleId = json.optString(KEY_ROLE_ID, "");
            int roleLevel = json.optInt(KEY_ROLE_LEVEL, 0);
            int vipLevel = json.optInt(KEY_VIP_LEVEL, 0);
            boolean isSubscription = json.optBoolean(KEY_IS_SUBSCRIPTION, false);
            String extra = json.optString(KEY_EXTRA, "");

            mUnityMessageHandler.sdkPurchase(amount, productId, productName, orderInfo, serverId, roleId, roleLevel, vipLevel, isSubscription, extra);
        }
    }

    public void handleSdkBindAction(JSONObject json) {
        if (json != null) {
            // A missing bindType means classic, which needs no account type; any other unknown
            // value calls nothing.
            String bindType = json.optString(KEY_BIND_TYPE, TYPE_BIND_CLASSIC);
            if (bindType.equals(TYPE_BIND_CLASSIC)) {
                mUnityMessageHandler.sdkBind();
            } else if (bindType.equals(TYPE_BIND_LIGHTLY)) {
                String accountType = json.optString(KEY_ACCOUNT_TYPE, "");
                mUnityMessageHandler.sdkBindLightly(accountType);
            }
        }
    }

    public void handleSdkGetExtra() {
        mUnityMessageHandler.sdkGetExtra();
    }

    public void handleSdkTrackEventAction(JSONObject json) {
        if (json != null) {
            String trackEvent = json.optString(KEY_TRACK_EVENT, "");
            String trackData = json.optString(KEY_TRACK_DATA, "");
            mUnityMessageHandler.sdkTrackEvent(trackEvent, trackData);
        }
    }

    public void handleSdkShowAdAction(JSONObject json) {
        if (json != null) {
            String adType = json.optString(KEY_AD_TYPE, "");
            String adData = json.optString(KEY_AD_DATA, "");
            mUnityMessageHandler.sdkAdShow(adType, adData);
        }
    }

    public void handleSdkCheckRealname(JSONObject json) {
        if (json != null) {
            String channelUid = json.optString(KEY_CHANNEL_UID, "");
            mUnityMessageHandler.sdkCheckRealname(channelUid);
        }
    }

    public void handleSdkAuthRealname(JSONObject json) {
        if (json != null) {
            String channelUid = json.optString(KEY_CHANNEL_UID, "");
            mUnityMessageHandler.sdkAuthRealname(channelUid);
        }
    }


    /**
     * 退出游戏
     *
     * @param activity
     */
    public void exitGame(Activity activity) {
        // Finishes the given Activity if there is one, then kills the current process in every
        // case, so callers should not expect code after this call to run.
        if (activity != null) {
            activity.finish();
        }
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
