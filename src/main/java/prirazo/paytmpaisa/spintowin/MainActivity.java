/*
 * Handles phone-number sign-in with Firebase phone authentication, then registers the account on
 * the backend and moves to Main4Activity. The start button passes "+91" plus the typed number to
 * verifyPhone. The callbacks either store the verification id and resend token when a code is
 * sent, or complete with a credential; both paths reach signInWithCredential. A successful sign-in
 * saves the session in the "myloginapp" preferences and calls register, whose task either opens
 * the home screen or rolls the session back and signs out. applyUiState maps the STATE_ constants
 * to enabled views and status text, and leaves for Main4Activity whenever it is given a user.
 */
package prirazo.paytmpaisa.spintowin;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseException;
import com.google.firebase.FirebaseTooManyRequestsException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Request code used by ensurePhonePermission and matched in onRequestPermissionsResult.
     */
    private static final int REQUEST_READ_PHONE_STATE= 2;
    /**
     * Bundle key under which verifyInProgress survives activity recreation.
     */
    private static final String KEY_VERIFY_IN_PROGRESS = "key_verify_in_progress";

    /**
     * UI states understood by applyUiState; only updateUiToken passes STATE_VERIFY_SUCCESS
     * together with a credential.
     */
    private static final int STATE_INITIALIZED = 1;
    private static final int STATE_CODE_SENT = 2;
    private static final int STATE_VERIFY_FAILED = 3;
    private static final int STATE_VERIFY_SUCCESS = 4;
    private static final int STATE_SIGNIN_FAILED = 5;
    private static final int STATE_SIGNIN_SUCCESS = 6;
    /**
     * Stays null until READ_PHONE_STATE is granted; register sends it as the "invite" field.
     */
    String deviceId;
    /**
     * Set when a verification request goes out and cleared on completion or failure, but not on
     * onCodeSent; onStart restarts verification while it is true.
     */
    private boolean verifyInProgress = false;
    ProgressBar progressBar;
    private Button signOutButton,startButton,verifyButton,resendButton;
    private EditText userNameField,phoneField,codeField,passwordField;
    private ViewGroup phoneAuthFields,signedInButtons;
    TelephonyManager telephonyManager;
    private TextView statusText,detailText;
    private FirebaseAuth auth;
    /**
     * Comes from onCodeSent; verifyCode needs it to build a credential from the typed code.
     */
    private String verificationId;
    /**
     * Comes from onCodeSent and lets resendVerificationCode force a new SMS for the same number.
     */
    private PhoneAuthProvider.ForceResendingToken resendToken;
    private PhoneAuthProvider.OnVerificationStateChangedCallbacks callbacks;

    /**
     * Thin wrappers that let callers pass either a user or a credential to applyUiState.
     */
    private void updateUiState(int uiState, FirebaseUser user) {
        applyUiState(uiState, user, null);
    }
    private void updateUiToken(int uiState, PhoneAuthCredential cred) {
        applyUiState(uiState, null, cred);
    }
    /**
     * A present user leads to the signed-in state, which leaves this screen; otherwise the form is
     * reset to its initial state.
     */
    private void onUserChanged(FirebaseUser user) {
        if (user != null) {
            updateUiState(STATE_SIGNIN_SUCCESS, user);
        } else {
            showState(STATE_INITIALIZED);
        }
    }

    /**
     * The first switch sets which inputs are enabled and the detail text for the state; the user
     * check after it decides whether to stay on this screen at all.
     */
    private void applyUiState(int uiState, FirebaseUser user,  PhoneAuthCredential cred) {
        switch (uiState) {
            case STATE_INITIALIZED:
                enableViews(startButton, phoneField);
                disableViews(verifyButton, resendButton, codeField);
                detailText.setText(null);
                break;
            case STATE_CODE_SENT:
                enableViews(verifyButton, resendButton, phoneField, codeField);
                disableViews(startButton);
                detailText.setText(R.string.status_code_sent);
                detailText.setTextColor(Color.parseColor("#43a047"));
                break;
            case STATE_VERIFY_FAILED:
                enableViews(startButton, verifyButton, resendButton, phoneField, codeField);
                detailText.setText(R.string.status_verification_failed);
                detailText.setTextColor(Color.parseColor("#dd2c00"));
                progressBar.setVisibility(View.INVISIBLE);
                break;
            case STATE_VERIFY_SUCCESS:
                disableViews(startButton, verifyButton, resendButton, phoneField, codeField);
                detailText.setText("Verfication Sucessfull");
                detailText.setTextColor(Color.parseColor("#43a047"));
                progressBar.setVisibility(View.INVISIBLE);
                // The credential is null when called through showState; only the auto-verification
                // callback passes one, so only that path fills codeField.
                if (cred != null) {
                    if (cred.getSmsCode() != null) {
                        codeField.setText(cred.getSmsCode());
                    } else {
                        // Used when the credential carries no SMS code, so the field shows a
                        // notice instead of digits.
                        codeField.setText(R.string.instant_validation);
                        codeField.setTextColor(Color.parseColor("#4bacb8"));
                    }
                }

                break;
            case STATE_SIGNIN_FAILED:
                detailText.setText(R.string.status_sign_in_failed);
                detailText.setTextColor(Color.parseColor("#dd2c00"));
                progressBar.setVisibility(View.INVISIBLE);
                break;
            case STATE_SIGNIN_SUCCESS:
                statusText.setText(R.string.signed_in);
                break;
            default:
                break;
        }

        // With no user the phone form is shown and the status reads signed out, even after a
        // successful verification that has not signed in yet.
        if (user == null) {
            phoneAuthFields.setVisibility(View.VISIBLE);
            signedInButtons.setVisibility(View.GONE);

            statusText.setText(R.string.signed_out);
        } else {
            phoneAuthFields.setVisibility(View.GONE);
            // Any state that arrives with a signed-in user opens the home screen and finishes this
            // one, so Back does not return here.
            startActivity(new Intent(MainActivity.this, Main4Activity.class));
            finish();
        }
    }
    private void signInWithCredential(PhoneAuthCredential credential) {
        // Passing the activity scopes the listener to it, so it is removed when the activity
        // stops.
        auth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            // Must run while the text fields still hold the values, since the
                            // session and the registration read them.
                            saveSessionAndRegister();
                            Log.d("PhoneAuthActivity", "signInWithCredential:success");
                            // the registration's answer opens the home screen
                            statusText.setText(R.string.signed_in);
                        } else {
                            Log.w("PhoneAuthActivity", "signInWithCredential:failure", task.getException());
                            if (task.getException() instanceof FirebaseAuthInvalidCredentialsException) {
                                codeField.setError("Invalid code.");
                            }
                            // showState re-reads the current user, which after a failed sign-in is
                            // normally null, so the phone form stays visible.
                            showState(STATE_SIGNIN_FAILED);
                        }
                    }
                });
    }
    private void verifyPhone(String phoneNumber) {
        // Waits up to 60 seconds for automatic code retrieval; the results arrive through
        // callbacks.
        PhoneAuthProvider.getInstance().verifyPhoneNumber(phoneNumber, 60, TimeUnit.SECONDS, this, callbacks);

        verifyInProgress = true;
        statusText.setVisibility(View.INVISIBLE);
    }
    private void resendVerificationCode(String phoneNumber,
                                        PhoneAuthProvider.ForceResendingToken token) {
        // Passing the stored token asks for a new code for the same number; the token is null if
        // no code has been sent yet.
        PhoneAuthProvider.getInstance().verifyPhoneNumber(
                phoneNumber, 60, TimeUnit.SECONDS, this, callbacks, token);
    }
    private void verifyCode(String verificationId, String code) {
        PhoneAuthCredential credential = PhoneAuthProvider.getCredential(verificationId, code);
        signInWithCredential(credential);
    }

    private void enableViews(View... views) {
        for (View v : views) {
            v.setEnabled(true);
        }
    }

    /**
     * Disable all views in `views`.
     */
    private void disableViews(View... views) {
        for (View v : views) {
            v.setEnabled(false);
        }
    }
    /**
     * Uses whoever is signed in right now, so a signed-in user makes any state leave this screen.
     */
    private void showState(int uiState) {
        FirebaseUser user = auth.getCurrentUser();
        applyUiState(uiState, user, null);
    }
    private void signOut() {
        auth.signOut();
        showState(STATE_INITIALIZED);
    }

    /**
     * Only emptiness is checked, so any non-empty text such as "12" passes.
     */
    private boolean isPhoneValid() {
        boolean valid = true;
        String phone = phoneField.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            phoneField.setError("Invalid phone number.");
            valid = false;
        }
        return valid;
    }
    /**
     * Stores the session before the network call so the home screen finds it; register's task
     * clears the login flag and email again if the backend rejects the account.
     */
    private void saveSessionAndRegister(){
        SharedPreferences sharedPreferences = getSharedPreferences("myloginapp", Context.MODE_PRIVATE);

        // Creating editor to store values to shared preferences
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("loggedin", true);
        // Trimmed and lowercased, the same form that register sends, so the stored key matches the
        // backend account.
        editor.putString("email", userNameField.getText().toString().trim().toLowerCase());
        editor.putString("mobilenumber", "+91"+phoneField.getText().toString().trim().toLowerCase());
        editor.putString("countnu", "1000000");
        // Main4Activity reads "share", "rate" and "sub" from these preferences; each starts at "1"
        // for a new account.
        editor.putString("share", "1");
        editor.putString("rate", "1");
        editor.putString("sub", "1");

        // commit writes synchronously, so the values are stored before the registration request
        // starts.
        editor.commit();
        // "" + 0.0 gives "0.0", the starting balance; the phone field gets the same "+91" prefix
        // as the stored mobile number.
        register(userNameField.getText().toString().trim().toLowerCase()
                , passwordField.getText().toString().trim().toLowerCase(),
                "" + 0.0,
                "+91" + phoneField.getText().toString().trim().toLowerCase(),
                deviceId);
    }
    private void register(String email, String password, String serverData, String accountNumber,  String invite) {


        // Shows a blocking progress dialog, posts the five fields on a background thread, and acts
        // on the returned text on the main thread.
        class RegisterUser extends AsyncTask<String, Void, String> {

            ProgressDialog progressDialog;
            PostRequestHandler postRequestHandler = new PostRequestHandler();


            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The last two arguments make the dialog indeterminate and cancelable.
                progressDialog = ProgressDialog.show(MainActivity.this, "Please Wait",null, true,true);

            }


            @Override
            protected String doInBackground(String... params) {

                // Creating HashMap
                HashMap<String, String> hashMap = new HashMap<>();

                // Adding All values to HashMap
                hashMap.put("email", params[0]);
                // Positions must match the order of the execute arguments below: email, password,
                // server data, account number, invite.
                hashMap.put("password", params[1]);
                hashMap.put("ServerData", params[2]);
                hashMap.put("AccountNumber", params[3]);
                hashMap.put("invite", params[4]);

                // The text this returns is what onPostExecute judges.
                return postRequestHandler.sendPostRequest("http://app-backend.example/spin/register.php", hashMap);
            }

            @Override
            protected void onPostExecute(String result) {

                super.onPostExecute(result);

                progressDialog.dismiss();

                // The backend's text is shown as is before it is checked.
                Toast.makeText(getApplicationContext(), result, Toast.LENGTH_LONG).show();
                if(result.equals("oops! Please try again!") || result.isEmpty()){
                    // no account was made: the session saved before the request does not stand
                    getSharedPreferences("myloginapp", Context.MODE_PRIVATE).edit().putBoolean("loggedin", false).remove("email").commit();
                    auth.signOut();
                    // An empty answer gets a generic retry message, while the backend's failure
                    // text is reported as a duplicate username or number.
                    Toast.makeText(MainActivity.this,result.isEmpty() ? "Please try again" : "Username or Mobile number already exits",Toast.LENGTH_SHORT).show();
                }else{
                    // Any other answer counts as success.
                    Intent login = new Intent(MainActivity.this, Main4Activity.class);
                    startActivity(login);
                    finish();
                }

            }
        }




        // Creating AsyncTask object.
        RegisterUser ru = new RegisterUser();

        // Passing email, password, server data, account number and invite
        ru.execute(email,password,serverData,accountNumber,invite);
    }
    /**
     * Returns true when the permission is already granted or the device is below Android 6, where
     * no runtime request exists. Otherwise it requests the permission and returns false, and the
     * answer arrives in onRequestPermissionsResult.
     */
    public boolean ensurePhonePermission() {
        boolean isRequestPermissionRequired = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && PackageManager.PERMISSION_GRANTED != checkSelfPermission(Manifest.permission.READ_PHONE_STATE)) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, REQUEST_READ_PHONE_STATE);
            isRequestPermissionRequired = false;
        }
        return isRequestPermissionRequired;
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_start_verification:
                if (!isPhoneValid()) {
                    return;
                }
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                View view = getCurrentFocus();
                // Hides the keyboard from the focused view before the progress bar appears.
                imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                progressBar.setVisibility(View.VISIBLE);
                // Numbers are prefixed with "+91", e.g. "9000000000" becomes "+919000000000".
                verifyPhone("+91" + phoneField.getText().toString());
                break;
            case R.id.button_verify_phone:
                String code = codeField.getText().toString();
                if (TextUtils.isEmpty(code)) {
                    codeField.setError("Cannot be empty.");
                    return;
                }

                // Uses the id saved by onCodeSent with the typed code.
                verifyCode(verificationId, code);
                break;
            case R.id.button_resend:
                // Builds the same "+91" number as the start button, so the resend targets the
                // number that was first verified.
                resendVerificationCode("+91" + phoneField.getText().toString(), resendToken);
                break;
            case R.id.sign_out_button:
                signOut();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xmh);
        // deviceId is read here only if the permission is already held; otherwise
        // onRequestPermissionsResult reads it later.
        if(ensurePhonePermission()){
            telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            deviceId = telephonyManager.getDeviceId();
            Toast.makeText(this, deviceId+"", Toast.LENGTH_SHORT).show();
        }

        if (savedInstanceState != null) {
            // The framework calls onRestoreInstanceState only after onStart; calling it here
            // restores verifyInProgress before onStart checks it.
            onRestoreInstanceState(savedInstanceState);
        }
        userNameField = (EditText) findViewById(R.id.editTextUserName);
        passwordField = (EditText) findViewById(R.id.editTextPassword);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        phoneAuthFields = (ViewGroup) findViewById(R.id.phone_auth_fields);
        signedInButtons = (ViewGroup) findViewById(R.id.signed_in_buttons);
        statusText = (TextView) findViewById(R.id.status);
        detailText = (TextView) findViewById(R.id.detail);

        phoneField = (EditText) findViewById(R.id.field_phone_number);
        codeField = (EditText) findViewById(R.id.field_verification_code);

        startButton = (Button) findViewById(R.id.button_start_verification);
        verifyButton = (Button) findViewById(R.id.button_verify_phone);
        resendButton = (Button) findViewById(R.id.button_resend);
        signOutButton = (Button) findViewById(R.id.sign_out_button);

        // One click handler serves all four buttons and tells them apart by view id.
        startButton.setOnClickListener(this);
        verifyButton.setOnClickListener(this);

        resendButton.setOnClickListener(this);
        signOutButton.setOnClickListener(this);
        auth = FirebaseAuth.getInstance();

        // Created here, before onStart can call verifyPhone, because every verification request
        // passes these callbacks.
        callbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {

            @Override
            public void onVerificationCompleted(PhoneAuthCredential credential) {
                verifyInProgress = false;

                // Shows the success state first, then signs in with the auto-retrieved credential.
                updateUiToken(STATE_VERIFY_SUCCESS, credential);
                signInWithCredential(credential);
            }

            @Override
            public void onVerificationFailed(FirebaseException e) {
                verifyInProgress = false;

                if (e instanceof FirebaseAuthInvalidCredentialsException) {
                    // An invalid-credential error here marks the phone number, not the code.
                    phoneField.setError("Invalid phone number.");
                } else if (e instanceof FirebaseTooManyRequestsException) {
                    Snackbar.make(findViewById(android.R.id.content), "Quota exceeded.",
                            Snackbar.LENGTH_SHORT).show();
                }

                // Re-enables every input so the user can retry or enter a code by hand.
                showState(STATE_VERIFY_FAILED);
            }

            @Override
            public void onCodeSent(String verificationId,
                                   PhoneAuthProvider.ForceResendingToken token) {
                // The qualified name is needed because the parameter shadows the field.
                MainActivity.this.verificationId = verificationId;
                resendToken = token;
                showState(STATE_CODE_SENT);
            }
        };

    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_READ_PHONE_STATE:
                // Denied or cancelled requests arrive as a non-granted result or an empty array,
                // and both leave deviceId null.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(getApplicationContext(), "Permission granted", Toast.LENGTH_SHORT).show();
                    // Not set in onCreate when the permission had to be requested first
                    if (telephonyManager == null) {
                        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                    }
                    // Sets deviceId so a later registration can send it as the invite field.
                    deviceId = telephonyManager.getDeviceId();
                } else {
                    Toast.makeText(getApplicationContext(), "Permission denied", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        verifyInProgress = savedInstanceState.getBoolean(KEY_VERIFY_IN_PROGRESS);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so a verification that was running when the activity was destroyed can be
        // restarted.
        outState.putBoolean(KEY_VERIFY_IN_PROGRESS, verifyInProgress);
    }

    @Override
    public void onStart() {
        super.onStart();
        FirebaseUser user = auth.getCurrentUser();
        // A user who is already signed in leaves for the home screen at once.
        onUserChanged(user);
        // Restarts a verification that was interrupted, but only when the phone field still holds
        // a number.
        if (verifyInProgress && isPhoneValid()) {
            verifyPhone("+91" + phoneField.getText().toString());
        }
    }
}
