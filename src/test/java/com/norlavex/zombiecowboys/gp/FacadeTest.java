/*
 * Checks facade behaviour that needs no signed-in account by watching its side effects: the
 * ShadowLog lines of channel helpers, callbacks collected as strings in calls, activities started
 * and dialogs shown under Robolectric, registered receivers and a socket. Most tests start from
 * Game.start. The permission test builds MainActivity itself with launch, so the dialog at start
 * can be checked before init answers 1000. calls is an instance field, and JUnit creates a new
 * instance for each test, so every test starts with the list empty.
 */
package com.norlavex.zombiecowboys.gp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.norlavex.platform.R;
import com.norlavex.platform.account.EglsSignInActivity;
import com.norlavex.platform.components.EglsPlatform;
import com.norlavex.platform.components.FloatMenuManager;
import com.norlavex.platform.others.EglsOperationActivity;
import com.norlavex.support.base.Settings;
import com.norlavex.support.beans.TradeInfo;
import com.norlavex.support.interfaces.OnSimpleActionCallback;
import com.norlavex.support.interfaces.SDKActionHandler;
import com.norlavex.unity.EglsUnity;
import com.unity3d.player.UnityPlayer;

import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

/**
 * The EglsPlatform facade, with nobody signed in in this class: share, the
 * operation screens, exit, config at start, release and the Unity bridge utilities; and
 * the floating menu's refusal without a user record.
 */
@RunWith(RobolectricTestRunner.class)
public class FacadeTest {

    private final List<String> calls = new ArrayList<>();

    /**
     * Records "name code message", so that one list keeps the order of answers from several
     * callbacks.
     */
    private OnSimpleActionCallback recorder(final String name) {
        return (code, message) -> calls.add(name + " " + code + " " + message);
    }

    /** Last log line of a stand-in, or null. */
    private static String lastLog(String tag) {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(tag);
        return logs.isEmpty() ? null : logs.get(logs.size() - 1).msg;
    }

    /** Each channel shares link, else picture, else text, and reports 0 for its number. */
    @Test
    public void shareReachesEachChannel() throws Exception {
        MainActivity game = Game.start();
        // Shares report through the SDKActionHandler, so ShareRecorder replaces the game's handler
        // for this test.
        EglsPlatform.setSDKActionHandler(new ShareRecorder(calls));
        // Indexed by shareTo - 1, so channel 1 maps to the first tag and channel 6 to Naver.
        String[] tags = {"WeChatSocialHelper", "WeiBoHelper", "TencentHelper", "FacebookHelper", "LINEHelper", "NaverHelper"};
        for (int shareTo = 1; shareTo <= 6; shareTo++) {
            String tag = tags[shareTo - 1];
            // With a link given, every channel except Naver logs shareLink.
            EglsPlatform.Social.channelShare(game, shareTo, "Title", "Detail", "https://pic.example/p.png", "https://link.example", true);
            Game.settle();
            // Naver shares a link as text with the link in place of the detail.
            assertTrue(tag + ": " + lastLog(tag), lastLog(tag).startsWith(shareTo == 6 ? "shareText title=Title detail=https://link.example" : "shareLink"));
            // With the link empty and a picture given, every channel shares the image.
            EglsPlatform.Social.channelShare(game, shareTo, "Title", "Detail", "https://pic.example/p.png", "", true);
            Game.settle();
            assertTrue(tag + ": " + lastLog(tag), lastLog(tag).startsWith("shareImage"));
            // Cleared so that an earlier image line cannot hide the fact that Facebook logs no
            // text share.
            ShadowLog.clear();
            EglsPlatform.Social.channelShare(game, shareTo, "Title", "Detail", "", "", true);
            Game.settle();
            if (shareTo == 4) {
                assertNull("Facebook shares no text", lastLog(tag));
            } else {
                assertTrue(tag + ": " + lastLog(tag), lastLog(tag).startsWith("shareText"));
            }
            // Only a title and a null link: no log line is checked here, only what gets reported.
            EglsPlatform.Social.channelShare(game, shareTo, "Title", "", "", null, true);
            Game.settle();
        }
        // Four shares per channel give three reports, but two for Facebook: 5 × 3 + 2 = 17
        // entries, each with code 0, the channel number and an empty channel code.
        List<String> expected = new ArrayList<>();
        for (int shareTo = 1; shareTo <= 6; shareTo++) {
            for (int i = shareTo == 4 ? 1 : 0; i < 3; i++) {
                expected.add("share 0 " + shareTo + " ");
            }
        }
        assertEquals(expected, calls);

        calls.clear();
        // Channel 7 maps to no helper, and nothing is reported.
        EglsPlatform.Social.channelShare(game, 7, "Title", "Detail", "https://pic.example/p.png", "https://link.example", true);
        Game.settle();
        assertTrue(calls.isEmpty());
    }

    /** The Facebook, rating and LINE screens report through their callbacks. */
    @Test
    public void operationScreensReportTheirChoice() throws Exception {
        MainActivity game = Game.start();
        // The first flag controls the join button: true shows it, and it opens the fan page and
        // closes the screen; with false below, the button is gone. Rating is hidden on this
        // screen.
        EglsPlatform.Social.openFacebookOperation(game, true, true, recorder("join"), recorder("share"));
        EglsOperationActivity screen = Game.launch(EglsOperationActivity.class);
        assertEquals(View.GONE, screen.findViewById(R.id.egls_op_rate).getVisibility());
        screen.findViewById(R.id.egls_op_join).performClick();
        assertEquals("https://fans.example/zombiecowboys", Game.nextStarted().getDataString());
        assertTrue(screen.isFinishing());

        EglsPlatform.Social.openFacebookOperation(game, false, true, recorder("join"), recorder("share"));
        screen = Game.launch(EglsOperationActivity.class);
        assertEquals(View.GONE, screen.findViewById(R.id.egls_op_join).getVisibility());
        screen.findViewById(R.id.egls_op_share).performClick();
        // The share is allowed to settle before the screen's closing is checked.
        Game.settle();
        assertTrue(screen.isFinishing());

        EglsPlatform.Social.openFiveStarReview(game, recorder("review"));
        Game.launch(EglsOperationActivity.class).findViewById(R.id.egls_op_rate).performClick();
        // Rating opens the store listing for this app's package.
        assertEquals("market://details?id=com.norlavex.zombiecowboys.gp", Game.nextStarted().getDataString());
        EglsPlatform.Social.openFiveStarReview(game, recorder("review"));
        Game.launch(EglsOperationActivity.class).findViewById(R.id.egls_op_later).performClick();

        EglsPlatform.Social.openLINEPromotion(game, recorder("line"));
        Game.launch(EglsOperationActivity.class).findViewById(R.id.egls_op_add).performClick();
        assertEquals("https://line.example/zombiecowboys", Game.nextStarted().getDataString());
        EglsPlatform.Social.openLINEPromotion(game, recorder("line"));
        Game.launch(EglsOperationActivity.class).findViewById(R.id.egls_op_close).performClick();

        // Positive choices answer 0 and dismissals answer 1, each with the button's name as the
        // message.
        assertEquals(List.of("join 0 join", "share 0 share", "review 0 rate", "review 1 later", "line 0 add", "line 1 close"), calls);
    }

    /** Cancel keeps the game; confirm reaches MainActivity's exitGame. */
    @Test
    public void exitDialogCancelsOrEndsTheGame() throws Exception {
        MainActivity game = Game.start();
        EglsPlatform.Support.exit(game);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to quit the game?", shadowOf(dialog).getMessage().toString());
        // Cancel only dismisses the dialog: the activity keeps running and the process is not
        // killed.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Game.settle();
        assertFalse(dialog.isShowing());
        assertFalse(game.isFinishing());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));

        EglsPlatform.Support.exit(game);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Game.settle();
        assertTrue(game.isFinishing());
        // Confirm both finishes the activity and kills the process; ShadowProcess records the kill
        // instead of performing it.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    /** Without a user record neither 1005, the facade nor resuming shows the button. */
    @Test
    public void floatMenuNeedsUserRecord() throws Exception {
        MainActivity game = Game.start();
        // 1005 with isEnable true asks for the floating button; without a user record, none of the
        // three calls adds the tagged view to the content.
        Game.send(game, "{\"action\":\"1005\",\"isEnable\":true}");
        EglsPlatform.Support.showFloateMenu(game);
        EglsPlatform.onResume(game);
        ViewGroup content = game.findViewById(android.R.id.content);
        assertNull(content.findViewWithTag(FloatMenuManager.TAG));
    }

    /** Config: Google sign-in switched off leaves it out of the sign-in screen. */
    @Test
    public void googleSignInCanBeSwitchedOff() throws Exception {
        MainActivity game = Game.start();
        EglsPlatform.Config.setEnableGoogleSignIn(false);
        // Classic login with loginMode 0 opens the sign-in screen, where the Google button is
        // gone.
        Game.send(game, "{\"action\":\"1001\",\"loginType\":\"classic\",\"loginMode\":\"0\"}");
        EglsSignInActivity signIn = Game.launch(EglsSignInActivity.class);
        assertEquals(View.GONE, signIn.findViewById(R.id.egls_signin_google).getVisibility());
        assertEquals(View.VISIBLE, signIn.findViewById(R.id.egls_signin_facebook).getVisibility());
    }

    /**
     * Config: a necessary permission brings its dialog (the permission content) at start; confirm
     * requests it (the ignored ones not) and the game starts, cancel ends the game.
     */
    @Test
    public void necessaryPermissionDialogAtStart() throws Exception {
        EglsPlatform.Config.setPermissionContent("The camera takes your wanted poster.");
        // The empty entry and the storage and overlay permissions are expected not to be
        // requested; only CAMERA reaches the request checked below.
        EglsPlatform.Config.addNecessaryPermission("");
        EglsPlatform.Config.addNecessaryPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        EglsPlatform.Config.addNecessaryPermission(Manifest.permission.SYSTEM_ALERT_WINDOW);
        EglsPlatform.Config.addNecessaryPermission(Manifest.permission.CAMERA);
        MainActivity game = launch();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("The camera takes your wanted poster.", shadowOf(dialog).getMessage().toString());
        // No Unity message has arrived yet, because init waits for the dialog.
        assertTrue(UnityPlayer.messages.isEmpty());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Settles up to 50 times until init answers 1000, since the permission step runs first.
        for (int i = 0; i < 50 && Game.unity(1000).isEmpty(); i++) {
            Game.settle();
        }
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, shadowOf(game).getLastRequestedPermission().requestedPermissions);
        assertEquals(0, Game.lastUnity(1000).getInt("state"));

        // Another necessary permission on a new launch brings the dialog again, and cancel ends
        // the game before init answers.
        EglsPlatform.Config.addNecessaryPermission(Manifest.permission.RECORD_AUDIO);
        game = launch();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Game.settle();
        assertTrue(game.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertTrue(Game.unity(1000).isEmpty());
    }

    /** Starts MainActivity from the launcher without waiting for init. */
    private static MainActivity launch() {
        // Clears the recorded Unity messages so that messages from earlier launches do not count.
        UnityPlayer.messages.clear();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // Robolectric's setup runs create, start, post-create, resume and visible; no settle
        // follows, so init may still be pending.
        return Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
    }

    /** Release unregisters the platform receiver and stops the native client. */
    @Test
    public void releaseUnregistersReceiverAndNativeClient() throws Exception {
        MainActivity game = Game.start();
        // After start, exactly one receiver is registered for the SDK's RECEIVER action.
        assertEquals(1, platformReceivers());
        String[] passport = Settings.passportUrl.split(":");
        // passportUrl is host:port, and a connection that succeeds here shows that the server is
        // listening before release.
        new Socket(passport[0], Integer.parseInt(passport[1])).close();

        EglsPlatform.release(game);
        assertEquals(0, platformReceivers());
        // The server's listening socket closes as its accept thread wakes: allow it a moment.
        boolean refused = false;
        // Up to 40 tries 50 ms apart, about two seconds in all, until a connection is refused.
        for (int i = 0; i < 40 && !refused; i++) {
            try (Socket socket = new Socket(passport[0], Integer.parseInt(passport[1]))) {
                Thread.sleep(50);
            } catch (IOException expected) {
                refused = true;
            }
        }
        assertTrue("the passport client still answers", refused);
    }

    private static int platformReceivers() {
        int count = 0;
        // Counts the receivers whose filter has the SDK action, whatever other actions the filter
        // also holds.
        for (ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            IntentFilter filter = wrapper.getIntentFilter();
            count += filter.hasAction("com.norlavex.support.RECEIVER") ? 1 : 0;
        }
        return count;
    }

    /** The channel app id from int or string meta-data; the window's cutout mode. */
    @Test
    public void unityUtilities() throws Exception {
        MainActivity game = Game.start();
        // Int meta-data comes back as the string "1001", and each lookup also stores its result in
        // Settings.channelAppId.
        assertEquals("1001", EglsUnity.findChannelAppId(game, "EGLS_APP_ID"));
        assertEquals("1001", Settings.channelAppId);
        assertEquals("fb-zombiecowboys", EglsUnity.findChannelAppId(game, "FACEBOOK_APP_ID"));
        assertEquals("fb-zombiecowboys", Settings.channelAppId);
        // A missing key gives an empty string, which also overwrites the stored id.
        assertEquals("", EglsUnity.findChannelAppId(game, "NO_SUCH_KEY"));
        assertEquals("", Settings.channelAppId);

        EglsUnity.setEnableDisplayCutoutMode(game, true);
        // true selects short-edges cutout mode and false selects never.
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES, game.getWindow().getAttributes().layoutInDisplayCutoutMode);
        EglsUnity.setEnableDisplayCutoutMode(game, false);
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER, game.getWindow().getAttributes().layoutInDisplayCutoutMode);
    }

    /** The game's own handler ignores shares; this one records them. */
    private static final class ShareRecorder implements SDKActionHandler {
        private final List<String> calls;

        ShareRecorder(List<String> calls) {
            this.calls = calls;
        }

        @Override
        public void onHandleShare(int shareCode, int socialChannel, String socialChannelCode) {
            // Code, channel number and channel code joined by spaces, matching the expected list
            // in shareReachesEachChannel.
            calls.add("share " + shareCode + " " + socialChannel + " " + socialChannelCode);
        }

        /**
         * The other callbacks are left empty, because only shares are recorded.
         */
        @Override public void onHandleInit(int initCode, String initMsg) { }
        @Override public void onHandleAgreement(boolean isAgreed) { }
        @Override public void onHandleLogin(int code, String token, String uid, String accountType, String nickName, String message) { }
        @Override public void onHandleChannelBind(int bindCode, String accountType, String nickName, String message) { }
        @Override public void onHandlePurchase(int payCode, TradeInfo tradeInfo, String channelOrderId) { }
        @Override public void onHandleLogout() { }
        @Override public void onHandleExit(boolean isExit) { }
        @Override public void onHandleProfile(int profileCode, String profile) { }
        @Override public void onHandleAppsFlyerData(int profileCode, int profileType, Map<String, String> afData) { }
        @Override public void onHandleTokenFailure() { }
        @Override public void onAdShow() { }
        @Override public void onAdSkip() { }
        @Override public void onAdClose() { }
        @Override public void onAdError() { }
    }
}
