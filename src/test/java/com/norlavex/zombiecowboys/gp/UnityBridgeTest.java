/*
 * Drives the game's Unity message bridge and the EglsPlatform facade through Game helpers. Each
 * test starts or logs in a MainActivity and sends JSON action strings. It then checks what came
 * back: answers read per action code through Game.lastUnity and Game.unity, the raw
 * UnityPlayer.messages count, activities reported by Game.nextStarted, or views found in the game
 * or a launched activity. The tests write static state on EglsPlatform.Config, Settings and
 * EglsPlatform.isWebMode, and only isWebMode is put back, in a finally block.
 */
package com.norlavex.zombiecowboys.gp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.norlavex.platform.R;
import com.norlavex.platform.account.EglsChannelBindActivity;
import com.norlavex.platform.account.EglsSignInActivity;
import com.norlavex.platform.beans.AccountInfo;
import com.norlavex.platform.components.EglsPlatform;
import com.norlavex.platform.components.EglsPlatformHelper;
import com.norlavex.platform.components.FloatMenuManager;
import com.norlavex.platform.payment.EglsPurchaseActivity;
import com.norlavex.platform.usercenter.EglsUserCenterActivity;
import com.norlavex.support.base.Settings;
import com.norlavex.support.views.EglsWebView;
import com.unity3d.player.UnityPlayer;

import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The Unity messages 1005, 1009, 1011 to 1014, 2001 and the silent ones, role info and
 * the user center; with them the facade calls that need a signed-in account (web mode,
 * the pay page and floating menu switches).
 */
@RunWith(RobolectricTestRunner.class)
public class UnityBridgeTest {

    /** Starts the game and logs in through Unity's quick login with this account type. */
    private static MainActivity loginAs(String accountType) throws Exception {
        MainActivity game = Game.start();
        // Quick login ("lightly") with the given account type, as Unity sends it; tests pass "0"
        // for the guest and "2" for the account that the user center labels Google.
        Game.send(game, "{\"action\":\"1001\",\"loginType\":\"lightly\",\"accountType\":\"" + accountType + "\"}");
        JSONObject login = Game.lastUnity(1001);
        assertNotNull("no login answer", login);
        // The whole answer is the failure message, so a non-zero state shows what the bridge sent.
        assertEquals(login.toString(), 0, login.getInt("state"));
        return game;
    }

    /**
     * findViewWithTag returns the first tagged view or null, so null here is how the tests read
     * "menu hidden".
     */
    private static View floatButton(MainActivity game) {
        ViewGroup content = game.findViewById(android.R.id.content);
        return content.findViewWithTag(FloatMenuManager.TAG);
    }

    /**
     * Asks for 1009 and parses its "extra" field a second time, because the answer carries that
     * object as a JSON string inside the outer JSON.
     */
    private static JSONObject extra(MainActivity game) throws Exception {
        Game.send(game, "{\"action\":\"1009\"}");
        JSONObject answer = Game.lastUnity(1009);
        assertEquals(0, answer.getInt("state"));
        return new JSONObject(answer.getString("extra"));
    }

    /**
     * Same pattern for the 1013 real-name answer, whose object sits in the "message" string.
     */
    private static JSONObject realName(MainActivity game) throws Exception {
        Game.send(game, "{\"action\":\"1013\"}");
        JSONObject answer = Game.lastUnity(1013);
        assertEquals(0, answer.getInt("state"));
        return new JSONObject(answer.getString("message"));
    }

    /** The button follows 1005 and the facade calls; a guest's tap opens the bind flow. */
    @Test
    public void floatMenuShowsHidesAndSendsGuestToBind() throws Exception {
        // Guest login: its float button tap must lead to EglsChannelBindActivity, not the user
        // center.
        MainActivity game = loginAs("0");
        Game.send(game, "{\"action\":\"1005\",\"isEnable\":true}");
        View button = floatButton(game);
        assertNotNull("1005 true shows no button", button);
        button.performClick();
        Game.settle();
        assertEquals(EglsChannelBindActivity.class.getName(), Game.nextStarted().getComponent().getClassName());

        Game.send(game, "{\"action\":\"1005\",\"isEnable\":false}");
        assertNull(floatButton(game));
        // A 1005 with no isEnable key shows the button, so a missing flag counts as true.
        Game.send(game, "{\"action\":\"1005\"}");
        assertNotNull("1005 without isEnable shows the button", floatButton(game));

        EglsPlatform.Support.hideFloateMenu(game);
        assertNull(floatButton(game));
        EglsPlatform.Support.showFloateMenu(game);
        assertNotNull(floatButton(game));
        EglsPlatform.Support.showFloateMenu(game);
        // Counts the content's direct children by tag, because findViewWithTag would stop at the
        // first match and hide a duplicate button.
        ViewGroup content = game.findViewById(android.R.id.content);
        int buttons = 0;
        for (int i = 0; i < content.getChildCount(); i++) {
            buttons += FloatMenuManager.TAG.equals(content.getChildAt(i).getTag()) ? 1 : 0;
        }
        assertEquals("a second show adds no second button", 1, buttons);

        // Config: with the menu disabled neither 1005 nor coming back to the game shows it.
        EglsPlatform.Support.hideFloateMenu(game);
        EglsPlatform.Config.setEnableShowFloateMenu(false);
        Game.send(game, "{\"action\":\"1005\",\"isEnable\":true}");
        EglsPlatform.onResume(game);
        assertNull(floatButton(game));
        // Game.unity(1005) covers every 1005 sent in this test, so an empty list means 1005 never
        // answers Unity.
        assertTrue(Game.unity(1005).isEmpty());
    }

    /** A signed-in (non-guest) account opens the user center, which can switch accounts. */
    @Test
    public void floatMenuOpensUserCenter() throws Exception {
        MainActivity game = loginAs("2");
        // The uid comes from the login answer so the user center's label can be checked against
        // it.
        String uid = Game.lastUnity(1001).getString("uid");
        Game.send(game, "{\"action\":\"1005\",\"isEnable\":true}");
        floatButton(game).performClick();
        EglsUserCenterActivity center = Game.launch(EglsUserCenterActivity.class);

        assertEquals("Nickname: Google Player", ((TextView) center.findViewById(R.id.egls_uc_nickname)).getText().toString());
        assertEquals("Account type: Google", ((TextView) center.findViewById(R.id.egls_uc_type)).getText().toString());
        assertEquals("User ID: " + uid, ((TextView) center.findViewById(R.id.egls_uc_uid)).getText().toString());

        center.findViewById(R.id.egls_uc_switch).performClick();
        Game.settle();
        assertTrue(center.isFinishing());
        assertEquals(EglsSignInActivity.class.getName(), Game.nextStarted().getComponent().getClassName());
    }

    /** The float menu's logout switch shows or hides "Switch account" and leaves Facebook sign-in on. */
    @Test
    public void floatMenuLogoutSwitch() throws Exception {
        MainActivity game = loginAs("2");
        Game.send(game, "{\"action\":\"1005\",\"isEnable\":true}");
        // Runs false, then true, opening a fresh user center for each value so the switch is read
        // when the page is built.
        for (boolean enable : new boolean[]{false, true}) {
            EglsPlatform.Config.setEnableFloateMenuLogout(enable);
            Game.coolDown();
            floatButton(game).performClick();
            EglsUserCenterActivity center = Game.launch(EglsUserCenterActivity.class);
            assertEquals(enable, center.findViewById(R.id.egls_uc_switch).getVisibility() == View.VISIBLE);
        }
        // With logout disabled, 1004 still opens sign-in with the Facebook button visible: the
        // switch governs only the user center.
        EglsPlatform.Config.setEnableFloateMenuLogout(false);
        Game.send(game, "{\"action\":\"1004\"}");
        EglsSignInActivity signIn = Game.launch(EglsSignInActivity.class);
        assertEquals(View.VISIBLE, signIn.findViewById(R.id.egls_signin_facebook).getVisibility());
    }

    /** Extra data and the real-name check follow the account's identity number. */
    @Test
    public void extraDataAndRealNameFollowIdentityNumber() throws Exception {
        MainActivity game = loginAs("0");
        JSONObject extra = extra(game);
        // A fresh guest has an empty identity number, and the firebase token is passed through
        // from Settings.
        assertEquals("", extra.getString("identityNumber"));
        assertEquals(Settings.firebaseToken, extra.getString("firebaseToken"));
        JSONObject real = realName(game);
        assertEquals("false", real.getString("isAuth"));
        assertEquals("false", real.getString("isAdult"));

        // A successful identity verification must flip both flags to "true" and put the number
        // into 1009's extra data.
        EglsPlatformHelper.getInstance().requestIdentityCardVerify("Lin Mei", "A123456789");
        Game.settle();
        assertEquals("A123456789", extra(game).getString("identityNumber"));
        real = realName(game);
        assertEquals("true", real.getString("isAuth"));
        assertEquals("true", real.getString("isAdult"));
    }

    /** Event and data reach the tracker unchanged; Unity hears nothing. */
    @Test
    public void trackEventReachesTracker() throws Exception {
        MainActivity game = Game.start();
        // The count is taken before the send, so an equal count after it shows 1011 posts nothing
        // to Unity.
        int before = UnityPlayer.messages.size();
        // trackData is itself a JSON string escaped inside the message; the tracker log must show
        // it unescaped as {"level":3}.
        Game.send(game, "{\"action\":\"1011\",\"trackEvent\":\"level_up\",\"trackData\":\"{\\\"level\\\":3}\"}");
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("EglsTracker");
        assertEquals("event=level_up data={\"level\":3}", logs.get(logs.size() - 1).msg);
        assertEquals(before, UnityPlayer.messages.size());
    }

    /** An ad brings ad_show, then ad_close. */
    @Test
    public void showAdReportsShowThenClose() throws Exception {
        MainActivity game = Game.start();
        Game.send(game, "{\"action\":\"1012\",\"adType\":\"reward\",\"adData\":\"slot-1\"}");
        List<JSONObject> ads = Game.unity(1012);
        // Exactly two 1012 answers, in order: ad_show first, then ad_close, each with the event
        // inside its "message" string.
        assertEquals(2, ads.size());
        assertEquals(0, ads.get(0).getInt("state"));
        assertEquals("ad_show", new JSONObject(ads.get(0).getString("message")).getString("adEvent"));
        assertEquals(0, ads.get(1).getInt("state"));
        assertEquals("ad_close", new JSONObject(ads.get(1).getString("message")).getString("adEvent"));
    }

    /** 2001 applies the locale to the game and the application; an empty one restores the device's. */
    @Test
    public void localeIsAppliedAndRestored() throws Exception {
        // The device locale is read before the game starts, so the empty-locale reset can be
        // compared with it.
        String device = Locale.getDefault().toString();
        MainActivity game = Game.start();
        Game.send(game, "{\"action\":\"2001\",\"locale\":\"zh_TW\"}");
        JSONObject answer = Game.lastUnity(2001);
        assertEquals(0, answer.getInt("state"));
        assertEquals("", answer.getString("message"));
        // Both the activity's and the application's configuration must change; "zh_TW" is expected
        // to parse to Locale.TAIWAN.
        assertEquals(Locale.TAIWAN, game.getResources().getConfiguration().getLocales().get(0));
        assertEquals(Locale.TAIWAN, RuntimeEnvironment.getApplication().getResources().getConfiguration().getLocales().get(0));
        assertEquals("zh_TW", Settings.locale);

        Game.send(game, "{\"action\":\"2001\",\"locale\":\"\"}");
        // The empty locale still answers, as the second 2001 answer, and resets both the resources
        // and Settings.locale to the device value.
        assertEquals(2, Game.unity(2001).size());
        assertEquals(device, game.getResources().getConfiguration().getLocales().get(0).toString());
        assertEquals(device, Settings.locale);
    }

    /** Back, real-name auth, 1003, 1007, an unknown action and malformed JSON do nothing. */
    @Test
    public void silentMessagesDoNothing() throws Exception {
        MainActivity game = loginAs("0");
        // The button is shown first, so the last assert proves that none of these messages hides
        // it.
        Game.send(game, "{\"action\":\"1005\",\"isEnable\":true}");
        int before = UnityPlayer.messages.size();
        // By the test's own description: 9001 is back and 1014 is real-name auth. Then come 1003,
        // 1007, an unknown action, JSON with no action, truncated JSON and plain text.
        String[] silent = {"{\"action\":\"9001\"}", "{\"action\":\"1014\",\"channelUid\":\"u1\"}",
                "{\"action\":\"1003\"}", "{\"action\":\"1007\"}", "{\"action\":\"4242\"}", "{\"loginType\":\"classic\"}",
                "{\"action\":\"1001\"", "not json"};
        for (String message : silent) {
            Game.send(game, message);
        }
        assertEquals(before, UnityPlayer.messages.size());
        assertNull(Game.nextStarted());
        // Back must not finish the game activity.
        assertFalse(game.isFinishing());
        assertNotNull(floatButton(game));
    }

    /** setRoleInfo stores the role in the account and the native client; null is ignored. */
    @Test
    public void roleInfoIsStoredAndNullIgnored() throws Exception {
        loginAs("0");
        Bundle role = new Bundle();
        role.putString("serverId", "s9");
        role.putString("roleId", "r42");
        role.putInt("roleLevel", 12);
        role.putInt("vipLevel", 3);
        EglsPlatform.Support.setRoleInfo(role);
        // The null call comes after a valid role, so the asserts below prove it is ignored rather
        // than clearing the stored role.
        EglsPlatform.Support.setRoleInfo(null);

        AccountInfo account = EglsPlatformHelper.getInstance().getLoggedInAccount();
        assertEquals("s9", account.getServerId());
        assertEquals("r42", account.getRoleId());
        assertEquals(12, account.getRoleLevel());
        assertEquals(3, account.getVipLevel());
    }

    /** Config: the currency and the Alipay / WeChat Pay switches shape the EGLS pay page. */
    @Test
    public void payPageFollowsCurrencyAndPaySwitches() throws Exception {
        MainActivity game = loginAs("0");
        Settings.eglsPayChannel = "EGLS";  // the EGLS pay build
        EglsPlatform.Config.setUseCurrency("TWD");
        EglsPlatform.Config.setEnableAliPay(true);
        EglsPlatform.Config.setEnableWeChatPay(false);
        // Amount "30" with currency TWD must render as "TWD 30"; the purchase is opened again
        // below with the switches reversed.
        EglsPlatform.Payment.eglsPurchase(game, "30", "gold_30", "30 Gold", "", 0);
        EglsPurchaseActivity page = Game.launch(EglsPurchaseActivity.class);
        assertEquals("TWD 30", ((TextView) page.findViewById(R.id.tv_pay_amount)).getText().toString());
        assertEquals(View.VISIBLE, page.findViewById(R.id.ib_pay_alipay).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.ib_pay_wechat).getVisibility());

        EglsPlatform.Config.setEnableAliPay(false);
        EglsPlatform.Config.setEnableWeChatPay(true);
        EglsPlatform.Payment.eglsPurchase(game, "30", "gold_30", "30 Gold", "", 0);
        page = Game.launch(EglsPurchaseActivity.class);
        assertEquals(View.GONE, page.findViewById(R.id.ib_pay_alipay).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.ib_pay_wechat).getVisibility());
    }

    /** In web mode a web view is the game's content and shows the portal after a login. */
    @Test
    public void webModeShowsPortalAfterLogin() throws Exception {
        // isWebMode is static, and the finally block puts it back even when an assert fails, so
        // later tests run outside web mode.
        EglsPlatform.isWebMode = true;
        try {
            MainActivity game = loginAs("0");
            WebView web = EglsPlatformHelper.getInstance().getWebView();
            assertTrue(web instanceof EglsWebView);
            // The EglsWebView must be the content's first child, taking the game's place.
            assertSame(web, ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0));
            JSONObject login = Game.lastUnity(1001);
            // Portal URL: eglsticket is the login token, eglsaccount is the uid, and userToken is
            // the fixed 123456.
            assertEquals(Settings.portalURL + "?eglsticket=" + login.getString("token") + "&eglsaccount="
                    + login.getString("uid") + "&userToken=123456", shadowOf(web).getLastLoadedUrl());
            assertTrue(Settings.portalURL.endsWith("/portal"));

            // The JSON is passed as one single-quoted argument with its quote escaped, and an
            // empty JSON string gives a call with no argument.
            EglsPlatform.Web.callJSMethodWithJsonStr("onPay", "{\"msg\":\"it's\"}");
            assertEquals("javascript:onPay('{\"msg\":\"it\\'s\"}')", shadowOf(web).getLastLoadedUrl());
            EglsPlatform.Web.callJSMethodWithJsonStr("onPay", "");
            assertEquals("javascript:onPay()", shadowOf(web).getLastLoadedUrl());
            // Each parameter is single-quoted with quote and backslash escaped. A null is written
            // as 'null', and newline, CR and U+2028 become escapes, since a raw line terminator
            // would break the JavaScript string literal.
            EglsPlatform.Web.callJSMethodWithParams("onRole", new String[]{"a'b\\c", null, "1\n2\r3\u2028"});
            assertEquals("javascript:onRole('a\\'b\\\\c','null','1\\n2\\r3\\u2028')", shadowOf(web).getLastLoadedUrl());
            EglsPlatform.Web.callJSMethodWithParams("onRole", new String[0]);
            assertEquals("javascript:onRole()", shadowOf(web).getLastLoadedUrl());
            // Empty or null method names must load nothing, and so must a call made once web mode
            // is off. The last assert proves this by still seeing the onRole() URL.
            EglsPlatform.Web.callJSMethodWithJsonStr("", "{}");
            EglsPlatform.Web.callJSMethodWithParams(null, new String[]{"x"});
            EglsPlatform.isWebMode = false;
            EglsPlatform.Web.callJSMethodWithJsonStr("onPay", "{}");
            assertEquals("javascript:onRole()", shadowOf(web).getLastLoadedUrl());
        } finally {
            EglsPlatform.isWebMode = false;
        }
    }
}
