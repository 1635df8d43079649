/*
 * Robolectric tests that start every activity the app's manifest declares and check that each one
 * shows content. Each test first starts the local test server. One test just signs in. The other
 * removes the signed-in user from the server's map, opens every screen, taps each earning and
 * redeem control, and expects no credit and no recreated account.
 */
package prirazo.paytmpaisa.spintowin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import spinserver.SpinServer;

@RunWith(RobolectricTestRunner.class)
public class AllScreensTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
    }

    /** Opens every activity of the manifest, as Android would, by its simple class name. */
    private static Map<String, Activity> openAll() throws Exception {
        // The list of activities comes from the package manager's view of the manifest, so a
        // screen added there gets opened here with no change to the test. At least 26 screens are
        // expected.
        ActivityInfo[] activities = RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo("prirazo.paytmpaisa.spintowin", PackageManager.GET_ACTIVITIES).activities;
        assertTrue(activities.length >= 26);
        Map<String, Activity> screens = new HashMap<>();
        for (ActivityInfo info : activities) {
            // Every screen gets the same extras. Screens that read "key" as a price get 5000, well
            // above the 100 points used at sign-in.
            Intent intent = new Intent().setClassName(info.packageName, info.name).putExtra("timr", "1").putExtra("key", 5000);
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(info.name);
            // setup() runs create, start and resume and lays out the screen, so an exception in
            // any onCreate fails the test.
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            assertNotNull(info.name, activity.findViewById(android.R.id.content));
            assertTrue(info.name, ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildCount() > 0);
            screens.put(type.getSimpleName(), activity);
        }
        return screens;
    }

    @Test
    public void everyActivityInTheManifestOpensForASignedInUser() throws Exception {
        TestSupport.signIn(100);
        openAll();
    }

    /**
     * Selects a bottom tab, lets pending work run, then returns the fragment the frame now holds.
     */
    private static Fragment tab(Main4Activity home, int tab) throws Exception {
        ((BottomNavigationView) home.findViewById(R.id.navigation)).setSelectedItemId(tab);
        TestSupport.settle();
        return home.getSupportFragmentManager().findFragmentById(R.id.frame_layout);
    }

    @Test
    public void screensOfAUserTheServerNoLongerHasOpenAndTheirTapsAwardNothing() throws Exception {
        String email = TestSupport.signIn(100);
        // The user is removed before openAll, so each screen's first balance request finds no such
        // user.
        synchronized (SpinServer.class) {
            SpinServer.users.remove(email);
        }
        Map<String, Activity> screens = openAll();
        TestSupport.settle();

        Main4Activity home = (Main4Activity) screens.get("Main4Activity");
        Fragment earn = home.getSupportFragmentManager().findFragmentById(R.id.frame_layout);
        // With no balance loaded, each earning control is expected to answer "Try again" and
        // credit nothing.
        earn.getView().findViewById(R.id.dail).performClick();
        assertEquals("Try again", ShadowToast.getTextOfLatestToast());
        earn.getView().findViewById(R.id.watchande).performClick();
        assertEquals("Try again", ShadowToast.getTextOfLatestToast());
        screens.get("Vidoess").findViewById(R.id.play).performClick();
        assertEquals("Try again", ShadowToast.getTextOfLatestToast());
        screens.get("ClcEarn1").findViewById(R.id.imageView3).performClick();
        assertEquals("Try again", ShadowToast.getTextOfLatestToast());
        ((DailyCheckin) screens.get("DailyCheckin")).cl(null);
        // The cl handlers are called directly with a null view. The check-in one reports that its
        // video is still loading, and the next two must simply not throw.
        assertEquals("Video loading please wait ", ShadowToast.getTextOfLatestToast());
        ((WatchVideos) screens.get("WatchVideos")).cl(null);
        ((EarnImpress) screens.get("EarnImpress")).cl(null);
        screens.get("RedeemActivity").findViewById(R.id.button).performClick();
        assertEquals("No Sufficient Points to redeem", ShadowToast.getTextOfLatestToast());
        tab(home, R.id.action_item2).getView().findViewById(R.id.button).performClick();
        assertEquals("No Sufficient Points to redeem", ShadowToast.getTextOfLatestToast());
        tab(home, R.id.action_item3);
        // A minute of simulated time runs first, so any delayed award has had time to land. The
        // user must still be absent, meaning no tap or tab put the account back on the server.
        TestSupport.idleFor(60);
        assertNull(TestSupport.user(email));
    }
}
