package prirazo.paytmpaisa.spintowin;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import spinserver.SpinServer;

/** Shared steps of the tests: the server replacement, a signed-in user, and waiting for the app's background work. */
class TestSupport {
    private static final AtomicInteger users = new AtomicInteger();

    static void startServer() throws Exception {
        SpinServer.start();
    }

    /** A new email, unique in this JVM, so that tests share the server without meeting. */
    static String newEmail() {
        return "user" + users.incrementAndGet() + "@mail.example";
    }

    /** A new ten-digit mobile number, unique in this JVM. */
    static String newNumber() {
        return Long.toString(9000000000L + users.incrementAndGet());
    }

    /** Registers a user on the server as MainActivity does and stores the session it saves. */
    static String signIn(float points) {
        String email = newEmail();
        HashMap<String, String> data = new HashMap<>();
        data.put("email", email);
        data.put("password", "secret");
        data.put("ServerData", Float.toString(points));
        data.put("AccountNumber", "+91" + newNumber());
        new PostRequestHandler().sendPostRequest("http://app-backend.example/spin/register.php", data);
        RuntimeEnvironment.getApplication().getSharedPreferences("myloginapp", Context.MODE_PRIVATE).edit()
                .putBoolean("loggedin", true).putString("email", email).putString("mobilenumber", "+919876543210")
                .putString("countnu", "1000000").putString("share", "1").putString("rate", "1").putString("sub", "1")
                .putString("timer", "2").commit();
        return email;
    }

    static Map<String, String> user(String email) {
        synchronized (SpinServer.class) {
            Map<String, String> user = SpinServer.users.get(email);
            return user == null ? null : new HashMap<>(user);
        }
    }

    static float points(String email) {
        return Float.parseFloat(user(email).get("vc"));
    }

    /** What the history rows of this user say was earned, oldest first. */
    static List<String> history(String email) {
        List<String> earned = new ArrayList<>();
        synchronized (SpinServer.class) {
            for (Map<String, String> row : SpinServer.history) {
                if (row.get("name").equals(email)) {
                    earned.add(row.get("email"));
                }
            }
        }
        return earned;
    }

    /**
     * Runs the main looper until the condition holds, for 15 s at most: the app's requests and tasks finish on
     * other threads. (Counted in sleeps: the clock of the app's package follows the looper.)
     */
    static void await(Callable<Boolean> condition) throws Exception {
        for (int wait = 0; wait < 1500; wait++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out waiting");
    }

    /** Runs the main looper for about a second, so that requests whose answers change nothing seen are answered. */
    static void settle() throws Exception {
        int[] rounds = {0};
        await(() -> ++rounds[0] > 100);
    }

    /** Lets time pass on the main looper's clock, which the app's clock follows (robolectric.properties). */
    static void idleFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Creates, starts and resumes the activity that the intent names, as Android would. */
    @SuppressWarnings("unchecked")
    static Activity open(Intent intent) throws ClassNotFoundException {
        Class<?> type = Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity((Class<? extends Activity>) type, intent).setup().get();
    }

    /** The activities this one started since the last call, by class name, oldest first. */
    static List<String> started(Activity activity) {
        List<String> names = new ArrayList<>();
        for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
            names.add(0, intent.getComponent() == null ? intent.getAction() : intent.getComponent().getShortClassName());
        }
        return names;
    }
}
