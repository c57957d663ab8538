/*
 * Drives the sign-in screen from Unity messages when no account is remembered. It first checks
 * that one message starts no screen. It then walks the agreement screen by hand, handing its
 * result back to the sign-in activity, and checks that the options stay shown with no 1001 sent to
 * Unity. After the operation gate's cool-down, it asks for a guest login and reads Unity's 1001
 * answer.
 */
package com.norlavex.zombiecowboys.gp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.norlavex.platform.R;
import com.norlavex.platform.account.EglsCheckRulesActivity;
import com.norlavex.platform.account.EglsSignInActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Sign-in before any account is remembered; alone in its class, as nothing may log in before it. */
@RunWith(RobolectricTestRunner.class)
public class FirstSignInTest {

    /** 1004 does nothing, loginMode 1 leaves the options on screen, loginMode 2 signs in a guest. */
    @Test
    public void withoutRememberedAccount() throws Exception {
        MainActivity game = Game.start();
        Game.send(game, "{\"action\":\"1004\"}");
        assertNull(Game.nextStarted());

        Game.send(game, "{\"action\":\"1001\",\"loginType\":\"classic\",\"loginMode\":\"1\"}");
        EglsSignInActivity signIn = Game.launch(EglsSignInActivity.class);
        // The sign-in screen opens the agreement for a result; this request intent is kept so the
        // result can later be matched to it.
        Intent rules = shadowOf(signIn).getNextStartedActivityForResult().intent;
        EglsCheckRulesActivity agreement = Game.launch(EglsCheckRulesActivity.class);
        agreement.findViewById(R.id.egls_rules_agree).performClick();
        // Robolectric does not route the agreement's result back by itself, so it is delivered
        // here with the agreement's recorded result code and no data.
        shadowOf(signIn).receiveResult(rules, shadowOf(agreement).getResultCode(), null);
        Game.settle();
        assertFalse(signIn.isFinishing());
        assertEquals(View.VISIBLE, signIn.findViewById(R.id.egls_signin_options).getVisibility());
        assertTrue(Game.unity(1001).isEmpty());

        // The second 1001 follows right after the first, so the gate's one-second cool-down is run
        // out on the looper clock first.
        Game.coolDown();
        Game.send(game, "{\"action\":\"1001\",\"loginType\":\"classic\",\"loginMode\":\"2\"}");
        EglsSignInActivity fast = Game.launch(EglsSignInActivity.class);
        // The first 1001 produced no Unity message, as asserted above, so the newest one answers
        // the guest login.
        JSONObject login = Game.lastUnity(1001);
        assertEquals(0, login.getInt("state"));
        assertEquals("0", login.getString("accountType"));
        assertTrue(fast.isFinishing());
    }
}
