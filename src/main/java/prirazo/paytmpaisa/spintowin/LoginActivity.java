/*
 * Signs a user in against the server and records the session locally. login posts the trimmed
 * email and password. On a "success" reply it stores a logged-in flag and the email in the
 * "myloginapp" preferences, which other screens read to identify the user, then opens
 * Main4Activity. Other handlers open the terms screen, a pre-filled support email, and the device
 * check that comes before registration.
 */
package prirazo.paytmpaisa.spintowin;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.AppCompatButton;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

/**
 * Registers itself as the login button's click listener, so onClick runs login.
 */
public class LoginActivity extends android.support.v7.app.AppCompatActivity implements View.OnClickListener {

    //defining view objects
    private EditText emailInput;
    private EditText passwordInput;
    private AppCompatButton loginButton;


    //boolean to save user login status
    private boolean loggedIn = false;

    /**
     * Opens the terms and conditions screen.
     */
    public void onClick111(View view) {
        startActivity(new Intent(this, TermsandConditions.class));
    }

    /**
     * Opens a mailto intent with a preset subject; ActivityNotFoundException is caught so a device
     * with no mail app does nothing.
     */
    public void onClick1111(View view) {
        try {
            Intent email = new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:support@appserver.example"));
            email.putExtra(Intent.EXTRA_SUBJECT, "Add YOur username ");
            startActivity(email);
        } catch (ActivityNotFoundException anfe) {
        }
    }
    /**
     * validating login
     */
    private void login() {
        //Getting values from edit texts
        final String email = emailInput.getText().toString().trim();
        final String password = passwordInput.getText().toString().trim();

        //Creating a string request
        com.android.volley.toolbox.StringRequest stringRequest = new com.android.volley.toolbox.StringRequest(Request.Method.POST, "http://appserver.example/spin/login.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Any body other than "success", ignoring case, is treated as bad
                        // credentials.
                        if (response.equalsIgnoreCase("success")) {
                            SharedPreferences.Editor editor = getSharedPreferences("myloginapp", MODE_PRIVATE).edit();
                            editor.putBoolean("loggedin",true);
                            editor.putString("email",email);
                            // commit writes synchronously, so the email is saved before
                            // Main4Activity and later screens read it.
                            editor.commit();
                            // This activity isn't finished, so Back returns to the login form.
                            startActivity(new Intent(LoginActivity.this, Main4Activity.class));
                        } else {

                            //If the server response is not success
                            //Displaying an error message on toast //
                            Toast.makeText(LoginActivity.this, "Invalid username or password", Toast.LENGTH_LONG).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    // Empty, so network failures give the user no feedback.
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                //Creating parameters
                Map<String, String> params = new HashMap<>();

                //Adding parameters
                params.put("email", email);
                // The trimmed values are captured as finals so getParams can read them when the
                // request body is built.
                params.put("password", password);
                //Returning parameters

                return params;
            }
        };

        //Adding request to the queue
        com.android.volley.toolbox.Volley.newRequestQueue(this).add(stringRequest);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        //Initializing views
        emailInput = (EditText) findViewById(R.id.editTextEmail);
        passwordInput = (EditText) findViewById(R.id.editTextPassword);
        loginButton = (AppCompatButton) findViewById(R.id.buttonLogin);
        //Adding click listener
        loginButton.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        //In onresume fetching value from sharedpreference
        SharedPreferences sharedPreferences = getSharedPreferences("myloginapp", Context.MODE_PRIVATE);

        //Fetching the boolean value form sharedpreferences
        loggedIn = sharedPreferences.getBoolean("loggedin", false);


    }

    @Override
    public void onClick(View view) {
        //Calling the login function
        login();

    }




    /**
     * Registration starts with IMEICheque's device check rather than opening the register screen
     * directly.
     */
    public void reg(View view) {
        startActivity(new Intent(this,IMEICheque.class));
    }
}
