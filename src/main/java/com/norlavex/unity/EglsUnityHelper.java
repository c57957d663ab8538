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
            JSONObject obj = new JSONObject(data);
            // The action is read as a string and then parsed, so both "1006" and 1006 in the JSON
            // give 1006. A missing field becomes "0", which falls to default and calls nothing.
            // Example: {"action":"1004"} leads to handleSdkSwitchAction.
            int action = Integer.parseInt(obj.optString("action", "0"));
            switch (action) {
                // SYS：系统接口
                case 9001:
                    // 应用返回
                    handleSysBackPressed();
                    break;

                case 1001:
                    // 打开用户登录
                    handleSdkLoginAction(obj);
                    break;
                case 1002:
                    // 用户登出
                    handleSdkLogoutAction();
                    break;
                // Actions 1003 and 1007 are recognised but do nothing here.
                case 1003:
                case 1007:
                    break;
                case 1004:
                    // 打开切换用户
                    handleSdkSwitchAction();
                    break;
                case 1005:
                    // 悬浮窗菜单开关
                    handleSdkFloateEnable(obj);
                    break;
                case 1006:
                    // 支付
                    handleSdkPurchaseAction(obj);
                    break;
                case 1008:
                    // 账号绑定
                    handleSdkBindAction(obj);
                    break;
                case 1009:
                    // 获取额外数据
                    handleSdkGetExtra();
                    break;
                case 1011:
                    // 事件统计
                    handleSdkTrackEventAction(obj);
                    break;
                case 1012:
                    // 广告
                    handleSdkShowAdAction(obj);
                    break;
                case 1013:
                    // 验证实名制
                    handleSdkCheckRealname(obj);
                    break;
                case 1014:
                    // 提交实名信息
                    handleSdkAuthRealname(obj);
                    break;

                case 2001:
                    // 客户端重置国家或语言
                    handleClientResetLocale(obj);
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
    public void initApplication(Application application, int gameSdkType, String sdkVersion, String channelVersion) {
        // The arguments pass unchanged to EglsSupport, together with a fixed numeric constant.
        EglsSupport.getInstance().initApplication(application, gameSdkType, sdkVersion, channelVersion, 66866);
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
        if (activity == null || !(activity instanceof EglsUnityMessageHandler)) {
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
            String locale = json.optString("locale", "");
            mUnityMessageHandler.clientResetLocale(locale);
        }
    }


    // SDK
    public void handleSdkLoginAction(JSONObject json) {
        // Example: {"loginType":"classic","loginMode":"2"} calls sdkLoginClassic(2).
        // {"loginType":"lightly","accountType":"x"} calls sdkLoginLighty("x"). A missing loginType
        // counts as classic with mode 0, and any other loginType calls nothing.
        String loginType = json.optString("loginType", "classic");
        int loginMode = 0;
        String accountType = "";

        if (loginType.equals("classic")) {
            loginMode = Integer.parseInt(json.optString("loginMode", "0"));
        } else if (loginType.equals("lightly")) {
            accountType = json.optString("accountType", "");
        }

        if (loginType.equals("classic")) {
            mUnityMessageHandler.sdkLoginClassic(loginMode);
        } else if (loginType.equals("lightly")) {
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
            boolean isEnable = json.optBoolean("isEnable", true);
            mUnityMessageHandler.sdkFloateEnable(isEnable);
        }
    }

    public void handleSdkPurchaseAction(JSONObject json) {
        if (json != null) {
            // Amount stays a string, "0.0" when absent. The levels default to 0 and isSubscription
            // to false, which makes the handler take the single-purchase path.
            String amount = json.optString("amount", "0.0");
            String productId = json.optString("productId", "");
            String productName = json.optString("productName", "");
            String orderInfo = json.optString("orderInfo", "");
            String serverId = json.optString("serverId", "");
            String roleId = json.optString("roleId", "");
            int roleLevel = json.optInt("roleLevel", 0);
            int vipLevel = json.optInt("vipLevel", 0);
            boolean isSubscription = json.optBoolean("isSubscription", false);
            String extra = json.optString("extra", "");

            mUnityMessageHandler.sdkPurchase(amount, productId, productName, orderInfo, serverId, roleId, roleLevel, vipLevel, isSubscription, extra);
        }
    }

    public void handleSdkBindAction(JSONObject json) {
        if (json != null) {
            // A missing bindType means classic, which needs no account type; any other unknown
            // value calls nothing.
            String bindType = json.optString("bindType", "classic");
            if (bindType.equals("classic")) {
                mUnityMessageHandler.sdkBind();
            } else if (bindType.equals("lightly")) {
                String accountType = json.optString("accountType", "");
                mUnityMessageHandler.sdkBindLightly(accountType);
            }
        }
    }

    public void handleSdkGetExtra() {
        mUnityMessageHandler.sdkGetExtra();
    }

    public void handleSdkTrackEventAction(JSONObject json) {
        if (json != null) {
            String trackEvent = json.optString("trackEvent", "");
            String trackData = json.optString("trackData", "");
            mUnityMessageHandler.sdkTrackEvent(trackEvent, trackData);
        }
    }

    public void handleSdkShowAdAction(JSONObject json) {
        if (json != null) {
            String adType = json.optString("adType", "");
            String adData = json.optString("adData", "");
            mUnityMessageHandler.sdkAdShow(adType, adData);
        }
    }

    public void handleSdkCheckRealname(JSONObject json) {
        if (json != null) {
            String channelUid = json.optString("channelUid", "");
            mUnityMessageHandler.sdkCheckRealname(channelUid);
        }
    }

    public void handleSdkAuthRealname(JSONObject json) {
        if (json != null) {
            String channelUid = json.optString("channelUid", "");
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
