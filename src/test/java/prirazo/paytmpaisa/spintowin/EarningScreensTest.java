/*
 * Robolectric tests of the screens that earn points, plus the timer, the information pages and the
 * first screen. Each test signs in a fresh user with a starting balance and drives a screen's
 * handlers. It then advances simulated time so ads and delayed awards finish. Finally it checks
 * the balance and history rows on the test server and the preferences the screens leave behind.
 * Daily limits and waits are set up by writing the screens' preference files directly.
 */
package prirazo.paytmpaisa.spintowin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EarningScreensTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
    }

    /**
     * Opens the app's private preference file of that name, which is the same store the screens
     * write to.
     */
    private static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** The app's clock, in seconds. */
    private static long now() {
        // Reads the shadowed clock, which moves with the simulated time the tests idle through, so
        // stored wait ends compare against the app's idea of now.
        return ShadowSystem.currentTimeMillis() / 1000;
    }

    /**
     * Pairs alternating arguments into keys and values and posts them to the test server path, so
     * ("email", e, "invc", "0") gives {email=e, invc=0}. An odd count of arguments throws.
     */
    private static void post(String path, String... keysAndValues) {
        HashMap<String, String> data = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            data.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        new PostRequestHandler().sendPostRequest("http://appserver.example/spin/" + path, data);
    }

    @Test
    public void impressionAddsTheServersPointsPerImpressionUntilTheDailyLimit() throws Exception {
        String email = TestSupport.signIn(10);
        // Each round opens a new screen, which shows a price of 2 points. The round waits for the
        // balance and a loaded ad, then lets the ad's minute pass.
        for (int i = 1; i <= 3; i++) {
            EarnImpress impress = Robolectric.buildActivity(EarnImpress.class).setup().get();
            assertEquals("Points. 2", ((TextView) impress.findViewById(R.id.clickprice)).getText());
            TestSupport.await(() -> impress.points != null && impress.impressionAd.isLoaded());
            impress.cl(null);
            TestSupport.idleFor(60);
            // Expected totals are 12, 14 and 16 for rounds 1, 2 and 3.
            float total = 10 + 2 * i;
            TestSupport.await(() -> TestSupport.points(email) == total && impress.isFinishing());
            assertEquals(Collections.singletonList(".Main4Activity"), TestSupport.started(impress));
        }
        TestSupport.await(() -> TestSupport.history(email).size() == 3);
        assertEquals(Arrays.asList("Impressions 1", "Impressions 1", "Impressions 1"), TestSupport.history(email));

        // After three impressions, a fourth screen refuses with the daily-limit toast and closes.
        EarnImpress limited = Robolectric.buildActivity(EarnImpress.class).setup().get();
        assertTrue(ShadowToast.showedToast("Today Earning Limit if You want More Earn Come Back Tomorrow"));
        assertTrue(limited.isFinishing());

        // Clearing the limit file removes today's count, and a wait end one minute ahead in
        // "lTemp11" makes the next screen ask the user to come back and close.
        prefs("limit11").edit().clear().commit();
        prefs("Andro11").edit().putLong("lTemp11", now() + 60).commit();
        EarnImpress waiting = Robolectric.buildActivity(EarnImpress.class).setup().get();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Please Come Back After"));
        assertTrue(waiting.isFinishing());
    }

    @Test
    public void wheelImageCountsSpinsDownAndEveryTenthEarnsAPoint() throws Exception {
        String email = TestSupport.signIn(0);
        ClcEarn1 wheel = Robolectric.buildActivity(ClcEarn1.class).setup().get();
        // Of the eleven taps, only the first and the eleventh earn, so the ad's minute is idled
        // through only after those two. The other taps take no time.
        for (int tap = 1; tap <= 11; tap++) {
            TestSupport.await(() -> wheel.credits != null && wheel.spinAd.isLoaded());
            wheel.findViewById(R.id.imageView3).performClick();
            TestSupport.idleFor(tap % 10 == 1 ? 60 : 0);
        }
        TestSupport.await(() -> TestSupport.points(email) == 2 && TestSupport.history(email).size() == 2);
        assertEquals(Arrays.asList("Spin1", "Spin1"), TestSupport.history(email));
        // The remaining count is kept as text under "countnu". A new screen shows it zero-padded
        // to seven digits.
        assertEquals("999989", prefs("myloginapp").getString("countnu", null));
        assertEquals(" 2 Credits", ((TextView) wheel.findViewById(R.id.collectedtv)).getText());

        ClcEarn1 again = Robolectric.buildActivity(ClcEarn1.class).setup().get();
        assertEquals("0999989", digits(again));

        // Setting the stored count to 10 and then to 1 checks the low end of the countdown: the
        // padding, the step down to zero, and the refusal once nothing is left.
        prefs("myloginapp").edit().putString("countnu", "10").commit();
        ClcEarn1 last = Robolectric.buildActivity(ClcEarn1.class).setup().get();
        TestSupport.await(() -> last.credits != null);
        assertEquals("0000010", digits(last));
        last.findViewById(R.id.imageView3).performClick();
        assertEquals("0000009", digits(last));
        prefs("myloginapp").edit().putString("countnu", "1").commit();
        ClcEarn1 one = Robolectric.buildActivity(ClcEarn1.class).setup().get();
        assertEquals("0000001", digits(one));
        one.findViewById(R.id.imageView3).performClick();
        assertEquals("0000000", digits(one));
        one.findViewById(R.id.imageView3).performClick();
        assertEquals("No spins left", ShadowToast.getTextOfLatestToast());
        assertEquals("0", prefs("myloginapp").getString("countnu", null));
        assertEquals("3", prefs("myloginapp").getString("pointss", null));
    }

    /** The spin count that the seven digit views show. */
    private static String digits(ClcEarn1 wheel) {
        // Joins the seven single-digit views left to right, so a count of 10 reads "0000010".
        StringBuilder digits = new StringBuilder();
        int[] ids = {R.id.textView1, R.id.textView2, R.id.textView3, R.id.textView4, R.id.textView5, R.id.textView6, R.id.textView7};
        for (int id : ids) {
            digits.append(((TextView) wheel.findViewById(id)).getText());
        }
        return digits.toString();
    }

    @Test
    public void dailyCheckinVideoAddsFivePointsThenWaitsADay() throws Exception {
        String email = TestSupport.signIn(20);
        DailyCheckin checkin = Robolectric.buildActivity(DailyCheckin.class).setup().get();
        TestSupport.await(() -> checkin.points != null && checkin.rewardedVideoAd.isLoaded());
        checkin.cl(null);
        TestSupport.idleFor(60);
        TestSupport.await(() -> TestSupport.points(email) == 25 && TestSupport.history(email).size() == 1);
        assertEquals("For Watching Video  5 Points", TestSupport.history(email).get(0));
        assertEquals(Collections.singletonList(".Main4Activity"), TestSupport.started(checkin));
        // The stored wait end must be at least a day after now, less 5 seconds of slack for
        // simulated time passed since the award.
        assertTrue(prefs("Andro1").getLong("lTemp1", 0) >= now() + 86400 - 5);

        // A screen opened before that end refuses and closes.
        DailyCheckin tomorrow = Robolectric.buildActivity(DailyCheckin.class).setup().get();
        assertEquals("Please Come Back tomorrow to get More Rewards", ShadowToast.getTextOfLatestToast());
        assertTrue(tomorrow.isFinishing());
    }

    /**
     * Runs one referral screen through three submits: an unknown code is refused, the friend's
     * email as a code adds points, and a repeat is refused. The first two submits poll for their
     * toast because their checks go through the server.
     */
    private static void useCodes(Activity screen, Runnable submit, String friend) throws Exception {
        EditText code = screen.findViewById(R.id.editText3);
        code.setText("nobody@mail.example");
        submit.run();
        TestSupport.await(() -> "You have entered a Worng Referal Code".equals(ShadowToast.getTextOfLatestToast()));
        code.setText(friend);
        submit.run();
        // String.valueOf turns a missing toast into "null", so endsWith does not throw while
        // waiting.
        TestSupport.await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).endsWith(" Points added"));
        submit.run();
        assertEquals("You have already recived your reward", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void referralCodeScreensAddTheirPointsOnceForAKnownCode() throws Exception {
        // friend starts with no points and its email serves as the referral code. first and second
        // start with 5 points each.
        String friend = TestSupport.signIn(0);
        String first = TestSupport.signIn(5);
        EntrCode entr = Robolectric.buildActivity(EntrCode.class).setup().get();
        TestSupport.await(() -> entr.points != null);
        useCodes(entr, () -> entr.onclickInstall(null), friend);
        // EntrCode takes 5 to 355, a 350-point reward, and leaves the user's "number" field at
        // "0".
        TestSupport.await(() -> TestSupport.points(first) == 355 && TestSupport.history(first).size() == 1);
        assertEquals("0", TestSupport.user(first).get("number"));

        String second = TestSupport.signIn(5);
        InvEarn inv = Robolectric.buildActivity(InvEarn.class).setup().get();
        TestSupport.await(() -> inv.points != null);
        useCodes(inv, () -> inv.onclickInstall(null), friend);
        // InvEarn takes 5 to 305, a 300-point reward, and then opens home.
        TestSupport.await(() -> TestSupport.points(second) == 305 && TestSupport.history(second).size() == 1);
        assertEquals("0", TestSupport.user(second).get("number"));
        assertEquals(Collections.singletonList(".Main4Activity"), TestSupport.started(inv));
        // The share handler must start a send intent aimed at one particular messaging app's
        // package.
        inv.shar(null);
        Intent share = shadowOf(inv).getNextStartedActivity();
        assertEquals(Arrays.asList(Intent.ACTION_SEND, "com.whatsapp"), Arrays.asList(share.getAction(), share.getPackage()));
    }

    @Test
    public void rewardedVideoAddsAPointAndUsesAVideoUpToTheDailyLimit() throws Exception {
        String email = TestSupport.signIn(7);
        // With 100 already counted for today, one more video plays, and the screen opened after it
        // is refused.
        prefs("limit1").edit().putLong("todayEarn11", 100).commit(); // a hundred videos watched today
        RewardVide video = Robolectric.buildActivity(RewardVide.class).setup().get();
        TestSupport.await(() -> video.points != null);
        video.watchVideo(null);
        TestSupport.idleFor(30);
        TestSupport.await(() -> TestSupport.points(email) == 8 && TestSupport.history(email).size() == 1);
        // Each video uses one from the server's "invc" count, which reads 99 after this one.
        assertEquals("99", TestSupport.user(email).get("invc"));
        assertEquals("Admob Video  1111 Point", TestSupport.history(email).get(0));
        assertEquals(Collections.singletonList(".Main4Activity"), TestSupport.started(video));

        RewardVide limited = Robolectric.buildActivity(RewardVide.class).setup().get();
        assertTrue(ShadowToast.showedToast("Today Earning Limit if You want More Earn Come Back Tomorrow"));
        assertTrue(limited.isFinishing());

        prefs("limit1").edit().clear().commit();
        // Posting invc 0 with the balance unchanged at 8.0 leaves no videos on the server. The
        // next watch is then refused and the balance does not move.
        post("aaaa.php", "email", email, "ServerData", "8.0", "invc", "0");
        RewardVide none = Robolectric.buildActivity(RewardVide.class).setup().get();
        TestSupport.await(() -> none.points != null);
        none.watchVideo(null);
        assertEquals("Limit is over it will reset at 12pm", ShadowToast.getTextOfLatestToast());
        assertEquals(8, TestSupport.points(email), 0);
    }

    @Test
    public void watchedAndClickedVideoAddsAPointAndGoesHomeAfterTwentySeconds() throws Exception {
        String email = TestSupport.signIn(40);
        WatchVideos watch = Robolectric.buildActivity(WatchVideos.class).setup().get();
        TestSupport.await(() -> watch.points != null);
        watch.cl(null);
        TestSupport.idleFor(30);
        // The award lands within the thirty idled seconds and is counted once under "todayEarn" in
        // the "limit" file. Home must not open by 49 seconds after the tap and must open by 50.
        TestSupport.await(() -> TestSupport.points(email) == 41);
        assertEquals(1, prefs("limit").getLong("todayEarn", 0));
        TestSupport.idleFor(19);
        assertEquals(Collections.emptyList(), TestSupport.started(watch));
        TestSupport.idleFor(1);
        assertEquals(Collections.singletonList(".Main4Activity"), TestSupport.started(watch));
    }

    @Test
    public void timerCountsDownItsHours() {
        // A "timr" of "2" gives a two-hour countdown. After 61 minutes about 59 minutes remain,
        // and after another hour it has ended.
        Timr timr = Robolectric.buildActivity(Timr.class, new Intent().putExtra("timr", "2")).setup().get();
        TextView countdown = timr.findViewById(R.id.countdownText);
        TestSupport.idleFor(61 * 60);
        assertTrue(countdown.getText().toString().matches("00:5[89]:[0-5][0-9]"));
        TestSupport.idleFor(60 * 60);
        assertEquals("TIME'S UP!!", countdown.getText());
    }

    /**
     * Walks the view tree depth first, joining every TextView's text with newlines and setting
     * banner[0] once any AdView is met. The one-element array lets the recursion pass that flag
     * back up.
     */
    private static String texts(View view, boolean banner[]) {
        banner[0] |= view instanceof AdView;
        StringBuilder all = new StringBuilder(view instanceof TextView ? ((TextView) view).getText() + "\n" : "");
        // The loop condition also checks the type, so a leaf view skips the loop.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            all.append(texts(((ViewGroup) view).getChildAt(i), banner));
        }
        return all.toString();
    }

    @Test
    public void infoPagesShowTheirTextAndBannerAndTheFirstScreenOpensLoginAndRegister() throws Exception {
        String[] expected = {"support@appserver.example", "Earn points", "Points have no cash value", "No new notifications"};
        Class<?>[] pages = {ContactU.class, HowUse.class, TermsandConditions.class, NotificationUpdates.class};
        for (int i = 0; i < pages.length; i++) {
            @SuppressWarnings("unchecked")
            Activity page = Robolectric.buildActivity((Class<? extends Activity>) pages[i]).setup().get();
            boolean[] banner = {false};
            assertTrue(texts(page.findViewById(android.R.id.content), banner).contains(expected[i]));
            assertTrue(banner[0]);
        }
        LogReg first = Robolectric.buildActivity(LogReg.class).setup().get();
        // The content view's first child must hold the buttons. Clicking them in order must open
        // login, then register.
        ViewGroup buttons = (ViewGroup) ((ViewGroup) first.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            buttons.getChildAt(i).performClick();
        }
        assertEquals(Arrays.asList(".LoginActivity", ".RegisterActivity"), TestSupport.started(first));
    }
}
