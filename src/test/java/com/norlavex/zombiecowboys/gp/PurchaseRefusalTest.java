/*
 * Checks that a 1006 purchase request is refused before any login with toast tip 78. After a
 * lightly guest login, it is also refused with tip 45 when the amount is "0" or the product id or
 * name is empty. No purchase screen starts and Unity gets no 1006 answer.
 */
package com.norlavex.zombiecowboys.gp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.norlavex.platform.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The purchase refusals; the only test of its class, as it needs a game nobody has logged in to yet. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseRefusalTest {

    @Test
    public void purchasesAreRefusedWithoutLoginOrTrade() throws Exception {
        // A new game with no login, which is why this test must run in its own class.
        MainActivity game = Game.start();
        Game.send(game, purchase("4.99", "gem_100", "100 gems"));
        assertEquals(game.getString(R.string.egls_agp_sys_tip_78), ShadowToast.getTextOfLatestToast());
        assertNull("no purchase screen without a login", Game.nextStarted());

        Game.send(game, "{\"action\":\"1001\",\"loginType\":\"lightly\",\"accountType\":\"0\"}");
        assertEquals(0, Game.lastUnity(1001).getInt("state"));
        // Each message breaks exactly one field of an otherwise valid purchase.
        String[] refused = {purchase("0", "gem_100", "100 gems"), purchase("4.99", "", "100 gems"), purchase("4.99", "gem_100", "")};
        for (String message : refused) {
            // Resetting the toasts makes the latest toast belong to this message.
            ShadowToast.reset();
            Game.send(game, message);
            assertEquals(message, game.getString(R.string.egls_agp_sys_tip_45), ShadowToast.getTextOfLatestToast());
            assertNull(message, Game.nextStarted());
        }
        assertNull("Unity hears nothing of a refused purchase", Game.lastUnity(1006));
    }

    private static String purchase(String amount, String productId, String productName) {
        // The JSON is built by concatenation without escaping, so the values must not hold quotes
        // or backslashes.
        return "{\"action\":\"1006\",\"amount\":\"" + amount + "\",\"productId\":\"" + productId + "\",\"productName\":\"" + productName
                + "\",\"orderInfo\":\"cp-1\",\"serverId\":\"3\",\"roleId\":\"r9\",\"roleLevel\":12,\"vipLevel\":2}";
    }
}
