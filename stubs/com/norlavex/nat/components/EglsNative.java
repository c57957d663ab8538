/*
 * Stand-in for the native passport client (com.norlavex.nat) and, behind it, the game's account
 * and order server, run in-process: accounts, verification codes and orders live in memory for
 * the life of the process, and its PassportServer answers on loopback (127.0.0.1, http and https
 * on one free port). It does no real network sign-in, sends no real SMS or mail (verification
 * codes are written to the log as "verification code for <account>: <code>") and takes no real
 * payments. Every request answers later, on the main thread, by broadcasting
 * com.norlavex.support.RECEIVER to the app's own package with the extras state (1: the server
 * answered), requestCode (Action.Request ordinal), responseCode (Action.Response ordinal) and
 * message.
 */
package com.norlavex.nat.components;

import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.norlavex.support.base.Action;
import com.norlavex.support.utils.FormatUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class EglsNative {
    private static final String TAG = "EglsNative";

    private static Application application;
    private static PassportServer server;
    private static final Random RANDOM = new Random();

    // Values handed in by the platform (kept as given)
    private static String enableLog = "";
    private static String packageName = "";
    private static String clientVersion = "";
    private static String sdkVersion = "";
    private static String mac = "";
    private static String udid = "";
    private static String device = "";
    private static String brand = "";
    private static String chip = "";
    private static String imei = "";
    private static String androidId = "";
    private static String serialNo = "";
    private static String platformVersion = "";
    private static String platformIsRoot = "";
    private static String locale = "";
    private static String appId = "";
    private static String weChatAppId = "";
    private static String qqAppId = "";
    private static String googleClientId = "";
    private static String facebookApplicationId = "";
    private static String aliAppId = "";
    private static String oneStoreAppId = "";
    private static String adid = "";
    private static String from = "";
    private static String passportUrl = "";
    private static String userSubgame = "";
    private static String userRoleId = "";
    private static String userLevel = "";
    private static String userVipLevel = "";

    // The profile the server sends
    private static String clientVersionStatus = "";
    private static String agreementURI = "";
    private static String policyURI = "";
    private static String portalURL = "";
    private static String[] areaCodeInfos = null;

    // Accounts
    private static final class Account {
        String uid;
        String passport;
        String token = "";
        String mobile = "";
        String mail = "";
        String password = null;
        String identityNumber = "";
        final Map<String, String> channels = new HashMap<>();
    }

    private static long nextUid = 10000001L;
    private static final Map<String, Account> BY_DEVICE = new HashMap<>();
    private static final Map<String, Account> BY_NAME = new HashMap<>();
    private static final Map<String, Account> BY_CHANNEL = new HashMap<>();
    private static Account loggedIn = null;
    private static boolean haveUserRecord = false;
    private static String userNewSign = "";
    private static String channelOpenId = "";
    private static String channelAccessToken = "";

    // Verification codes: the last code per account, the account each kind of code last went to
    private static final Map<String, String> CODES = new HashMap<>();
    private static final Map<String, String> CODE_TARGETS = new HashMap<>();
    private static String lastCode = "";

    // Orders (read by the loopback server's notify endpoint too)
    private static final class Order {
        String id;
        String channel;
        String productId;
        String amount;
        String cpOrderInfo;
        String userId;
    }

    private static final Map<String, Order> ORDERS = new ConcurrentHashMap<>();
    private static final List<Map<String, String>> NOTIFY_RECORDS = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    private static int orderCounter = 0;
    private static String tradeResult = "";

    private static final class Result {
        final Action.Response response;
        final String message;

        Result(Action.Response response, String message) {
            this.response = response;
            this.message = message;
        }
    }

    private interface Decision {
        Result decide();
    }

    // ---- Life cycle ----

    public static void initApplication(Application app) {
        application = app;
        ensureServer();
    }

    public static synchronized void release() {
        application = null;
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Every form posted to /paycenter/google/notify, oldest first (a copy). This is the one
     * inspection member of the stand-in, for tests: the real server is not inspectable either.
     */
    public static List<Map<String, String>> getNotifyRecords() {
        synchronized (NOTIFY_RECORDS) {
            return new ArrayList<>(NOTIFY_RECORDS);
        }
    }

    // ---- Setters ----

    public static void setEnableLog(String value) {
        enableLog = value;
    }

    public static void setPackage(String value) {
        packageName = value;
    }

    public static void setClientVersion(String value) {
        clientVersion = value;
    }

    public static void setSdkVersion(String value) {
        sdkVersion = value;
    }

    public static void setMac(String value) {
        mac = value;
    }

    public static void setUdid(String value) {
        udid = value;
    }

    public static void setDevice(String value) {
        device = value;
    }

    public static void setBrand(String value) {
        brand = value;
    }

    public static void setChip(String value) {
        chip = value;
    }

    public static void setImei(String value) {
        imei = value;
    }

    public static void setAndroidId(String value) {
        androidId = value;
    }

    public static void setSerialNo(String value) {
        serialNo = value;
    }

    public static void setPlatformVersion(String value) {
        platformVersion = value;
    }

    public static void setPlatformIsRoot(String value) {
        platformIsRoot = value;
    }

    public static void setLocale(String value) {
        locale = value;
    }

    public static void setAppId(String value) {
        appId = value;
    }

    public static void setWeChatAppId(String value) {
        weChatAppId = value;
    }

    public static void setQQAppId(String value) {
        qqAppId = value;
    }

    public static void setGoogleClientId(String value) {
        googleClientId = value;
    }

    public static void setFacebookApplicationId(String value) {
        facebookApplicationId = value;
    }

    public static void setAliAppId(String value) {
        aliAppId = value;
    }

    public static void setOneStoreAppId(String value) {
        oneStoreAppId = value;
    }

    public static void setAdid(String value) {
        adid = value;
    }

    public static void setFrom(String value) {
        from = value;
    }

    public static void setPassportUrl(String value) {
        passportUrl = value;
    }

    public static void setUserSubgame(String value) {
        userSubgame = value;
    }

    public static void setUserRoleId(String value) {
        userRoleId = value;
    }

    public static void setUserLevel(String value) {
        userLevel = value;
    }

    public static void setUserVipLevel(String value) {
        userVipLevel = value;
    }

    // ---- Getters ----

    public static String getPassportUrl() {
        return passportUrl;
    }

    public static String getClientVersionStatus() {
        return clientVersionStatus;
    }

    public static String getAgreementURI() {
        return agreementURI;
    }

    public static String getPolicyURI() {
        return policyURI;
    }

    public static String[] getAreaCodeInfos() {
        return areaCodeInfos;
    }

    public static String getPortalURL() {
        return portalURL;
    }

    public static String getUserId() {
        return loggedIn == null ? "" : loggedIn.uid;
    }

    public static String getUserToken() {
        return loggedIn == null ? "" : loggedIn.token;
    }

    public static String getUserPassport() {
        return loggedIn == null ? "" : loggedIn.passport;
    }

    public static String getUserMobile() {
        return loggedIn == null ? "" : loggedIn.mobile;
    }

    public static String getUserMail() {
        return loggedIn == null ? "" : loggedIn.mail;
    }

    public static String getUserIdentityNumber() {
        return loggedIn == null ? "" : loggedIn.identityNumber;
    }

    public static String getUserNewSign() {
        return userNewSign;
    }

    public static String getChannelOpenId() {
        return channelOpenId;
    }

    public static String getChannelAccessToken() {
        return channelAccessToken;
    }

    public static String getTradeResult() {
        return tradeResult;
    }

    public static boolean isHaveUserRecord() {
        return haveUserRecord;
    }

    public static boolean isMultiBindGoogle() {
        return hasChannel("GOOGLE");
    }

    public static boolean isMultiBindFacebook() {
        return hasChannel("FACEBOOK");
    }

    public static boolean isMultiBindWechat() {
        return hasChannel("WECHAT");
    }

    public static boolean isMultiBindQQ() {
        return hasChannel("QQ");
    }

    public static boolean isMultiBindLINE() {
        return hasChannel("LINE");
    }

    public static boolean isMultiBindCR() {
        return hasChannel("CR");
    }

    public static boolean isMultiBindMail() {
        return loggedIn != null && !loggedIn.mail.isEmpty();
    }

    public static boolean isMultiBindMobile() {
        return loggedIn != null && !loggedIn.mobile.isEmpty();
    }

    // ---- Profile and activity ----

    public static void requestEglsSdkProfile(String serverId) {
        ensureServer();
        answer(Action.Request.REQUEST_POLICY.ordinal(), () -> {
            int port = server.port();
            if (port < 0) {
                return fail("The passport server is not running");
            }
            passportUrl = "127.0.0.1:" + port;
            clientVersionStatus = "0";
            agreementURI = "/agreement";
            policyURI = "/policy";
            portalURL = "http://127.0.0.1:" + port + "/portal";
            areaCodeInfos = new String[]{
                    "{\"name\":\"Taiwan\",\"code\":\"00886\"}",
                    "{\"name\":\"Hong Kong\",\"code\":\"00852\"}",
                    "{\"name\":\"Macau\",\"code\":\"00853\"}",
                    "{\"name\":\"Malaysia\",\"code\":\"0060\"}",
                    "{\"name\":\"Singapore\",\"code\":\"0065\"}"
            };
            return ok("");
        });
    }

    public static void requestEglsSdkActivity(String appKey) {
        answer(Action.Request.SDK_ACTIVITY.ordinal(), () -> ok(""));
    }

    // ---- Sign-in ----

    public static void requestEglsGuestLogin(final String deviceId) {
        answer(Action.Request.LOGIN_QUICK.ordinal(), () -> {
            if (FormatUtil.isEmpty(deviceId)) {
                return fail("No device id");
            }
            Account account = BY_DEVICE.get(deviceId);
            boolean isNew = account == null;
            if (isNew) {
                account = newAccount();
                BY_DEVICE.put(deviceId, account);
            }
            logIn(account, isNew);
            return ok("");
        });
    }

    public static void requestEglsAccountLogin(final String name, final String password) {
        answer(Action.Request.LOGIN.ordinal(), () -> {
            Account account = FormatUtil.isEmpty(name) ? null : BY_NAME.get(name);
            if (account == null) {
                return fail("No account with that name");
            }
            if (account.password == null || !account.password.equals(password)) {
                return fail("Wrong account name or password");
            }
            logIn(account, false);
            return ok("");
        });
    }

    public static void requestChannelAuth(final String typeCode, final String channelUid, final String token, final String extra) {
        final int code = Integer.parseInt(typeCode);
        answer(code, () -> {
            String channel = loginChannel(code);
            if (channel == null) {
                return fail("Unknown sign-in channel");
            }
            String uid;
            if (channel.equals("GAMEPLUS")) {
                // Game Plus sends no token: its user id is what the sign-in gave
                uid = channelUid;
            } else {
                if (FormatUtil.isEmpty(token)) {
                    return fail("The channel token is missing");
                }
                uid = channel.equals("WECHAT") ? weChatOpenId(token) : channelUid;
            }
            if (FormatUtil.isEmpty(uid)) {
                return fail("The channel user id is missing");
            }
            channelOpenId = uid;
            channelAccessToken = channel.equals("WECHAT") ? weChatAccessToken(token) : (token == null ? "" : token);
            String key = channel + ":" + uid;
            Account account = BY_CHANNEL.get(key);
            boolean isNew = account == null;
            if (isNew) {
                account = newAccount();
                account.channels.put(channel, uid);
                BY_CHANNEL.put(key, account);
            }
            logIn(account, isNew);
            return ok("");
        });
    }

    public static void requestEglsAccountQuery() {
        answer(Action.Request.QUERY_ACCOUNT.ordinal(), () -> loggedIn == null ? fail("No account is signed in") : ok(""));
    }

    // ---- Verification codes ----

    public static void requestEglsMobileVerifyForRegister(final String mobile) {
        answer(Action.Request.SEND_MOBILE_REGISTER_AUTH_CODE.ordinal(), () -> sendCode(mobile, true, "mobile-register", false));
    }

    public static void requestEglsMailVerifyForRegister(final String mail) {
        answer(Action.Request.SEND_MAIL_REGISTER_AUTH_CODE.ordinal(), () -> sendCode(mail, false, "mail-register", false));
    }

    public static void requestEglsMobileVerifyForBind(final String mobile) {
        answer(Action.Request.SEND_MOBILE_AUTH_CODE.ordinal(), () -> sendCode(mobile, true, "mobile-bind", true));
    }

    public static void requestEglsMailVerifyForBind(final String mail) {
        answer(Action.Request.SEND_MAIL_AUTH_CODE.ordinal(), () -> sendCode(mail, false, "mail-bind", true));
    }

    public static void requestEglsCaptchaSend(final String account, final String accountType, final String typeCode) {
        final int code = Integer.parseInt(typeCode);
        answer(code, () -> {
            if (code == Action.Request.CAPTCHA_SEND_FOR_PASSWORD_RESET.ordinal()) {
                if (FormatUtil.isEmpty(account)) {
                    return fail("Enter the account name");
                }
                if (!BY_NAME.containsKey(account)) {
                    return fail("No account with that name");
                }
                return issueCode(account, "reset");
            } else if (code == Action.Request.CAPTCHA_SEND_FOR_MOBILE_BIND.ordinal()) {
                return sendCode(account, true, "mobile-bind", true);
            } else if (code == Action.Request.CAPTCHA_SEND_FOR_MAIL_BIND.ordinal()) {
                return sendCode(account, false, "mail-bind", true);
            } else if (code == Action.Request.CAPTCHA_SEND_FOR_MOBILE_REBIND.ordinal()) {
                return sendCode(account, true, "mobile-rebind", true);
            } else if (code == Action.Request.CAPTCHA_SEND_FOR_MAIL_REBIND.ordinal()) {
                return sendCode(account, false, "mail-rebind", true);
            }
            return fail("Unknown verification code type");
        });
    }

    public static void requestEglsCaptchaValidate(final String captcha) {
        answer(Action.Request.CAPTCHA_VALIDATE.ordinal(), () -> {
            if (lastCode.isEmpty() || !lastCode.equals(captcha)) {
                return fail("Wrong verification code");
            }
            return ok("");
        });
    }

    // ---- Register, bind, rebind ----

    public static void requestEglsMobileRegister(final String account, final String password, final String captcha) {
        answer(Action.Request.REGISTER_MOBILE.ordinal(), () -> register(account, password, captcha, true));
    }

    public static void requestEglsMailRegister(final String account, final String password, final String captcha) {
        answer(Action.Request.REGISTER_MAIL.ordinal(), () -> register(account, password, captcha, false));
    }

    public static void requestEglsMobileBind(final String account, final String password, final String verify, final String extra) {
        answer(Action.Request.BIND_MOBILE.ordinal(), () -> bind(account, password, verify, true, "mobile-bind"));
    }

    public static void requestEglsMailBind(final String account, final String password, final String verify, final String extra) {
        answer(Action.Request.BIND_MAIL.ordinal(), () -> bind(account, password, verify, false, "mail-bind"));
    }

    public static void requestEglsMobileRebind(final String account, final String verify) {
        answer(Action.Request.REBIND_MOBILE.ordinal(), () -> bind(account, null, verify, true, "mobile-rebind"));
    }

    public static void requestEglsMailRebind(final String account, final String verify) {
        answer(Action.Request.REBIND_MAIL.ordinal(), () -> bind(account, null, verify, false, "mail-rebind"));
    }

    public static void requestChannelBind(final String typeCode, final String token, final String uid, final String data) {
        final int code = Integer.parseInt(typeCode);
        answer(code, () -> {
            String channel = bindChannel(code);
            if (channel == null) {
                return fail("Unknown bind channel");
            }
            if (loggedIn == null) {
                return fail("Sign in first");
            }
            if (FormatUtil.isEmpty(token)) {
                return fail("The channel token is missing");
            }
            String channelUid = channel.equals("WECHAT") ? weChatOpenId(token) : uid;
            if (FormatUtil.isEmpty(channelUid)) {
                return fail("The channel user id is missing");
            }
            channelOpenId = channelUid;
            channelAccessToken = channel.equals("WECHAT") ? weChatAccessToken(token) : token;
            String key = channel + ":" + channelUid;
            Account owner = BY_CHANNEL.get(key);
            if (owner != null && owner != loggedIn) {
                return result(Action.Response.BIND_CHANNEL_PRESENT, "This " + channel + " account is already bound to another account");
            }
            String oldUid = loggedIn.channels.get(channel);
            if (oldUid != null) {
                BY_CHANNEL.remove(channel + ":" + oldUid);
            }
            loggedIn.channels.put(channel, channelUid);
            BY_CHANNEL.put(key, loggedIn);
            return ok("");
        });
    }

    // ---- Passwords and identity ----

    public static void requestEglsPasswordModify(final String oldPassword, final String newPassword) {
        answer(Action.Request.CHANGE_PASSWORD.ordinal(), () -> {
            if (loggedIn == null) {
                return fail("Sign in first");
            }
            if (loggedIn.mobile.isEmpty() && loggedIn.mail.isEmpty()) {
                return fail("This account has no password");
            }
            if (FormatUtil.isEmpty(newPassword)) {
                return fail("Enter a new password");
            }
            if (oldPassword != null && !oldPassword.equals(loggedIn.password)) {
                return fail("Wrong password");
            }
            loggedIn.password = newPassword;
            return ok("");
        });
    }

    public static void requestEglsPasswordReset(final String captcha, final String newPassword) {
        answer(Action.Request.RESET_PASSWORD.ordinal(), () -> {
            String target = CODE_TARGETS.get("reset");
            if (target == null) {
                return fail("Request a verification code first");
            }
            if (captcha == null || !captcha.equals(CODES.get(target))) {
                return fail("Wrong verification code");
            }
            if (FormatUtil.isEmpty(newPassword)) {
                return fail("Enter a new password");
            }
            Account account = BY_NAME.get(target);
            if (account == null) {
                return fail("No account with that name");
            }
            account.password = newPassword;
            CODES.remove(target);
            CODE_TARGETS.remove("reset");
            return ok("");
        });
    }

    public static void requestIdentityCardVerify(final String name, final String number) {
        answer(Action.Request.REAL_NAME_AUTHENTICATION.ordinal(), () -> {
            if (loggedIn == null) {
                return fail("Sign in first");
            }
            if (FormatUtil.isEmpty(name) || FormatUtil.isEmpty(number)) {
                return fail("Enter your name and identity card number");
            }
            loggedIn.identityNumber = number;
            return ok("");
        });
    }

    // ---- Orders ----

    public static void googlePay(String productId, String actualPaymentAmount, String cpOrderInfo) {
        pay(Action.Request.GOOGLE, productId, actualPaymentAmount, cpOrderInfo, order -> order.id);
    }

    public static void oneStorePay(String productId, String actualPaymentAmount, String cpOrderInfo) {
        pay(Action.Request.ONE_STORE, productId, actualPaymentAmount, cpOrderInfo, order -> order.id);
    }

    public static void gashPay(String productId, String actualPaymentAmount, String cpOrderInfo, String currency, String ip) {
        pay(Action.Request.GASH, productId, actualPaymentAmount, cpOrderInfo, order -> order.id + "|" + randomHex(16));
    }

    public static void adyenPay(String productId, String actualPaymentAmount, String cpOrderInfo, final String country,
                                final String locale, final String paymentSession, final String currency) {
        pay(Action.Request.ADYEN, productId, actualPaymentAmount, cpOrderInfo, order -> {
            JSONObject session = new JSONObject();
            session.put("orderId", order.id);
            session.put("amount", order.amount);
            session.put("currency", currency);
            session.put("countryCode", country);
            session.put("shopperLocale", locale);
            session.put("paymentSession", paymentSession);
            String token = Base64.getEncoder().encodeToString(session.toString().getBytes(StandardCharsets.UTF_8));
            return order.id + "|" + URLEncoder.encode(token, "UTF-8");
        });
    }

    public static void wxPay(String productId, String actualPaymentAmount, String cpOrderInfo) {
        pay(Action.Request.WX, productId, actualPaymentAmount, cpOrderInfo, order -> {
            String partnerId = "1000000001";
            String prepayId = "wx" + order.id;
            String nonceStr = randomHex(16);
            String timeStamp = "" + System.currentTimeMillis() / 1000;
            JSONObject json = new JSONObject();
            json.put("partnerid", partnerId);
            json.put("prepayid", prepayId);
            json.put("noncestr", nonceStr);
            json.put("timestamp", timeStamp);
            json.put("sign", sha256("noncestr=" + nonceStr + "&partnerid=" + partnerId + "&prepayid=" + prepayId + "&timestamp=" + timeStamp).toUpperCase(Locale.US));
            return json.toString();
        });
    }

    public static void aliPay(String productId, String actualPaymentAmount, String cpOrderInfo) {
        pay(Action.Request.ALI, productId, actualPaymentAmount, cpOrderInfo, order -> {
            String content = "app_id=" + URLEncoder.encode(aliAppId, "UTF-8")
                    + "&out_trade_no=" + order.id
                    + "&subject=" + URLEncoder.encode(order.productId, "UTF-8")
                    + "&total_amount=" + URLEncoder.encode(order.amount, "UTF-8");
            return content + "&sign=" + sha256(content);
        });
    }

    public static void ecPay(String productId, String actualPaymentAmount, String cpOrderInfo) {
        pay(Action.Request.EC, productId, actualPaymentAmount, cpOrderInfo, order -> {
            JSONObject form = new JSONObject();
            form.put("MerchantTradeNo", order.id);
            form.put("MerchantTradeDate", new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US).format(new Date()));
            form.put("TotalAmount", order.amount);
            form.put("ItemName", order.productId);
            form.put("TradeDesc", "Game purchase");
            JSONObject json = new JSONObject();
            json.put("callbackURL", "http://127.0.0.1:" + server.port() + "/ec/pay");
            json.put("order", form.toString());
            return json.toString();
        });
    }

    public static void ebPay(String productId, String actualPaymentAmount, String cpOrderInfo) {
        pay(Action.Request.EB, productId, actualPaymentAmount, cpOrderInfo, order -> {
            JSONObject form = new JSONObject();
            form.put("OrderId", order.id);
            form.put("Amount", order.amount);
            form.put("ProductName", order.productId);
            JSONObject json = new JSONObject();
            json.put("callbackURL", "http://127.0.0.1:" + server.port() + "/eb/pay");
            json.put("order", form.toString());
            return json.toString();
        });
    }

    public static void myCardPay(String productId, String actualPaymentAmount, String cpOrderInfo, String productName,
                                 final String currencyType, String sandBox) {
        pay(Action.Request.MYCARD, productId, actualPaymentAmount, cpOrderInfo, order -> {
            String authCode = randomHex(16);
            if ("2".equals(currencyType)) {
                return "http://127.0.0.1:" + server.port() + "/mycard?auth=" + authCode;
            }
            return authCode;
        });
    }

    public static void cardPay(String actualPaymentAmount, String productId, String cpOrderInfo, String payType,
                               String productName, String productDesc) {
        answer(Action.Request.CARD.ordinal(), () -> {
            tradeResult = "";
            return fail("Card payments cannot be made here");
        });
    }

    // ---- Internals ----

    private interface TradeForm {
        String make(Order order) throws JSONException, UnsupportedEncodingException;
    }

    private static void pay(final Action.Request request, final String productId, final String amount,
                            final String cpOrderInfo, final TradeForm form) {
        answer(request.ordinal(), () -> {
            tradeResult = "";
            if (loggedIn == null) {
                return fail("Sign in before paying");
            }
            Order order = new Order();
            orderCounter++;
            order.id = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()) + String.format(Locale.US, "%06d", orderCounter % 1000000);
            order.channel = request.name();
            order.productId = productId == null ? "" : productId;
            order.amount = amount == null ? "" : amount;
            order.cpOrderInfo = cpOrderInfo == null ? "" : cpOrderInfo;
            order.userId = loggedIn.uid;
            try {
                tradeResult = form.make(order);
            } catch (JSONException | UnsupportedEncodingException e) {
                return fail("The order could not be made: " + e.getMessage());
            }
            ORDERS.put(order.id, order);
            return ok("");
        });
    }

    /** Answers later: decides on the main thread, then broadcasts the answer to the app. */
    private static void answer(final int requestCode, final Decision decision) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (application == null) {
                return;
            }
            Result result = decision.decide();
            Intent intent = new Intent("com.norlavex.support.RECEIVER").setPackage(application.getPackageName());
            intent.putExtra("state", 1);
            intent.putExtra("requestCode", requestCode);
            intent.putExtra("responseCode", result.response.ordinal());
            intent.putExtra("message", result.message);
            application.sendBroadcast(intent);
        });
    }

    private static synchronized void ensureServer() {
        if (server == null) {
            server = new PassportServer(ORDERS, NOTIFY_RECORDS);
        }
        try {
            server.start();
        } catch (IOException e) {
            Log.e(TAG, "the loopback passport server did not start: " + e.getMessage());
        }
    }

    private static Result register(String account, String password, String captcha, boolean mobile) {
        if (FormatUtil.isEmpty(account)) {
            return fail(mobile ? "Enter a mobile number" : "Enter an email address");
        }
        if (BY_NAME.containsKey(account)) {
            return taken(mobile);
        }
        if (captcha == null || !captcha.equals(CODES.get(account))) {
            return fail("Wrong verification code");
        }
        if (FormatUtil.isEmpty(password)) {
            return fail("Enter a password");
        }
        Account created = newAccount();
        if (mobile) {
            created.mobile = account;
        } else {
            created.mail = account;
        }
        created.password = password;
        BY_NAME.put(account, created);
        CODES.remove(account);
        return ok("");
    }

    /** Bind (password given) or rebind (password null) a mobile or mail to the logged-in account. */
    private static Result bind(String account, String password, String verify, boolean mobile, String purpose) {
        if (loggedIn == null) {
            return fail("Sign in first");
        }
        String target = FormatUtil.isEmpty(account) ? CODE_TARGETS.get(purpose) : account;
        if (FormatUtil.isEmpty(target)) {
            return fail("Request a verification code first");
        }
        Account owner = BY_NAME.get(target);
        if (owner != null && owner != loggedIn) {
            return taken(mobile);
        }
        if (verify == null || !verify.equals(CODES.get(target))) {
            return fail("Wrong verification code");
        }
        if (password != null && password.isEmpty()) {
            return fail("Enter a password");
        }
        String old = mobile ? loggedIn.mobile : loggedIn.mail;
        if (!old.isEmpty()) {
            BY_NAME.remove(old);
        }
        if (mobile) {
            loggedIn.mobile = target;
        } else {
            loggedIn.mail = target;
        }
        if (password != null) {
            loggedIn.password = password;
        }
        BY_NAME.put(target, loggedIn);
        CODES.remove(target);
        CODE_TARGETS.remove(purpose);
        return ok("");
    }

    /** A code for registering (the account must be free) or binding (signed in, free for us). */
    private static Result sendCode(String account, boolean mobile, String purpose, boolean forBind) {
        if (FormatUtil.isEmpty(account)) {
            return fail(mobile ? "Enter a mobile number" : "Enter an email address");
        }
        if (forBind && loggedIn == null) {
            return fail("Sign in first");
        }
        Account owner = BY_NAME.get(account);
        if (owner != null && (!forBind || owner != loggedIn)) {
            return taken(mobile);
        }
        return issueCode(account, purpose);
    }

    private static Result issueCode(String account, String purpose) {
        String code = String.format(Locale.US, "%06d", RANDOM.nextInt(1000000));
        CODES.put(account, code);
        CODE_TARGETS.put(purpose, account);
        lastCode = code;
        Log.i(TAG, "verification code for " + account + ": " + code);
        return ok("The verification code has been sent");
    }

    private static Result taken(boolean mobile) {
        return mobile ? result(Action.Response.MOBILE_BOUND, "This mobile number is already in use")
                : result(Action.Response.MAIL_BOUND, "This email address is already in use");
    }

    private static Account newAccount() {
        Account account = new Account();
        account.uid = "" + nextUid++;
        account.passport = "egls" + account.uid;
        return account;
    }

    private static void logIn(Account account, boolean isNew) {
        account.token = randomHex(16);
        loggedIn = account;
        haveUserRecord = true;
        userNewSign = isNew ? "0" : "1";
    }

    private static boolean hasChannel(String channel) {
        return loggedIn != null && loggedIn.channels.containsKey(channel);
    }

    private static String loginChannel(int code) {
        if (code == Action.Request.LOGIN_THIRD_GOOGLE.ordinal()) {
            return "GOOGLE";
        } else if (code == Action.Request.LOGIN_THIRD_FACEBOOK.ordinal()) {
            return "FACEBOOK";
        } else if (code == Action.Request.LOGIN_THIRD_WE_CHAT.ordinal()) {
            return "WECHAT";
        } else if (code == Action.Request.LOGIN_THIRD_QQ.ordinal()) {
            return "QQ";
        } else if (code == Action.Request.LOGIN_THIRD_LINE.ordinal()) {
            return "LINE";
        } else if (code == Action.Request.LOGIN_THIRD_CR.ordinal()) {
            return "CR";
        } else if (code == Action.Request.LOGIN_THIRD_GAMEPLUS.ordinal()) {
            return "GAMEPLUS";
        }
        return null;
    }

    private static String bindChannel(int code) {
        if (code == Action.Request.BIND_THIRD_GOOGLE.ordinal()) {
            return "GOOGLE";
        } else if (code == Action.Request.BIND_THIRD_FACEBOOK.ordinal()) {
            return "FACEBOOK";
        } else if (code == Action.Request.BIND_THIRD_WE_CHAT.ordinal()) {
            return "WECHAT";
        } else if (code == Action.Request.BIND_THIRD_QQ.ordinal()) {
            return "QQ";
        } else if (code == Action.Request.BIND_THIRD_LINE.ordinal()) {
            return "LINE";
        } else if (code == Action.Request.BIND_THIRD_CR.ordinal()) {
            return "CR";
        }
        return null;
    }

    /** WeChat's server turns the sign-in auth code into the user's open id and an access token. */
    private static String weChatOpenId(String authCode) {
        return "o" + sha256("openid:" + authCode).substring(0, 27);
    }

    private static String weChatAccessToken(String authCode) {
        return sha256("access_token:" + authCode);
    }

    private static String sha256(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format(Locale.US, "%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String randomHex(int bytes) {
        StringBuilder hex = new StringBuilder();
        for (int i = 0; i < bytes; i++) {
            hex.append(String.format(Locale.US, "%02x", RANDOM.nextInt(256)));
        }
        return hex.toString();
    }

    private static Result ok(String message) {
        return new Result(Action.Response.SUCCESS, message);
    }

    private static Result fail(String message) {
        return new Result(Action.Response.FAIL, message);
    }

    private static Result result(Action.Response response, String message) {
        return new Result(response, message);
    }
}
