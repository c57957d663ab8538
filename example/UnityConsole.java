/*
 * The start example: plays Unity's part, since the engine is not here. Under Robolectric (the
 * Android host) it starts MainActivity as the launcher would, waits for the SDK's init message,
 * then sends each line of a messages file (example/messages.txt, or -Dmessages=FILE) to
 * MainActivity.onHandleUnityMessage the way the game's scripts do. After each line it runs the
 * main looper and the background work until they are quiet and launches any screen the SDK
 * started, printing its name (waiting and reading Unity's messages through the tests' Game
 * harness). UnityPlayer prints every message that reaches the game.
 *
 *   mvn -q test -Dtest=UnityConsole -Dsurefire.failIfNoSpecifiedTests=false [-Dmessages=FILE]
 */

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.norlavex.zombiecowboys.gp.Game;
import com.norlavex.zombiecowboys.gp.MainActivity;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class UnityConsole {

    @Test
    public void play() throws Exception {
        List<String> lines = Files.readAllLines(Paths.get(System.getProperty("messages", "example/messages.txt")), StandardCharsets.UTF_8);

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        System.out.println("Starting MainActivity and waiting for the SDK init message");
        ActivityController<MainActivity> game = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        for (int i = 0; i < 100 && Game.unity(1000).isEmpty(); i++) {
            Game.settle();
        }
        launchScreens();

        for (String line : lines) {
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("Unity -> " + line);
            game.get().onHandleUnityMessage(line);
            Game.settle();
            launchScreens();
        }
    }

    /** Starts every screen the SDK asked for, as Android would. */
    @SuppressWarnings("unchecked")
    private static void launchScreens() throws Exception {
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (next.getComponent() == null) {
                System.out.println("Opened outside the app: " + next.getAction() + " " + next.getDataString());
                continue;
            }
            Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            System.out.println("Screen: " + screen.getSimpleName());
            Robolectric.buildActivity(screen, next).setup();
            Game.settle();
        }
    }
}
