/*
 * Sends Unity's 1006 purchase request through the purchase screen and the billing client. The
 * static hook BillingClient.purchaseFlow decides what each launched flow returns: null leaves it
 * unpaid, while a Purchase built here pays it. Each test logs in a guest first, then checks the
 * kept TradeInfo, Unity's 1006 answers and the notify forms EglsNative recorded. The helpers
 * leaveOwned and owned use their own BillingClient instances to leave a purchase owned and to read
 * what is still owned.
 */
package com.norlavex.zombiecowboys.gp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.norlavex.nat.components.EglsNative;
import com.norlavex.payment.components.EglsPayment;
import com.norlavex.platform.payment.EglsPurchaseActivity;
import com.norlavex.support.beans.TradeInfo;
import com.norlavex.support.utils.FormatUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Unity's 1006 through the purchase screen and the Google Play billing flow. */
@RunWith(RobolectricTestRunner.class)
public class GooglePurchaseTest {
    /**
     * The first %s is the productId; the second is appended raw after vipLevel, either "" or an
     * extra field such as ,"isSubscription":true. roleLevel and vipLevel are JSON numbers,
     * matching the int getters asserted below.
     */
    private static final String PURCHASE = "{\"action\":\"1006\",\"amount\":\"4.99\",\"productId\":\"%s\",\"productName\":\"100 gems\","
            + "\"orderInfo\":\"cp-1\",\"serverId\":\"3\",\"roleId\":\"r9\",\"roleLevel\":12,\"vipLevel\":2%s}";

    /**
     * Holds the params of every billing flow the hook saw, in launch order, so index 0 is the
     * test's first purchase.
     */
    private final List<BillingFlowParams> flows = new ArrayList<>();

    @After
    public void unpaid() {
        // The hook is static and outlives the test instance, so leaving it set would pay or count
        // flows in the next test.
        BillingClient.purchaseFlow = null;
    }

    /** After a login Unity buys; the billing stand-in answers unpaid. */
    @Test
    public void unityPurchaseUnpaidIsCancelled() throws Exception {
        MainActivity game = loggedIn();
        // Sent without settling; Game.launch takes the started purchase screen and settles once it
        // is created.
        game.onHandleUnityMessage(String.format(PURCHASE, "gem_100", ""));
        EglsPurchaseActivity screen = Game.launch(EglsPurchaseActivity.class);

        TradeInfo trade = EglsPayment.getInstance().getTradeInfo();
        assertEquals("3", trade.getServerId());
        assertEquals("r9", trade.getRoleId());
        assertEquals(12, trade.getRoleLevel());
        assertEquals(2, trade.getVipLevel());
        assertEquals("inapp", trade.getPurchaseType());

        JSONObject answer = Game.lastUnity(1006);
        assertNotNull("Unity got no purchase answer", answer);
        // An unpaid purchase answers with state 1, and its message is the SDK's order id, which is
        // checked by isEGLSOrderId.
        assertEquals(1, answer.getInt("state"));
        String order = answer.getString("message");
        assertTrue(order, FormatUtil.isEGLSOrderId(order));
        // The cancelled notify carries empty data, so the token "" matches it.
        notified("USER_CANCELED", order, "");
        assertTrue(screen.isFinishing());
    }

    /** After the device turns: one purchase starts one billing flow and Unity hears once. */
    @Test
    public void purchaseAfterRotationIsAnsweredOnce() throws Exception {
        loggedIn();
        // After the configuration change, the activity may be a new one, so the purchase goes to
        // the one rotate returns.
        MainActivity game = Game.rotate();
        // Returning null leaves the flow unpaid while still counting each launch.
        BillingClient.purchaseFlow = params -> {
            flows.add(params);
            return null;
        };
        game.onHandleUnityMessage(String.format(PURCHASE, "gem_200", ""));
        Game.launch(EglsPurchaseActivity.class);
        assertEquals(1, answer(1).getInt("state"));
        assertEquals(1, flows.size());
    }

    /** Paid (the test pays through the billing seam): notified, acknowledged, consumed, state 0; a subscription is bought as "subs" and kept. */
    @Test
    public void paidPurchaseAndSubscriptionFinish() throws Exception {
        MainActivity game = loggedIn();
        BillingClient.purchaseFlow = params -> {
            flows.add(params);
            return purchase(params.getObfuscatedAccountId(), "tok-" + flows.size());
        };

        game.onHandleUnityMessage(String.format(PURCHASE, "gem_paid", ""));
        EglsPurchaseActivity screen = Game.launch(EglsPurchaseActivity.class);
        JSONObject answer = answer(1);
        assertEquals(0, answer.getInt("state"));
        String order = answer.getString("message");
        assertEquals(order, flows.get(0).getObfuscatedAccountId());
        assertEquals("inapp", flows.get(0).getSkuDetails().getType());
        notified("OK", order, "tok-1");
        // An empty inapp list shows that the paid item was consumed.
        assertTrue(owned("inapp").isEmpty());
        assertTrue(screen.isFinishing());

        game.onHandleUnityMessage(String.format(PURCHASE, "vip_month", ",\"isSubscription\":true"));
        Game.launch(EglsPurchaseActivity.class);
        assertEquals("subs", EglsPayment.getInstance().getTradeInfo().getPurchaseType());
        answer = answer(2);
        assertEquals(0, answer.getInt("state"));
        assertEquals("subs", flows.get(1).getSkuDetails().getType());
        notified("OK", answer.getString("message"), "tok-2");
        // Unlike the consumable, the subscription stays owned, exactly one of it.
        List<Purchase> subs = owned("subs");
        assertEquals(1, subs.size());
        assertTrue("the subscription is acknowledged, not consumed", subs.get(0).isAcknowledged());
    }

    /** ITEM_ALREADY_OWNED reports an error and recovers the owned purchase; billing setup recovers one without a word to Unity. */
    @Test
    public void ownedPurchasesAreRecovered() throws Exception {
        MainActivity game = loggedIn();
        game.onHandleUnityMessage(String.format(PURCHASE, "gem_owned", ""));
        Game.launch(EglsPurchaseActivity.class);
        // The hook is still null here, so this purchase is left unpaid; its order id is reused for
        // the owned purchase.
        String order = Game.lastUnity(1006).getString("message");

        // Leaves a purchase for the same sku owned under the first order, so the next flow meets
        // an owned item.
        leaveOwned("gem_owned", order, "tok-again");
        BillingClient.purchaseFlow = params -> purchase(params.getObfuscatedAccountId(), "tok-new");
        game.onHandleUnityMessage(String.format(PURCHASE, "gem_owned", ""));
        EglsPurchaseActivity screen = Game.launch(EglsPurchaseActivity.class);
        JSONObject answer = Game.lastUnity(1006);
        // State 2 is the error answer for the second order, whose id the ITEM_ALREADY_OWNED notify
        // carries.
        assertEquals(2, answer.getInt("state"));
        notified("ITEM_ALREADY_OWNED", answer.getString("message"), "");
        // The recovered purchase is notified under the first order with its own token, then
        // consumed.
        notified("OK", order, "tok-again");
        assertTrue(owned("inapp").isEmpty());
        // Only two 1006 answers exist, the unpaid one and the error, so recovery added none.
        assertEquals("no answer for the recovered purchase", 2, Game.unity(1006).size());
        assertTrue(screen.isFinishing());

        leaveOwned("gem_owned", order, "tok-left");
        // Game.start clears Unity's messages and builds a new activity, so any 1006 after this
        // would come from recovery at startup.
        Game.start();
        notified("OK", order, "tok-left");
        assertTrue(owned("inapp").isEmpty());
        assertNull(Game.lastUnity(1006));
    }

    private static MainActivity loggedIn() throws Exception {
        MainActivity game = Game.start();
        // A lightly login with accountType 0; the purchase tests need its state 0.
        Game.send(game, "{\"action\":\"1001\",\"loginType\":\"lightly\",\"accountType\":\"0\"}");
        assertEquals(0, Game.lastUnity(1001).getInt("state"));
        return game;
    }

    /** Unity's answer to the n-th purchase, which comes after the notify over https. */
    private static JSONObject answer(int n) throws Exception {
        // Polls up to 40 settle rounds, since the answer waits on the notify round trip.
        for (int i = 0; i < 40 && Game.unity(1006).size() < n; i++) {
            Game.settle();
        }
        // An exact count, so a duplicate answer fails as well as a missing one.
        assertEquals(n, Game.unity(1006).size());
        return Game.lastUnity(1006);
    }

    private static Purchase purchase(String order, String token) {
        try {
            // Builds only the fields the purchase flow and these checks read; the signature is
            // "sig-" plus the token.
            JSONObject json = new JSONObject().put("orderId", "GPA." + token).put("purchaseToken", token)
                    .put("purchaseTime", 1700000000000L).put("purchaseState", Purchase.PurchaseState.PURCHASED)
                    .put("obfuscatedAccountId", order);
            return new Purchase(json.toString(), "sig-" + token);
        } catch (JSONException e) {
            // JSONObject.put declares a checked exception, so it is rethrown unchecked to keep the
            // helper usable inside lambdas.
            throw new IllegalStateException(e);
        }
    }

    /** Plays Google Play outside the game: a purchase bought and never finished. */
    private static void leaveOwned(String sku, String order, String token) throws Exception {
        BillingClient.purchaseFlow = params -> purchase(order, token);
        // The listener ignores results; the test reads the owned purchase back through owned
        // instead.
        BillingClient outside = BillingClient.newBuilder(RuntimeEnvironment.getApplication()).setListener((result, list) -> {
        }).build();
        SkuDetails details = new SkuDetails(new JSONObject().put("productId", sku).put("type", "inapp").toString());
        outside.launchBillingFlow(null, BillingFlowParams.newBuilder().setSkuDetails(details).setObfuscatedAccountId(order).build());
        Game.settle();
        // Cleared so that later launches in the calling test are not paid with this order and
        // token.
        BillingClient.purchaseFlow = null;
        // The helper's precondition: exactly one inapp purchase is owned before the game meets it.
        assertEquals(1, owned("inapp").size());
    }

    private static List<Purchase> owned(String type) {
        // A fresh client per query; the tests rely on owned purchases being visible to any client
        // built on the application.
        return BillingClient.newBuilder(RuntimeEnvironment.getApplication()).build().queryPurchases(type).getPurchasesList();
    }

    /** The form the passport stand-in got with this code for this order and purchase token, once it and what follows it are done. */
    private static Map<String, String> notified(String code, String order, String token) throws Exception {
        for (int i = 0; i < 40; i++) {
            Game.settle();
            for (Map<String, String> form : EglsNative.getNotifyRecords()) {
                String data = form.get("data");
                // The token is compared with purchaseToken inside the form's JSON data, or with ""
                // when data is empty, as for cancels and errors.
                if (code.equals(form.get("code")) && order.equals(form.get("eglsOrder"))
                        && token.equals(data.isEmpty() ? "" : new JSONObject(data).getString("purchaseToken"))) {
                    // One more settle lets the work after the notify finish before the caller
                    // asserts, such as acknowledge, consume and Unity's answer.
                    Game.settle();
                    return form;
                }
            }
        }
        // The message lists every recorded form, to show what arrived instead.
        throw new AssertionError("no " + code + " notify for " + order + " in " + EglsNative.getNotifyRecords());
    }
}
