/*
 * The account calls a game makes on the EglsPlatform facade after the
 * start - register by email or phone, password reset and change, account query, account entry.
 */
package com.norlavex.zombiecowboys.gp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.norlavex.platform.components.EglsPlatform;
import com.norlavex.support.base.Action;
import com.norlavex.support.base.Settings;
import com.norlavex.support.interfaces.OnSimpleActionCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Drives the account half of the EglsPlatform facade against a started game and reads results from
 * three places: the callbacks that Answers records, the Unity messages for action 1001 that
 * Game.unity and Game.lastUnity return, and the broadcasts that answersTo counts by request
 * ordinal. Each test begins with Game.start and calls pass after every facade call, so one answer
 * has arrived before the next call is made. A code is always requested first and read back with
 * Game.verificationCode before the matching request. Answers indexes accumulate across a test, so
 * every call that answers moves the index that later asserts read.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountApiTest {

    /** A code by email, then register; the new account is logged in. The same by phone. */
    @Test
    public void registerByEmailOrPhoneLogsIn() throws Exception {
        Game.start();
        Answers codeSent = new Answers();
        EglsPlatform.Account.mailRegisterVerifyLightly("reg@zc.example", codeSent);
        pass();
        // Index 0 is the email code's answer; the same Answers is reused for the phone code, whose
        // answer lands at index 1.
        assertEquals(0, codeSent.code(0));
        assertTrue(Game.verificationCode("reg@zc.example").matches("\\d{6}"));
        EglsPlatform.Account.mailRegisterRequestLightly("reg@zc.example", Game.verificationCode("reg@zc.example"), "pw-reg");
        pass();
        // Registering answers no callback; the login it causes is the latest 1001 message, with
        // accountType "1" for an email or phone account and the address as nickname.
        JSONObject login = Game.lastUnity(1001);
        assertEquals(0, login.getInt("state"));
        assertEquals("1", login.getString("accountType"));
        assertEquals("reg@zc.example", login.getString("nickName"));

        EglsPlatform.Account.mobileRegisterVerifyLightly("0911000111", codeSent);
        pass();
        assertEquals(0, codeSent.code(1));
        EglsPlatform.Account.mobileRegisterRequestLightly("0911000111", Game.verificationCode("0911000111"), "pw-tel");
        pass();
        JSONObject phoneLogin = Game.lastUnity(1001);
        assertEquals(0, phoneLogin.getInt("state"));
        assertEquals("1", phoneLogin.getString("accountType"));
        assertEquals("0911000111", phoneLogin.getString("nickName"));
        // The second register creates a separate account rather than rebinding the first, so the
        // uids differ.
        assertTrue(!phoneLogin.getString("uid").equals(login.getString("uid")));
    }

    /** Refusals: a wrong code, a taken address, a wrong reset code, a guest changing a password. */
    @Test
    public void refusalsOfRegisterAndPasswords() throws Exception {
        MainActivity game = Game.start();
        Answers answers = new Answers();
        EglsPlatform.Account.mailRegisterVerifyLightly("taken@zc.example", answers);
        pass();
        EglsPlatform.Account.mailRegisterRequestLightly("taken@zc.example", Game.verificationCode("taken@zc.example"), "pw");
        pass();
        // Logins sent so far, so that the query below can be checked to add exactly one message.
        int logins = Game.unity(1001).size();

        EglsPlatform.Account.mailRegisterVerifyLightly("new@zc.example", answers);
        pass();
        EglsPlatform.Account.mailRegisterRequestLightly("new@zc.example", "wrong", "pw");
        pass();
        // State 2 on 1001 is the refusal of the wrong code.
        assertEquals(2, Game.lastUnity(1001).getInt("state"));
        // The failed register ends that login: the next account query is answered.
        EglsPlatform.Support.accountQuery(answers);
        pass();
        // Answers so far: 0 is the code for the taken address and 1 the code for the new address,
        // so this query's answer is at index 2.
        assertEquals(0, answers.code(2));
        // The one extra 1001 message is the failed register's state 2; the query itself adds none.
        assertEquals(logins + 1, Game.unity(1001).size());

        EglsPlatform.Account.mailRegisterVerifyLightly("taken@zc.example", answers);
        pass();
        // Index 3: asking for a register code for an address that is already registered answers 2.
        assertEquals(2, answers.code(3));
        EglsPlatform.Account.mailRegisterRequestLightly("taken@zc.example", "000000", "pw");
        pass();
        // A guessed code on the taken address is refused just like the wrong one.
        assertEquals(2, Game.lastUnity(1001).getInt("state"));

        EglsPlatform.Account.pwdResetCaptchaLightly("taken@zc.example", answers);
        pass();
        EglsPlatform.Account.pwdResetRequestLightly("wrong", "pw-new", answers);
        pass();
        // Index 4 was the reset code's answer; the reset with a wrong code is index 5 and answers
        // 2.
        assertEquals(2, answers.code(5));

        // Game.send passes Unity's JSON straight in; a lightly login with accountType 0 logs in as
        // a guest.
        Game.send(game, "{\"action\":\"1001\",\"loginType\":\"lightly\",\"accountType\":\"0\"}");
        pass();
        // CHANGE_PASSWORD broadcasts counted before the guest tries, so the equality below shows
        // that no such request was answered.
        int sent = answersTo(Action.Request.CHANGE_PASSWORD);
        EglsPlatform.Account.pwdModifyLightly("pw-guest", answers);
        pass();
        // Index 6 is the guest's refusal.
        assertEquals(2, answers.code(6));
        assertEquals(sent, answersTo(Action.Request.CHANGE_PASSWORD));
    }

    /** Reset a forgotten password with a code, change it when logged in; each logs in. */
    @Test
    public void passwordResetAndChange() throws Exception {
        MainActivity game = Game.start();
        Answers answers = new Answers();
        EglsPlatform.Account.mailRegisterVerifyLightly("pw@zc.example", answers);
        pass();
        EglsPlatform.Account.mailRegisterRequestLightly("pw@zc.example", Game.verificationCode("pw@zc.example"), "first");
        pass();

        EglsPlatform.Account.pwdResetCaptchaLightly("pw@zc.example", answers);
        pass();
        // Index 0 was the register code; the reset code answers at 1 and the reset itself at 2.
        assertEquals(0, answers.code(1));
        EglsPlatform.Account.pwdResetRequestLightly(Game.verificationCode("pw@zc.example"), "second", answers);
        pass();
        assertEquals(0, answers.code(2));
        // Logging in with the new password shows that the reset took effect, not merely that it
        // answered 0.
        assertLogin(game, "pw@zc.example", "second");

        EglsPlatform.Account.pwdModifyLightly("third", answers);
        pass();
        assertEquals(0, answers.code(3));
        // pwdModifyLightly takes no old password; it changes the password of the account that is
        // logged in.
        assertLogin(game, "pw@zc.example", "third");
    }

    /** The account query answers the logged-in account's ids and bound addresses. */
    @Test
    public void accountQueryAnswersLoggedInAccount() throws Exception {
        Game.start();
        Answers answers = new Answers();
        EglsPlatform.Account.mobileRegisterVerifyLightly("0922000222", answers);
        pass();
        EglsPlatform.Account.mobileRegisterRequestLightly("0922000222", Game.verificationCode("0922000222"), "pw");
        pass();
        JSONObject login = Game.lastUnity(1001);

        EglsPlatform.Support.accountQuery(answers);
        pass();
        // Index 0 is the register code, so the query answers at index 1, and its message is a JSON
        // record.
        assertEquals(0, answers.code(1));
        JSONObject record = new JSONObject(answers.message(1));
        assertEquals(login.getString("uid"), record.getString("eglsUid"));
        assertEquals(login.getString("token"), record.getString("eglsToken"));
        assertEquals("0922000222", record.getString("bindMobile"));
        // A phone-registered account reports its email binding as an empty string; getString would
        // throw if the key were missing.
        assertEquals("", record.getString("bindEmail"));
    }

    /** Entering the game runs the MyCard check, Naver once (KR), achievements, activity. */
    @Test
    public void accountEnterRunsTheEntrySteps() throws Exception {
        // The area is a static Settings field; KR selects the entry path with MyCard, Naver and
        // achievements.
        Settings.eglsPublishmentArea = "KR";
        MainActivity game = Game.start();
        Game.send(game, "{\"action\":\"1001\",\"loginType\":\"lightly\",\"accountType\":\"2\"}");
        pass();
        // Baseline of SDK_ACTIVITY broadcasts, so that each entry's activity request can be
        // counted.
        int activities = answersTo(Action.Request.SDK_ACTIVITY);
        // Clears earlier log lines so that the helper lines counted below come only from these
        // entries.
        ShadowLog.clear();
        EglsPlatform.Account.onAccountEnter(game);
        // Two entries with no pass between them: MyCard and achievements run both times, but Naver
        // is expected only once.
        EglsPlatform.Account.onAccountEnter(game);
        pass();
        assertEquals(2, logs("MyCardHelper").size());
        assertEquals(1, logs("NaverHelper").size());
        assertEquals(List.of("signInAchievement", "signInAchievement"), logs("GoogleGamesHelper"));
        // Each entry adds one SDK_ACTIVITY answer.
        assertEquals(activities + 2, answersTo(Action.Request.SDK_ACTIVITY));

        Game.send(game, "{\"action\":\"1001\",\"loginType\":\"lightly\",\"accountType\":\"0\"}");
        pass();
        EglsPlatform.Account.onAccountEnter(game);
        pass();
        // A guest entry signs out of achievements; index 2 follows the two sign-ins, because the
        // log was not cleared in between.
        assertEquals("signOutAchievement", logs("GoogleGamesHelper").get(2));

        // CN: straight to the SDK activity.
        Settings.eglsPublishmentArea = "CN";
        ShadowLog.clear();
        EglsPlatform.Account.onAccountEnter(game);
        pass();
        assertTrue(logs("MyCardHelper").isEmpty());
        assertTrue(logs("GoogleGamesHelper").isEmpty());
        // +2 from the two KR entries, +1 from the guest entry and +1 from this CN entry gives +4.
        assertEquals(activities + 4, answersTo(Action.Request.SDK_ACTIVITY));
    }

    /**
     * Logs in again by email and checks that exactly one new 1001 message arrived and that it
     * succeeded; the count keeps an older success from passing the check.
     */
    private static void assertLogin(MainActivity game, String account, String password) throws Exception {
        int before = Game.unity(1001).size();
        EglsPlatform.Account.mailLoginLightly(game, account, password);
        pass();
        assertEquals(before + 1, Game.unity(1001).size());
        assertEquals(0, Game.lastUnity(1001).getInt("state"));
    }

    /** Lets the SDK answer, then waits out the facade's one-second operation cool-down. */
    private static void pass() throws InterruptedException {
        Game.settle();
        Game.coolDown();
    }


    /**
     * Messages in order for one tag, taken from the lines ShadowLog has kept since it was last
     * cleared.
     */
    private static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    /** How many answers of this request the passport stand-in has broadcast. */
    private static int answersTo(Action.Request request) {
        int count = 0;
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            // The request is carried as its enum ordinal in requestCode; a broadcast without that
            // extra gives -1 and never matches.
            if (intent.getIntExtra("requestCode", -1) == request.ordinal()) {
                count++;
            }
        }
        return count;
    }

    /** Records each callback answer in order. */
    private static final class Answers implements OnSimpleActionCallback {
        /**
         * Each entry is {code, message}, with the code boxed as an Integer that code() unboxes.
         */
        private final List<Object[]> answers = new ArrayList<>();

        @Override
        public void onAction(int code, String message) {
            answers.add(new Object[]{code, message});
        }

        int code(int index) {
            // Fails with a readable message when the answer has not arrived, instead of throwing
            // IndexOutOfBoundsException.
            assertTrue("no answer " + index + " in " + answers.size(), index < answers.size());
            return (Integer) answers.get(index)[0];
        }

        String message(int index) {
            // Unlike code, this has no bound check, so an index out of range throws
            // IndexOutOfBoundsException.
            return (String) answers.get(index)[1];
        }

        int size() {
            return answers.size();
        }
    }
}
