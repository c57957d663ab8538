/*
 * Hosts the Unity player and carries out the commands that EglsUnityHelper dispatches through the
 * EglsUnityMessageHandler methods. Lifecycle events go to EglsPlatform and EglsAdvertiser, and
 * onCreate hands this Activity to EglsUnity. Once sdkInit is called, initData loads feature flags
 * from app meta-data, an SDKActionHandler is registered, and EglsPlatform.onCreate starts the
 * platform. Results of login, bind, purchase, ads, extra data and real-name checks go back through
 * EglsUnity callback methods, often as small JSON strings. The flag fields are shared between
 * initData and the init callback, which applies them to EglsPlatform.Config.
 */
package com.norlavex.zombiecowboys.gp;

import android.os.Bundle;

import com.norlavex.nat.components.EglsNative;
import com.norlavex.platform.components.EglsPlatform;
import com.norlavex.support.base.Settings;
import com.norlavex.support.beans.TradeInfo;
import com.norlavex.support.components.EglsAdvertiser;
import com.norlavex.support.components.EglsSupport;
import com.norlavex.support.components.EglsTester;
import com.norlavex.support.components.EglsTracker;
import com.norlavex.support.interfaces.SDKActionHandler;
import com.norlavex.support.utils.AppUtil;
import com.norlavex.support.utils.FormatUtil;
import com.norlavex.unity.EglsUnity;
import com.norlavex.unity.EglsUnityMessageHandler;
import com.unity3d.player.UnityPlayerActivity;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import static com.norlavex.unity.EglsUnityConsts.*;

public class MainActivity extends UnityPlayerActivity implements EglsUnityMessageHandler {

    /**
     * Feature flags. These initial values hold only until initData overwrites them from meta-data
     * in sdkInit; the init callback then applies them to the platform config.
     */
    private boolean isEnableCheckAgreement = false;
    private boolean isEnableEglsSignIn = false;
    private boolean isEnableGoogleSignIn = true;
    private boolean isEnableFacebookSignIn = true;
    private boolean isEnableCRSignIn = false;
    private boolean isEnableShowFloateMenu = true;  // 是否支持显示SDK悬浮窗菜单
    private boolean isEnableBannerSwitch = false;  // 是否支持Banner广告切换

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, so the Unity player set up by UnityPlayerActivity already
        // exists when EglsUnity receives this Activity.
        EglsUnity.onCreate(this);
        EglsAdvertiser.onCreate(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        EglsPlatform.onResume(this);
        EglsAdvertiser.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pause and destroy call the two components in the reverse of the order used in onResume.
        EglsAdvertiser.onPause(this);
        EglsPlatform.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EglsAdvertiser.onDestroy(this);
        EglsPlatform.onDestroy(this);
    }

    @Override
    public void sdkInit() {
        // Flags are read first, then the handler is registered, and EglsPlatform.onCreate is
        // called last. This way the handler is in place before the platform starts, and
        // onHandleInit applies meta-data values rather than the field initial values.
        initData();
        EglsPlatform.setSDKActionHandler(new SDKActionHandler() {
            // The agreement counts as already checked only when checking is disabled: with
            // isEnableCheckAgreement true, isCheckedAgreement becomes false and the check still
            // has to happen.
            @Override
            public void onHandleInit(int initCode, String initMsg) {
                // 当SDK初始化时，handleSdkInitCallback回调参数包含初始化结果和提示信息
                EglsPlatform.isCheckedAgreement = !isEnableCheckAgreement;
                EglsPlatform.Config.setEnableShowFloateMenu(isEnableShowFloateMenu);  // 是否支持显示SDK悬浮窗菜单
                EglsPlatform.Config.setEnableBannerSwitch(isEnableBannerSwitch);  // 是否支持Banner广告切换
                EglsPlatform.Config.setEnableEglsSignIn(isEnableEglsSignIn);  // 是否支持SDK系统账号登录
                EglsPlatform.Config.setEnableGoogleSignIn(isEnableGoogleSignIn);  // 是否支持Google账号登录
                EglsPlatform.Config.setEnableFacebookSignIn(isEnableFacebookSignIn);  // 是否支持Facebook账号登录
                EglsPlatform.Config.setEnableCRSignIn(isEnableCRSignIn);  // 是否支持CR账号登录

                // Config is set before Unity hears the init result, so these settings are in
                // effect when the game reacts to it.
                EglsUnity.handleSdkInitCallback(initCode, initMsg);
            }
            @Override
            public void onHandleAgreement(boolean isAgreed) {
                // 若是不同意协议，则以登录失败回调
                if (!isAgreed) {
                    // A declined agreement is reported as a login result with code 1, null account
                    // data and an empty message; an accepted agreement sends nothing here.
                    EglsUnity.handleSdkLoginCallback(
                            1,
                            null, null, null, null, "", null);
                }
            }
            @Override
            public void onHandleLogin(int loginCode, String token, String uid, String accountType, String nickName, String message) {
                // 当SDK操作登录时，handleSdkLoginCallback回调参数包含登录结果及账号数据
                EglsUnity.handleSdkLoginCallback(loginCode, token, uid, accountType, nickName, message, null);
            }
            @Override
            public void onHandleChannelBind(int bindCode, String accountType, String nickName, String message) {
                // 当SDK操作绑定时，handleSdkBindCallback回调参数包含绑定结果、账号类型、昵称
                EglsUnity.handleSdkBindCallback(bindCode, accountType, nickName);
            }
            // Only the pay code and the channel order id reach Unity; the tradeInfo object is not
            // passed on.
            @Override
            public void onHandlePurchase(int payCode, TradeInfo tradeInfo, String channelOrderId) {
                // 当SDK操作支付时，handleSdkPurchaseCallback回调参数包含支付结果、渠道的订单Id
                EglsUnity.handleSdkPurchaseCallback(payCode, channelOrderId);
            }
            @Override
            public void onHandleLogout() {
            }
            @Override
            public void onHandleShare(int shareCode, int socialChannel, String socialChannelCode) {
            }
            @Override
            public void onHandleExit(boolean isExit) {
                // When isExit is false the game keeps running and nothing is sent to Unity.
                if (isExit) {
                    // 当SDK操作退出操作时，exitGame执行相应操作
                    EglsUnity.exitGame(MainActivity.this);
                }
            }
            @Override
            public void onHandleProfile(int profileCode, String profile) {
            }
            @Override
            public void onHandleAppsFlyerData(int profileCode, int profileType, Map<String, String> afData) {
            }
            @Override
            public void onHandleTokenFailure() {
            }
            @Override
            public void onAdShow() {
                // Each ad event sends code 0 with a one-field JSON body such as
                // {"adEvent":"ad_show"}, so Unity tells the events apart only by the adEvent
                // value.
                JSONObject jsonData = new JSONObject();
                try {
                    jsonData.put(KEY_AD_EVENT, EVENT_AD_SHOW);
                    EglsUnity.handleSdkShowAdCallback(0, jsonData.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onAdSkip() {
                JSONObject jsonData = new JSONObject();
                try {
                    jsonData.put(KEY_AD_EVENT, EVENT_AD_SKIP);
                    EglsUnity.handleSdkShowAdCallback(0, jsonData.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onAdClose() {
                JSONObject jsonData = new JSONObject();
                try {
                    jsonData.put(KEY_AD_EVENT, EVENT_AD_CLOSE);
                    EglsUnity.handleSdkShowAdCallback(0, jsonData.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onAdError() {
                JSONObject jsonData = new JSONObject();
                try {
                    jsonData.put(KEY_AD_EVENT, EVENT_AD_ERROR);
                    EglsUnity.handleSdkShowAdCallback(0, jsonData.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // 初始化SDK配置信息
        EglsPlatform.onCreate(this);
    }

    /**
     * loginMode is the number EglsUnityHelper parsed from the message, 0 when absent, and it goes
     * straight to eglsLogin with this Activity.
     */
    @Override
    public void sdkLoginClassic(int loginMode) {
        // 执行SDK登录操作
        EglsPlatform.Account.eglsLogin(MainActivity.this, loginMode);

    }

    @Override
    public void sdkLoginLighty(String accountType) {
        // 执行SDK快捷登录操作
        EglsPlatform.Account.channelLoginLightly(MainActivity.this, accountType);

    }

    @Override
    public void sdkLogout() {
        // 执行SDK登出操作
        EglsPlatform.Account.eglsLogout();

    }

    @Override
    public void sdkUserCenter() {
        EglsPlatform.Account.eglsUserCenter(MainActivity.this);

    }

    @Override
    public void sdkSwitch() {
        EglsPlatform.Account.eglsSwitch(MainActivity.this);

    }

    @Override
    public void sdkFloateEnable(boolean isEnable) {
        // true shows the menu and false hides it; EglsUnityHelper turns a missing flag into true.
        if (isEnable) {
            EglsPlatform.Support.showFloateMenu(MainActivity.this);
        } else {
            EglsPlatform.Support.hideFloateMenu(MainActivity.this);
        }

    }

    @Override
    public void sdkPurchase(String amount, String productId, String productName, String orderInfo, 
                            String serverId, String roleId, int roleLevel, int vipLevel, 
                            boolean isSubscription, String extra) {
        // Role and server details are handed to EglsPlatform.Support before the payment call, so
        // they are already set when the purchase starts.
        Bundle roleInfo = new Bundle();
        roleInfo.putString("roleId", roleId);
        roleInfo.putString("serverId", serverId);
        roleInfo.putInt("roleLevel", roleLevel);
        roleInfo.putInt("vipLevel", vipLevel);
        EglsPlatform.Support.setRoleInfo(roleInfo);

        if (isSubscription) {
            EglsPlatform.Payment.eglsSubscribe(MainActivity.this, amount, productId, productName, orderInfo);
        } else {
            // Only the one-off purchase call takes the trailing 0 argument; the subscribe call has
            // no such parameter.
            EglsPlatform.Payment.eglsPurchase(MainActivity.this, amount, productId, productName, orderInfo, 0);
        }

    }

    @Override
    public void sdkBind() {
        // 执行SDK绑定操作
        EglsPlatform.Account.eglsBind(MainActivity.this, 0);

    }

    @Override
    public void sdkBindLightly(String accountType) {
        // 执行SDK快捷绑定操作
        if (!FormatUtil.isEmpty(accountType)) {
            // An empty or missing account type makes no bind call and sends no callback to Unity.
            EglsPlatform.Account.channelBindLightly(MainActivity.this, accountType);
        }

    }

    @Override
    public void sdkGetExtra() {
        // 获取SDK的额外数据
        JSONObject jsonData = new JSONObject();
        // On success Unity gets code 0 with identityNumber and firebaseToken in one JSON string;
        // if building the JSON fails, code 2 and an empty string are sent instead.
        try {
            jsonData.put(KEY_IDENTITY_NUMBER, EglsNative.getUserIdentityNumber());
            jsonData.put("firebaseToken", Settings.firebaseToken);

            EglsUnity.handleSdkGetExtraCallback(0, jsonData.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            EglsUnity.handleSdkGetExtraCallback(2, "");
        }

    }

    @Override
    public void sdkTrackEvent(String trackEvent, String trackData) {
        // Event name and data pass through unchanged; they arrive as empty strings when the
        // message omitted them.
        EglsTracker.trackEventCustom(trackEvent, trackData);

    }

    @Override
    public void sdkAdShow(String adType, String adData) {
        // Ad type and data are handed to EglsAdvertiser as received; ad results come back later
        // through the onAd* methods of the SDKActionHandler.
        EglsAdvertiser.showAd(MainActivity.this, adType, adData);

    }

    @Override
    public void sdkCustomerService() {

    }

    @Override
    public void sdkCheckRealname(String channelUid) {
        // Both result fields are the strings "true" or "false" and are always set together. An
        // empty identity number gives "false" for both, and any other value gives "true" for both;
        // the code is 0 either way.
        String identityNumber = EglsNative.getUserIdentityNumber();
        if(FormatUtil.isEmpty(identityNumber)){
            JSONObject jsonData = new JSONObject();
            try {
                jsonData.put("isAuth", "false");
                jsonData.put("isAdult", "false");

                EglsUnity.handleSdkCheckRealnameCallback(0, jsonData.toString());

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            JSONObject jsonData = new JSONObject();
            try {
                jsonData.put("isAuth", "true");
                jsonData.put("isAdult", "true");

                EglsUnity.handleSdkCheckRealnameCallback(0, jsonData.toString());

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void sdkAuthRealname(String channelUid) {

    }

    @Override
    public void clientResetLocale(String locale) {
        // The locale is applied first, then Unity is told with code 0 and an empty message. An
        // empty locale string is passed to setGameLocale as it is.
        EglsSupport.getInstance().setGameLocale(MainActivity.this, locale);
        EglsUnity.handleClientResetLocaleCallback(0, "");

    }

    /**
     * This override does not call super, so the system back key has no effect, and sysBackPressed
     * from Unity likewise does nothing.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public void sysBackPressed() {
        onBackPressed();

    }

    @Override
    public void onHandleUnityMessage(String data) {
        // Hands the raw message text to EglsUnity together with this Activity.
        EglsUnity.handleUnityMessage(MainActivity.this, data);
    }

    /**
     * 初始化读取游戏配置数据
     */
    private void initData() {
        // Each flag is read in its own try block, so a failure on one key leaves the others read
        // normally. Every catch sets the same default that its getBoolean call uses.
        try {
            // Default true: without this meta-data key the agreement check stays on, even though
            // the field starts as false.
            isEnableCheckAgreement = AppUtil.getAppMeta(this).getBoolean("isEnableCheckAgreement", true);
            EglsTester.printDebug("MainActivity -> initData():isEnableCheckAgreement = " + isEnableCheckAgreement);
        } catch (Exception e) {
            e.printStackTrace();
            isEnableCheckAgreement = true;
        }
        try {
            // Defaults across these keys: agreement check, floating menu, Google and Facebook
            // sign-in are on; banner switch, Egls sign-in and CR sign-in are off.
            isEnableShowFloateMenu = AppUtil.getAppMeta(this).getBoolean("isEnableShowFloateMenu", true);
            EglsTester.printDebug("MainActivity -> initData():isEnableShowFloateMenu = " + isEnableShowFloateMenu);
        } catch (Exception e) {
            e.printStackTrace();
            isEnableShowFloateMenu = true;
        }
        try {
            isEnableBannerSwitch = AppUtil.getAppMeta(this).getBoolean("isEnableBannerSwitch", false);
            EglsTester.printDebug("MainActivity -> initData():isEnableBannerSwitch = " + isEnableBannerSwitch);
        } catch (Exception e) {
            e.printStackTrace();
            isEnableBannerSwitch = false;
        }
        try {
            isEnableEglsSignIn = AppUtil.getAppMeta(this).getBoolean("isEnableEglsSignIn", false);
            EglsTester.printDebug("MainActivity -> initData():isEnableEglsSignIn = " + isEnableEglsSignIn);
        } catch (Exception e) {
            e.printStackTrace();
            isEnableEglsSignIn = false;
        }
        try {
            isEnableGoogleSignIn = AppUtil.getAppMeta(this).getBoolean("isEnableGoogleSignIn", true);
            EglsTester.printDebug("MainActivity -> initData():isEnableGoogleSignIn = " + isEnableGoogleSignIn);
        } catch (Exception e) {
            e.printStackTrace();
            isEnableGoogleSignIn = true;
        }
        try {
            isEnableFacebookSignIn = AppUtil.getAppMeta(this).getBoolean("isEnableFacebookSignIn", true);
            EglsTester.printDebug("MainActivity -> initData():isEnableFacebookSignIn = " + isEnableFacebookSignIn);
        } catch (Exception e) {
            e.printStackTrace();
            isEnableFacebookSignIn = true;
        }
        try {
            isEnableCRSignIn = AppUtil.getAppMeta(this).getBoolean("isEnableCRSignIn", false);
            EglsTester.printDebug("MainActivity -> initData():isEnableCRSignIn = " + isEnableCRSignIn);
        } catch (Exception e) {
            e.printStackTrace();
            isEnableCRSignIn = false;
        }

    }

}
