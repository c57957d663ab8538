/*
 * Callbacks that EglsUnityHelper forwards Unity commands to, implemented by the game's Activity.
 * Each method receives fields already pulled from the message JSON, with defaults applied.
 */
package com.norlavex.unity;

/**
 * 游戏统一的回调接口
 */
public interface EglsUnityMessageHandler {
    // SDK
    void sdkInit();

    void sdkLoginClassic(int loginMode);

    void sdkLoginLighty(String accountType);

    void sdkLogout();

    void sdkUserCenter();

    void sdkSwitch();

    void sdkFloateEnable(boolean isEnable);

    /**
     * Amount arrives as the raw string from the message; isSubscription selects a subscription
     * instead of a single purchase.
     */
    void sdkPurchase(String amount, String productId, String productName, String orderInfo, String serverId, String roleId, int roleLevel, int vipLevel, boolean isSubscription, String extra);

    void sdkBind();

    void sdkBindLightly(String accountType);

    void sdkGetExtra();

    void sdkTrackEvent(String trackEvent, String trackData);

    void sdkAdShow(String adType, String adData);

    void sdkCustomerService();

    void sdkCheckRealname(String channelUid);

    void sdkAuthRealname(String channelUid);

    // CLIENT
    void clientResetLocale(String locale);

    // OTHER
    void onHandleUnityMessage(String data);

    void sysBackPressed();
}
