/*
 * Drives Google Play Billing for the payment SDK. It reports each purchase to a server and tells
 * the SDK purchase handler how it ended. initApplication checks the configuration and builds the
 * listeners, onCreate builds the BillingClient and onResume connects it; once setup finishes,
 * owned purchases of both types are queried and finished. A live purchase runs requestPurchase,
 * then the SKU-details listener, which builds mBillingFlowParams and fires the caller's callback,
 * then launchBillingFlow, and finally onPurchasesUpdated. A PURCHASED purchase is posted to the
 * notify endpoint, retried with growing delays, then acknowledged and, for in-app items, consumed.
 * The singleton's fields carry the latest request's SKU type, payload and activity across these
 * async callbacks.
 */
package com.norlavex.payment.google.play;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.norlavex.payment.components.EglsPayment;
import com.norlavex.support.appsflyer.AppsFlyerHelper;
import com.norlavex.support.base.Settings;
import com.norlavex.support.components.EglsSupport;
import com.norlavex.support.utils.LogUtil;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the state of one purchase request at a time: each requestPurchase overwrites the fields
 * that the async listeners read later.
 */
public class GooglePlayHelper {

    /**
     * Created lazily by getInstance and shared by every caller, so all activities see the same
     * BillingClient and request state.
     */
    private static GooglePlayHelper instance = null;
    /**
     * These codes appear only in initApplication's debug log, showing which check stopped setup;
     * for example, an empty Settings.googlePublicKey logs "initApplication(1)".
     */
    private final int RESULT_INIT_GOOGLE_PLAY_SUCCESS = 0;
    private final int RESULT_INIT_GOOGLE_PLAY_WITHOUT_PARAM = 1;
    private final int RESULT_INIT_GOOGLE_PLAY_WITHOUT_ABLE = 2;
    private final int RESULT_INIT_GOOGLE_PLAY_WITHOUT_APP = 3;
    private final int RESULT_INIT_GOOGLE_PLAY_WITHOUT_NOTIFY_URL = 4;

    /**
     * Gates the lifecycle methods, requestPurchase and launchBillingFlow: it stays false unless all
     * checks in initApplication pass, and while it is false they do nothing.
     */
    private boolean initState = false;
    /**
     * Sent with the billing flow as the account id. It comes back inside the purchase JSON, where
     * sendPurchaseRecord and getPurchaseNotifyUrlParamString read it as eglsOrder.
     */
    private String newDeveloperPayload = null;
    private String newSku = null;
    /**
     * Used as the SKU type for every purchase delivered to onPurchasesUpdated, so a purchase is
     * finished with the type of the most recent request. It is null before any request.
     */
    private String newSkuType = null;
    /**
     * Null until onCreate runs with initState true. Callers check null and isReady() before using
     * it (startConnection uses it when not ready); handleAcknowledgePurchaseFinished relies on
     * the checks its caller made.
     */
    private BillingClient mBillingClient = null;
    private PurchasesUpdatedListener mPurchasesUpdatedListener;
    private BillingClientStateListener mBillingClientStateListener;
    private SkuDetailsResponseListener mSkuDetailsResponseListener;
    /**
     * Built from the first SkuDetails of the last successful query and reused by
     * launchBillingFlow. It keeps the previous request's value until a new query succeeds.
     */
    private BillingFlowParams mBillingFlowParams;
    /**
     * Set per request. It tells the caller that mBillingFlowParams is ready, so launchBillingFlow
     * can be called.
     */
    private OnQuerySkuDetailCallback mOnQuerySkuDetailCallback = null;
    private final int RESULT_INIT_GOOGLE_PLAY_DISCONNECTED = 5;
    /**
     * Passed to the SDK handler's onFinish/onCancel/onError. It is null for purchases recovered by
     * queryPurchase before any requestPurchase call.
     */
    private Activity eglsPurchaseActivity = null;
    private boolean isFirst = true;

    /**
     * The method is synchronized, so two threads cannot both see a null instance and create two
     * helpers.
     */
    public static synchronized GooglePlayHelper getInstance() {
        if (null == instance) {
            synchronized (GooglePlayHelper.class) {
                instance = new GooglePlayHelper();
            }
        }
        return instance;
    }

    private GooglePlayHelper() {
    }

    /**
     * Must run before onCreate, because onCreate hands mPurchasesUpdatedListener to the
     * BillingClient builder. On any failed check, the listeners stay null and initState stays
     * false.
     */
    public void initApplication(Application application) {

        if (!EglsSupport.getInstance().isGooglePay()) {
            initState = false;
            LogUtil.debug("GooglePlayHelper -> initApplication(" + RESULT_INIT_GOOGLE_PLAY_WITHOUT_ABLE + ")");
            return;
        }

        if (TextUtils.isEmpty(Settings.googlePublicKey)) {
            initState = false;
            LogUtil.debug("GooglePlayHelper -> initApplication(" + RESULT_INIT_GOOGLE_PLAY_WITHOUT_PARAM + ")");
            return;
        }

        // A negative server setting counts as having no notify server, so billing is left off.
        if (Settings.eglsPlatformServer < 0) {
            initState = false;
            LogUtil.debug("GooglePlayHelper -> initApplication(" + RESULT_INIT_GOOGLE_PLAY_WITHOUT_NOTIFY_URL + ")");
            return;
        }

        initState = true;
        LogUtil.debug("GooglePlayHelper -> initApplication(" + RESULT_INIT_GOOGLE_PLAY_SUCCESS + ")");

        // One response code covers the whole batch. With a non-empty list, every purchase in it is
        // routed by that same code.
        mPurchasesUpdatedListener = new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult result, List<Purchase> list) {
                LogUtil.debug("GooglePlayHelper -> onPurchasesUpdated():getResponseCode = " + result.getResponseCode());

                int responseCode = result.getResponseCode();

                if (list != null && list.size() > 0) {

                    for (Purchase p : list) {

                        if (responseCode == BillingClient.BillingResponseCode.OK && list != null) {

                            LogUtil.debug("GooglePlayHelper -> onPurchasesUpdated():OK");
                            // Reports to AppsFlyer using the current trade info, which belongs to
                            // the order last started by the SDK, before the server notify happens.
                            AppsFlyerHelper.getInstance().handleGooglePlayPurchase(
                                    EglsSupport.getInstance().getApplication(),
                                    EglsPayment.getInstance().getTradeInfo().getEglsOrderInfo(),
                                    EglsPayment.getInstance().getTradeInfo().getProductId(),
                                    EglsPayment.getInstance().getTradeInfo().getAmount(),
                                    p.getSignature(),
                                    p.getOriginalJson()
                            );
                            // isNotify false marks a live purchase, so after the notify,
                            // acknowledge and consume steps, handlePurchaseFinish calls the
                            // handler's onFinish.
                            handlePurchaseProcess(p, newSkuType, false);

                        } else if (responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {

                            LogUtil.debug("GooglePlayHelper -> onPurchasesUpdated():USER_CANCELED");
                            handlePurchaseCancel(eglsPurchaseActivity, p);

                        } else if (responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {

                            // The owned item is reported as an error, then queryPurchase finds it
                            // and runs it through the notify, acknowledge and consume path, so an
                            // in-app item can be bought again.
                            handlePurchaseError(eglsPurchaseActivity, p, "ITEM_ALREADY_OWNED", true, false);
                            queryPurchase(newSkuType);

                        } else {

                            LogUtil.debug("GooglePlayHelper -> onPurchasesUpdated():ERROR");
                            handlePurchaseError(eglsPurchaseActivity, p, "ERROR_CODE_" + responseCode, true, false);

                        }

                    }

                } else {

                    // With no purchases there is nothing to attach, so sendPurchaseRecord falls
                    // back to the trade info's order for the record.
                    if (responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {

                        LogUtil.debug("GooglePlayHelper -> onPurchasesUpdated():USER_CANCELED");
                        handlePurchaseCancel(eglsPurchaseActivity, null);

                    } else if (responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {

                        handlePurchaseError(eglsPurchaseActivity, null, "ITEM_ALREADY_OWNED", true, false);
                        queryPurchase(newSkuType);

                    } else {

                        LogUtil.debug("GooglePlayHelper -> onPurchasesUpdated():ERROR");
                        handlePurchaseError(eglsPurchaseActivity, null, "ERROR_CODE_" + responseCode, true, false);

                    }

                }
            }
        };

        // Both SKU types are queried whatever the setup result code is. queryPurchase re-checks
        // readiness and silently skips if the client did not connect.
        mBillingClientStateListener = new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                LogUtil.debug("GooglePlayHelper -> onBillingSetupFinished()");
                queryPurchase(BillingClient.SkuType.INAPP);
                queryPurchase(BillingClient.SkuType.SUBS);
            }

            @Override
            public void onBillingServiceDisconnected() {
                LogUtil.debug("GooglePlayHelper -> onBillingServiceDisconnected()");
            }
        };

        // Answers querySkuDetails. On success it prepares the flow params; on an error or an empty
        // result it reports a failure to the SDK handler, so the callback never fires.
        mSkuDetailsResponseListener = new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> skuDetailsList) {

                int responseCode = result.getResponseCode();

                if (responseCode == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {

                    if (skuDetailsList.size() > 0) {

                        for (SkuDetails skuDetails : skuDetailsList) {
                            String sku = skuDetails.getSku();
                            String price = skuDetails.getPrice();
                            String skuType = skuDetails.getType();
                            LogUtil.debug("GooglePlayHelper -> onSkuDetailsResponse():sku =  " + sku);
                            LogUtil.debug("GooglePlayHelper -> onSkuDetailsResponse():price =  " + price);
                            LogUtil.debug("GooglePlayHelper -> onSkuDetailsResponse():skuType =  " + skuType);
                        }

                        // requestPurchase asks for exactly one SKU, so only the first entry is
                        // used, even if more come back.
                        SkuDetails skuDetailsToPurchase = skuDetailsList.get(0);
                        // The developer payload rides along as the account id, which is how the
                        // server ties the later Play purchase to the SDK order.
                        mBillingFlowParams = BillingFlowParams.newBuilder()
                                .setSkuDetails(skuDetailsToPurchase)
                                .setObfuscatedAccountId(newDeveloperPayload)
                                .build();
                        // The caller is expected to call launchBillingFlow from this callback.
                        // Without it, the params are built but no purchase screen opens.
                        if (mOnQuerySkuDetailCallback != null) {
                            mOnQuerySkuDetailCallback.onResponse();
                        }

                    } else {

                        LogUtil.debug("GooglePlayHelper -> onSkuDetailsResponse():zero");
                        // An OK response with zero SKUs means the product id is not known for that
                        // type, reported as SKU_QUERY_FAILED.
                        handlePurchaseError(eglsPurchaseActivity, null, "SKU_QUERY_FAILED", true, false);

                    }

                } else {
                    LogUtil.debug("GooglePlayHelper -> onSkuDetailsResponse():null");
                    handlePurchaseError(eglsPurchaseActivity, null, "ERROR_CODE_" + responseCode, true, false);
                }

            }
        };

    }

    /**
     * Reflects configuration only. Whether Play is connected is checked separately through
     * mBillingClient.isReady().
     */
    public boolean isReady() {
        return initState;
    }

    /**
     * Pending purchases must be enabled when building this client version. Purchases that arrive
     * PENDING are reported as errors by handlePurchaseProcess.
     */
    public void onCreate(Activity activity) {
        if (isReady()) {
            LogUtil.debug("GooglePlayHelper -> onCreate(" + activity.getClass().getSimpleName() + ")");
            mBillingClient = BillingClient.newBuilder(activity)
                    .setListener(mPurchasesUpdatedListener)
                    .enablePendingPurchases()
                    .build();
        }
    }

    /**
     * Connects each time an activity resumes. startConnection does nothing if the client is
     * already connected.
     */
    public void onResume(Activity activity) {
        if (isReady()) {
            LogUtil.debug("GooglePlayHelper -> onResume(" + activity.getClass().getSimpleName() + ")");
            startConnection();
        }
    }

    public void onPause(Activity activity) {
        if (isReady()) {
            LogUtil.debug("GooglePlayHelper -> onPause(" + activity.getClass().getSimpleName() + ")");
        }
    }

    public void onDestroy(Activity activity) {
        if (isReady()) {
            if (mBillingClient != null) {
                if (mBillingClient.isReady()) {
                    LogUtil.debug("GooglePlayHelper -> onDestroy(" + activity.getClass().getSimpleName() + ")");
                }
            }
        }
    }

    /**
     * First step of a purchase; requestCode and price are only logged. If the client is missing or
     * not connected, it reports BILLING_INIT_FAILED and starts connecting, so a later attempt can
     * succeed; the callback is then never called.
     */
    public void requestPurchase(
            Activity activity,
            String skuType,
            String sku,
            String developerPayload,
            int requestCode,
            String price,
            OnQuerySkuDetailCallback onQuerySkuDetailCallback
    ) {
        if (isReady()) {
            // Stored before the readiness checks, so even the early error callbacks and later
            // listener callbacks use this activity.
            eglsPurchaseActivity = activity;
            if (mBillingClient != null) {
                if (mBillingClient.isReady()) {
                    LogUtil.debug("GooglePlayHelper -> requestPurchase():skuType = " + skuType);
                    LogUtil.debug("GooglePlayHelper -> requestPurchase():sku = " + sku);
                    LogUtil.debug("GooglePlayHelper -> requestPurchase():developerPayload = " + developerPayload);
                    LogUtil.debug("GooglePlayHelper -> requestPurchase():requestCode = " + requestCode);
                    LogUtil.debug("GooglePlayHelper -> requestPurchase():amount = " + price);
                    newSku = sku;
                    newSkuType = skuType;
                    newDeveloperPayload = developerPayload;
                    mOnQuerySkuDetailCallback = onQuerySkuDetailCallback;
                    List<String> skuList = new ArrayList<>();
                    skuList.add(sku);
                    querySkuDetails(skuType, skuList);
                } else {
                    handlePurchaseError(activity, null, "BILLING_INIT_FAILED", true, false);
                    startConnection();
                }
            } else {
                handlePurchaseError(activity, null, "BILLING_INIT_FAILED", true, false);
                startConnection();
            }
        }
    }

    /**
     * Runs the async SKU lookup whose answer arrives in mSkuDetailsResponseListener. On a client
     * that is not ready it fails the purchase and starts reconnecting.
     */
    private void querySkuDetails(String skuType, List<String> skuList) {
        if (isReady()) {
            if (mBillingClient != null) {
                if (mBillingClient.isReady()) {
                    LogUtil.debug("GooglePlayHelper -> querySkuDetails()");
                    SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                    params.setSkusList(skuList).setType(skuType);
                    mBillingClient.querySkuDetailsAsync(params.build(), mSkuDetailsResponseListener);
                } else {
                    handlePurchaseError(eglsPurchaseActivity, null, "BILLING_INIT_FAILED", true, false);
                    startConnection();
                }
            } else {
                handlePurchaseError(eglsPurchaseActivity, null, "BILLING_INIT_FAILED", true, false);
                startConnection();
            }
        }
    }

    /**
     * Second step, called after OnQuerySkuDetailCallback.onResponse. The outcome arrives in
     * onPurchasesUpdated, not as a return value.
     */
    public void launchBillingFlow(Activity activity) {
        if (isReady()) {
            if (mBillingClient != null) {
                if (mBillingClient.isReady()) {
                    LogUtil.debug("GooglePlayHelper -> launchBillingFlow()");
                    // Null when no SKU query has succeeded yet, so the purchase fails as
                    // BILLING_LAUNCH_FAILED instead of launching.
                    if (mBillingFlowParams != null) {
                        mBillingClient.launchBillingFlow(activity, mBillingFlowParams);
                    } else {
                        handlePurchaseError(activity, null, "BILLING_LAUNCH_FAILED", true, false);
                    }
                } else {
                    handlePurchaseError(activity, null, "BILLING_INIT_FAILED", true, false);
                    startConnection();
                }
            } else {
                handlePurchaseError(activity, null, "BILLING_INIT_FAILED", true, false);
                startConnection();
            }
        }
    }

    /**
     * Recovers purchases that were not finished. It reads Play's owned list on a background thread
     * and passes isNotify true, so no onFinish is sent. If the client is not ready it does nothing
     * and reports nothing.
     */
    private void queryPurchase(String skuType) {
        if (isReady()) {
            if (mBillingClient != null) {
                if (mBillingClient.isReady()) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            LogUtil.debug("GooglePlayHelper -> queryPurchase()");
                            Purchase.PurchasesResult queryPurchaseResponse = mBillingClient.queryPurchases(skuType);
                            if (queryPurchaseResponse.getResponseCode() == BillingClient.BillingResponseCode.OK && queryPurchaseResponse.getPurchasesList() != null) {
                                int size = queryPurchaseResponse.getPurchasesList().size();
                                LogUtil.debug("GooglePlayHelper -> queryPurchase(" + skuType + "):size = " + size);
                                if (size > 0) {
                                    for (Purchase purchase : queryPurchaseResponse.getPurchasesList()) {
                                        // An owned in-app item is still unconsumed, which means it
                                        // never finished, so each one is processed again.
                                        // Subscriptions are never consumed, so only unacknowledged
                                        // ones are re-run.
                                        if (skuType.equals("inapp")) {
                                            handlePurchaseProcess(purchase, skuType, true);
                                        } else {
                                            if (!purchase.isAcknowledged()) {
                                                handlePurchaseProcess(purchase, skuType, true);
                                            }
                                        }
                                    }
                                }
                            } else {
                                LogUtil.debug("GooglePlayHelper -> queryPurchase(" + skuType + "):ERROR");
                            }
                        }
                    }).start();
                }
            }
        }
    }

    /**
     * Only a live purchase (isNotify false) reaches onFinish. Recovered and retried purchases end
     * silently, and it also needs trade info and a registered handler.
     */
    private void handlePurchaseFinish(Activity activity, boolean isNotify) {
        LogUtil.debug("GooglePlayHelper -> handlePurchaseFinish(" + isNotify + ")");
        if (!isNotify) {
            if (EglsPayment.getInstance().getTradeInfo() != null) {
                if (EglsSupport.getInstance().isHaveSDKPurchaseHandler()) {
                    EglsSupport.getInstance().getSDKPurchaseHandler().onFinish(activity, true);
                }
            }
        }
    }

    /**
     * Always records USER_CANCELED on the server before telling the handler. purchase may be null
     * when Play returned no purchases.
     */
    public void handlePurchaseCancel(Activity activity, Purchase purchase) {
        LogUtil.debug("GooglePlayHelper -> handlePurchaseCancel()");
        sendPurchaseRecord(purchase, "USER_CANCELED");
        if (EglsPayment.getInstance().getTradeInfo() != null) {
            if (EglsSupport.getInstance().isHaveSDKPurchaseHandler()) {
                EglsSupport.getInstance().getSDKPurchaseHandler().onCancel(activity, true);
            }
        }
    }

    /**
     * isRecord chooses whether a record is posted, and isNotify is inverted into onError's last
     * argument. For example, a recovered PENDING purchase passes isNotify true, so onError gets
     * false.
     */
    public void handlePurchaseError(Activity activity, Purchase purchase, String code, boolean isRecord, boolean isNotify) {
        LogUtil.debug("GooglePlayHelper -> handlePurchaseError(" + code + ")");
        if (isRecord) {
            sendPurchaseRecord(purchase, code);
        }
        if (EglsPayment.getInstance().getTradeInfo() != null) {
            if (EglsSupport.getInstance().isHaveSDKPurchaseHandler()) {
                EglsSupport.getInstance().getSDKPurchaseHandler().onError(activity, true, code, !isNotify);
            }
        }
    }

    /**
     * Skips when already connected. Success is reported through onBillingSetupFinished, which then
     * recovers owned purchases.
     */
    private void startConnection() {
        if (mBillingClient != null) {
            if (!mBillingClient.isReady()) {
                mBillingClient.startConnection(mBillingClientStateListener);
            }
        }
    }

    /**
     * Maps the Play purchase state to the next step. Only PURCHASED goes to the server notify,
     * starting with an attempt count of 0; PENDING and unspecified states become errors whose code
     * holds the numeric state.
     */
    private void handlePurchaseProcess(final Purchase purchase, final String skuType, final boolean isNotify) {
        LogUtil.debug("GooglePlayHelper -> handlePurchaseProcess(" + purchase.getPurchaseToken() + "," + skuType + ")");

        int state = purchase.getPurchaseState();
        LogUtil.debug("GooglePlayHelper -> handlePurchaseProcess():state = " + state);

        if (state == Purchase.PurchaseState.UNSPECIFIED_STATE) {

            // Nothing is acknowledged here, so the purchase stays as Play left it and can show up
            // again in a later queryPurchase.
            handlePurchaseError(eglsPurchaseActivity, purchase, "PURCHASE_STATE_" + state, true, isNotify);

        } else if (state == Purchase.PurchaseState.PURCHASED) {

            LogUtil.debug("GooglePlayHelper -> handlePurchaseProcess():isAcknowledged = " + purchase.isAcknowledged());
            LogUtil.debug("GooglePlayHelper -> handlePurchaseProcess():getPurchaseToken = " + purchase.getPurchaseToken());
            LogUtil.debug("GooglePlayHelper -> handlePurchaseProcess():getPurchaseState = " + purchase.getPurchaseState());
            LogUtil.debug("GooglePlayHelper -> handlePurchaseProcess():getOriginalJson = " + purchase.getOriginalJson());

            sendPurchaseNotify(purchase, skuType, 0, isNotify);

        } else if (state == Purchase.PurchaseState.PENDING) {

            handlePurchaseError(eglsPurchaseActivity, purchase, "PURCHASE_STATE_" + state, true, isNotify);

        }

    }

    /**
     * Posts a failure or cancel record and does not wait: the response code is only logged and
     * never retried. The order comes from the purchase JSON when a purchase exists, otherwise from
     * the trade info, otherwise it is empty.
     */
    private void sendPurchaseRecord(final Purchase purchase, final String code) {

        String eglsOrder = "";
        if (purchase != null) {
            try {
                // If the JSON does not parse, eglsOrder stays empty and the record is still sent.
                JSONObject object = new JSONObject(purchase.getOriginalJson());
                eglsOrder = object.optString("obfuscatedAccountId", "");
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }
        } else {
            if (EglsPayment.getInstance().getTradeInfo() != null) {
                eglsOrder = EglsPayment.getInstance().getTradeInfo().getEglsOrderInfo();
            }
        }

        final String finalEglsOrder = eglsOrder;
        // Network calls run on a new thread, because Android does not allow network access on the
        // main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {

                LogUtil.debug("GooglePlayHelper -> sendPurchaseRecord(" + finalEglsOrder + ")");

                String paramString = getPurchaseRecordUrlParamString(purchase, finalEglsOrder, code);

                LogUtil.debug("GooglePlayHelper -> sendPurchaseRecord():notifyUrl = https://" + Settings.passportUrl + "/paycenter/google/notify?" + paramString);

                PrintWriter printWriter = null;
                HttpURLConnection connection = null;
                try {
                    // Uses the same endpoint as sendPurchaseNotify. The code field in the body
                    // tells a record apart from a successful notify.
                    URL url = new URL("https://" + Settings.passportUrl + "/paycenter/google/notify");
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setDoOutput(true);
                    connection.setDoInput(true);
                    connection.setRequestMethod("POST");
                    // The form-encoded string is written as the POST body, not as a URL query,
                    // even though the log line shows it after a question mark.
                    printWriter = new PrintWriter(connection.getOutputStream());
                    printWriter.print(paramString);
                    printWriter.flush();
                    int responseCode = connection.getResponseCode();
                    LogUtil.debug("GooglePlayHelper -> sendPurchaseRecord():responseCode = " + responseCode);
                } catch (ProtocolException e) {
                    LogUtil.debug("GooglePlayHelper -> sendPurchaseRecord():e = " + e.getMessage());
                } catch (MalformedURLException e) {
                    LogUtil.debug("GooglePlayHelper -> sendPurchaseRecord():e = " + e.getMessage());
                } catch (IOException e) {
                    LogUtil.debug("GooglePlayHelper -> sendPurchaseRecord():e = " + e.getMessage());
                } finally {
                    connection.disconnect();
                    if (printWriter != null) {
                        printWriter.close();
                    }
                }

            }
        }).start();

    }

    /**
     * count is the number of failed attempts so far, 0 on the first send. HTTP 200 moves on to
     * acknowledgement; any other status or I/O failure goes to handlePurchaseNotifyRetry with
     * count + 1.
     */
    private void sendPurchaseNotify(final Purchase purchase, final String skuType, final int count, final boolean isNotify) {
        new Thread(new Runnable() {
            @Override
            public void run() {

                LogUtil.debug("GooglePlayHelper -> sendPurchaseNotify(" + purchase.getPurchaseToken() + "," + skuType + ")");

                String paramString = getPurchaseNotifyUrlParamString(purchase);

                LogUtil.debug("GooglePlayHelper -> sendPurchaseNotify():notifyUrl = https://" + Settings.passportUrl + "/paycenter/google/notify?" + paramString);

                PrintWriter printWriter = null;
                HttpURLConnection connection = null;
                try {
                    URL url = new URL("https://" + Settings.passportUrl + "/paycenter/google/notify");
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setDoOutput(true);
                    connection.setDoInput(true);
                    connection.setRequestMethod("POST");
                    printWriter = new PrintWriter(connection.getOutputStream());
                    printWriter.print(paramString);
                    printWriter.flush();
                    int responseCode = connection.getResponseCode();
                    LogUtil.debug("GooglePlayHelper -> sendPurchaseNotify():responseCode = " + responseCode);
                    // Only an exact 200 counts as accepted. Other 2xx statuses are retried like
                    // failures.
                    if (responseCode == 200) {
                        handlePurchaseNotifyFinished(purchase, skuType, isNotify);
                    } else {
                        handlePurchaseNotifyRetry(purchase, skuType, count + 1);
                    }
                } catch (ProtocolException e) {
                    LogUtil.debug("GooglePlayHelper -> sendPurchaseNotify():e = " + e.getMessage());
                    handlePurchaseNotifyRetry(purchase, skuType, count + 1);
                } catch (MalformedURLException e) {
                    LogUtil.debug("GooglePlayHelper -> sendPurchaseNotify():e = " + e.getMessage());
                    handlePurchaseNotifyRetry(purchase, skuType, count + 1);
                } catch (IOException e) {
                    LogUtil.debug("GooglePlayHelper -> sendPurchaseNotify():e = " + e.getMessage());
                    handlePurchaseNotifyRetry(purchase, skuType, count + 1);
                } finally {
                    connection.disconnect();
                    if (printWriter != null) {
                        printWriter.close();
                    }
                }

            }
        }).start();
    }

    /**
     * Runs on the thread of the failed send and sleeps there before starting the next send. It
     * calls onTry on every failure, and only the first failure (count 1) reports
     * PURCHASE_NOTIFY_FAILED, without posting a record.
     */
    private void handlePurchaseNotifyRetry(final Purchase purchase, final String skuType, final int count) {

        LogUtil.debug("GooglePlayHelper -> handlePurchaseNotifyRetry(" + purchase.getPurchaseToken() + "," + skuType + "," + count + ")");

        if (EglsSupport.getInstance().isHaveSDKPurchaseHandler()) {
            EglsSupport.getInstance().getSDKPurchaseHandler().onTry();
        }

        if (count == 1) {
            handlePurchaseError(eglsPurchaseActivity, purchase, "PURCHASE_NOTIFY_FAILED", false, false);
        }

        // The delay grows as count times 15 seconds: count 1 waits 15 s, count 5 waits 75 s, about
        // 225 s over five retries. Once a sixth failure gives count 6, queryPurchase restarts
        // every still-owned purchase of this type from count 0.
        if (count <= 5) {

            try {
                Thread.sleep(count * 15 * 1000);
                // Retries pass isNotify true, so a live purchase that needed a retry ends without
                // onFinish.
                sendPurchaseNotify(purchase, skuType, count, true);
            } catch (InterruptedException e) {
                ThrowableExtension.printStackTrace(e);
            }

        } else {

            queryPurchase(skuType);

        }
    }

    /**
     * Reached only after the server accepted the purchase. If the client is not connected, nothing
     * happens: the purchase stays owned and unacknowledged for the next queryPurchase.
     */
    private void handlePurchaseNotifyFinished(final Purchase purchase, final String skuType, final boolean isNotify) {

        if (mBillingClient != null) {
            if (mBillingClient.isReady()) {

                LogUtil.debug("GooglePlayHelper -> handlePurchaseNotifyFinished(" + purchase.getPurchaseToken() + "," + skuType + ")");

                if (!purchase.isAcknowledged()) {
                    AcknowledgePurchaseParams acknowledgePurchaseParams =
                            AcknowledgePurchaseParams.newBuilder()
                                    .setPurchaseToken(purchase.getPurchaseToken())
                                    .build();
                    // The acknowledgement result is only logged. The flow continues to
                    // consume/finish whether or not it succeeded.
                    mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                        @Override
                        public void onAcknowledgePurchaseResponse(BillingResult result) {
                            LogUtil.debug("GooglePlayHelper -> onAcknowledgePurchaseResponse():code = " + result.getResponseCode());
                            handleAcknowledgePurchaseFinished(purchase, skuType, isNotify);
                        }
                    });
                } else {
                    handleAcknowledgePurchaseFinished(purchase, skuType, isNotify);
                }

            }
        }

    }

    /**
     * In-app items are consumed so they can be bought again; subscriptions are only acknowledged.
     * The handler is told after the consume response, whatever its code.
     */
    private void handleAcknowledgePurchaseFinished(Purchase purchase, String skuType, final boolean isNotify) {

        LogUtil.debug("GooglePlayHelper -> handleAcknowledgePurchaseFinished(" + purchase.getPurchaseToken() + "," + skuType + ")");

        if (skuType.equals("inapp")) {

            // Consume the purchase async
            ConsumeParams consumeParams =
                    ConsumeParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();

            mBillingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(BillingResult result, String purchaseToken) {
                    LogUtil.debug("GooglePlayHelper -> onConsumeResponse():code = " + result.getResponseCode());
                    handlePurchaseFinish(eglsPurchaseActivity, isNotify);
                }
            });

        } else {
            handlePurchaseFinish(eglsPurchaseActivity, isNotify);
        }

    }

    /**
     * Builds a form-encoded body with fields in a fixed order, ending in code; for example
     * "appId=…&orderId=…&signature=…&data=…&purchaseTime=…&eglsOrder=…&code=USER_CANCELED". With a
     * null purchase, the purchase fields are empty strings.
     */
    private String getPurchaseRecordUrlParamString(Purchase purchase, String eglsOrder, String code) {

        String appId = Settings.packageName;
        String orderId = "";
        String signature = "";
        String data = "";
        String purchaseTime = "";
        if (purchase != null) {
            orderId = purchase.getOrderId();
            signature = purchase.getSignature();
            data = purchase.getOriginalJson();
            // The purchase time is sent as its plain number turned into a string.
            purchaseTime = purchase.getPurchaseTime() + "";
        }

        StringBuffer urlParamBuffer = new StringBuffer();
        try {
            urlParamBuffer.append("appId=" + URLEncoder.encode(appId, "utf-8") + "&");
            urlParamBuffer.append("orderId=" + URLEncoder.encode(orderId, "utf-8") + "&");
            urlParamBuffer.append("signature=" + URLEncoder.encode(signature, "utf-8") + "&");
            urlParamBuffer.append("data=" + URLEncoder.encode(data, "utf-8") + "&");
            urlParamBuffer.append("purchaseTime=" + URLEncoder.encode(purchaseTime, "utf-8") + "&");
            urlParamBuffer.append("eglsOrder=" + URLEncoder.encode(eglsOrder, "utf-8") + "&");
            urlParamBuffer.append("code=" + URLEncoder.encode(code, "utf-8"));
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

        return urlParamBuffer.toString();
    }

    /**
     * Same fields as the record body, but code is always "OK" and eglsOrder always comes from the
     * purchase JSON. Its one caller, sendPurchaseNotify, always passes a non-null purchase.
     */
    private String getPurchaseNotifyUrlParamString(Purchase purchase) {

        String appId = Settings.packageName;
        String orderId = "";
        String signature = "";
        String data = "";
        String purchaseTime = "";
        if (purchase != null) {
            orderId = purchase.getOrderId();
            signature = purchase.getSignature();
            data = purchase.getOriginalJson();
            purchaseTime = purchase.getPurchaseTime() + "";
        }

        String eglsOrder = "";
        try {
            JSONObject object = new JSONObject(purchase.getOriginalJson());
            eglsOrder = object.optString("obfuscatedAccountId", "");
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }

        StringBuffer urlParamBuffer = new StringBuffer();
        try {
            urlParamBuffer.append("appId=" + URLEncoder.encode(appId, "utf-8") + "&");
            urlParamBuffer.append("orderId=" + URLEncoder.encode(orderId, "utf-8") + "&");
            urlParamBuffer.append("signature=" + URLEncoder.encode(signature, "utf-8") + "&");
            urlParamBuffer.append("data=" + URLEncoder.encode(data, "utf-8") + "&");
            urlParamBuffer.append("purchaseTime=" + URLEncoder.encode(purchaseTime, "utf-8") + "&");
            urlParamBuffer.append("eglsOrder=" + URLEncoder.encode(eglsOrder, "utf-8") + "&");
            urlParamBuffer.append("code=" + URLEncoder.encode("OK", "utf-8"));
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

        return urlParamBuffer.toString();
    }

    /**
     * Implemented by the caller of requestPurchase. onResponse fires once the flow params for its
     * SKU are built, and is the cue to call launchBillingFlow.
     */
    public interface OnQuerySkuDetailCallback {
        void onResponse();
    }

}
