/*
 * Robolectric tests of the home activity. They cover its title, balance and drawer header, the
 * tabs and drawer items that swap fragments or start screens, the earning tab's one-time tasks,
 * the spin screen and the points history. Each test signs in a fresh user on the test server. It
 * lets the main looper run so fragment changes take effect, then compares the balances and history
 * rows on the server with what the screens did.
 */
package prirazo.paytmpaisa.spintowin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
    }

    /**
     * Fragment transactions commit asynchronously, so the main looper is drained before reading
     * what the frame holds.
     */
    private static Fragment shown(Main4Activity home) {
        shadowOf(Looper.getMainLooper()).idle();
        return home.getSupportFragmentManager().findFragmentById(R.id.frame_layout);
    }

    @Test
    public void homeShowsPointsEmailAndTabsAndTheDrawerOpensEachScreen() throws Exception {
        String email = TestSupport.signIn(120);
        Main4Activity home = Robolectric.buildActivity(Main4Activity.class).setup().get();
        assertEquals("Home", home.getSupportActionBar().getTitle());
        TextView points = home.findViewById(R.id.bal);
        // The balance arrives from the server later, so the test polls for it. It is printed as a
        // float, so 120 shows as 120.0.
        TestSupport.await(() -> points.getText().toString().equals("Points: 120.0"));
        NavigationView drawer = home.findViewById(R.id.navigation_view);
        assertEquals("     " + email, ((TextView) drawer.getHeaderView(0).findViewById(R.id.bal)).getText());

        assertTrue(shown(home) instanceof EarnFragment);
        BottomNavigationView tabs = home.findViewById(R.id.navigation);
        tabs.setSelectedItemId(R.id.action_item2);
        assertTrue(shown(home) instanceof RedeemFragment);
        tabs.setSelectedItemId(R.id.action_item3);
        assertTrue(shown(home) instanceof ReferFragment);

        // Choosing redeem in the drawer swaps the fragment and starts no activity.
        drawer.getMenu().performIdentifierAction(R.id.redeem, 0);
        assertTrue(shown(home) instanceof RedeemFragment);
        assertEquals(Collections.emptyList(), TestSupport.started(home));

        // Each of these items starts one activity or intent, in this order. The last two start a
        // chooser and a view intent rather than a screen of the app.
        int[] items = {R.id.nav_menu1, R.id.whatsap, R.id.nav_menu4, R.id.nav_menu5, R.id.ponts, R.id.howto,
                R.id.earnmoney, R.id.tc, R.id.nav_menu2, R.id.nav_menu3};
        for (int item : items) {
            drawer.getMenu().performIdentifierAction(item, 0);
        }
        assertEquals(Arrays.asList(".Main4Activity", ".Vidoess", ".NotificationUpdates", ".ContactU", ".RedeemActivity",
                ".HowUse", ".EarnImpress", ".TermsandConditions", Intent.ACTION_CHOOSER, Intent.ACTION_VIEW),
                TestSupport.started(home));
    }

    @Test
    public void earningTabRewardsEachTaskOnceAndOpensTheOtherScreens() throws Exception {
        String email = TestSupport.signIn(100);
        Main4Activity home = Robolectric.buildActivity(Main4Activity.class).setup().get();
        EarnFragment earn = (EarnFragment) shown(home);
        TestSupport.await(() -> earn.points != null);

        // This task adds 3 points, taking 100 to 103, within the thirty idled seconds.
        earn.getView().findViewById(R.id.watchande).performClick();
        TestSupport.idleFor(30);
        TestSupport.await(() -> TestSupport.points(email) == 103
                && TestSupport.history(email).contains("For Watching Video  3 Points"));

        int[] tasks = {R.id.rate, R.id.sha, R.id.yous};
        // Running totals: the first task adds 15 (to 118), the second 15 (to 133) and the third 50
        // (to 183).
        float[] totals = {118, 133, 183};
        String[] rows = {"App Rated", "Share in Whatsapp", "Youtube Subscribed"};
        for (int i = 0; i < tasks.length; i++) {
            earn.getView().findViewById(tasks[i]).performClick();
            // A second tap right away is refused, and only one activity has been started for the
            // task.
            earn.getView().findViewById(tasks[i]).performClick();
            assertEquals("You have already recived the credits", ShadowToast.getTextOfLatestToast());
            assertEquals(1, TestSupport.started(home).size());
            // After 24 seconds the balance still holds the previous total. One more second lets
            // the award land, so each task pays 25 seconds after its tap.
            TestSupport.idleFor(24);
            assertEquals(i == 0 ? 103 : totals[i - 1], TestSupport.points(email), 0);
            TestSupport.idleFor(1);
            float total = totals[i];
            String row = rows[i];
            TestSupport.await(() -> TestSupport.points(email) == total && TestSupport.history(email).contains(row));
            assertEquals(Collections.singletonList(".Main4Activity"), TestSupport.started(home));
        }

        // The daily button pays 15 points at once, taking 183 to 198, and refuses a second tap on
        // the same day.
        earn.getView().findViewById(R.id.dail).performClick();
        assertEquals("15 Points Successfully Received", ShadowToast.getTextOfLatestToast());
        TestSupport.await(() -> TestSupport.points(email) == 198);
        earn.getView().findViewById(R.id.dail).performClick();
        assertEquals("COme Back Tomorrow", ShadowToast.getTextOfLatestToast());

        // A new home screen remembers all three tasks, so each is refused again and nothing
        // starts.
        Main4Activity again = Robolectric.buildActivity(Main4Activity.class).setup().get();
        EarnFragment earnAgain = (EarnFragment) shown(again);
        for (int task : tasks) {
            earnAgain.getView().findViewById(task).performClick();
            assertEquals("You have already recived the credits", ShadowToast.getTextOfLatestToast());
        }
        assertEquals(Collections.emptyList(), TestSupport.started(again));

        // These tiles open the spin, impression and history screens. Invite switches to the refer
        // tab, and home's redeem control switches to the redeem tab.
        for (int tile : new int[]{R.id.spin, R.id.instal, R.id.pointshis}) {
            earnAgain.getView().findViewById(tile).performClick();
        }
        assertEquals(Arrays.asList(".Vidoess", ".EarnImpress", ".Wal"), TestSupport.started(again));
        earnAgain.getView().findViewById(R.id.inviteande).performClick();
        assertTrue(shown(again) instanceof ReferFragment);
        ((BottomNavigationView) again.findViewById(R.id.navigation)).setSelectedItemId(R.id.action_item1);
        shown(again).getView().findViewById(R.id.redeem).performClick();
        assertTrue(shown(again) instanceof RedeemFragment);

        // the tab changes during a share's wait: nothing breaks, nothing is awarded, and the share stays open
        RuntimeEnvironment.getApplication().getSharedPreferences("myloginapp", 0).edit().putString("share", "1").commit();
        Main4Activity left = Robolectric.buildActivity(Main4Activity.class).setup().get();
        EarnFragment leftEarn = (EarnFragment) shown(left);
        TestSupport.await(() -> leftEarn.points != null);
        leftEarn.getView().findViewById(R.id.sha).performClick();
        ((BottomNavigationView) left.findViewById(R.id.navigation)).setSelectedItemId(R.id.action_item2);
        assertTrue(shown(left) instanceof RedeemFragment);
        // After the 25 seconds that would normally pay a share, the balance must still be 198 and
        // the stored "share" value must still read "1".
        TestSupport.idleFor(25);
        assertEquals(198, TestSupport.points(email), 0);
        assertEquals("1", RuntimeEnvironment.getApplication().getSharedPreferences("myloginapp", 0).getString("share", null));
    }

    @Test
    public void spinAwardsTheWonItemsPointsAfterTheAdAndWaitsBeforeTheNextSpin() throws Exception {
        String email = TestSupport.signIn(10);
        Vidoess spin = Robolectric.buildActivity(Vidoess.class).setup().get();
        // Play is tapped once the balance and the spin's ad are ready. After ten idled seconds the
        // dialog shows a win of 1 to 9 points.
        TestSupport.await(() -> spin.points != null && spin.spinAd.isLoaded());
        Button play = spin.findViewById(R.id.play);
        play.performClick();
        TestSupport.idleFor(10);
        AlertDialog won = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Congratulations, You've Won",
                ((TextView) won.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText());
        int points = spin.wonPoints;
        assertTrue(points >= 1 && points <= 9);
        assertEquals(points + " Points", ((TextView) won.findViewById(android.R.id.message)).getText());

        // Confirming the dialog credits the win. Play then stays disabled for 15 seconds before it
        // is enabled again and reads "Spin".
        won.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.await(() -> TestSupport.points(email) == 10 + points
                && TestSupport.history(email).contains("Spin  " + points + " Points"));
        assertFalse(play.isEnabled());
        TestSupport.idleFor(15);
        assertTrue(play.isEnabled());
        assertEquals("Spin", play.getText());

        play.performClick(); // the ad that credits a win is still showing
        assertEquals("Try again", ShadowToast.getTextOfLatestToast());
        // After 45 more seconds a tap spins again, and a new dialog appears.
        TestSupport.idleFor(45);
        play.performClick();
        TestSupport.idleFor(10);
        assertNotSame(won, ShadowDialog.getLatestDialog());
    }

    @Test
    public void pointsHistoryListsTheRowsTheServerStoredForThisUser() throws Exception {
        String email = TestSupport.signIn(0);
        // Three history rows go straight to the server, one of them for another user. The fields
        // name, email and website carry the user, the row's text and its date.
        String[][] rows = {{email, "Spin  4 Points", "1 Jan 2026"}, {TestSupport.newEmail(), "Spin1", "2 Jan 2026"},
                {email, "App Rated", "3 Jan 2026"}};
        for (String[] row : rows) {
            HashMap<String, String> data = new HashMap<>();
            data.put("name", row[0]);
            data.put("email", row[1]);
            data.put("website", row[2]);
            new PostRequestHandler().sendPostRequest("http://appserver.example/spin/ins.php", data);
        }
        Wal history = Robolectric.buildActivity(Wal.class).setup().get();
        ListView list = history.findViewById(R.id.list);
        TestSupport.await(() -> list.getAdapter() != null);
        ListAdapter adapter = list.getAdapter();
        // Only this user's two rows are listed, in posting order. The row view shows the text in
        // its short description view.
        assertEquals(2, adapter.getCount());
        @SuppressWarnings("unchecked")
        Map<String, String> last = (Map<String, String>) adapter.getItem(1);
        assertEquals(Arrays.asList(email, "App Rated", "3 Jan 2026"),
                Arrays.asList(last.get("name"), last.get("email"), last.get("website")));
        assertEquals("App Rated", ((TextView) adapter.getView(1, null, list).findViewById(R.id.textViewShortDesc)).getText());
    }
}
