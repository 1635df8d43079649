/*
 * Starts SpinServer, then opens the app's launcher activity the way Android would and follows it
 * one step to the next activity. It then prints that activity's class name and every visible text
 * on its screen.
 */
package prirazo.paytmpaisa.spintowin;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start command (README): the server replacement, then the launcher activity as Android starts it. */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        // The device id is set so the screens reached at launch can read one.
        TestSupport.startServer();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("device-1");
        // The launcher intent comes from the package manager, so the activity tested is whichever
        // one the manifest declares.
        Activity launcher = TestSupport.open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        TestSupport.await(() -> shadowOf(launcher).peekNextStartedActivity() != null);
        Activity reached = TestSupport.open(shadowOf(launcher).getNextStartedActivity());
        // A condition that is true at once idles the main looper a single time, so the reached
        // activity's first posted work runs before printing.
        TestSupport.await(() -> true);
        System.out.println("Reached " + reached.getClass().getSimpleName() + ", showing:");
        print(reached.getWindow().getDecorView());
    }

    /**
     * Walks the view tree depth-first and prints each shown TextView, putting the hint in brackets
     * when the text is empty.
     */
    private static void print(View view) {
        if (view instanceof TextView && view.isShown()) {
            TextView text = (TextView) view;
            System.out.println("  " + (text.getText().length() > 0 ? text.getText() : "[" + text.getHint() + "]"));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
