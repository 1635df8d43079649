/*
 * Drives the refer and redeem screens through Robolectric against SpinServer, then checks the
 * points, history rows and redeem requests the server holds afterwards. Each test signs in a fresh
 * user with a set balance through TestSupport and opens a screen. It waits for that screen to load
 * its balance, clicks buttons, and waits until the server state matches. Server maps are read
 * while holding the SpinServer.class lock. Database records are read by a value listener whose
 * callback runs when the main looper idles.
 */
package prirazo.paytmpaisa.spintowin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import spinserver.SpinServer;

@RunWith(RobolectricTestRunner.class)
public class ReferRedeemTest {

    /**
     * SpinServer is started before every test and never cleared, so tests keep apart only through
     * the fresh emails that TestSupport.signIn hands out.
     */
    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
    }

    /**
     * Builds the home activity, selects the given bottom-navigation item and idles the main
     * looper, so the fragment for that tab is attached in R.id.frame_layout before the caller
     * looks it up.
     */
    private static Main4Activity homeOnTab(int tab) {
        Main4Activity home = Robolectric.buildActivity(Main4Activity.class).setup().get();
        ((BottomNavigationView) home.findViewById(R.id.navigation)).setSelectedItemId(tab);
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    /** The redeem requests the server stored for this user, as price and title. */
    private static List<String> requests(String email) {
        List<String> found = new ArrayList<>();
        // The server's lists are read under the same SpinServer.class lock TestSupport uses, so a
        // request being stored on another thread is never seen half-added.
        synchronized (SpinServer.class) {
            for (Map<String, String> request : SpinServer.redeemRequests) {
                // A request belongs to a user when its "shortdesc" starts with the email, and each
                // match becomes "price title", for example "10 Paytm".
                if (request.get("shortdesc").startsWith(email)) {
                    found.add(request.get("price") + " " + request.get("title"));
                }
            }
        }
        return found;
    }

    /** The redeem records in the database stand-in, by their details. */
    private static List<String> records() throws Exception {
        List<String> details = new ArrayList<>();
        // The listener only collects records; its callback runs during the idle below, so the list
        // is empty until then.
        FirebaseDatabase.getInstance().getReference("users").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // Every value under "users" is cast to RedeemRecord, so any other kind of value
                // there would fail the cast.
                for (Object record : snapshot.getValue(Map.class).values()) {
                    details.add(((RedeemRecord) record).number + " " + ((RedeemRecord) record).details);
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        return details;
    }

    @Test
    public void referTabRewardsBothUsersOnceForAFriendsCode() throws Exception {
        String friend = TestSupport.signIn(50);
        String email = TestSupport.signIn(10);
        Main4Activity home = homeOnTab(R.id.action_item3);
        ReferFragment refer = (ReferFragment) home.getSupportFragmentManager().findFragmentById(R.id.frame_layout);
        assertEquals("Your Referal Code  := " + email, ((TextView) refer.getView().findViewById(R.id.textView1)).getText());
        // The button handlers need the loaded balance, so clicks wait until the fragment has
        // fetched it.
        TestSupport.await(() -> refer.balance != null);
        EditText code = refer.getView().findViewById(R.id.editText3);

        // Entering one's own code is refused at once with a toast, with no server round trip,
        // which is why this check needs no await.
        code.setText(email);
        refer.getView().findViewById(R.id.button1).performClick();
        assertEquals("Please enter other referal colde", ShadowToast.getTextOfLatestToast());
        // An unknown code is checked on the server, so its toast is awaited rather than asserted.
        code.setText("nobody@mail.example");
        refer.getView().findViewById(R.id.button1).performClick();
        TestSupport.await(() -> "You have entered a Worng Referal Code".equals(ShadowToast.getTextOfLatestToast()));

        code.setText(friend);
        refer.getView().findViewById(R.id.button1).performClick();
        // With the friend's code, the friend goes from 50 to 150 (+100) and the user from 10 to
        // 210 (+200), and each side gets one history row.
        TestSupport.await(() -> TestSupport.points(friend) == 150 && TestSupport.points(email) == 210
                && TestSupport.history(friend).contains("Referal 100 Points") && TestSupport.history(email).size() == 1);
        // The rewarded user's "number" field reads "0", in contrast to the user who leaves the tab
        // below, whose field still reads "1".
        assertEquals("0", TestSupport.user(email).get("number"));
        assertEquals(Collections.singletonList("Referal 200 Points"), TestSupport.history(email));
        // Exactly one navigation back to the home activity follows the reward.
        assertEquals(Collections.singletonList(".Main4Activity"), TestSupport.started(home));

        // A second claim by the same user is refused locally with a toast.
        refer.getView().findViewById(R.id.button1).performClick();
        assertEquals("You have already recived your reward", ShadowToast.getTextOfLatestToast());
        // The share button sends an ACTION_SEND intent aimed at a fixed package instead of a
        // chooser.
        refer.getView().findViewById(R.id.button2).performClick();
        Intent share = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("com.whatsapp", share.getPackage());

        String leaving = TestSupport.signIn(10); // sends a friend's code and leaves the tab before the answer
        Main4Activity other = homeOnTab(R.id.action_item3);
        ReferFragment left = (ReferFragment) other.getSupportFragmentManager().findFragmentById(R.id.frame_layout);
        TestSupport.await(() -> left.balance != null);
        ((EditText) left.getView().findViewById(R.id.editText3)).setText(friend);
        // The click sends the request, and the tab switch and executePendingTransactions below
        // detach the fragment before the answer can arrive.
        left.getView().findViewById(R.id.button1).performClick();
        ((BottomNavigationView) other.findViewById(R.id.navigation)).setSelectedItemId(R.id.action_item1);
        other.getSupportFragmentManager().executePendingTransactions();
        // settle keeps the looper running about a second, so the late answer has time to arrive
        // and be handled.
        TestSupport.settle();
        // The late answer leaves this user's balance at 10 and "number" at "1", so no reward is
        // applied once the fragment is gone.
        assertEquals(10, TestSupport.points(leaving), 0);
        assertEquals("1", TestSupport.user(leaving).get("number"));
    }

    @Test
    public void redeemTabTakesEachRewardsPointsAndStoresTheRequestUntilPointsRunShort() throws Exception {
        // 20000 points is enough for all four redeem buttons in turn, and the loop checks the
        // balance after each one.
        String email = TestSupport.signIn(20000);
        Main4Activity home = homeOnTab(R.id.action_item2);
        RedeemFragment redeem = (RedeemFragment) home.getSupportFragmentManager().findFragmentById(R.id.frame_layout);
        TestSupport.await(() -> redeem.points != null);
        int[] buttons = {R.id.button, R.id.button1, R.id.button2, R.id.button3};
        // Balances after each click give the costs: 20000-18000=2000, 18000-14000=4000,
        // 14000-8000=6000 and 8000-2000=6000.
        float[] left = {18000, 14000, 8000, 2000};
        for (int i = 0; i < buttons.length; i++) {
            redeem.getView().findViewById(buttons[i]).performClick();
            float expected = left[i];
            // expected is copied into a fresh local on each pass because the lambda can capture
            // only effectively final variables.
            TestSupport.await(() -> TestSupport.points(email) == expected);
            assertTrue(TestSupport.started(home).contains(".Main4Activity"));
        }
        TestSupport.idleFor(60); // the ad shown on the first redeem closes after the screen has gone home
        // started() drained the earlier launches, so an empty list shows no further activity was
        // started during the 60 seconds.
        assertEquals(Collections.emptyList(), TestSupport.started(home));
        TestSupport.await(() -> requests(email).size() == 4);
        // Requests are stored in click order, each with its price and title as sent.
        assertEquals(Arrays.asList("10 Paytm", "20 Paytm", "30 Paytm", "1$ Paytm"), requests(email));
        assertTrue(records().contains("+919876543210 Paypal ,6000 ,1$ Enter your Paypal Account"));

        // This button cost 4000 above, and only 2000 remain, so it is refused with a toast and the
        // balance stays at 2000.
        redeem.getView().findViewById(R.id.button1).performClick();
        assertEquals("No Sufficient Points to redeem", ShadowToast.getTextOfLatestToast());
        assertEquals(2000, TestSupport.points(email), 0);
    }

    @Test
    public void redeemScreenAsksBeforeARechargeAndCompletesThePaypalRequest() throws Exception {
        // 11000 covers the 2000 and 4000 recharges, and the remaining 5000 goes to the last
        // request.
        String email = TestSupport.signIn(11000);
        RedeemActivity redeem = Robolectric.buildActivity(RedeemActivity.class).setup().get();
        TestSupport.await(() -> redeem.points != null);

        // This redeem button only shows a confirmation dialog whose message contains the session's
        // mobile number, and nothing is charged until the positive button is pressed.
        redeem.findViewById(R.id.button).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) ask.findViewById(android.R.id.message)).getText().toString().contains("+919876543210"));
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // 11000-2000=9000 after the first confirmed recharge, with one stored request.
        TestSupport.await(() -> TestSupport.points(email) == 9000 && requests(email).size() == 1);
        assertEquals(Collections.singletonList(".Main4Activity"), TestSupport.started(redeem));
        redeem.findViewById(R.id.button11).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The second recharge takes 4000 more, leaving 5000 and two requests.
        TestSupport.await(() -> TestSupport.points(email) == 5000 && requests(email).size() == 2);
        assertTrue(records().contains("+919876543210 Paytm ,4000 ,Rs 20 ,  Enter your Paytm mobile number"));

        // Drains the launches so far, so the next started intent is the one from button1.
        TestSupport.started(redeem);
        redeem.findViewById(R.id.button1).performClick();
        Intent next = shadowOf(redeem).getNextStartedActivity();
        // The current balance, 5000, is handed to the next screen under the extra "key".
        assertEquals(5000, next.getIntExtra("key", 0));
        Redeem pay = (Redeem) TestSupport.open(next);
        TestSupport.await(() -> pay.points != null);
        // An empty account field is refused with a toast before any request is sent.
        pay.findViewById(R.id.button).performClick();
        assertEquals("Please enter the account to pay to", ShadowToast.getTextOfLatestToast());
        ((EditText) pay.findViewById(R.id.editText3)).setText("me@paypal.example");
        pay.findViewById(R.id.button).performClick();
        TestSupport.await(() -> TestSupport.points(email) == 0 && requests(email).size() == 3);
        // This request's price is the whole balance handed over, 5000, and the balance drops to 0.
        assertEquals(Arrays.asList("10 Paytm", "20 Paytm", "5000 1$"), requests(email));
        assertEquals(Collections.singletonList(".Main4Activity"), TestSupport.started(pay));

        // Reopening the same intent shows that a screen loaded at 0 points refuses the payment, as
        // does the recharge button on the first screen.
        Redeem again = (Redeem) TestSupport.open(next);
        TestSupport.await(() -> again.points != null);
        ((EditText) again.findViewById(R.id.editText3)).setText("me@paypal.example");
        again.findViewById(R.id.button).performClick();
        assertEquals("No Sufficient Points to redeem", ShadowToast.getTextOfLatestToast());
        redeem.findViewById(R.id.button).performClick();
        assertEquals("No Sufficient Points to redeem", ShadowToast.getTextOfLatestToast());
    }
}
