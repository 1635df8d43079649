/*
 * Spends points on a reward chosen on an earlier screen. onCreate reads the reward's title, price
 * and text from the intent and the signed-in email from preferences, then asks the server for the
 * balance. That reply sets points asynchronously, and until it arrives a redeem tap is refused. An
 * accepted tap lowers the local balance, posts the new total and a record holding the entered
 * account, then opens the home activity and closes this one.
 */
package prirazo.paytmpaisa.spintowin;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.text.DateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/* Completes a redeem request: takes its price in points and asks for the account to pay to */
public class Redeem extends AppCompatActivity {
    /**
     * Balance taken from the server's "vc" field. It stays null until fetchUserData's reply is
     * parsed, and it also stays null if that reply cannot be parsed.
     */
    Float points;
    String email;
    /**
     * New balance as text, sent by updatePoints. It is empty until a redeem is accepted.
     */
    String serverData = "";
    String title, exchange, shortdesc;
    int price;
    EditText accountInput;

    /**
     * Reads "vc" from the first element of the "result" array. On a JSON error it returns before
     * points is touched.
     */
    private void parseResponse(String response) {
        String serverPoints = "";
        try {
            JSONObject ob = new JSONObject(response).getJSONArray("result").getJSONObject(0);
            serverPoints = ob.getString("vc");
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        points = Float.parseFloat(serverPoints);
    }

    /**
     * Sends the email, URL-encoded into the query, to the server. Volley hands the reply to
     * parseResponse on the main thread, and a failed request leaves points null.
     */
    private void fetchUserData() {
        StringRequest stringRequest = new StringRequest("http://rewards.example/spin/select.php?id=" + Uri.encode(email),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        parseResponse(s);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                    }
                });
        Volley.newRequestQueue(getApplicationContext()).add(stringRequest);
    }

    /**
     * Posts the email and serverData as form fields. Only a failure is reported, by a toast.
     */
    private void updatePoints() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "http://rewards.example/spin/upsa.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(getApplicationContext(), "Points not updated, check your internet connection", Toast.LENGTH_SHORT).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("email", email);
                params.put("ServerData", serverData);
                return params;
            }
        };
        Volley.newRequestQueue(getApplicationContext()).add(stringRequest);
    }

    public void submitRedeemData(final String account) {
        final HashMap<String, String> data = new HashMap<String, String>();
        data.put("title", title);
        // The details field joins exchange, the account and shortdesc with two spaces between
        // each, so "X", "123" and "Y" give "X  123  Y".
        data.put("shortdesc", exchange + "  " + account + "  " + shortdesc);
        // The current date and time, in the default locale's format, is sent in the "rating"
        // field.
        data.put("rating", DateFormat.getDateTimeInstance().format(new Date()));
        data.put("price", Integer.toString(price));
        data.put("image", "1");
        // The POST runs on a background thread because Android refuses network calls on the main
        // thread. Its reply is not read.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                return new PostRequestHandler().sendPostRequest("http://rewards.example/spin/insert_data.php", data);
            }
        }.execute();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_redeem_pay);
        SharedPreferences loggedInAccount = getSharedPreferences("myloginapp", MODE_PRIVATE);
        // When no one is signed in, the value falls back to "Not Available", and that text is then
        // sent as the id.
        email = loggedInAccount.getString("email", "Not Available");
        title = getIntent().getStringExtra("keyName");
        price = getIntent().getIntExtra("key", 0);
        exchange = getIntent().getStringExtra("em");
        shortdesc = getIntent().getStringExtra("amo");
        // This runs before the button is wired, but the reply comes later, so an early tap finds
        // points null and gets the insufficient-points toast.
        fetchUserData();

        ((TextView) findViewById(R.id.textView1)).setText(title + " for " + price + " Points\n" + shortdesc);
        accountInput = (EditText) findViewById(R.id.editText3);
        ((AdView) findViewById(R.id.adView)).loadAd(new AdRequest.Builder().build());
        Button redeemButton = (Button) findViewById(R.id.button);
        redeemButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String account = accountInput.getText().toString().trim();
                if (account.isEmpty()) {
                    Toast.makeText(Redeem.this, "Please enter the account to pay to", Toast.LENGTH_LONG).show();
                } else if (points == null || points < price) {
                    Toast.makeText(Redeem.this, "No Sufficient Points to redeem", Toast.LENGTH_LONG).show();
                } else {
                    points = points - price;
                    // serverData is set before updatePoints, whose getParams reads it once the
                    // request is built.
                    serverData = Float.toString(points);
                    updatePoints();
                    submitRedeemData(account);
                    Toast.makeText(Redeem.this, "Your payment will be done within 24 Hours", Toast.LENGTH_LONG).show();
                    startActivity(new Intent(Redeem.this, Main4Activity.class));
                    finish();
                }
            }
        });
    }
}
