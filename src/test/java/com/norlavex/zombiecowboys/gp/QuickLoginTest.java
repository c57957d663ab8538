/*
 * Tests logins that need no screen for each account type, the account restored at start, mail and
 * phone logins through the facade, the account query and the login cool-down. Each request is sent
 * as action 1001 and read back from Game.unity(1001) and lastUnity(1001). Game.coolDown runs
 * between requests, because a request made during the cool-down is dropped, as the last test
 * shows.
 */
package com.norlavex.zombiecowboys.gp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.norlavex.platform.account.EglsSignInActivity;
import com.norlavex.platform.beans.AccountInfo;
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

/** Quick logins, mail and phone logins, channel logout; the cool-down. */
@RunWith(RobolectricTestRunner.class)
public class QuickLoginTest {

    /** Each channel type logs in through its stand-in; another type logs in the last account. */
    @Test
    public void lightlyLoginThroughEachChannel() throws Exception {
        MainActivity game = Game.start();
        // Names are indexed by type minus 2; type 3's null entry skips its nickname check.
        String[] names = {"Google Player", null, "WeChat Player", "QQ Player", "Crunchyroll Player"};
        for (int type = 2; type <= 6; type++) {
            JSONObject login = lightly(game, "" + type);
            assertEquals(0, login.getInt("state"));
            assertEquals("" + type, login.getString("accountType"));
            if (names[type - 2] != null) {
                assertEquals(names[type - 2], login.getString("nickName"));
            }
        }
        String crUid = Game.lastUnity(1001).getString("uid");
        // Type 7 is not one of the types above, so the answer is the last account used: type 6
        // with the same uid.
        JSONObject last = lightly(game, "7");
        assertEquals("6", last.getString("accountType"));
        assertEquals(crUid, last.getString("uid"));
    }

    /**
     * The account stored by an earlier run is restored at start: loginMode 1 signs it in without a
     * tap (CR with its stored token). After channelLogoutLightly("6") it signs in through
     * CR again, which here is another CR identity.
     */
    @Test
    public void rememberedAccountAtStartAndChannelLogout() throws Exception {
        // Stored before Game.start so that start restores it as the remembered account.
        AccountInfo stored = new AccountInfo();
        stored.setAccountType("6");
        stored.setChannelUid("cr-earlier-run");
        stored.setChannelToken("stored-token");
        stored.setChannelExtra("cruid-earlier-run");
        stored.setNickname("Earlier");
        AccountDatabase database = new AccountDatabase(RuntimeEnvironment.getApplication());
        database.insert(stored);
        database.closeDatabase();

        MainActivity game = Game.start();
        // Marks the agreement as checked so no agreement screen opens.
        EglsPlatform.isCheckedAgreement = true;
        // loginMode 1 signs the stored account in without a tap. The sign-in screen still
        // launches, then finishes itself.
        Game.send(game, "{\"action\":\"1001\",\"loginType\":\"classic\",\"loginMode\":\"1\"}");
        EglsSignInActivity signIn = Game.launch(EglsSignInActivity.class);
        JSONObject login = Game.lastUnity(1001);
        assertEquals(0, login.getInt("state"));
        assertEquals("6", login.getString("accountType"));
        assertEquals("Earlier", login.getString("nickName"));
        assertTrue(signIn.isFinishing());
        String earlierUid = login.getString("uid");

        Game.coolDown();
        // An empty account type logs in the remembered account again, with the same uid.
        assertEquals(earlierUid, lightly(game, "").getString("uid"));

        // After the channel logout for type 6, an empty type still logs in as type 6 but with a
        // different uid.
        EglsPlatform.Account.channelLogoutLightly("6");
        Game.coolDown();
        JSONObject again = lightly(game, "");
        assertEquals(0, again.getInt("state"));
        assertEquals("6", again.getString("accountType"));
        assertNotEquals(earlierUid, again.getString("uid"));
    }

    /** Mail login of the facade; an unknown address or phone answers 2, and the query the signed-in account. */
    @Test
    public void mailLoginAndLoginErrors() throws Exception {
        MainActivity game = Game.start();
        String mail = "quick@example.com";
        // register also logs the new account in, and asserts that it succeeded.
        SignInTest.register(mail, "secret2");

        EglsPlatform.Account.mailLoginLightly(game, mail, "secret2");
        Game.settle();
        JSONObject login = Game.lastUnity(1001);
        assertEquals(0, login.getInt("state"));
        assertEquals("1", login.getString("accountType"));
        assertEquals(mail, login.getString("nickName"));

        Game.coolDown();
        // An unknown address answers state 2 with the server's message.
        EglsPlatform.Account.mailLoginLightly(game, "mara.quil@postbox.example", "secret2");
        Game.settle();
        assertEquals(2, Game.lastUnity(1001).getInt("state"));
        assertEquals("No account with that name", Game.lastUnity(1001).getString("message"));

        Game.coolDown();
        EglsPlatform.Account.mobileLoginLightly(game, "0912345678", "secret2");
        Game.settle();
        assertEquals("No account with that name", Game.lastUnity(1001).getString("message"));

        List<String> record = new ArrayList<>();
        // Counted before the query to show that the query sends Unity no 1001.
        int logins = Game.unity(1001).size();
        Game.coolDown();
        EglsPlatform.Support.accountQuery((code, message) -> record.add(code + " " + message));
        Game.settle();
        assertEquals(1, record.size());
        // The callback gives code and message joined by a space. "0 " means code 0, and the rest
        // is JSON whose eglsUid must match the mail login's uid.
        assertEquals("0 ", record.get(0).substring(0, 2));
        assertEquals(login.getString("uid"), new JSONObject(record.get(0).substring(2)).getString("eglsUid"));
        assertEquals(logins, Game.unity(1001).size());
        assertEquals(mail, EglsPlatformHelper.getInstance().getLoggedInAccount().getNickname());
    }

    /** A second login request inside the cool-down is dropped; after it, requests go through. */
    @Test
    public void coolDownDropsSecondRequest() throws Exception {
        MainActivity game = Game.start();
        Game.coolDown();
        // Three requests are sent directly, with no cool-down between them. Only the first (type
        // 0) is answered, and the classic one starts no screen.
        game.onHandleUnityMessage("{\"action\":\"1001\",\"loginType\":\"lightly\",\"accountType\":\"0\"}");
        game.onHandleUnityMessage("{\"action\":\"1001\",\"loginType\":\"lightly\",\"accountType\":\"2\"}");
        game.onHandleUnityMessage("{\"action\":\"1001\",\"loginType\":\"classic\"}");
        Game.settle();
        assertEquals(1, Game.unity(1001).size());
        assertEquals("0", Game.lastUnity(1001).getString("accountType"));
        assertNull(Game.nextStarted());

        Game.coolDown();
        assertEquals("2", lightly(game, "2").getString("accountType"));
        assertEquals(2, Game.unity(1001).size());
    }

    /**
     * Asserts exactly one new 1001 answer, then cools down so the caller's next request is not
     * dropped.
     */
    private static JSONObject lightly(MainActivity game, String type) throws Exception {
        int before = Game.unity(1001).size();
        Game.send(game, "{\"action\":\"1001\",\"loginType\":\"lightly\",\"accountType\":\"" + type + "\"}");
        Game.coolDown();
        assertEquals(before + 1, Game.unity(1001).size());
        return Game.lastUnity(1001);
    }
}
