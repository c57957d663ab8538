package com.norlavex.zombiecowboys.gp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.norlavex.support.base.Settings;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameStartTest {

    /** The app starts, the SDK initialises and Unity hears 1000 with the app's facts. */
    @Test
    public void startSendsInitToUnity() throws Exception {
        String deviceLocale = Locale.getDefault().toString();
        Game.start();

        JSONObject init = Game.lastUnity(1000);
        assertNotNull("Unity got no init message", init);
        assertEquals(0, init.getInt("state"));
        JSONObject message = new JSONObject(init.getString("message"));
        assertEquals("com.norlavex.zombiecowboys.gp", message.getString("package"));
        assertEquals("0", message.getString("sdkType"));
        assertEquals("4.8.87", message.getString("sdkVersion"));
        assertEquals(0, message.getInt("serverType"));
        assertEquals(deviceLocale, message.getString("locale"));

        // The agreement text was loaded from the passport server named in the profile.
        assertTrue(Settings.passportUrl.startsWith("127.0.0.1:"));
        try (InputStream in = new URL("http://" + Settings.passportUrl + Settings.agreementUri).openStream()) {
            String agreement = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(agreement.length() > 0);
            // The text is fetched on a background thread; give a busy machine time.
            for (int i = 0; i < 50 && !agreement.equals(Settings.agreementText); i++) {
                Game.settle();
            }
            assertEquals(agreement, Settings.agreementText);
        }
    }
}
