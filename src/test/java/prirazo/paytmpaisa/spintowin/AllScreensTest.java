package prirazo.paytmpaisa.spintowin;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AllScreensTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
    }

    @Test
    public void everyActivityInTheManifestOpensForASignedInUser() throws Exception {
        TestSupport.signIn(100);
        ActivityInfo[] activities = RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo("prirazo.paytmpaisa.spintowin", PackageManager.GET_ACTIVITIES).activities;
        assertTrue(activities.length >= 26);
        for (ActivityInfo info : activities) {
            Intent intent = new Intent().setClassName(info.packageName, info.name).putExtra("timr", "1");
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(info.name);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            assertNotNull(info.name, activity.findViewById(android.R.id.content));
            assertTrue(info.name, ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildCount() > 0);
        }
    }
}
