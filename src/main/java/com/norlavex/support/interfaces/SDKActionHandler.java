/*
 * What the SDK reports to the game. Codes: 0 success, 1 cancel, 2 failure, 3 already taken.
 */
package com.norlavex.support.interfaces;

import com.norlavex.support.beans.TradeInfo;

import java.util.Map;

/**
 * The game registers its implementation with EglsSupport.setSDKActionHandler, and
 * isHaveSDKActionHandler reports whether one is set.
 */
public interface SDKActionHandler {
    void onHandleInit(int initCode, String initMsg);

    void onHandleAgreement(boolean isAgreed);

    void onHandleLogin(int loginCode, String token, String uid, String accountType, String nickName, String message);

    void onHandleChannelBind(int bindCode, String accountType, String nickName, String message);

    /**
     * Passes the TradeInfo of the purchase along with the channel's own order id.
     */
    void onHandlePurchase(int payCode, TradeInfo tradeInfo, String channelOrderId);

    void onHandleLogout();

    void onHandleShare(int shareCode, int socialChannel, String socialChannelCode);

    /**
     * isExit tells the game whether to exit.
     */
    void onHandleExit(boolean isExit);

    void onHandleProfile(int profileCode, String profile);

    void onHandleAppsFlyerData(int profileCode, int profileType, Map<String, String> afData);

    void onHandleTokenFailure();

    void onAdShow();

    void onAdSkip();

    void onAdClose();

    void onAdError();
}
