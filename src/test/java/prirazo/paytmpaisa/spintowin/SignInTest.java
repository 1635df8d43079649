/*
 * Covers launch, login, device check, phone sign-up and registration, driving each activity
 * through Robolectric against SpinServer. setUp gives every test its own device id and a
 * signed-out Firebase state. Tests then type into fields, click and await the app's background
 * answers. They check the toast, the activities started, the session the app saved in the
 * "myloginapp" preferences and the user row held by the server. Fresh emails and numbers from
 * TestSupport keep each test's users apart on the shared server.
 */
package prirazo.paytmpaisa.spintowin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    /**
     * The Robolectric application of the current test, used for preferences, permissions and
     * system services.
     */
    private Application app;
    /**
     * The device id given to the telephony shadow, which sign-up stores and the device check
     * compares against.
     */
    private String deviceId;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        app = RuntimeEnvironment.getApplication();
        // The phone-state permission is granted so the app may read the device id set just below.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // A unique id per test keeps a device registered by one test from being seen as taken in
        // another.
        deviceId = "device-" + TestSupport.newNumber();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(deviceId);
        // Signing out resets any Firebase user left by an earlier test.
        FirebaseAuth.getInstance().signOut();
    }

    /**
     * The same preferences file that TestSupport.signIn fills and the app reads as its session.
     */
    private SharedPreferences session() {
        return app.getSharedPreferences("myloginapp", Context.MODE_PRIVATE);
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Fills the register screen with a new mobile number and taps Register. */
    private static void register(Activity register, String email, String password) {
        // The field with id editTextEmail receives a fresh "+91" number, so every call registers a
        // new mobile number even when the email repeats.
        type(register, R.id.editTextUserName, email);
        type(register, R.id.editTextPassword, password);
        type(register, R.id.editTextEmail, "+91" + TestSupport.newNumber());
        register.findViewById(R.id.buttonRegister).performClick();
    }

    @Test
    public void launchStoresTheTimerAndOpensLoginForANewUserAndHomeForASignedInOne() throws Exception {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        TestSupport.await(() -> shadowOf(splash).peekNextStartedActivity() != null);
        // The splash stores "2" under "timer" before opening the next screen.
        assertEquals("2", session().getString("timer", null));
        assertEquals(Collections.singletonList(".LoginActivity"), TestSupport.started(splash));

        // signIn(0) writes loggedin=true into the session, so this second launch goes home instead
        // of to login.
        TestSupport.signIn(0);
        Splash again = Robolectric.buildActivity(Splash.class).setup().get();
        TestSupport.await(() -> shadowOf(again).peekNextStartedActivity() != null);
        assertEquals(Collections.singletonList(".Main4Activity"), TestSupport.started(again));
    }

    @Test
    public void launchWithAnotherVersionThanTheServersAsksForTheUpdate() throws Exception {
        // Setting the installed versionCode to 2 makes it differ from the version the server
        // reports, which triggers the update toast and a store link.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        TestSupport.await(() -> shadowOf(splash).peekNextStartedActivity() != null);
        assertEquals("Update the app to Continue ", ShadowToast.getTextOfLatestToast());
        assertEquals("market://details?id=prirazo.paytmpaisa.spintowin",
                shadowOf(splash).getNextStartedActivity().getDataString());
    }

    @Test
    public void loginWithTheRightPasswordAsTypedAtSignUpSavesTheSessionAndOpensHomeWithThePoints() throws Exception {
        // The email has capital letters, so the login below must match it exactly as typed at
        // sign-up.
        String email = "Meena" + TestSupport.newNumber() + "@Bar.example";
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        register(register, email, "Lotus5X");
        TestSupport.await(() -> shadowOf(register).peekNextStartedActivity() != null);
        assertEquals(Collections.singletonList(".Main4Activity"), TestSupport.started(register));
        HashMap<String, String> data = new HashMap<>();
        data.put("email", email);
        data.put("ServerData", "25.0");
        // The balance is set to 25.0 on the server, and clearing the session next forces login to
        // fetch it again.
        new PostRequestHandler().sendPostRequest("http://app-backend.example/spin/upsa.php", data);
        session().edit().clear().commit();

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.editTextEmail, email);
        // A wrong password yields the toast and starts no activity.
        type(login, R.id.editTextPassword, "wrong");
        login.findViewById(R.id.buttonLogin).performClick();
        TestSupport.await(() -> "Invalid username or password".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Collections.emptyList(), TestSupport.started(login));

        type(login, R.id.editTextPassword, "Lotus5X");
        login.findViewById(R.id.buttonLogin).performClick();
        TestSupport.await(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(Collections.singletonList(".Main4Activity"), TestSupport.started(login));
        // A successful login saves the email and loggedin=true, which is what lets the home screen
        // below show the server balance "Points: 25.0".
        assertEquals(email, session().getString("email", null));
        assertTrue(session().getBoolean("loggedin", false));
        Main4Activity home = Robolectric.buildActivity(Main4Activity.class).setup().get();
        TextView points = home.findViewById(R.id.bal);
        TestSupport.await(() -> points.getText().toString().equals("Points: 25.0"));
    }

    @Test
    public void deviceCheckSendsARegisteredDeviceBackToLoginAndANewOneToSignUp() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // reg is called directly as the click handler, with a null view.
        login.reg(null);
        Activity check = TestSupport.open(shadowOf(login).getNextStartedActivity());
        TestSupport.await(() -> shadowOf(check).peekNextStartedActivity() != null);
        // An unknown device id sends the check screen on to the sign-up activity.
        assertEquals(Collections.singletonList(".MainActivity"), TestSupport.started(check));

        HashMap<String, String> data = new HashMap<>();
        data.put("email", TestSupport.newEmail());
        data.put("password", "secret");
        data.put("ServerData", "0.0");
        data.put("AccountNumber", "+91" + TestSupport.newNumber());
        // Registering another user with this device id under "invite" marks the device as taken
        // for the next check.
        data.put("invite", deviceId);
        new PostRequestHandler().sendPostRequest("http://app-backend.example/spin/register.php", data);
        IMEICheque again = Robolectric.buildActivity(IMEICheque.class).setup().get();
        TestSupport.await(() -> shadowOf(again).peekNextStartedActivity() != null);
        assertEquals("Device is already registered with other number", ShadowToast.getTextOfLatestToast());
        assertEquals(Collections.singletonList(".LoginActivity"), TestSupport.started(again));
        assertTrue(again.isFinishing());

        // With no device id, the check shows a failure toast and finishes without starting
        // anything.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(null);
        IMEICheque unknown = Robolectric.buildActivity(IMEICheque.class).setup().get();
        TestSupport.await(unknown::isFinishing);
        assertEquals("Device check failed, please try again", ShadowToast.getTextOfLatestToast());
        assertEquals(Collections.emptyList(), TestSupport.started(unknown));
    }

    /**
     * Takes the newest log line of the PhoneAuthProvider tag and returns its last six characters
     * as the sent code.
     */
    private static String sentCode() {
        String log = ShadowLog.getLogsForTag("PhoneAuthProvider").get(ShadowLog.getLogsForTag("PhoneAuthProvider").size() - 1).msg;
        return log.substring(log.length() - 6);
    }

    @Test
    public void phoneSignUpChecksTheFieldsAndTheCodeThenRegistersTheDevice() throws Exception {
        MainActivity signUp = Robolectric.buildActivity(MainActivity.class).setup().get();
        EditText phone = signUp.findViewById(R.id.field_phone_number);
        EditText code = signUp.findViewById(R.id.field_verification_code);
        TextView detail = signUp.findViewById(R.id.detail);
        Button send = signUp.findViewById(R.id.button_start_verification);
        send.performClick();
        // Clicking with an empty phone field only sets an error on that field.
        assertEquals("Invalid phone number.", phone.getError().toString());

        String email = TestSupport.newEmail();
        type(signUp, R.id.editTextUserName, email);
        type(signUp, R.id.editTextPassword, "Secret");
        phone.setText(TestSupport.newNumber());
        // The phone field is given focus before sending, as when a user has just typed into it.
        shadowOf(signUp).setCurrentFocus(phone);
        send.performClick();
        TestSupport.await(() -> detail.getText().toString().equals("Code sent"));
        assertTrue(code.isEnabled());

        signUp.findViewById(R.id.button_verify_phone).performClick();
        // Verifying with an empty code field sets an error and sends nothing.
        assertEquals("Cannot be empty.", code.getError().toString());

        String right = sentCode();
        // Picks a six-digit code that surely differs from the sent one: "000001" when the sent
        // code is "000000", and "000000" otherwise.
        code.setText(right.equals("000000") ? "000001" : "000000");
        signUp.findViewById(R.id.button_verify_phone).performClick();
        TestSupport.await(() -> detail.getText().toString().equals("Sign-in failed"));
        assertEquals("Invalid code.", code.getError().toString());

        code.setText(right);
        signUp.findViewById(R.id.button_verify_phone).performClick();
        TestSupport.await(() -> TestSupport.user(email) != null && shadowOf(signUp).peekNextStartedActivity() != null);
        // On success the server row stores the device id under "invite" and the "+91" number under
        // "address", and the same number is saved in the session.
        assertEquals(deviceId, TestSupport.user(email).get("invite"));
        assertEquals("+91" + phone.getText(), TestSupport.user(email).get("address"));
        assertEquals(email, session().getString("email", null));
        assertEquals("+91" + phone.getText(), session().getString("mobilenumber", null));
        assertEquals(Collections.singletonList(".Main4Activity"), TestSupport.started(signUp));

        // Signing out lets the second attempt go through phone verification again from the start.
        FirebaseAuth.getInstance().signOut();
        MainActivity twice = Robolectric.buildActivity(MainActivity.class).setup().get();
        type(twice, R.id.editTextUserName, email);
        // The email repeats while the number is new, so the refusal comes from the existing user
        // and the screen stays open.
        type(twice, R.id.editTextPassword, "secret");
        EditText twicePhone = twice.findViewById(R.id.field_phone_number);
        twicePhone.setText(TestSupport.newNumber());
        shadowOf(twice).setCurrentFocus(twicePhone);
        twice.findViewById(R.id.button_start_verification).performClick();
        TextView twiceDetail = twice.findViewById(R.id.detail);
        TestSupport.await(() -> twiceDetail.getText().toString().equals("Code sent"));
        ((EditText) twice.findViewById(R.id.field_verification_code)).setText(sentCode());
        twice.findViewById(R.id.button_verify_phone).performClick();
        TestSupport.await(() -> "Username or Mobile number already exits".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Collections.emptyList(), TestSupport.started(twice));
        assertFalse(twice.isFinishing());
    }

    @Test
    public void registerOpensHomeForANewUserAndRefusesAnExistingOne() throws Exception {
        LogReg start = Robolectric.buildActivity(LogReg.class).setup().get();
        // register is called directly as the click handler, with a null view, and the started
        // intent is then opened.
        start.register(null);
        Activity register = TestSupport.open(shadowOf(start).getNextStartedActivity());
        String email = TestSupport.newEmail();
        register(register, email, "secret");
        TestSupport.await(() -> shadowOf(register).peekNextStartedActivity() != null);
        assertEquals(Arrays.asList(".Main4Activity"), TestSupport.started(register));
        // A new user starts with "vc" at "0.0".
        assertEquals("0.0", TestSupport.user(email).get("vc"));
        assertEquals(email, session().getString("email", null));

        RegisterActivity again = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        register(again, email, "secret");
        // A repeated email gets the refusal toast, and the session saved by the first registration
        // is cleared: the email is gone and loggedin is false.
        TestSupport.await(() -> "Username already exits".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Collections.emptyList(), TestSupport.started(again));
        assertNull(session().getString("email", null));
        assertFalse(session().getBoolean("loggedin", false));
    }
}
