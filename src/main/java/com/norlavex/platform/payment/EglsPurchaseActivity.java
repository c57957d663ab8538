/*
 * Runs a purchase screen that turns intent extras into a TradeInfo, shares it with EglsPayment and
 * EglsNative, and then either starts one payment channel right away or shows a page of payment
 * buttons. The channel is picked from the trade flag and the EglsSupport channel checks. Every
 * channel start goes through EglsPlatformHelper, which answers in handleResultFromHelper with a
 * request type and a response type. That method reads the prepared order from
 * EglsNative.getTradeResult(), checks it, and launches the matching helper, a browser page or a
 * result dialog. Channels with their own activities return through onActivityResult, and outcomes
 * reach the SDK purchase handler whenever one is registered.
 */
package com.norlavex.platform.payment;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlavex.nat.components.EglsNative;
import com.norlavex.payment.adyen.AdyenHelper;
import com.norlavex.payment.alipay.AliPayHelper;
import com.norlavex.payment.components.EglsPayment;
import com.norlavex.payment.gash.GashHelper;
import com.norlavex.payment.google.play.GooglePlayHelper;
import com.norlavex.payment.mycard.MyCardHelper;
import com.norlavex.payment.onestore.OneStoreHelperV5;
import com.norlavex.payment.wechat.WeChatPayHelper;
import com.norlavex.platform.R;
import com.norlavex.platform.components.EglsBaseActivity;
import com.norlavex.platform.components.EglsPlatformBase;
import com.norlavex.platform.components.EglsPlatformHelper;
import com.norlavex.support.activities.EglsBrowserAcitivity;
import com.norlavex.support.base.Action;
import com.norlavex.support.base.Settings;
import com.norlavex.support.beans.TradeInfo;
import com.norlavex.support.components.EglsDialog;
import com.norlavex.support.components.EglsSupport;
import com.norlavex.support.components.EglsTester;
import com.norlavex.support.facebook.FacebookLogger;
import com.norlavex.support.google.signin.GoogleSignInHelper;
import com.norlavex.support.utils.FormatUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class EglsPurchaseActivity extends EglsBaseActivity implements View.OnClickListener {

    /**
     * Root container; its background is cleared whenever a channel is started directly, so only
     * that channel's own UI is seen.
     */
    private LinearLayout llPayRoot;
    /**
     * Frame holding the button page; setPayUI4Base hides it entirely when EglsSupport does not
     * report isEglsPay.
     */
    private ConstraintLayout clPayFrame;
    private ImageButton ibPayClose;
    private TextView tvPayTitle;
    private TextView tvPayMessage;
    private TextView tvPayTip;
    private TextView tvPayAmount;
    private ImageButton ibPayAlipay;
    private ImageButton ibPayWeChat;
    private ImageButton ibPayMobile;
    private ImageButton ibPayUnicom;
    private ImageButton ibPayTelecom;
    private ImageButton ibPayJcard;
    /**
     * Card number and password fields, read only when the submit button is pressed on the card
     * page.
     */
    private EditText etPayNumber;
    private EditText etPayPassword;
    private Button btnPaySubmit;
    private TextView tvPayWarning;

    /**
     * Label written before the amount on the base page; it is read from the extras with no default
     * value.
     */
    private String payUnit;
    /**
     * Ordinal of Action.UI, either PAY_BASE or PAY_CARD; changeUI uses it to pick which widgets to
     * show, and onPressCross uses it to decide between stepping back and closing.
     */
    private int pageAction;
    /**
     * Ordinal of the Action.Step card type chosen on the base page; it is passed to
     * startCardPayment and picks the card page title. It stays 0 until a card button succeeds.
     */
    private int stepAction;

    /**
     * Denominations each card type accepts; the trade amount must equal one entry exactly. For
     * example "30" matches all four lists, "10" matches only the mobile and J card lists, and "25"
     * matches none.
     */
    private final int[] AGPUnicomCard = {20, 30, 50, 100, 300, 500};
    private final int[] AGPMobileCard = {10, 20, 30, 50, 100, 300};
    private final int[] AGPTelecomCard = {20, 30, 50, 100};
    private final int[] AGPJCard = {1, 10, 30, 50, 100, 300, 500};

    /**
     * Trade state for this screen; later steps write the order info and the Google Play or
     * OneStore request codes into this same object.
     */
    private TradeInfo mTradeInfo = new TradeInfo();

    @Override
    protected void initData() {
        // Missing extras fall back to defaults: empty strings for amount and product fields, "0"
        // for server and role ids, 0 for the flag and levels, and "inapp" for the purchase type.
        Bundle bundle = getIntent().getExtras();
        mTradeInfo = new TradeInfo();
        mTradeInfo.setAmount(bundle.getString("amount", ""));
        mTradeInfo.setProductId(bundle.getString("productId", ""));
        mTradeInfo.setProductName(bundle.getString("productName", ""));
        mTradeInfo.setCpOrderInfo(bundle.getString("cpOrderInfo", ""));
        mTradeInfo.setSandBox(bundle.getBoolean("isSandboxMode", false));
        mTradeInfo.setOtherParam(bundle.getString("otherParam", ""));
        mTradeInfo.setFlag(bundle.getInt("flag", 0));
        mTradeInfo.setServerId(bundle.getString("serverId", "0"));
        mTradeInfo.setRoleId(bundle.getString("roleId", "0"));
        mTradeInfo.setRoleLevel(bundle.getInt("roleLevel", 0));
        mTradeInfo.setVipLevel(bundle.getInt("vipLevel", 0));
        mTradeInfo.setPurchaseType(bundle.getString("purchaseType", "inapp"));
        // The trade is handed to EglsPayment before any channel is started.
        EglsPayment.getInstance().setTradeInfo(mTradeInfo);

        // Server, role and levels are mirrored into EglsNative as strings; the int levels become
        // text by concatenation, so role level 12 is sent as "12".
        EglsNative.setUserSubgame(mTradeInfo.getServerId());
        EglsNative.setUserRoleId(mTradeInfo.getRoleId());
        EglsNative.setUserLevel("" + mTradeInfo.getRoleLevel());
        EglsNative.setUserVipLevel("" + mTradeInfo.getVipLevel());

        payUnit = bundle.getString("payUnit");
        // Every purchase starts on the base page; the card page is reached only through a card
        // button.
        pageAction = Action.UI.PAY_BASE.ordinal();
    }

    @Override
    protected void initViews() {
        // The layout must be set before the lookups below. The close button, six channel buttons
        // and submit button all route to onClick.
        setContentView(R.layout.egls_agp_pay_layout);

        llPayRoot = findViewById(R.id.ll_pay_root);
        clPayFrame = findViewById(R.id.cl_pay_frame);
        ibPayClose = findViewById(R.id.ib_pay_close);
        ibPayClose.setOnClickListener(this);
        tvPayTitle = findViewById(R.id.tv_pay_title);
        tvPayMessage = findViewById(R.id.tv_pay_message);
        tvPayTip = findViewById(R.id.tv_pay_tip);
        tvPayAmount = findViewById(R.id.tv_pay_amount);
        ibPayAlipay = findViewById(R.id.ib_pay_alipay);
        ibPayAlipay.setOnClickListener(this);
        ibPayWeChat = findViewById(R.id.ib_pay_wechat);
        ibPayWeChat.setOnClickListener(this);
        ibPayMobile = findViewById(R.id.ib_pay_mobile);
        ibPayMobile.setOnClickListener(this);
        ibPayUnicom = findViewById(R.id.ib_pay_unicom);
        ibPayUnicom.setOnClickListener(this);
        ibPayTelecom = findViewById(R.id.ib_pay_telecom);
        ibPayTelecom.setOnClickListener(this);
        ibPayJcard = findViewById(R.id.ib_pay_jcard);
        ibPayJcard.setOnClickListener(this);
        etPayNumber = findViewById(R.id.et_pay_number);
        etPayPassword = findViewById(R.id.et_pay_password);
        btnPaySubmit = findViewById(R.id.btn_pay_submit);
        btnPaySubmit.setOnClickListener(this);
        tvPayWarning = findViewById(R.id.tv_pay_warning);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // From here on the method relies on mTradeInfo and the views (llPayRoot in particular)
        // being filled by the time super.onCreate returns.
        super.onCreate(savedInstanceState);

        // Without a stored user record there is no one to charge, so the screen closes at once;
        // closeSelf also hides any progress indicator.
        if (!EglsNative.isHaveUserRecord() || mTradeInfo == null) {
            closeSelf();
            return;
        }

        // Flag 0 starts the first enabled channel in the order Google, MyCard, OneStore, Gash,
        // Adyen, and starts nothing if none is enabled. Flags 1, 2 and 3 start fixed channels no
        // matter what the EglsSupport checks say, and any other flag closes the screen. Example:
        // flag 2 always calls startEcPay.
        if (mTradeInfo.getFlag() == 0) {
            if (EglsSupport.getInstance().isGooglePay()) {
                llPayRoot.setBackgroundColor(Color.TRANSPARENT);
                EglsPlatformHelper.getInstance().startGooglePay(this, mTradeInfo);
            } else if (EglsSupport.getInstance().isMycardPay()) {
                llPayRoot.setBackgroundColor(Color.TRANSPARENT);
                EglsPlatformHelper.getInstance().startMyCardPay(this, mTradeInfo);
            } else if (EglsSupport.getInstance().isOneStorePay()) {
                llPayRoot.setBackgroundColor(Color.TRANSPARENT);
                EglsPlatformHelper.getInstance().startOneStorePay(this, mTradeInfo);
            } else if (EglsSupport.getInstance().isGashPay()) {
                llPayRoot.setBackgroundColor(Color.TRANSPARENT);
                EglsPlatformHelper.getInstance().startGashPay(this, mTradeInfo);
            } else if (EglsSupport.getInstance().isAdyenPay()) {
                llPayRoot.setBackgroundColor(Color.TRANSPARENT);
                EglsPlatformHelper.getInstance().startAdyenPay(this, mTradeInfo);
            }
        } else if (mTradeInfo.getFlag() == 1) {
            llPayRoot.setBackgroundColor(Color.TRANSPARENT);
            EglsPlatformHelper.getInstance().startMyCardPayAlt(this, mTradeInfo);
        } else if (mTradeInfo.getFlag() == 2) {
            llPayRoot.setBackgroundColor(Color.TRANSPARENT);
            EglsPlatformHelper.getInstance().startEcPay(this, mTradeInfo);
        } else if (mTradeInfo.getFlag() == 3) {
            llPayRoot.setBackgroundColor(Color.TRANSPARENT);
            EglsPlatformHelper.getInstance().startEbPay(this, mTradeInfo);
        } else {
            closeSelf();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mTradeInfo.getFlag() == 0) {
            if (EglsSupport.getInstance().isGooglePay()) {
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both codes are logged before dispatch so results from any channel's activity can be
        // traced.
        EglsTester.printDebug("EglsPurchaseActivity -> onActivityResult():requestCode = " + requestCode);
        EglsTester.printDebug("EglsPurchaseActivity -> onActivityResult():resultCode = " + resultCode);
        super.onActivityResult(requestCode, resultCode, data);

        // Results are matched by request code: 9999 for MyCard, 1 for Gash, the random OneStore
        // code kept in mTradeInfo, and AdyenHelper.REQUEST_CODE_CHECKOUT. getRequestCode only
        // returns 101 to 999, so the OneStore code can never equal 1 or 9999. Each branch ignores
        // the result when its channel is not the active one.
        if (requestCode == 9999) {
            if (!EglsSupport.getInstance().isMycardPay()) {
                return;
            }

            // Only RESULT_OK goes on to MyCardHelper. Any other result reports an error with an
            // empty message and closes the screen.
            if (resultCode == RESULT_OK) {
                MyCardHelper.getInstance().onActivityResult(this, requestCode, resultCode, data);
            } else {
                hideProgress();
                if (EglsSupport.getInstance().isHaveSDKPurchaseHandler()) {
                    EglsSupport.getInstance().getSDKPurchaseHandler().onError(this, true, "", true);
                }
                closeSelf();
            }
        } else if (requestCode == 1) {
            if (!EglsSupport.getInstance().isGashPay()) {
                return;
            }

            // The Gash branch tests for result code 1 rather than RESULT_OK; any other value is
            // treated as failure.
            if (resultCode == 1) {
                GashHelper.getInstance().onActivityResult(this, requestCode, resultCode, data, mTradeInfo);
            } else {
                hideProgress();
                if (EglsSupport.getInstance().isHaveSDKPurchaseHandler()) {
                    EglsSupport.getInstance().getSDKPurchaseHandler().onError(this, true, "", true);
                }
                closeSelf();
            }
        } else if (requestCode == mTradeInfo.getOnestoreRequestCode()) {
            if (!EglsSupport.getInstance().isOneStorePay()) {
                return;
            }

            if (resultCode == RESULT_OK) {
                OneStoreHelperV5.getInstance().onActivityResult(this, requestCode, resultCode, data);
            } else {
                hideProgress();
                if (EglsSupport.getInstance().isHaveSDKPurchaseHandler()) {
                    // The OneStore failure message carries the raw result code; for example code 0
                    // gives "One Store Pay Activity Error(0)".
                    EglsSupport.getInstance().getSDKPurchaseHandler().onError(this, true, "One Store Pay Activity Error(" + resultCode + ")", true);
                }
                closeSelf();
            }
        } else if (requestCode == AdyenHelper.REQUEST_CODE_CHECKOUT && EglsSupport.getInstance().isAdyenPay()) {
            AdyenHelper.getInstance().onActivityResult(this, requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back key event (repeat count 0) is consumed, so back does nothing here.
        // Auto-repeat events from a held key still reach the base class. The screen is normally
        // left through the close button or a channel outcome.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onClick(View view) {
        // Close steps back from the card page or closes the screen from the base page; see
        // onPressCross.
        if (view.equals(ibPayClose)) {
            onPressCross(false);
            return;
        }

        // Alipay and WeChat first ask EglsPlatformHelper to create the order. The answer comes
        // back to handleResultFromHelper as ALI, ALI_WEB or WX, which then launches the payment.
        if (view.equals(ibPayAlipay)) {
            showProgress();
            EglsPlatformHelper.getInstance().startAliPay(this, mTradeInfo);
        } else if (view.equals(ibPayWeChat)) {
            showProgress();
            EglsPlatformHelper.getInstance().startWeChatPay(this, mTradeInfo);
        } else if (view.equals(ibPayMobile)) {
            // A card type opens the card page only when the amount is one of its denominations.
            // Otherwise tip 44 is reported and the base page stays. Example: amount "10" with the
            // Unicom button fails, because 10 is not in AGPUnicomCard.
            if (isHaveProduct(mTradeInfo.getAmount(), AGPMobileCard)) {
                pageAction = Action.UI.PAY_CARD.ordinal();
                stepAction = Action.Step.MOBILE_PAY.ordinal();
                changeUI(ibPayMobile);
                return;
            }

            handlePurchaseError(getString(R.string.egls_agp_sys_tip_44));
        } else if (view.equals(ibPayUnicom)) {
            if (isHaveProduct(mTradeInfo.getAmount(), AGPUnicomCard)) {
                pageAction = Action.UI.PAY_CARD.ordinal();
                stepAction = Action.Step.UNICOM_PAY.ordinal();
                changeUI(ibPayMobile);
                return;
            }

            handlePurchaseError(getString(R.string.egls_agp_sys_tip_44));
        } else if (view.equals(ibPayTelecom)) {
            if (isHaveProduct(mTradeInfo.getAmount(), AGPTelecomCard)) {
                pageAction = Action.UI.PAY_CARD.ordinal();
                stepAction = Action.Step.TELECOM_PAY.ordinal();
                changeUI(ibPayMobile);
                return;
            }

            handlePurchaseError(getString(R.string.egls_agp_sys_tip_44));
        } else if (view.equals(ibPayJcard)) {
            if (isHaveProduct(mTradeInfo.getAmount(), AGPJCard)) {
                pageAction = Action.UI.PAY_CARD.ordinal();
                stepAction = Action.Step.J_CARD_PAY.ordinal();
                changeUI(ibPayMobile);
                return;
            }

            handlePurchaseError(getString(R.string.egls_agp_sys_tip_44));
        } else if (view.equals(btnPaySubmit)) {
            // The number is checked before the password, so when both are empty only the number
            // message (tip 46) is shown. The card payment result returns as Action.Request.CARD.
            String cardNum = etPayNumber.getText().toString();
            String cardPas = etPayPassword.getText().toString();
            if (FormatUtil.isEmpty(cardNum)) {
                handlePurchaseError(getString(R.string.egls_agp_sys_tip_46));
            } else if (FormatUtil.isEmpty(cardPas)) {
                handlePurchaseError(getString(R.string.egls_agp_sys_tip_47));
            } else {
                EglsPlatformHelper.getInstance().startCardPayment(this, stepAction,
                        mTradeInfo.getProductId(), mTradeInfo.getAmount(), mTradeInfo.getCpOrderInfo(), cardNum, cardPas);
            }
        }
    }

    @Override
    protected void onPressCross(boolean isLogin) {
        // Two-level back navigation: card page to base page, base page to closing. The isLogin
        // argument plays no part.
        if (pageAction == Action.UI.PAY_CARD.ordinal()) {
            pageAction = Action.UI.PAY_BASE.ordinal();
            changeUI(ibPayClose);
        } else if (pageAction == Action.UI.PAY_BASE.ordinal()) {
            closeSelf();
        }
    }

    @Override
    protected void changeUI(View view) {
        // The page being hidden is set to GONE before the page being shown is set to VISIBLE. The
        // two pages share tvPayMessage and tvPayAmount, so the reverse order would leave those
        // shared views hidden.
        if (pageAction == Action.UI.PAY_CARD.ordinal()) {
            setPayUI4Base(View.GONE);
            setPayUI4Card(View.VISIBLE);
        } else if (pageAction == Action.UI.PAY_BASE.ordinal()) {
            setPayUI4Card(View.GONE);
            setPayUI4Base(View.VISIBLE);
        }
    }

    @Override
    protected void handleResultFromHelper(int state, int requestType, int responseType, final String message) {
        // States 0 and 2 end every request with the generic tip 5 error before the request type is
        // looked at.
        if (state == 2 || state == 0) {
            handlePurchaseError(getString(R.string.egls_agp_sys_tip_5));
            return;
        }

        // Most branches follow the same order: a non-SUCCESS response reports the helper's
        // message, then the order prepared by EglsNative must be non-empty or tip 45 is reported.
        // Error paths that only call handlePurchaseError leave the screen open.
        if (requestType == Action.Request.ALI.ordinal()) {
            if (responseType != Action.Response.SUCCESS.ordinal()) {
                handlePurchaseError(message);
                return;
            }

            String orderInfo = EglsNative.getTradeResult();
            EglsTester.printDebug("EglsPurchaseActivity -> handleResultFromHelper():alipay orderInfo = " + orderInfo);
            if (TextUtils.isEmpty(orderInfo)) {
                handlePurchaseError(getString(R.string.egls_agp_sys_tip_45));
                return;
            }

            // onStart is sent before the payment SDK is launched, so the handler always sees the
            // start before the finish or error from the callback.
            if (EglsSupport.getInstance().isHaveSDKPurchaseHandler()) {
                EglsSupport.getInstance().getSDKPurchaseHandler().onStart();
            }

            // A status other than the success value is embedded in the error text; for example
            // "1234" gives "Ali Pay Result Error(1234)". This branch keeps the screen open while
            // the callback is pending.
            AliPayHelper.getInstance().requestPurchase(this, orderInfo, new AliPayHelper.OnAliPayResultCallback() {
                @Override
                public void onPayResult(String resultStatus) {
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        if (EglsSupport.getInstance().isHaveSDKPurchaseHandler()) {
                            EglsSupport.getInstance().getSDKPurchaseHandler().onFinish(EglsPurchaseActivity.this, true);
                        }
                    } else {
                        if (EglsSupport.getInstance().isHaveSDKPurchaseHandler()) {
                            EglsSupport.getInstance().getSDKPurchaseHandler().onError(EglsPurchaseActivity.this, true, "Ali Pay Result Error(" + resultStatus + ")", true);
                        }
                    }
                }
            });
        } else if (requestType == Action.Request.ALI_WEB.ordinal()) {
            if (responseType != Action.Response.SUCCESS.ordinal()) {
                handlePurchaseError(message);
                return;
            }

            String orderInfo = EglsNative.getTradeResult();
            EglsTester.printDebug("EglsPurchaseActivity -> handleResultFromHelper():alipay orderInfo = " + orderInfo);
            if (TextUtils.isEmpty(orderInfo)) {
                handlePurchaseError(getString(R.string.egls_agp_sys_tip_45));
                return;
            }

            // In the web variant the trade result is itself the URL opened in the browser
            // activity. No onStart is sent, and the screen closes after the buttons are unlocked.
            Intent intent = new Intent(this, EglsBrowserAcitivity.class);
            intent.putExtra("url", orderInfo);
            startActivity(intent);

            unlockButton();

            closeSelf();
        } else if (requestType == Action.Request.WX.ordinal()) {
            if (responseType != Action.Response.SUCCESS.ordinal()) {
                handlePurchaseError(message);
                return;
            }

            // The WeChat order must be a JSON object with non-empty partnerid, prepayid, noncestr,
            // timestamp and sign. A missing field reports tip 45 and returns with the screen still
            // open.
            String orderInfo = EglsNative.getTradeResult();
            EglsTester.printDebug("EglsPurchaseActivity -> handleResultFromHelper():wxpay orderInfo = " + orderInfo);
            if (FormatUtil.isEmpty(orderInfo)) {
                handlePurchaseError(getString(R.string.egls_agp_sys_tip_45));
                return;
            }

            try {
                JSONObject json;
                json = new JSONObject(orderInfo);

                String partnerId = json.optString("partnerid", "");
                if (FormatUtil.isEmpty(partnerId)) {
                    EglsTester.printError("EglsPurchaseActivity -> handleResultFromHelper():wxpay partnerId is null");
                    handlePurchaseError(getString(R.string.egls_agp_sys_tip_45));
                    return;
                }

                String prepayId = json.optString("prepayid", "");
                if (FormatUtil.isEmpty(prepayId)) {
                    EglsTester.printError("EglsPurchaseActivity -> handleResultFromHelper():wxpay prepayId is null");
                    handlePurchaseError(getString(R.string.egls_agp_sys_tip_45));
                    return;
                }

                String nonceStr = json.optString("noncestr", "");
                if (FormatUtil.isEmpty(nonceStr)) {
                    EglsTester.printError("EglsPurchaseActivity -> handleResultFromHelper():wxpay nonceStr is null");
                    handlePurchaseError(getString(R.string.egls_agp_sys_tip_45));
                    return;
                }

                String timeStamp = json.optString("timestamp", "");
                if (FormatUtil.isEmpty(timeStamp)) {
                    EglsTester.printError("EglsPurchaseActivity -> handleResultFromHelper():wxpay timeStamp is null");
                    handlePurchaseError(getString(R.string.egls_agp_sys_tip_45));
                    return;

                }

                String sign = json.optString("sign", "");
                if (FormatUtil.isEmpty(sign)) {
                    EglsTester.printError("EglsPurchaseActivity -> handleResultFromHelper():wxpay sign is null");
                    handlePurchaseError(getString(R.string.egls_agp_sys_tip_45));
                    return;
                }

                if (EglsSupport.getInstance().isHaveSDKPurchaseHandler()) {
                    EglsSupport.getInstance().getSDKPurchaseHandler().onStart();
                }

                // The three callbacks map to onFinish, onError with the error code in the text
                // (code -1 gives "Wechat Pay Result Error(-1)"), and onCancel.
                WeChatPayHelper.getInstance().requestPurchase(this, partnerId, prepayId, nonceStr, timeStamp, sign, new WeChatPayHelper.WeChatPurchaseCallback() {
                    @Override
                    public void onSuccess() {
                        if (EglsSupport.getInstance().isHaveSDKPurchaseHandler()) {
                            EglsSupport.getInstance().getSDKPurchaseHandler().onFinish(EglsPurchaseActivity.this, true);
                        }
                    }

                    @Override
                    public void onError(int errCode, String errStr) {
                        if (EglsSupport.getInstance().isHaveSDKPurchaseHandler()) {
                            EglsSupport.getInstance().getSDKPurchaseHandler().onError(EglsPurchaseActivity.this, true, "Wechat Pay Result Error(" + errCode + ")", true);
                        }
                    }

                    @Override
                    public void onCancel() {
                        if (EglsSupport.getInstance().isHaveSDKPurchaseHandler()) {
                            EglsSupport.getInstance().getSDKPurchaseHandler().onCancel(EglsPurchaseActivity.this, true);
                        }
                    }
                });
                // This return keeps the screen open for the WeChat callbacks, so closeSelf below
                // is reached only after a JSON parse failure.
                return;
            } catch (JSONException e) {
                e.printStackTrace();
                hideProgress();
                if (EglsSupport.getInstance().isHaveSDKPurchaseHandler()) {
                    EglsSupport.getInstance().getSDKPurchaseHandler().onError(this, true, getString(R.string.egls_agp_sys_tip_45), true);
                }
            }

            closeSelf();
        } else if (requestType == Action.Request.MYCARD.ordinal()) {
            if (responseType != Action.Response.SUCCESS.ordinal()) {
                handlePurchaseError(message);
                return;
            }

            String orderInfo = EglsNative.getTradeResult();
            if (FormatUtil.isEmpty(orderInfo)) {
                handlePurchaseError(getString(R.string.egls_agp_sys_tip_45));
                return;
            }

            // Flag 1 pays through a web page: the browser gets the trade result as URL plus the
            // MYCARD_WEB_PAY client action, and the screen closes. Other flags use MyCardHelper,
            // whose activity result comes back through the 9999 branch of onActivityResult.
            if (mTradeInfo.getFlag() == 1) {
                Intent intent = new Intent(this, EglsBrowserAcitivity.class);
                intent.putExtra("clientAction", Action.Step.MYCARD_WEB_PAY.ordinal());
                intent.putExtra("url", orderInfo);
                startActivity(intent);

                unlockButton();

                closeSelf();
            } else {
                if (EglsSupport.getInstance().isHaveSDKPurchaseHandler()) {
                    EglsSupport.getInstance().getSDKPurchaseHandler().onStart();
                }

                MyCardHelper.getInstance().requestPurchase(this, orderInfo, mTradeInfo.getAmount(), mTradeInfo.getProductId(), mTradeInfo.isSandBox());
            }
        } else if (requestType == Action.Request.GOOGLE.ordinal()) {
            if (responseType != Action.Response.SUCCESS.ordinal()) {
                handlePurchaseError(message);
                return;
            }

            // The order info and a fresh random request code are stored before validation, so even
            // a rejected attempt overwrites the previous values.
            mTradeInfo.setEglsOrderInfo(EglsNative.getTradeResult());
            mTradeInfo.setGooglePlayRequestCode(getRequestCode());

            if (FormatUtil.isEmpty(mTradeInfo.getProductId())) {
                handlePurchaseError(getString(R.string.egls_agp_sys_tip_45));
                return;
            }

            // The order info must pass FormatUtil.isEGLSOrderId. The request code check after it
            // always passes, since getRequestCode returns only 101 to 999.
            if (!FormatUtil.isEGLSOrderId(mTradeInfo.getEglsOrderInfo())) {
                handlePurchaseError(getString(R.string.egls_agp_sys_tip_45));
                return;
            }

            if (mTradeInfo.getGooglePlayRequestCode() <= 0) {
                handlePurchaseError(getString(R.string.egls_agp_sys_tip_45));
                return;
            }

            // The checkout event uses the current time in milliseconds as its id and parses the
            // amount as a double, so "4.99" is logged as 4.99.
            FacebookLogger.getInstance().logInitiatedCheckoutEvent(System.currentTimeMillis() + "", "product", 1, true,
                    Settings.eglsPayCurrency, Double.parseDouble(mTradeInfo.getAmount()));

            if (EglsSupport.getInstance().isHaveSDKPurchaseHandler()) {
                EglsSupport.getInstance().getSDKPurchaseHandler().onStart();
            }

            // Subscriptions need a Google sign-in first. Either success callback continues with
            // the purchase and ignores the account details. Sign-in error or cancel is reported
            // through GooglePlayHelper with fixed tags instead of the SDK handler here.
            if (mTradeInfo.getPurchaseType().equals("subs")) {
                GoogleSignInHelper.getInstance().requestLogin(this, new GoogleSignInHelper.GoogleSignInCallback() {
                    @Override
                    public void onGetAuthCode(String serverAuthCode, String displayName, String email) {
                        EglsTester.printDebug("COTINUE_SUBS");
                        requestGooglePurchase();
                    }

                    @Override
                    public void onGetIdToken(String idToken, String displayName, String email) {
                        EglsTester.printDebug("COTINUE_SUBS");
                        requestGooglePurchase();
                    }

                    @Override
                    public void onError(String msg) {
                        GooglePlayHelper.getInstance().handlePurchaseError(EglsPurchaseActivity.this, null, "SUBS_SIGNIN_FAILED", true, false);
                    }

                    @Override
                    public void onCancel() {
                        GooglePlayHelper.getInstance().handlePurchaseError(EglsPurchaseActivity.this, null, "SUBS_SIGNIN_CANCELED", true, false);
                    }
                });
            } else {
                requestGooglePurchase();
            }
        } else if (requestType == Action.Request.ONE_STORE.ordinal()) {
            if (responseType != Action.Response.SUCCESS.ordinal()) {
                handlePurchaseError(message);
                return;
            }

            // The random request code stored here is the one onActivityResult later matches for
            // the OneStore result.
            mTradeInfo.setEglsOrderInfo(EglsNative.getTradeResult());
            mTradeInfo.setOnestoreRequestCode(getRequestCode());

            if (FormatUtil.isEmpty(mTradeInfo.getEglsOrderInfo())) {
                handlePurchaseError(getString(R.string.egls_agp_sys_tip_45));
                return;
            }

            if (FormatUtil.isEmpty(mTradeInfo.getProductId())) {
                handlePurchaseError(getString(R.string.egls_agp_sys_tip_45));
                return;
            }

            if (EglsSupport.getInstance().isHaveSDKPurchaseHandler()) {
                EglsSupport.getInstance().getSDKPurchaseHandler().onStart();
            }

            OneStoreHelperV5.getInstance().requestPurchase(this, mTradeInfo.getEglsOrderInfo(), mTradeInfo.getProductName(), mTradeInfo.getProductId(), mTradeInfo.getAmount(), mTradeInfo.getOnestoreRequestCode());
        } else if (requestType == Action.Request.GASH.ordinal()) {
            if (responseType != Action.Response.SUCCESS.ordinal()) {
                handlePurchaseError(message);
                return;
            }

            String orderInfo = EglsNative.getTradeResult();
            if (FormatUtil.isEmpty(orderInfo)) {
                handlePurchaseError(getString(R.string.egls_agp_sys_tip_45));
                return;
            }

            // The Gash order has the form "orderId|token"; the pipe is escaped because split takes
            // a regular expression. "A1|tok" gives id "A1" and token "tok", "A1" alone is
            // rejected, and "A|B|C" uses A and B.
            String[] retList = orderInfo.split("\\|");
            if (retList.length <= 1) {
                handlePurchaseError(getString(R.string.egls_agp_sys_tip_45));
                return;
            }
            String eglsOrderId = retList[0];
            String payToken = retList[1];

            mTradeInfo.setEglsOrderInfo(eglsOrderId);

            if (EglsSupport.getInstance().isHaveSDKPurchaseHandler()) {
                EglsSupport.getInstance().getSDKPurchaseHandler().onStart();
            }

            GashHelper.getInstance().requestPurchase(this, mTradeInfo, payToken);
        } else if (requestType == Action.Request.ADYEN.ordinal()) {
            if (responseType != Action.Response.SUCCESS.ordinal()) {
                handlePurchaseError(message);
                return;
            }

            // Adyen uses the same "orderId|token" form but does not check for an empty result
            // first. A missing result yields a single empty element, so it is rejected by the
            // length check.
            String orderInfo = EglsNative.getTradeResult();

            String[] retList = orderInfo.split("\\|");
            if (retList.length <= 1) {
                handlePurchaseError(getString(R.string.egls_agp_sys_tip_45));
                return;
            }
            String eglsOrderId = retList[0];
            String payToken = retList[1];

            mTradeInfo.setEglsOrderInfo(eglsOrderId);

            if (EglsSupport.getInstance().isHaveSDKPurchaseHandler()) {
                EglsSupport.getInstance().getSDKPurchaseHandler().onStart();
            }

            try {
                // The token is URL-decoded as UTF-8 before AdyenHelper gets it, so "%2B" becomes
                // "+". Every Java platform supports UTF-8, so the catch is not expected to run.
                AdyenHelper.getInstance().handlePaymentSessionResponse(this, URLDecoder.decode(payToken, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                handlePurchaseError(getString(R.string.egls_agp_sys_tip_45));
            }
        } else if (requestType == Action.Request.EC.ordinal()) {
            // The EC branch skips the response type check and goes by the trade result alone. The
            // result must be JSON with a "callbackURL" string and an "order" field that is itself
            // JSON text; the order id is taken from MerchantTradeNo.
            String orderInfo = EglsNative.getTradeResult();
            if (FormatUtil.isEmpty(orderInfo)) {
                handlePurchaseError(getString(R.string.egls_agp_sys_tip_45));
                return;
            }

            try {
                JSONObject json = new JSONObject(orderInfo);
                String order = json.optString("order", "");
                EglsTester.printDebug("order = " + order);
                String callbackURL = json.optString("callbackURL", "");
                EglsTester.printDebug("callbackURL = " + callbackURL);

                JSONObject orderJsonObject = new JSONObject(order);
                String eglsOrderId = orderJsonObject.optString("MerchantTradeNo", "");
                mTradeInfo.setEglsOrderInfo(eglsOrderId);

                if (EglsSupport.getInstance().isHaveSDKPurchaseHandler()) {
                    EglsSupport.getInstance().getSDKPurchaseHandler().onStart();
                }

                Intent intent = new Intent(this, EglsBrowserAcitivity.class);
                intent.putExtra("clientAction", Action.Step.EC_WEB_PAY.ordinal());

                // Builds a query URL from every order field: values are URL-encoded, keys are not,
                // each pair ends with "&", and the last character is removed. Example: callbackURL
                // "u" and order {"a":"1 2"} gives "u?a=1+2&", then "u?a=1+2". An order with no
                // fields gives just "u".
                String url = callbackURL + "?";
                Iterator iterator = orderJsonObject.keys();
                while (iterator.hasNext()) {
                    String key = (String) iterator.next();
                    url += key + "=" + URLEncoder.encode(orderJsonObject.get(key).toString(), "UTF-8") + "&";
                }
                intent.putExtra("url", url.substring(0, url.length() - 1));

                startActivity(intent);

                unlockButton();

                closeSelf();
                // A successful launch returns here, so the closeSelf after the catch runs only
                // when parsing or encoding failed.
                return;
            } catch (JSONException | UnsupportedEncodingException e) {
                e.printStackTrace();
                handlePurchaseError(getString(R.string.egls_agp_sys_tip_45));
            }

            closeSelf();
        } else if (requestType == Action.Request.EB.ordinal()) {
            String orderInfo = EglsNative.getTradeResult();
            if (FormatUtil.isEmpty(orderInfo)) {
                handlePurchaseError(getString(R.string.egls_agp_sys_tip_45));
                return;
            }

            try {
                JSONObject json = new JSONObject(orderInfo);
                String order = json.optString("order", "");
                EglsTester.printDebug("order = " + order);
                String callbackURL = json.optString("callbackURL", "");
                EglsTester.printDebug("callbackURL = " + callbackURL);

                JSONObject orderJsonObject = new JSONObject(order);
                // Same flow as EC, but the order id comes from "OrderId" and the browser gets
                // EB_WEB_PAY. Here a parse or encoding failure reports tip 45 and leaves the
                // screen open.
                String eglsOrderId = orderJsonObject.optString("OrderId", "");
                mTradeInfo.setEglsOrderInfo(eglsOrderId);

                if (EglsSupport.getInstance().isHaveSDKPurchaseHandler()) {
                    EglsSupport.getInstance().getSDKPurchaseHandler().onStart();
                }

                Intent intent = new Intent(this, EglsBrowserAcitivity.class);
                intent.putExtra("clientAction", Action.Step.EB_WEB_PAY.ordinal());

                String url = callbackURL + "?";
                Iterator iterator = orderJsonObject.keys();
                while (iterator.hasNext()) {
                    String key = (String) iterator.next();
                    url += key + "=" + URLEncoder.encode(orderJsonObject.get(key).toString(), "UTF-8") + "&";
                }
                intent.putExtra("url", url.substring(0, url.length() - 1));

                startActivity(intent);

                unlockButton();

                closeSelf();
            } catch (JSONException | UnsupportedEncodingException e) {
                e.printStackTrace();
                handlePurchaseError(getString(R.string.egls_agp_sys_tip_45));
            }
        } else if (requestType == Action.Request.CARD.ordinal()) {
            // Both card outcomes show the helper's message in a dialog that cannot be cancelled.
            // After success, OK closes the screen. After failure, OK only dismisses, so the card
            // page stays for another try.
            if (responseType == Action.Response.SUCCESS.ordinal()) {
                hideProgress();

                String title = getString(com.norlavex.support.R.string.egls_support_dialog_text_1);
                String buttonText = getString(com.norlavex.support.R.string.egls_support_dialog_text_2);

                EglsDialog.Builder builder = new EglsDialog.Builder(this);
                builder.setTitle(title);
                builder.setMessage(message);
                builder.setCancelable(false);
                builder.setPositiveButton(buttonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        closeSelf();
                    }
                });
                builder.create().show();
            } else {
                hideProgress();

                String title = getString(com.norlavex.support.R.string.egls_support_dialog_text_1);
                String buttonText = getString(com.norlavex.support.R.string.egls_support_dialog_text_2);

                EglsDialog.Builder builder = new EglsDialog.Builder(this);
                builder.setTitle(title);
                builder.setMessage(message);
                builder.setCancelable(false);
                builder.setPositiveButton(buttonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }
        }
    }

    // Picks a random request code between 101 and 999.
    private int getRequestCode() {
        // requestCode never changes from -1, so the check below never returns; each pass draws a
        // fresh value. Math.random() times 999, truncated, gives 0 to 998, and adding 1 gives 1 to
        // 999. Example: 0.05 gives 50 and another draw; 0.5 gives 500, which is returned. About
        // nine draws in ten succeed.
        int requestCode = -1;
        while (true) {
            if (requestCode > 100) {
                return requestCode;
            }

            int candidate = (int) (Math.random() * 999) + 1;
            if (candidate > 100) {
                return candidate;
            }
        }
    }

    private void requestGooglePurchase() {
        // Product details are queried first, and the billing flow launches only from the query
        // callback. If the trade info is null, nothing happens.
        if (mTradeInfo != null) {
            GooglePlayHelper.getInstance().requestPurchase(this, mTradeInfo.getPurchaseType(), mTradeInfo.getProductId(),
                    mTradeInfo.getEglsOrderInfo(), mTradeInfo.getGooglePlayRequestCode(), mTradeInfo.getAmount(), new GooglePlayHelper.OnQuerySkuDetailCallback() {
                        @Override
                        public void onResponse() {
                            GooglePlayHelper.getInstance().launchBillingFlow(EglsPurchaseActivity.this);
                        }
                    });
        }
    }

    private void handlePurchaseError(String msg) {
        // Only reports the error; whether the screen closes is left to the caller, which is why
        // most error paths leave it open.
        hideProgress();
        if (EglsSupport.getInstance().isHaveSDKPurchaseHandler()) {
            EglsSupport.getInstance().getSDKPurchaseHandler().onError(this, true, msg, true);
        }
    }

    private void handlePurchaseCancel() {
        hideProgress();
        if (EglsSupport.getInstance().isHaveSDKPurchaseHandler()) {
            EglsSupport.getInstance().getSDKPurchaseHandler().onCancel(this, true);
        }
    }

    private void handlePurchaseFinished() {
        hideProgress();
        if (EglsSupport.getInstance().isHaveSDKPurchaseHandler()) {
            EglsSupport.getInstance().getSDKPurchaseHandler().onFinish(this, true);
        }
    }

    private void closeSelf() {
        // Progress is hidden before finish so the indicator does not stay up after the screen has
        // gone.
        hideProgress();
        finish();
    }

    private void lockButton() {
        // Takes effect only when isEglsPay is set, and affects only the four card buttons; Alipay,
        // WeChat and close stay clickable.
        if (EglsSupport.getInstance().isEglsPay()) {
            ibPayMobile.setClickable(false);
            ibPayUnicom.setClickable(false);
            ibPayTelecom.setClickable(false);
            ibPayJcard.setClickable(false);
        }
    }

    private void unlockButton() {
        if (EglsSupport.getInstance().isEglsPay()) {
            ibPayMobile.setClickable(true);
            ibPayUnicom.setClickable(true);
            ibPayTelecom.setClickable(true);
            ibPayJcard.setClickable(true);
        }
    }

    private void setPayUI4Base(int visibility) {
        // When isEglsPay is not set, the whole frame is hidden and the visibility argument is
        // ignored.
        if (!EglsSupport.getInstance().isEglsPay()) {
            clPayFrame.setVisibility(View.GONE);
            return;
        }

        tvPayTitle.setText(getString(R.string.egls_agp_payment_text_1));
        tvPayMessage.setVisibility(visibility);
        tvPayTip.setVisibility(visibility);
        // The amount line is payUnit, a space, then the raw amount; with payUnit "U" and amount
        // "30" it reads "U 30".
        tvPayAmount.setText(payUnit + " " + mTradeInfo.getAmount());
        tvPayAmount.setVisibility(visibility);

        // Alipay and WeChat follow the requested visibility only when enabled in
        // EglsPlatformBase; otherwise they stay hidden.
        if (EglsPlatformBase.isEnableAliPay) {
            ibPayAlipay.setVisibility(visibility);
        } else {
            ibPayAlipay.setVisibility(View.GONE);
        }

        if (EglsPlatformBase.isEnableWeChatPay) {
            ibPayWeChat.setVisibility(visibility);
        } else {
            ibPayWeChat.setVisibility(View.GONE);
        }

        {
            // The card buttons are set to GONE here whatever visibility is requested. Their images
            // are still set, one image when the amount is an accepted denomination and another
            // when it is not.
            ibPayMobile.setVisibility(View.GONE);
            ibPayUnicom.setVisibility(View.GONE);
            ibPayTelecom.setVisibility(View.GONE);
            ibPayJcard.setVisibility(View.GONE);

            if (isHaveProduct(mTradeInfo.getAmount(), AGPMobileCard)) {
                ibPayMobile.setImageResource(R.drawable.ts_09);
            } else {
                ibPayMobile.setImageResource(R.drawable.ts_14);
            }
            if (isHaveProduct(mTradeInfo.getAmount(), AGPUnicomCard)) {
                ibPayUnicom.setImageResource(R.drawable.ts_10);
            } else {
                ibPayUnicom.setImageResource(R.drawable.ts_15);
            }
            if (isHaveProduct(mTradeInfo.getAmount(), AGPTelecomCard)) {
                ibPayTelecom.setImageResource(R.drawable.ts_07);
            } else {
                ibPayTelecom.setImageResource(R.drawable.ts_12);
            }
            if (isHaveProduct(mTradeInfo.getAmount(), AGPJCard)) {
                ibPayJcard.setImageResource(R.drawable.ts_06);
            } else {
                ibPayJcard.setImageResource(R.drawable.ts_11);
            }
        }
    }

    private void setPayUI4Card(int visibility) {
        // Shows or hides the card page widgets, including the two views it shares with the base
        // page.
        tvPayMessage.setVisibility(visibility);
        tvPayAmount.setVisibility(visibility);
        etPayNumber.setVisibility(visibility);
        etPayPassword.setVisibility(visibility);
        btnPaySubmit.setVisibility(visibility);
        tvPayWarning.setVisibility(visibility);

        // The title follows the chosen card type; if stepAction matches none of the four, the
        // previous title is kept.
        if (stepAction == Action.Step.MOBILE_PAY.ordinal()) {
            tvPayTitle.setText(getString(R.string.egls_agp_text_chinamobile));
        } else if (stepAction == Action.Step.UNICOM_PAY.ordinal()) {
            tvPayTitle.setText(getString(R.string.egls_agp_text_chinaunicom));
        } else if (stepAction == Action.Step.TELECOM_PAY.ordinal()) {
            tvPayTitle.setText(getString(R.string.egls_agp_text_chinatelecom));
        } else if (stepAction == Action.Step.J_CARD_PAY.ordinal()) {
            tvPayTitle.setText(getString(R.string.egls_agp_text_jcard));
        }
    }

    private boolean isHaveProduct(String productAmount, int[] productList) {
        // Linear scan; each int entry is widened to float for the comparison, so "30.0" matches 30
        // while "30.5" matches nothing. The amount string is parsed again on every pass.
        for (int i = 0; i < productList.length; i++) {
            if (productList[i] == Float.parseFloat(productAmount)) {
                return true;
            }
        }
        return false;
    }
}
