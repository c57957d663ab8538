/*
 * Shared string keys, integer action codes and string enum values that make up the JSON messages
 * exchanged between the native layer and Unity. EglsUnity statically imports these names and
 * builds each outgoing message with KEY_ACTION set to an ACTION_ code and KEY_STATE set to a
 * result state. These values travel only as text or numbers inside JSON, so the Unity side has to
 * use exactly the same keys and codes.
 */
package com.norlavex.unity;

public class EglsUnityConsts {

    /**
     * udid and mac are filled in the init message: udid with the device's unique number, and mac
     * with the serial number followed by that same unique number.
     */
    public static final String KEY_UDID = "udid";
    public static final String KEY_MAC = "mac";
    public static final String KEY_GAME_OBJECT = "gameObject";

    /**
     * Envelope keys: every callback sets action and state, while message and extra carry the
     * payload specific to each call.
     */
    public static final String KEY_ACTION = "action";
    public static final String KEY_STATE = "state";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_EXTRA = "extra";

    /**
     * Keys inside the nested init message that report the configured app ids, read from Settings.
     */
    public static final String KEY_EGLS_APP_ID = "eglsAppId";
    public static final String KEY_CHANNEL_APP_ID = "channelAppId";

    /**
     * Account fields. token, uid, accountType and nickName sit at the top level of the login
     * message, and accountType and nickName also appear in the bind message.
     */
    public static final String KEY_TOKEN = "token";
    public static final String KEY_UID = "uid";
    public static final String KEY_CHANNEL_UID = "channelUid";
    public static final String KEY_LOGIN_TYPE = "loginType";
    public static final String KEY_BIND_TYPE = "bindType";
    public static final String KEY_ACCOUNT_TYPE = "accountType";
    public static final String KEY_NICK_NAME = "nickName";
    public static final String KEY_REWARD_NAME = "rewardName";
    public static final String KEY_REWARD_AMOUNT = "rewardAmount";

    /**
     * adid is reported in the init message, taken from Settings.adid.
     */
    public static final String KEY_ADID = "adid";
    public static final String KEY_AD_EVENT = "adEvent";
    public static final String KEY_AD_TYPE = "adType";
    public static final String KEY_AD_CHANNEL = "adChannel";
    public static final String KEY_AD_DATA = "adData";

    public static final String KEY_TRACK_TYPE = "trackType";
    public static final String KEY_TRACK_EVENT = "trackEvent";
    public static final String KEY_TRACK_DATA = "trackData";
    public static final String KEY_TRACK_CHANNEL = "trackChannel";

    /**
     * Device and build descriptors sent inside the nested init message. Their values go out as
     * strings, numbers and booleans converted before being put, except serverType, an int.
     */
    public static final String KEY_SERVER_TYPE = "serverType";
    public static final String KEY_LOCALE = "locale";
    public static final String KEY_SDK_TYPE = "sdkType";
    public static final String KEY_SDK_VERSION = "sdkVersion";
    public static final String KEY_CLIENT_VERSION = "clientVersion";
    public static final String KEY_PLATFORM = "platform";
    public static final String KEY_PLATFORM_VERSION = "platformVersion";
    public static final String KEY_BUGLY_ENABLE = "buglyEnable";
    public static final String KEY_BUGLY_DEBUG = "buglyDebug";
    public static final String KEY_PLATFORM_IS_ROOT = "platformIsRoot";
    public static final String KEY_DEVICE = "device";
    public static final String KEY_CHIP = "chip";
    public static final String KEY_BRAND = "brand";
    public static final String KEY_PACKAGE = "package";

    public static final String KEY_ORIENTATION = "orientation";
    public static final String KEY_LOGIN_MODE = "loginMode";

    public static final String KEY_SERVER_ID = "serverId";
    public static final String KEY_ROLE_ID = "roleId";

    public static final String KEY_ROLE_LEVEL = "roleLevel";
    public static final String KEY_VIP_LEVEL = "vipLevel";

    public static final String KEY_AMOUNT = "amount";
    public static final String KEY_PRODUCT_ID = "productId";
    public static final String KEY_PRODUCT_NAME = "productName";
    public static final String KEY_IS_SUBSCRIPTION = "isSubscription";
    public static final String KEY_ORDER_INFO = "orderInfo";

    public static final String KEY_IS_SHOW = "isShow";
    public static final String KEY_IS_ENABLE = "isEnable";
    public static final String KEY_PLAYER_INFO = "playerInfo";
    public static final String KEY_IDENTITY_NUMBER = "identityNumber";

    //region action
    /**
     * System actions use the 9000 range, SDK actions the 1000s and client actions the 2000s, so a
     * code's range shows which group it belongs to.
     */
    public static final int ACTION_SYS_SET_PASSPORT_URL = 9000;
    public static final int ACTION_SYS_ON_BACK_PRESSED = 9001;

    /**
     * Each SDK code is the action of Unity's request (EglsUnityHelper.handleUnityMessage) and the
     * value that the matching handleSdk callback in EglsUnity puts under KEY_ACTION. Unity sees
     * only the number, never the constant name, so renumbering changes what the receiver matches
     * on.
     */
    public static final int ACTION_SDK_INIT = 1000;
    public static final int ACTION_SDK_LOGIN = 1001;
    public static final int ACTION_SDK_LOGOUT = 1002;
    public static final int ACTION_SDK_USER_CENTER = 1003;
    public static final int ACTION_SDK_SWITCH = 1004;
    public static final int ACTION_SDK_FLOATE_ENABLE = 1005;
    public static final int ACTION_SDK_PURCHASE = 1006;
    public static final int ACTION_SDK_CUSTOMER_SERVICE = 1007;
    public static final int ACTION_SDK_BIND = 1008;
    public static final int ACTION_SDK_GET_EXTRA = 1009;

    public static final int ACTION_SDK_TRACK_EVENT = 1011;
    public static final int ACTION_SDK_SHOW_AD = 1012;
    public static final int ACTION_SDK_CHECK_REALNAME = 1013;
    public static final int ACTION_SDK_AUTH_REALNAME = 1014;
    public static final int ACTION_SDK_RETURN_TO_LOGIN = 1015;

    /**
     * Sent by handleClientResetLocaleCallback, which puts the locale under KEY_MESSAGE.
     */
    public static final int ACTION_CLIENT_RESET_LOCALE = 2001;
    //endregion

    //region event

    /**
     * AD EVENT: ad lifecycle event names as lowercase text values: error, close, show and skip.
     */
    public static final String EVENT_AD_ERROR = "ad_error";
    public static final String EVENT_AD_CLOSE = "ad_close";
    public static final String EVENT_AD_SHOW = "ad_show";
    public static final String EVENT_AD_SKIP = "ad_skip";

    /**
     * Game EVENT: game moment names as lowercase text. The Chinese notes describe creating a role,
     * entering a server, leaving a server, levelling up and exiting the game.
     */
    public static final String EVENT_MOMENT_CREATE_ROLE = "create_role";//创角
    public static final String EVENT_MOMENT_ENTER_SERVER = "enter_server";//进入服务器
    public static final String EVENT_MOMENT_OUT_SERVER = "out_server";//退出服务器
    public static final String EVENT_MOMENT_LEVEL_UP = "level_up";//玩家升级
    public static final String EVENT_MOMENT_EXIT_GAME = "exit_game";//退出游戏
    //endregion

    //region status
    /**
     * Account types are numeric codes held as strings. STEAM uses "10", so the codes do not form a
     * contiguous range.
     */
    public static final String TYPE_USER_ACCOUNT_DEFAULT = "";//默认登录
    public static final String TYPE_USER_ACCOUNT_GUEST = "0";//游客账号
    public static final String TYPE_USER_ACCOUNT_EGLS = "1";//EGLS账号
    public static final String TYPE_USER_ACCOUNT_GOOGLE = "2";//谷歌账号
    public static final String TYPE_USER_ACCOUNT_FACEBOOK = "3";//脸书账号
    public static final String TYPE_USER_ACCOUNT_WECHAT = "4";//微信账号
    public static final String TYPE_USER_ACCOUNT_QQ = "5";//QQ账号
    public static final String TYPE_USER_ACCOUNT_CR = "6";//CR账号
    public static final String TYPE_USER_ACCOUNT_APPLE = "7";//苹果账号
    public static final String TYPE_USER_ACCOUNT_STEAM = "10";//STEAM账号

    /**
     * Login and bind styles share the same text values, so TYPE_LOGIN_CLASSIC equals
     * TYPE_BIND_CLASSIC and TYPE_LOGIN_LIGHTLY equals TYPE_BIND_LIGHTLY; the value alone cannot
     * tell them apart.
     */
    public static final String TYPE_LOGIN_CLASSIC = "classic";//完整登录
    public static final String TYPE_LOGIN_LIGHTLY = "lightly";//轻量登录
    public static final String TYPE_BIND_CLASSIC = "classic";//完整绑定
    public static final String TYPE_BIND_LIGHTLY = "lightly";//轻量绑定

    //region track data type
    /**
     * Track channel and type values are lowercase snake-case strings.
     */
    public static final String CHANNEL_TRACK_TALKING_DATA = "talking_data";
    public static final String TYPE_TRACK_TALKING_DATA_CUSTOM = "talking_data_custom";
    //endregion

    //region Ads Channel
    /**
     * Although the region is titled Ads Channel, these constants carry the same CHANNEL_TRACK_
     * prefix as the track channel above.
     */
    public static final String CHANNEL_TRACK_ADJUST = "adjust";
    public static final String CHANNEL_TRACK_APPS_FLYER = "apps_flyer";
    //endregion

    //region orientation_mode
    /**
     * Orientation codes start at 1, so 0 matches neither mode.
     */
    public static final int MODE_ORIENTATION_VERTICAL = 1;
    public static final int MODE_ORIENTATION_HORIZONTAL = 2;
    //endregion

    //region login mode
    /**
     * Login modes start at 0 for the common mode, with auto and fast following as 1 and 2.
     */
    public static final int MODE_LOGIN_COMMON = 0;
    public static final int MODE_LOGIN_AUTO = 1;
    public static final int MODE_LOGIN_FAST = 2;
    //endregion

    /**
     * Unity端接收原生消息的方法名
     */
    public static String NAME_METHOD_ON_HANDLE_NAV_MSG = "OnHandleNativeMessage";
}
