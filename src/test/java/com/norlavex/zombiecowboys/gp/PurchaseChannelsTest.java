/*
 * Drives the purchase screen through each pay channel other than the default one, through the web
 * pages of flags 1 to 3, and through the EGLS pay page. The test checks what the recorded purchase
 * handler heard and what Unity's 1006 answer holds. buy must come first in every test: on its
 * first call it logs in a guest and wraps the SDK's purchase handler in Recorder, and every call
 * then sets the channel and starts a purchase through the facade. Outcomes come back by feeding
 * activity results or clicks into the screen and settling, after which last() and
 * Game.lastUnity(1006) show the latest purchase.
 */
package com.norlavex.zombiecowboys.gp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.norlavex.payment.adyen.AdyenHelper;
import com.norlavex.payment.components.EglsPayment;
import com.norlavex.platform.R;
import com.norlavex.platform.components.EglsPlatform;
import com.norlavex.platform.payment.EglsPurchaseActivity;
import com.norlavex.support.activities.EglsBrowserAcitivity;
import com.norlavex.support.base.Action;
import com.norlavex.support.base.Settings;
import com.norlavex.support.components.EglsSupport;
import com.norlavex.support.interfaces.SDKPurchaseHandler;
import com.norlavex.support.utils.FormatUtil;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/** The purchase screen's other pay channels, flags 1 to 3 and the EGLS pay page. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseChannelsTest {
    /** What the SDK purchase handler heard, in order: "finish", "cancel" or "error:" and the message. */
    private final List<String> outcomes = new ArrayList<>();
    /**
     * Null until the first buy in a test method. JUnit 4 makes a new instance for each test, so
     * each test logs in once and wraps the handler once.
     */
    private MainActivity game;

    /** MyCard: the checkout for 9999; cancelled reports an error and closes, OK finishes through MyCardHelper. */
    @Test
    public void myCardCheckout() throws Exception {
        // Flag 0 asks for the channel's own checkout instead of a web page.
        EglsPurchaseActivity screen = buy("MYCARD", "30", 0);
        ShadowActivity.IntentForResult checkout = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(9999, checkout.requestCode);
        // A cancelled checkout with no data counts as an error with an empty message, so last() is
        // exactly "error:". Unity gets state 2, the same state the Alipay error gets in
        // eglsPayPage.
        shadowOf(screen).receiveResult(checkout.intent, Activity.RESULT_CANCELED, null);
        Game.settle();
        assertEquals("error:", last());
        assertEquals(2, Game.lastUnity(1006).getInt("state"));
        assertTrue(screen.isFinishing());

        // A second purchase in the same test reuses the login and the Recorder, and buy launches a
        // fresh screen.
        screen = buy("MYCARD", "30", 0);
        checkout = shadowOf(screen).getNextStartedActivityForResult();
        // RESULT_OK with an empty Intent is enough for a finish and state 0; the screen closes in
        // both cases.
        shadowOf(screen).receiveResult(checkout.intent, Activity.RESULT_OK, new Intent());
        Game.settle();
        assertEquals("finish", last());
        assertEquals(0, Game.lastUnity(1006).getInt("state"));
        assertTrue(screen.isFinishing());
    }

    /** ONE store (its random request code), Gash ("orderId|token", result 1) and Adyen (decoded session token). */
    @Test
    public void oneStoreGashAndAdyenCheckouts() throws Exception {
        EglsPurchaseActivity screen = buy("ONESTORE", "30", 0);
        ShadowActivity.IntentForResult checkout = shadowOf(screen).getNextStartedActivityForResult();
        // The ONE store request code is read back from the trade info rather than fixed, so the
        // test only bounds it to 101 through 999.
        int code = EglsPayment.getInstance().getTradeInfo().getOnestoreRequestCode();
        assertEquals(code, checkout.requestCode);
        assertTrue(code > 100 && code < 1000);
        shadowOf(screen).receiveResult(checkout.intent, Activity.RESULT_OK, new Intent());
        Game.settle();
        assertEquals("finish", last());
        assertOrderAnswered(0);

        screen = buy("GASH", "30", 0);
        checkout = shadowOf(screen).getNextStartedActivityForResult();
        // GASH uses request code 1 and puts a 32-digit lowercase hex token in the launched URI's
        // query.
        assertEquals(1, checkout.requestCode);
        assertTrue(checkout.intent.getData().getQueryParameter("token").matches("[0-9a-f]{32}"));
        // The result code here is 1, not RESULT_OK (which is -1), and it is this code that gives a
        // finish.
        shadowOf(screen).receiveResult(checkout.intent, 1, new Intent());
        Game.settle();
        assertEquals("finish", last());
        // The GASH order id is kept so it can be compared with the Adyen order id below.
        String gashOrder = assertOrderAnswered(0);

        // Clearing the log makes entry 0 under the "AdyenHelper" tag the one from this checkout.
        ShadowLog.clear();
        screen = buy("ADYEN", "30", 0);
        checkout = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(AdyenHelper.REQUEST_CODE_CHECKOUT, checkout.requestCode);
        // The token is the log line with its fixed prefix removed. It is Base64 for UTF-8 JSON
        // that holds paymentSession and orderId; the expected session joins the product id gem_100
        // and the amount 30.
        String token = ShadowLog.getLogsForTag("AdyenHelper").get(0).msg.replace("handlePaymentSessionResponse token=", "");
        JSONObject session = new JSONObject(new String(Base64.getDecoder().decode(token), StandardCharsets.UTF_8));
        assertEquals("session-gem_100-30", session.getString("paymentSession"));
        // A cancelled Adyen checkout reports a cancel, and Unity's 1006 carries state 1 with the
        // session's orderId as its message.
        shadowOf(screen).receiveResult(checkout.intent, Activity.RESULT_CANCELED, null);
        Game.settle();
        assertEquals("cancel", last());
        assertEquals(session.getString("orderId"), assertOrderAnswered(1));
        // Each purchase gets its own order id, so the GASH and Adyen ids differ.
        assertFalse(gashOrder.equals(session.getString("orderId")));
    }

    /** Flags 1 to 3 open web pages (MyCard, EC, EB) and close the screen; closing a page reports a cancel. */
    @Test
    public void webPagesOfFlagsOneToThree() throws Exception {
        // Each row holds the flag, the Action.Step name the browser must get as clientAction, and
        // a fragment its URL must contain.
        String[][] pages = {{"1", "MYCARD_WEB_PAY", "/mycard?auth="}, {"2", "EC_WEB_PAY", "/ec/pay?"}, {"3", "EB_WEB_PAY", "/eb/pay?"}};
        for (String[] page : pages) {
            // The channel is GOOGLE, but a nonzero flag closes the purchase screen at once and
            // starts the browser page instead.
            EglsPurchaseActivity screen = buy("GOOGLE", "30", Integer.parseInt(page[0]));
            assertTrue(page[1], screen.isFinishing());
            EglsBrowserAcitivity browser = Game.launch(EglsBrowserAcitivity.class);
            Intent intent = browser.getIntent();
            // clientAction carries the enum's ordinal, so reordering Action.Step changes the
            // expected number. The default of -1 fails when the extra is missing.
            assertEquals(Action.Step.valueOf(page[1]).ordinal(), intent.getIntExtra("clientAction", -1));
            String url = intent.getStringExtra("url");
            assertTrue(url, url.startsWith("http://127.0.0.1:") && url.contains(page[2]));

            // Going back from the page reports a cancel, closes the browser and gives Unity state
            // 1.
            browser.onBackPressed();
            Game.settle();
            assertEquals("cancel", last());
            assertTrue(browser.isFinishing());
            assertEquals(1, Game.lastUnity(1006).getInt("state"));
            // Flag 1's URL is not checked for an order. For flags 2 and 3 the order id must appear
            // after MerchantTradeNo= or OrderId= respectively, and the query must not end in a
            // stray "&".
            if (!page[0].equals("1")) {
                String order = assertOrderAnswered(1);
                assertTrue(url, url.contains((page[0].equals("2") ? "MerchantTradeNo=" : "OrderId=") + order));
                assertFalse(url, url.endsWith("&"));
            }
        }
    }

    /** The EGLS pay page: what it shows, Alipay and WeChat, the card checks and the way back. */
    @Test
    public void eglsPayPage() throws Exception {
        // These settings are made before buy so the screen shows them when it is created; the CNY
        // currency gives the amount text "CNY 10".
        EglsPlatform.Config.setUseCurrency("CNY");
        EglsPlatform.Config.setEnableAliPay(true);
        EglsPlatform.Config.setEnableWeChatPay(false);
        EglsPurchaseActivity screen = buy("EGLS", "10", 0);
        assertEquals(screen.getString(R.string.egls_agp_payment_text_1), text(screen, R.id.tv_pay_title));
        assertEquals("CNY 10", text(screen, R.id.tv_pay_amount));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ib_pay_alipay).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.ib_pay_wechat).getVisibility());
        // Each pair is a card button and the drawable it must be created from. All four buttons
        // start hidden while the channel list shows.
        int[][] cards = {{R.id.ib_pay_mobile, R.drawable.ts_09}, {R.id.ib_pay_unicom, R.drawable.ts_15},
                {R.id.ib_pay_telecom, R.drawable.ts_12}, {R.id.ib_pay_jcard, R.drawable.ts_06}};
        for (int[] card : cards) {
            ImageButton button = screen.findViewById(card[0]);
            assertEquals(View.GONE, button.getVisibility());
            // getCreatedFromResId tells which resource the button's drawable was loaded from.
            assertEquals(card[1], shadowOf(button.getDrawable()).getCreatedFromResId());
        }

        // Alipay answers with the error code 6001. Unity gets state 2, and the page stays open so
        // the player can try again.
        screen.findViewById(R.id.ib_pay_alipay).performClick();
        Game.settle();
        assertEquals("error:Ali Pay Result Error(6001)", last());
        assertEquals(2, Game.lastUnity(1006).getInt("state"));
        assertFalse("the page stays to retry", screen.isFinishing());

        // performClick fires even on a GONE button, so tapping unicom here gives tip 44 at once,
        // without settling.
        screen.findViewById(R.id.ib_pay_unicom).performClick();
        assertEquals("error:" + screen.getString(R.string.egls_agp_sys_tip_44), last());
        // Tapping mobile turns the page into the card form: the title changes, the number field
        // shows and the Alipay button hides.
        screen.findViewById(R.id.ib_pay_mobile).performClick();
        assertEquals(screen.getString(R.string.egls_agp_text_chinamobile), text(screen, R.id.tv_pay_title));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.et_pay_number).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.ib_pay_alipay).getVisibility());
        View submit = screen.findViewById(R.id.btn_pay_submit);
        // Submit checks the form in order. An empty number gives tip 46, and a number with an
        // empty password gives tip 47; both errors are reported before any request.
        submit.performClick();
        assertEquals("error:" + screen.getString(R.string.egls_agp_sys_tip_46), last());
        ((EditText) screen.findViewById(R.id.et_pay_number)).setText("1234567890");
        submit.performClick();
        assertEquals("error:" + screen.getString(R.string.egls_agp_sys_tip_47), last());
        ((EditText) screen.findViewById(R.id.et_pay_password)).setText("secret");
        // With both fields filled in, the request reaches the server. Its refusal appears in an
        // AlertDialog, and confirming the dialog leaves the card form open.
        submit.performClick();
        Game.settle();
        AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("the server's refusal is shown", refused);
        assertEquals("Card payments cannot be made here", shadowOf(refused).getMessage().toString());
        refused.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Game.settle();
        assertFalse(refused.isShowing());
        assertFalse(screen.isFinishing());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.et_pay_number).getVisibility());

        // The first close goes back from the card form to the channel list, and only the second
        // close finishes the screen.
        screen.findViewById(R.id.ib_pay_close).performClick();
        assertEquals(View.GONE, screen.findViewById(R.id.et_pay_number).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ib_pay_alipay).getVisibility());
        assertEquals(screen.getString(R.string.egls_agp_payment_text_1), text(screen, R.id.tv_pay_title));
        assertFalse(screen.isFinishing());
        screen.findViewById(R.id.ib_pay_close).performClick();
        assertTrue(screen.isFinishing());

        // With Alipay off and WeChat on, the buttons swap. At amount 25 the mobile button's
        // drawable is ts_14, where it was ts_09 at amount 10.
        EglsPlatform.Config.setEnableAliPay(false);
        EglsPlatform.Config.setEnableWeChatPay(true);
        screen = buy("EGLS", "25", 0);
        assertEquals(View.GONE, screen.findViewById(R.id.ib_pay_alipay).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ib_pay_wechat).getVisibility());
        assertEquals(R.drawable.ts_14, shadowOf(((ImageButton) screen.findViewById(R.id.ib_pay_mobile)).getDrawable()).getCreatedFromResId());
        // WeChat reports a cancel with state 1, and the page stays open.
        screen.findViewById(R.id.ib_pay_wechat).performClick();
        Game.settle();
        assertEquals("cancel", last());
        assertEquals(1, Game.lastUnity(1006).getInt("state"));
        assertFalse(screen.isFinishing());
    }

    /** Logs in once, runs the build as the given pay channel and buys through the facade. */
    private EglsPurchaseActivity buy(String channel, String amount, int flag) throws Exception {
        // The login and wrapping happen only once per test. Wrapping again would wrap the Recorder
        // itself and record every outcome twice.
        if (game == null) {
            game = Game.start();
            Game.send(game, "{\"action\":\"1001\",\"loginType\":\"lightly\",\"accountType\":\"0\"}");
            assertEquals(0, Game.lastUnity(1001).getInt("state"));
            SDKPurchaseHandler handler = EglsSupport.getInstance().getSDKPurchaseHandler();
            EglsSupport.getInstance().setSDKPurchaseHandler(new Recorder(handler));
        }
        // The static channel setting is read by the purchase that follows, so it must be set
        // before channelPurchaseLightly.
        Settings.eglsPayChannel = channel;
        EglsPlatform.Payment.channelPurchaseLightly(game, amount, "gem_100", "100 gems", "cp-1", flag);
        Game.settle();
        // Opens the purchase screen that the facade's purchase started.
        EglsPurchaseActivity screen = Game.launch(EglsPurchaseActivity.class);
        // Confirms that the flag passed to the facade reached the trade info.
        assertEquals(flag, EglsPayment.getInstance().getTradeInfo().getFlag());
        return screen;
    }

    private String last() {
        // Throws if nothing has been recorded yet.
        return outcomes.get(outcomes.size() - 1);
    }

    /** Unity's last 1006 has this state and an order id the server issued; returns it. */
    private static String assertOrderAnswered(int state) throws Exception {
        JSONObject answer = Game.lastUnity(1006);
        assertEquals(state, answer.getInt("state"));
        String order = answer.getString("message");
        assertTrue(order, FormatUtil.isEGLSOrderId(order));
        return order;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Hears the outcomes before the SDK's own purchase handler does. */
    private final class Recorder implements SDKPurchaseHandler {
        /**
         * The SDK's own handler, captured before it is replaced, so forwarding keeps the SDK's
         * reports to Unity.
         */
        private final SDKPurchaseHandler handler;

        Recorder(SDKPurchaseHandler handler) {
            this.handler = handler;
        }

        @Override
        public void onStart() {
            handler.onStart();
        }

        @Override
        public void onTry() {
            handler.onTry();
        }

        @Override
        public void onFinish(Activity activity, boolean isPurchase) {
            // Each outcome is recorded before it is forwarded, so the list order follows the order
            // of the calls.
            outcomes.add("finish");
            handler.onFinish(activity, isPurchase);
        }

        @Override
        public void onCancel(Activity activity, boolean isPurchase) {
            outcomes.add("cancel");
            handler.onCancel(activity, isPurchase);
        }

        @Override
        public void onError(Activity activity, boolean isPurchase, String message, boolean report) {
            // The message is appended as it stands, so an empty message gives exactly "error:".
            outcomes.add("error:" + message);
            handler.onError(activity, isPurchase, message, report);
        }
    }
}
