/*
 * Test harness: starts the game as the manifest declares it (MainApplication, then MainActivity
 * from the launcher) under Robolectric, runs the main looper and background work until quiet,
 * and reads what reached Unity.
 */
package com.norlavex.zombiecowboys.gp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;

import com.norlavex.platform.components.EglsPlatformBase;
import com.unity3d.player.UnityPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.android.controller.ActivityController;

public final class Game {
    private Game() {
    }

    private static ActivityController<MainActivity> running;

    /** Starts MainActivity and waits for the SDK's init message (action 1000). */
    public static MainActivity start() throws InterruptedException {
        UnityPlayer.messages.clear();
        EglsPlatformBase.isCanOperate = true;
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        running = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        for (int i = 0; i < 50 && unity(1000).isEmpty(); i++) {
            settle();
        }
        return running.get();
    }

    /** Turns the device to landscape under the running game; returns the game's activity after it. */
    public static MainActivity rotate() throws InterruptedException {
        Configuration landscape = new Configuration(running.get().getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        running.configurationChange(landscape);
        settle();
        return running.get();
    }

    /** Sends one message as the game's Unity scripts do and lets the SDK answer. */
    public static void send(MainActivity game, String json) throws InterruptedException {
        game.onHandleUnityMessage(json);
        settle();
    }

    /** Runs the main looper (its clock included) until nothing new reaches Unity for a while. */
    public static void settle() throws InterruptedException {
        int quiet = 0;
        int seen = -1;
        for (int i = 0; i < 200 && quiet < 4; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(40);
            int now = UnityPlayer.messages.size();
            quiet = (now == seen && shadowOf(Looper.getMainLooper()).isIdle()) ? quiet + 1 : 0;
            seen = now;
        }
    }

    /** Lets the one-second cool-down of the facade's operation gate run out. */
    public static void coolDown() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The last verification code the passport stand-in logged for this account. */
    public static String verificationCode(String account) {
        String found = null;
        String prefix = "verification code for " + account + ": ";
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("EglsNative")) {
            if (item.msg.startsWith(prefix)) {
                found = item.msg.substring(prefix.length());
            }
        }
        if (found == null) {
            throw new AssertionError("no code for " + account);
        }
        return found;
    }

    /** Every message Unity got with this action, oldest first. */
    public static List<JSONObject> unity(int action) {
        List<JSONObject> found = new ArrayList<>();
        synchronized (UnityPlayer.messages) {
            for (String message : UnityPlayer.messages) {
                try {
                    JSONObject json = new JSONObject(message);
                    if (json.optInt("action") == action) {
                        found.add(json);
                    }
                } catch (JSONException e) {
                    throw new AssertionError(message, e);
                }
            }
        }
        return found;
    }

    /** The last message Unity got with this action, or null. */
    public static JSONObject lastUnity(int action) {
        List<JSONObject> found = unity(action);
        return found.isEmpty() ? null : found.get(found.size() - 1);
    }

    /** The next screen the SDK started, or null; it is not created. */
    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Creates, starts and resumes the next started screen, which must be of this class. */
    public static <T extends Activity> T launch(Class<T> screen) throws InterruptedException {
        Intent intent = nextStarted();
        if (intent == null || !screen.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + screen.getSimpleName() + " to be started, got " + intent);
        }
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        settle();
        return activity;
    }
}
