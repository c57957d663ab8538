/*
 * Binding an account - Unity's classic bind (the bind screen and its
 * email/phone form), Unity's quick bind, and the email/phone bind calls of the EglsPlatform facade.
 */
package com.norlavex.zombiecowboys.gp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;

import com.norlavex.platform.R;
import com.norlavex.platform.account.EglsChannelBindActivity;
import com.norlavex.platform.components.EglsPlatform;
import com.norlavex.platform.components.EglsPlatformHelper;
import com.norlavex.platform.database.AccountDatabase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Exercises three ways of binding an account and reads each result from the Unity message for
 * action 1008, whose state, accountType and nickName the asserts check. The screen tests send 1008
 * from Unity, take the EglsChannelBindActivity that Game.launch returns, and press its views
 * through click, which asserts that the view is visible and then runs pass so the answer arrives
 * before the next step. The quick-bind and facade tests use no screen; Game.nextStarted returning
 * null shows that no activity was started. The account types seen here are 0 guest, 1 email or
 * phone, 2 Google and 3 Facebook.
 */
@RunWith(RobolectricTestRunner.class)
public class BindTest {
    /**
     * Unity's message for a lightly guest login; tests send it to start from a guest.
     */
    private static final String GUEST = "{\"action\":\"1001\",\"loginType\":\"lightly\",\"accountType\":\"0\"}";

    /** A guest opens the bind screen from Unity and binds Google; the guest is replaced. */
    @Test
    public void guestBindsGoogleOnTheBindScreen() throws Exception {
        MainActivity game = Game.start();
        Game.send(game, GUEST);
        Game.send(game, "{\"action\":\"1008\"}");
        // A plain 1008 without bindType opens the bind screen, which shows the channel buttons
        // here but not the email/phone form.
        EglsChannelBindActivity screen = Game.launch(EglsChannelBindActivity.class);
        assertTrue(shown(screen, R.id.egls_bind_google));
        assertTrue(shown(screen, R.id.egls_bind_facebook));
        assertFalse(shown(screen, R.id.egls_bind_form));

        click(screen, R.id.egls_bind_google);
        JSONObject bind = Game.lastUnity(1008);
        assertEquals(0, bind.getInt("state"));
        assertEquals("2", bind.getString("accountType"));
        assertEquals("Google Player", bind.getString("nickName"));
        // A successful bind closes the screen.
        assertTrue(screen.isFinishing());
        assertEquals("2", EglsPlatformHelper.getInstance().getLoggedInAccount().getAccountType());
        // The account database now holds a single row with account_type 2, so the guest row was
        // replaced; try-with-resources closes the cursor.
        try (Cursor stored = new AccountDatabase(RuntimeEnvironment.getApplication()).queryAccount()) {
            assertEquals(1, stored.getCount());
            stored.moveToFirst();
            assertEquals("2", stored.getString(stored.getColumnIndexOrThrow("account_type")));
        }
    }

    /** The form: with EGLS sign-in a guest binds an email address, then a phone number. */
    @Test
    public void bindFormBindsAnEmailAddressOrPhone() throws Exception {
        MainActivity game = Game.start();
        // With EGLS sign-in enabled, the screen shows the form that stayed hidden in the test
        // above.
        EglsPlatform.Config.setEnableEglsSignIn(true);
        // Each round logs in as a guest again and binds one address through the form; the query
        // after the loop finds both addresses on the logged-in account.
        for (String account : new String[]{"form@zc.example", "0966777888"}) {
            Game.send(game, GUEST);
            Game.send(game, "{\"action\":\"1008\"}");
            EglsChannelBindActivity screen = Game.launch(EglsChannelBindActivity.class);
            assertTrue(shown(screen, R.id.egls_bind_form));

            type(screen, R.id.egls_bind_account, account);
            click(screen, R.id.egls_bind_send_code);
            // The toast confirms that the code was sent before the code is read back.
            assertEquals(screen.getString(R.string.egls_agp_bind_code_sent), ShadowToast.getTextOfLatestToast());
            type(screen, R.id.egls_bind_code, Game.verificationCode(account));
            type(screen, R.id.egls_bind_password, "pw-form");
            click(screen, R.id.egls_bind_submit);
            JSONObject bind = Game.lastUnity(1008);
            assertEquals(0, bind.getInt("state"));
            assertEquals("1", bind.getString("accountType"));
            assertEquals(account, bind.getString("nickName"));
            assertTrue(screen.isFinishing());
            assertEquals("1", EglsPlatformHelper.getInstance().getLoggedInAccount().getAccountType());
            Game.send(game, "{\"action\":\"1008\"}");
            // Once the account is bound, another 1008 starts no bind screen.
            assertNull(Game.nextStarted());
        }

        List<String> record = new ArrayList<>();
        // The lambda records only the message; index 0 is this query's answer, because nothing
        // else has written to the list.
        EglsPlatform.Support.accountQuery((code, message) -> record.add(message));
        pass();
        JSONObject bound = new JSONObject(record.get(0));
        assertEquals("form@zc.example", bound.getString("bindEmail"));
        assertEquals("0966777888", bound.getString("bindMobile"));
    }

    /** Unity's quick bind binds Facebook to the logged-in account without a screen. */
    @Test
    public void quickBindBindsFacebook() throws Exception {
        MainActivity game = Game.start();
        Game.send(game, GUEST);
        // bindType lightly with accountType 3 binds that channel directly.
        Game.send(game, "{\"action\":\"1008\",\"bindType\":\"lightly\",\"accountType\":\"3\"}");
        JSONObject bind = Game.lastUnity(1008);
        assertEquals(0, bind.getInt("state"));
        assertEquals("3", bind.getString("accountType"));
        assertEquals("Facebook Player", bind.getString("nickName"));
        assertNull(Game.nextStarted());
    }

    /** The facade's phone and email binds; an address bound elsewhere answers 3. */
    @Test
    public void facadeBindsPhoneAndEmail() throws Exception {
        MainActivity game = Game.start();
        Game.send(game, GUEST);
        List<Integer> codes = new ArrayList<>();
        EglsPlatform.Account.mobileBindVerifyLightly("0933000333", (code, message) -> codes.add(code));
        pass();
        EglsPlatform.Account.mobileBindRequestLightly("0933000333", Game.verificationCode("0933000333"), "pw");
        pass();
        JSONObject bind = Game.lastUnity(1008);
        assertEquals(0, bind.getInt("state"));
        assertEquals("1", bind.getString("accountType"));
        assertEquals("0933000333", bind.getString("nickName"));

        EglsPlatform.Account.mailBindVerifyLightly("bind@zc.example", (code, message) -> codes.add(code));
        pass();
        EglsPlatform.Account.mailBindRequestLightLy("bind@zc.example", Game.verificationCode("bind@zc.example"), "pw");
        pass();
        assertEquals(0, Game.lastUnity(1008).getInt("state"));
        // Both verify calls answered 0; the request calls report through Unity 1008, not through a
        // callback.
        assertEquals(List.of(0, 0), codes);

        // Another account: both addresses are taken.
        Game.send(game, "{\"action\":\"1001\",\"loginType\":\"lightly\",\"accountType\":\"2\"}");
        // State 3 is the refusal for an address bound to another account, and it is answered here
        // even with a code that was never sent.
        EglsPlatform.Account.mailBindRequestLightLy("bind@zc.example", "000000", "pw");
        pass();
        assertEquals(3, Game.lastUnity(1008).getInt("state"));
        EglsPlatform.Account.mobileBindRequestLightly("0933000333", "000000", "pw");
        pass();
        assertEquals(3, Game.lastUnity(1008).getInt("state"));
    }

    /** Refusals: channels bound elsewhere, a bound account in single-bind mode, no channel. */
    @Test
    public void bindRefusals() throws Exception {
        MainActivity game = Game.start();
        // Logging in with Google and then Facebook gives those channels to other accounts, so the
        // guest's binds of them are refused below.
        Game.send(game, "{\"action\":\"1001\",\"loginType\":\"lightly\",\"accountType\":\"2\"}");
        pass();
        Game.send(game, "{\"action\":\"1001\",\"loginType\":\"lightly\",\"accountType\":\"3\"}");
        pass();
        Game.send(game, GUEST);
        Game.send(game, "{\"action\":\"1008\"}");
        EglsChannelBindActivity screen = Game.launch(EglsChannelBindActivity.class);
        click(screen, R.id.egls_bind_google);
        assertEquals(3, Game.lastUnity(1008).getInt("state"));
        // Each refusal shows its own tip (31 for Google, 32 for Facebook) and leaves the screen
        // open and the guest logged in.
        assertEquals(screen.getString(R.string.egls_agp_sys_tip_31), ShadowToast.getTextOfLatestToast());
        click(screen, R.id.egls_bind_facebook);
        assertEquals(3, Game.lastUnity(1008).getInt("state"));
        assertEquals(screen.getString(R.string.egls_agp_sys_tip_32), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        assertEquals("0", EglsPlatformHelper.getInstance().getLoggedInAccount().getAccountType());

        Game.send(game, "{\"action\":\"1001\",\"loginType\":\"lightly\",\"accountType\":\"2\"}");
        Game.send(game, "{\"action\":\"1008\"}");
        // A Google account answers 1008 with state 2 and no screen opens.
        assertEquals(2, Game.lastUnity(1008).getInt("state"));
        assertNull(Game.nextStarted());

        int binds = Game.unity(1008).size();
        // An empty accountType sends no 1008 answer at all and opens nothing.
        Game.send(game, "{\"action\":\"1008\",\"bindType\":\"lightly\",\"accountType\":\"\"}");
        assertEquals(binds, Game.unity(1008).size());
        assertNull(Game.nextStarted());
    }

    private static boolean shown(Activity screen, int id) {
        // findViewById gives null for an id missing from the layout, and then this throws
        // NullPointerException.
        return screen.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static void click(Activity screen, int id) throws InterruptedException {
        // Asserting visibility first makes a hidden button fail the test instead of being clicked.
        assertTrue(shown(screen, id));
        screen.findViewById(id).performClick();
        pass();
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Lets the SDK answer, then waits out the facade's one-second operation cool-down. */
    private static void pass() throws InterruptedException {
        Game.settle();
        Game.coolDown();
    }

}
