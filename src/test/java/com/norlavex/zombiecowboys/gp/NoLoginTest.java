/*
 * Before anyone has logged in (this class's only test, so nothing logs in before it): the account
 * query answers 2 with "{}", and Unity's binds and the user center
 * do nothing.
 */
package com.norlavex.zombiecowboys.gp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.norlavex.platform.components.EglsPlatform;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NoLoginTest {

    @Test
    public void withoutLoginQueryAnswersEmptyAndBindsAndUserCenterDoNothing() throws Exception {
        MainActivity game = Game.start();
        List<String> answers = new ArrayList<>();
        EglsPlatform.Support.accountQuery((code, message) -> answers.add(code + " " + message));
        Game.settle();
        assertEquals(List.of("2 {}"), answers);

        Game.send(game, "{\"action\":\"1008\"}");
        Game.send(game, "{\"action\":\"1008\",\"bindType\":\"lightly\",\"accountType\":\"2\"}");
        EglsPlatform.Account.eglsUserCenter(game);
        assertNull(Game.nextStarted());
        assertTrue(Game.unity(1008).isEmpty());
    }
}
