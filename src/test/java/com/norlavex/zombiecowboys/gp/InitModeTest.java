package com.norlavex.zombiecowboys.gp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.norlavex.nat.components.EglsNative;
import com.norlavex.support.base.Settings;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A build with EGLS_SDK_INIT_MODE 1. */
@RunWith(RobolectricTestRunner.class)
public class InitModeTest {

    /**
     * Init is reported once the ad id is read, without waiting for the profile: the passport
     * client is released first, so the profile request is never answered.
     */
    @Test
    public void initModeOneReportsInitWithoutProfile() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putInt("EGLS_SDK_INIT_MODE", 1);
        // The process starts again with that manifest value.
        app.onCreate();
        EglsNative.release();

        Game.start();
        JSONObject init = Game.lastUnity(1000);
        assertNotNull("no init without the profile in mode 1", init);
        assertEquals(1, Game.unity(1000).size());
        assertEquals(0, init.getInt("state"));
        assertEquals("the profile was not applied", "", Settings.passportUrl);
    }
}
