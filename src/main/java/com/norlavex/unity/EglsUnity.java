/*
 * Bridges native SDK results to a Unity scene and forwards Unity requests to EglsUnityHelper. Each
 * handleXxxCallback builds a flat JSON object holding an integer action code and a state, plus
 * fields specific to that call. It sends the object's string form through
 * UnityPlayer.UnitySendMessage to one fixed GameObject and method, so the Unity side dispatches on
 * the action value. Lifecycle calls and handleUnityMessage only delegate to the EglsUnityHelper
 * singleton. Settings acts as shared static state: findChannelAppId writes the channel app id into
 * it, and handleSdkInitCallback later reads it back along with the other device and build fields.
 */
package com.norlavex.unity;

import static com.norlavex.unity.EglsUnityConsts.*;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.view.WindowManager;

import com.norlavex.support.base.Settings;
import com.norlavex.support.components.EglsSupport;
import com.norlavex.support.components.EglsTester;
import com.norlavex.support.tencent.TencentBugly;
import com.norlavex.support.utils.AppUtil;
import com.unity3d.player.UnityPlayer;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class EglsUnity {
    /**
     * Name of the Unity GameObject that every callback targets. UnitySendMessage delivers the
     * string to the method named NAME_METHOD_ON_HANDLE_NAV_MSG on that object, so the scene needs
     * an object with exactly this name.
     */
    private static final String defaultObject = "EglsSDK";

    /**
     * When isEnable is true, the window may draw into the display cutout on short edges; when
     * false, content is kept out of it. Below API level 28 the cutout attribute does not exist, so
     * the call does nothing.
     */
    public static void setEnableDisplayCutoutMode(Activity activity, boolean isEnable) {
        if (Build.VERSION.SDK_INT >= 28) {
            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            if (isEnable) {
                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            } else {
                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;
            }
            // The new mode only takes effect once lp is written back through setAttributes;
            // changing lp alone changes nothing on screen.
            activity.getWindow().setAttributes(lp);
        }
    }

    /**
     * Passes the arguments unchanged to the EglsUnityHelper singleton, as onCreate and exitGame
     * also do.
     */
    public static void initApplication(Application application, int gameSdkType, String sdkVersion, String clientVersion) {
        EglsUnityHelper.getInstance().initApplication(application, gameSdkType, sdkVersion, clientVersion);
    }

    public static void onCreate(Activity activity) {
        EglsUnityHelper.getInstance().onCreate(activity);
    }

    /**
     * Sends the init result to Unity. KEY_MESSAGE does not hold the message argument. It holds a
     * second JSON object serialized to a string, so the Unity side must parse that field again to
     * read the app ids, device details and build details.
     */
    public static void handleSdkInitCallback(int state, String message) {
        JSONObject dataJson = new JSONObject();
        try {
            dataJson.put(KEY_ACTION, ACTION_SDK_INIT);
            dataJson.put(KEY_STATE, state);
            JSONObject messageJson = new JSONObject();
            messageJson.put(KEY_EGLS_APP_ID, Settings.eglsAppId);
            messageJson.put(KEY_CHANNEL_APP_ID, Settings.channelAppId);

            messageJson.put(KEY_SERVER_TYPE, Settings.eglsPlatformServer);

            messageJson.put(KEY_PACKAGE, Settings.packageName);
            messageJson.put(KEY_CLIENT_VERSION, Settings.clientVersion);
            // Numbers and booleans such as sdkType, the root flag, versionCode and the Bugly flags
            // become strings through "" +, so Unity receives them as JSON strings, not as numbers
            // or booleans.
            messageJson.put(KEY_SDK_TYPE, "" + Settings.sdkType);
            messageJson.put(KEY_SDK_VERSION, Settings.sdkVersion);
            // The mac entry is the serial number with the unique number appended to it; udid below
            // carries the unique number alone.
            messageJson.put(KEY_MAC, AppUtil.getSerialNumber() + AppUtil.getUniqueNumber(EglsSupport.getInstance().getApplication()));
            messageJson.put(KEY_UDID, AppUtil.getUniqueNumber(EglsSupport.getInstance().getApplication()));
            messageJson.put(KEY_DEVICE, AppUtil.getModelName());
            messageJson.put(KEY_BRAND, Settings.deviceBrand);
            messageJson.put(KEY_CHIP, Settings.deviceCoreModel);
            messageJson.put(KEY_PLATFORM, "Android");
            messageJson.put(KEY_PLATFORM_VERSION, Settings.deviceVersion);
            messageJson.put(KEY_PLATFORM_IS_ROOT, "" + AppUtil.isRootSystem());
            messageJson.put(KEY_LOCALE, Settings.locale);
            messageJson.put(KEY_ADID, Settings.adid);
            messageJson.put("versionCode", "" + Settings.versionCode);
            messageJson.put("versionName", Settings.versionName);
            messageJson.put(KEY_BUGLY_ENABLE, "" + TencentBugly.isReady());
            messageJson.put(KEY_BUGLY_DEBUG, "" + TencentBugly.isDebug());

            // Because toString is used, the outer JSON holds the nested object as one escaped
            // string value, not as a JSON object.
            dataJson.put(KEY_MESSAGE, messageJson.toString());

            EglsTester.printDebug("EglsUnity -> handleSdkInitCallback():" + "dataJson = " + dataJson.toString());
            // A JSONException on any put above skips this send, so Unity then gets no init message
            // at all.
            UnityPlayer.UnitySendMessage(defaultObject, NAME_METHOD_ON_HANDLE_NAV_MSG, dataJson.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the login result with token, uid, account type, nickname and message at the top level,
     * then copies every entry of extraJson into the same object.
     */
    public static void handleSdkLoginCallback(int state, String token, String uid, String accountType, String nickName, String message, JSONObject extraJson) {
        JSONObject dataJson = new JSONObject();
        try {
            dataJson.put(KEY_ACTION, ACTION_SDK_LOGIN);
            dataJson.put(KEY_STATE, state);
            dataJson.put(KEY_TOKEN, token);
            dataJson.put(KEY_UID, uid);
            dataJson.put(KEY_ACCOUNT_TYPE, accountType);
            dataJson.put(KEY_NICK_NAME, nickName);
            dataJson.put(KEY_MESSAGE, message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Unlike the other callbacks, a JSONException in the fixed fields is only logged, and the
        // message is still sent with whatever was put before the failure.
        if (extraJson != null && extraJson.length() > 0) {
            Iterator<String> keys = extraJson.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // optString turns every extra value into a string, so a number 5 arrives as "5".
                // Extras are added after the fixed fields, so an extra key such as token or uid
                // replaces the value set above.
                String value = extraJson.optString(key);
                try {
                    dataJson.put(key, value);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        EglsTester.printDebug("EglsUnity -> handleSdkLoginCallback():" + "dataJson = " + dataJson.toString());
        UnityPlayer.UnitySendMessage(defaultObject, NAME_METHOD_ON_HANDLE_NAV_MSG, dataJson.toString());
    }

    /**
     * The logout, user center, switch, floating-button and customer service callbacks each send
     * only the action code and the state.
     */
    public static void handleSdkLogoutCallback(int state) {
        JSONObject dataJson = new JSONObject();
        try {
            dataJson.put(KEY_ACTION, ACTION_SDK_LOGOUT);
            dataJson.put(KEY_STATE, state);

            UnityPlayer.UnitySendMessage(defaultObject, NAME_METHOD_ON_HANDLE_NAV_MSG, dataJson.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void handleSdkUserCenterCallback(int state) {
        JSONObject dataJson = new JSONObject();
        try {
            dataJson.put(KEY_ACTION, ACTION_SDK_USER_CENTER);
            dataJson.put(KEY_STATE, state);

            UnityPlayer.UnitySendMessage(defaultObject, NAME_METHOD_ON_HANDLE_NAV_MSG, dataJson.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void handleSdkSwitchCallback(int state) {
        JSONObject dataJson = new JSONObject();
        try {
            dataJson.put(KEY_ACTION, ACTION_SDK_SWITCH);
            dataJson.put(KEY_STATE, state);

            UnityPlayer.UnitySendMessage(defaultObject, NAME_METHOD_ON_HANDLE_NAV_MSG, dataJson.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void handleSdkFloateEnableCallback(int state) {
        JSONObject dataJson = new JSONObject();
        try {
            dataJson.put(KEY_ACTION, ACTION_SDK_FLOATE_ENABLE);
            dataJson.put(KEY_STATE, state);

            UnityPlayer.UnitySendMessage(defaultObject, NAME_METHOD_ON_HANDLE_NAV_MSG, dataJson.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The purchase, real-name check, real-name auth and return-to-login callbacks put their text
     * under KEY_MESSAGE next to the state.
     */
    public static void handleSdkPurchaseCallback(int state, String message) {
        JSONObject dataJson = new JSONObject();
        try {
            dataJson.put(KEY_ACTION, ACTION_SDK_PURCHASE);
            dataJson.put(KEY_STATE, state);
            dataJson.put(KEY_MESSAGE, message);

            UnityPlayer.UnitySendMessage(defaultObject, NAME_METHOD_ON_HANDLE_NAV_MSG, dataJson.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void handleSdkCustomerServiceCallback(int state) {
        JSONObject dataJson = new JSONObject();
        try {
            dataJson.put(KEY_ACTION, ACTION_SDK_CUSTOMER_SERVICE);
            dataJson.put(KEY_STATE, state);

            UnityPlayer.UnitySendMessage(defaultObject, NAME_METHOD_ON_HANDLE_NAV_MSG, dataJson.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports a bind result with the bound account type and nickname at the top level and no
     * message field.
     */
    public static void handleSdkBindCallback(int state, String accountType, String nickName) {
        JSONObject dataJson = new JSONObject();
        try {
            dataJson.put(KEY_ACTION, ACTION_SDK_BIND);
            dataJson.put(KEY_STATE, state);
            dataJson.put(KEY_ACCOUNT_TYPE, accountType);
            dataJson.put(KEY_NICK_NAME, nickName);

            UnityPlayer.UnitySendMessage(defaultObject, NAME_METHOD_ON_HANDLE_NAV_MSG, dataJson.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The extra string goes under KEY_EXTRA; no other callback here uses that key.
     */
    public static void handleSdkGetExtraCallback(int state, String extra) {
        JSONObject dataJson = new JSONObject();
        try {
            dataJson.put(KEY_ACTION, ACTION_SDK_GET_EXTRA);
            dataJson.put(KEY_STATE, state);
            dataJson.put(KEY_EXTRA, extra);

            UnityPlayer.UnitySendMessage(defaultObject, NAME_METHOD_ON_HANDLE_NAV_MSG, dataJson.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The ad data string is stored under KEY_MESSAGE as a plain string and is not parsed here, so
     * Unity must decode it itself if it holds JSON.
     */
    public static void handleSdkShowAdCallback(int state, String dataJsonStr) {
        JSONObject dataJson = new JSONObject();
        try {
            dataJson.put(KEY_ACTION, ACTION_SDK_SHOW_AD);
            dataJson.put(KEY_STATE, state);
            dataJson.put(KEY_MESSAGE, dataJsonStr);
            UnityPlayer.UnitySendMessage(defaultObject, NAME_METHOD_ON_HANDLE_NAV_MSG, dataJson.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void handleSdkCheckRealnameCallback(int state, String message) {
        JSONObject dataJson = new JSONObject();
        try {
            dataJson.put(KEY_ACTION, ACTION_SDK_CHECK_REALNAME);
            dataJson.put(KEY_STATE, state);
            dataJson.put(KEY_MESSAGE, message);

            UnityPlayer.UnitySendMessage(defaultObject, NAME_METHOD_ON_HANDLE_NAV_MSG, dataJson.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void handleSdkAuthRealnameCallback(int state, String message) {
        JSONObject dataJson = new JSONObject();
        try {
            dataJson.put(KEY_ACTION, ACTION_SDK_AUTH_REALNAME);
            dataJson.put(KEY_STATE, state);
            dataJson.put(KEY_MESSAGE, message);

            UnityPlayer.UnitySendMessage(defaultObject, NAME_METHOD_ON_HANDLE_NAV_MSG, dataJson.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void handleSdkReturnToLoginCallback(int state, String message) {
        JSONObject dataJson = new JSONObject();
        try {
            dataJson.put(KEY_ACTION, ACTION_SDK_RETURN_TO_LOGIN);
            dataJson.put(KEY_STATE, state);
            dataJson.put(KEY_MESSAGE, message);

            UnityPlayer.UnitySendMessage(defaultObject, NAME_METHOD_ON_HANDLE_NAV_MSG, dataJson.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * KEY_MESSAGE is reused to carry the locale, so the Unity handler has to read that field
     * according to the action code, not the key name.
     */
    public static void handleClientResetLocaleCallback(int state, String locale) {
        JSONObject dataJson = new JSONObject();
        try {
            dataJson.put(KEY_ACTION, ACTION_CLIENT_RESET_LOCALE);
            dataJson.put(KEY_STATE, state);
            dataJson.put(KEY_MESSAGE, locale);

            UnityPlayer.UnitySendMessage(defaultObject, NAME_METHOD_ON_HANDLE_NAV_MSG, dataJson.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unity calls this with a request string. The work is posted to the activity's UI thread and
     * runs there later, so this method returns before the helper has processed data. The parameter
     * is final so the anonymous Runnable can capture it.
     */
    public static void handleUnityMessage(Activity activity, final String data) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                EglsUnityHelper.getInstance().handleUnityMessage(data);
            }
        });
    }

    /**
     * Reads the channel app id from app metadata and also stores it in Settings.channelAppId,
     * which handleSdkInitCallback later reports. Each call overwrites the stored value.
     */
    public static String findChannelAppId(Context context, String key) {
        Settings.channelAppId = findAppMeta(context, key);
        return Settings.channelAppId;
    }

    /**
     * Reads the entry first as an int and, only when that lookup gives 0, reads it again as a
     * string with an empty default. For example, an int result of 12345 returns "12345". An entry
     * whose int value really is 0 also goes through the string lookup.
     */
    public static String findAppMeta(Context context, String key) {
        String meta = "" + AppUtil.getAppMeta(context).getInt(key, 0);
        if (meta.equals("0")) {
            meta = AppUtil.getAppMeta(context).getString(key, "");
        }
        return meta;
    }

    /**
     * The exit flow itself lives in the helper singleton; this method only forwards the activity.
     */
    public static void exitGame(Activity activity) {
        EglsUnityHelper.getInstance().exitGame(activity);
    }
}
