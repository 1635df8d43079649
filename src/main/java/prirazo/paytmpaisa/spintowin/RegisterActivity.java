/*
 * Reads registration input, saves a logged-in session to the "myloginapp" preferences before
 * contacting the server, then posts the new account on a background task. A reply of "oops! Please
 * try again!" or an empty reply undoes the saved session and shows a toast; any other reply opens
 * Main4Activity. A separate link button opens LoginActivity.
 */
package prirazo.paytmpaisa.spintowin;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.util.HashMap;

public class RegisterActivity extends AppCompatActivity implements View.OnClickListener
{
    private EditText emailField;
    private EditText usernameField;
    private EditText passwordField;
    private Button registerButton;
    Button loginLinkButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        usernameField=(EditText)findViewById(R.id.editTextUserName);
        passwordField=(EditText)findViewById(R.id.editTextPassword);
        emailField=(EditText)findViewById(R.id.editTextEmail);
        registerButton=(Button)findViewById(R.id.buttonRegister);
        loginLinkButton=(Button)findViewById(R.id.btn_link_login);
        registerButton.setOnClickListener(this);
        loginLinkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent loginActivityIntent=new Intent(RegisterActivity.this,LoginActivity.class);
                startActivity(loginActivityIntent);
            }
        });
    }

    private void saveAndRegister(){

        // The session is committed before the server's outcome is known; onPostExecute clears it
        // again when registration fails.
        SharedPreferences wf=getSharedPreferences("myloginapp", MODE_PRIVATE);
        SharedPreferences.Editor e=wf.edit();
        e.putBoolean("loggedin",true);
        // The username field's text is what is stored and sent as "email"; the email field's text
        // goes out as AccountNumber.
        String email=usernameField.getText().toString().trim().toLowerCase();
        e.putString("email", email);
        // commit writes synchronously, so the session is on disk before the request starts.
        e.commit();
        // The password is trimmed and lowercased, so " Pass1" and "pass1" are sent as the same
        // value.
        String password=passwordField.getText().toString().trim().toLowerCase();
        // New accounts are sent a starting balance of "0.0".
        String ServerData = "0.0";
        String accountNumber=emailField.getText().toString().trim().toLowerCase();
        register(email,password,ServerData,accountNumber);
    }
    private  void register(String email,String password,String serverData,String accountNumber){
        // doInBackground reads params by position, so execute must keep the order email, password,
        // serverData, accountNumber.
        class RegisterUser extends AsyncTask<String,Void,String> {
            ProgressDialog loading;
            PostRequestHandler postRequestHandler = new PostRequestHandler();

            @Override
            protected String doInBackground(String... params) {
                HashMap<String, String> data = new HashMap<String, String>();
                data.put("email", params[0]);
                data.put("password", params[1]);
                data.put("ServerData", params[2]);
                data.put("AccountNumber",params[3]);
                String result = postRequestHandler.sendPostRequest("http://rewards.example/spin/register.php", data);
                return result;
            }
            @Override

            protected void onPreExecute() {
                super.onPreExecute();
                // Shown on the main thread before the background work starts, and cancelable by
                // the user; onPostExecute dismisses it.
                loading= ProgressDialog.show(RegisterActivity.this, "Please Wait", null, true, true);
            }
            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                loading.dismiss();
                // The exact reply "oops! Please try again!" is taken to mean the username is
                // taken, and an empty reply is treated as a generic failure.
                if (s.equals("oops! Please try again!") || s.isEmpty()) {
                    // no account was made: the session saved before the request does not stand
                    getSharedPreferences("myloginapp", MODE_PRIVATE).edit().putBoolean("loggedin",false).remove("email").commit();
                    Toast.makeText(RegisterActivity.this, s.isEmpty() ? "Please try again" : "Username already exits", Toast.LENGTH_SHORT).show();
                } else {
                    Intent profile = new Intent(RegisterActivity.this, Main4Activity.class);
                    startActivity(profile);
                }
            }
        }

        RegisterUser ru = new RegisterUser();
        ru.execute(email,password,serverData,accountNumber);
    }

    @Override
    public void onClick(View v) {
        // Only the register button reaches this handler, since the login link has its own
        // listener.
        if(v==registerButton){
            saveAndRegister();
        }
    }
}
