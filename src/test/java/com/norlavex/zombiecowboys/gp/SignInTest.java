/*
 * Drives the classic sign-in screen: the agreement screen and its texts from the server, agreeing
 * and declining, the options shown by default, and a guest login that is stored in the account
 * database. It also covers the EGLS account page, logout and switch. openRules peeks at the
 * agreement intent and answerRules takes it. answerRules then hands the agreement's result code
 * back to the sign-in screen by hand and settles. register and resume are shared with
 * QuickLoginTest and other tests in the package.
 */
package com.norlavex.zombiecowboys.gp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.norlavex.platform.R;
import com.norlavex.platform.account.EglsCheckRulesActivity;
import com.norlavex.platform.account.EglsSignInActivity;
import com.norlavex.platform.components.EglsPlatform;
import com.norlavex.platform.components.FloatMenuManager;
import com.norlavex.platform.database.AccountDatabase;
import com.norlavex.support.base.Settings;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The classic sign-in screen, the agreement, logout and switch. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /**
     * loginMode 0 shows the sign-in screen, unlike loginMode 1, which signs a remembered account
     * in.
     */
    private static final String CLASSIC = "{\"action\":\"1001\",\"loginType\":\"classic\",\"loginMode\":\"0\"}";

    /** Agreement with the server's texts, agree, the GLOBAL options, a guest. */
    @Test
    public void classicSignInAgreesThenLogsInGuest() throws Exception {
        MainActivity game = Game.start();
        Game.send(game, CLASSIC);
        EglsSignInActivity signIn = Game.launch(EglsSignInActivity.class);
        // With the agreement not yet checked, the sign-in screen starts the agreement screen for a
        // result.
        EglsCheckRulesActivity rules = openRules(signIn);
        String agreement = load(Settings.agreementUri);
        String policy = load(Settings.policyUri);
        // The screen's texts load in the background, so settling repeats up to 50 times until they
        // equal the texts fetched directly. If they never match, the assertions below fail.
        for (int i = 0; i < 50 && !(Settings.agreementText.equals(agreement) && Settings.policyText.equals(policy)); i++) {
            Game.settle();
        }
        assertEquals(agreement, text(rules, R.id.egls_rules_agreement));
        assertEquals(policy, text(rules, R.id.egls_rules_policy));

        answerRules(signIn, rules, R.id.egls_rules_agree);
        assertFalse(signIn.isFinishing());
        // A null answer shows that no 1001 answer exists yet.
        assertNull("agreeing tells Unity nothing", Game.lastUnity(1001));
        // With the default config only the guest, google and facebook options show.
        int[] shown = {R.id.egls_signin_guest, R.id.egls_signin_google, R.id.egls_signin_facebook};
        int[] hidden = {R.id.egls_signin_egls, R.id.egls_signin_wechat, R.id.egls_signin_qq,
                R.id.egls_signin_line, R.id.egls_signin_cr};
        for (int id : shown) {
            assertEquals(View.VISIBLE, signIn.findViewById(id).getVisibility());
        }
        for (int id : hidden) {
            assertEquals(View.GONE, signIn.findViewById(id).getVisibility());
        }

        signIn.findViewById(R.id.egls_signin_guest).performClick();
        Game.settle();
        JSONObject login = Game.lastUnity(1001);
        assertEquals(0, login.getInt("state"));
        assertEquals("0", login.getString("accountType"));
        assertEquals("Guest", login.getString("nickName"));
        assertFalse(login.getString("token").isEmpty());
        assertTrue(signIn.isFinishing());
        // Stored as the account the next start restores.
        AccountDatabase database = new AccountDatabase(RuntimeEnvironment.getApplication());
        // The cursor's first row must be the guest just logged in; try-with-resources closes it
        // before the database is closed.
        try (Cursor row = database.queryAccount()) {
            assertTrue(row.moveToFirst());
            assertEquals(login.getString("uid"), row.getString(row.getColumnIndex("egls_uid")));
            assertEquals("0", row.getString(row.getColumnIndex("account_type")));
        }
        database.closeDatabase();
    }

    /** Declining closes the agreement and the sign-in screen; Unity gets 1001 state 1. */
    @Test
    public void declineClosesBothScreens() throws Exception {
        MainActivity game = Game.start();
        Game.send(game, CLASSIC);
        EglsSignInActivity signIn = Game.launch(EglsSignInActivity.class);
        EglsCheckRulesActivity rules = openRules(signIn);
        answerRules(signIn, rules, R.id.egls_rules_decline);
        assertTrue(rules.isFinishing());
        assertTrue(signIn.isFinishing());
        assertEquals(1, Game.lastUnity(1001).getInt("state"));
        // Declining sends exactly one 1001 answer.
        assertEquals(1, Game.unity(1001).size());
    }

    /** The EGLS page: area codes, empty password (tip 9), wrong password (state 2), right one. */
    @Test
    public void eglsAccountPage() throws Exception {
        MainActivity game = Game.start();
        String mail = "page@example.com";
        // Registering logs the account in, and its address is remembered for the EGLS page.
        register(mail, "secret1");
        EglsPlatform.isCheckedAgreement = true;
        // Mobile sign-in is switched off again in finally, so it is restored even if an assertion
        // fails.
        EglsPlatform.Config.setEnableEglsSignIn(true);
        EglsPlatform.Config.setEnableMobileSignIn(true);
        try {
            Game.send(game, CLASSIC);
            EglsSignInActivity signIn = Game.launch(EglsSignInActivity.class);
            assertNull("no agreement once checked", Game.nextStarted());
            signIn.findViewById(R.id.egls_signin_egls).performClick();
            assertEquals(View.GONE, signIn.findViewById(R.id.egls_signin_options).getVisibility());
            assertEquals(View.VISIBLE, signIn.findViewById(R.id.egls_signin_egls_page).getVisibility());
            // The area code starts at +886, and one tap moves it to +852.
            assertEquals("+886", text(signIn, R.id.egls_signin_area_code));
            signIn.findViewById(R.id.egls_signin_area_code).performClick();
            assertEquals("+852", text(signIn, R.id.egls_signin_area_code));
            // The remembered EGLS account is filled in.
            assertEquals(mail, text(signIn, R.id.egls_signin_account));

            int logins = Game.unity(1001).size();
            // An empty password is stopped on the screen with tip 9: no request is sent and the
            // page stays.
            submit(signIn, "");
            assertEquals(signIn.getString(R.string.egls_agp_sys_tip_9), ShadowToast.getTextOfLatestToast());
            assertEquals(View.VISIBLE, signIn.findViewById(R.id.egls_signin_egls_page).getVisibility());
            assertEquals(logins, Game.unity(1001).size());

            // A wrong password reaches the server, which answers state 2, and its message is shown
            // as a toast.
            submit(signIn, "wrong");
            assertEquals(2, Game.lastUnity(1001).getInt("state"));
            assertEquals("Wrong account name or password", ShadowToast.getTextOfLatestToast());
            assertFalse(signIn.isFinishing());

            submit(signIn, "secret1");
            JSONObject login = Game.lastUnity(1001);
            assertEquals(0, login.getInt("state"));
            assertEquals("1", login.getString("accountType"));
            assertEquals(mail, login.getString("nickName"));
            assertTrue(signIn.isFinishing());
        } finally {
            EglsPlatform.Config.setEnableMobileSignIn(false);
        }
    }

    /** After 1002 the floating menu stays away on resume; 1004 reopens the sign-in screen. */
    @Test
    public void logoutAndSwitch() throws Exception {
        MainActivity game = Game.start();
        Game.send(game, "{\"action\":\"1001\",\"loginType\":\"lightly\",\"accountType\":\"0\"}");
        assertEquals(0, Game.lastUnity(1001).getInt("state"));
        // Pausing and resuming puts the floating menu into the content view while an account is
        // logged in; after the 1002 logout it is absent.
        resume(game);
        assertNotNull(game.findViewById(android.R.id.content).findViewWithTag(FloatMenuManager.TAG));

        Game.send(game, "{\"action\":\"1002\"}");
        resume(game);
        assertNull(game.findViewById(android.R.id.content).findViewWithTag(FloatMenuManager.TAG));

        // 1004 starts the sign-in screen again.
        Game.send(game, "{\"action\":\"1004\"}");
        Intent next = Game.nextStarted();
        assertEquals(EglsSignInActivity.class.getName(), next.getComponent().getClassName());
    }

    private static EglsCheckRulesActivity openRules(EglsSignInActivity signIn) throws Exception {
        // Peeking leaves the intent queued, so answerRules can still take it with
        // getNextStartedActivityForResult.
        Intent rules = shadowOf(signIn).peekNextStartedActivityForResult().intent;
        assertEquals(EglsCheckRulesActivity.class.getName(), rules.getComponent().getClassName());
        return Game.launch(EglsCheckRulesActivity.class);
    }

    /** Taps agree or decline and hands the agreement screen's result back to the sign-in screen. */
    private static void answerRules(EglsSignInActivity signIn, EglsCheckRulesActivity rules, int button)
            throws Exception {
        // The intent is taken before the tap so that the tap's result code can be handed back with
        // it.
        Intent intent = shadowOf(signIn).getNextStartedActivityForResult().intent;
        rules.findViewById(button).performClick();
        shadowOf(signIn).receiveResult(intent, shadowOf(rules).getResultCode(), null);
        Game.settle();
    }

    private static void submit(EglsSignInActivity signIn, String password) throws Exception {
        ((EditText) signIn.findViewById(R.id.egls_signin_password)).setText(password);
        signIn.findViewById(R.id.egls_signin_submit).performClick();
        Game.settle();
    }

    /** Registers a mail account through the facade (which logs it in). */
    static void register(String mail, String password) throws Exception {
        // The callback asserts that the verification mail was sent with code 0, and the code is
        // read back with Game.verificationCode.
        EglsPlatform.Account.mailRegisterVerifyLightly(mail, (code, message) -> assertEquals(0, code));
        Game.settle();
        String code = Game.verificationCode(mail);
        // Cool-downs separate the requests, or the register request and any later login would be
        // dropped.
        Game.coolDown();
        EglsPlatform.Account.mailRegisterRequestLightly(mail, code, password);
        Game.settle();
        Game.coolDown();
        assertEquals(0, Game.lastUnity(1001).getInt("state"));
    }

    static void resume(MainActivity game) {
        // Pausing and then resuming runs the game's onResume, where the floating menu is shown or
        // left out.
        Instrumentation lifecycle = new Instrumentation();
        lifecycle.callActivityOnPause(game);
        lifecycle.callActivityOnResume(game);
    }

    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String load(String path) throws Exception {
        try (InputStream in = new URL("http://" + Settings.passportUrl + path).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
