/*
 * Lets a signed-in user redeem a referral code for 350 points, limited by a per-user count of
 * remaining rewards. onCreate reads the stored login email and calls loadUserData, whose reply
 * applyUserData parses into points and remainingRewards. A click on onclickInstall sends the typed
 * code through submitReferral. On a "success" reply the in-memory totals change, submitDetails
 * posts a detail record and updatePoints sends the new totals as strings. Every network step is
 * asynchronous, so the totals hold server values only after the profile reply has been handled.
 */
package prirazo.paytmpaisa.spintowin;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.IOException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EntrCode extends android.support.v7.app.AppCompatActivity {
/**
 * Filled in onCreate from the "myloginapp" preferences, or "Not Available" when nothing is stored;
 * loadUserData skips only the empty string, so the fallback is still sent.
 */
String email;
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    /**
     * Boxed and null until applyUserData parses the profile's "vc" value; submitReferral adds to
     * it.
     */
    Float points;
    String code;
    /**
     * Starts at 0, so onclickInstall refuses redemption until a profile load sets a positive
     * count.
     */
    int remainingRewards;
    /**
     * String copies of points and remainingRewards that updatePoints posts; they must be refreshed
     * before updatePoints is called.
     */
    String serverData = "";
    String remainingText = "";
    EditText referralInput;
    /**
     * The parameter named email carries the referral code typed by the user and shadows the field,
     * so the posted "email" value is the code, not the logged-in address.
     */
    private void submitReferral(final String email) {
    com.android.volley.toolbox.StringRequest stringRequest =
    new com.android.volley.toolbox.StringRequest(Request.Method.POST, "http://appserver.example/spin/refer.php", new Response.Listener<String>() {
    @Override
    public void onResponse(String response) {
    // Only a body equal to "success", ignoring case, counts; any other body, including an empty
    // one, shows the wrong-code message.
    if (response.equalsIgnoreCase("success")) {
    String timeStamp = DateFormat.getDateTimeInstance().format(new Date());
    // Example: with points 1200.0 and remainingRewards 1, this gives 1550.0 and 0, so the next
    // click takes the already-rewarded branch in onclickInstall.
    points = points + 350;
    remainingRewards = remainingRewards - 1;
    Toast.makeText(EntrCode.this, 350 + " Points added", Toast.LENGTH_SHORT).show();
    // Passes the field email (the logged-in user) as submitDetails' name argument, a fixed label
    // as its email argument and the formatted time as its website argument.
    submitDetails(EntrCode.this.email, "Don ad", "" + timeStamp);
    // These strings are set before updatePoints because its getParams reads the fields when Volley
    // builds the request body.
    serverData = Float.toString(points);
    remainingText = Integer.toString(remainingRewards);
    updatePoints();
    } else {
    Toast.makeText(EntrCode.this, "You have entered a Worng Referal Code", Toast.LENGTH_SHORT).show();
    }
    }
    }, new Response.ErrorListener() {
    @Override
    public void onErrorResponse(VolleyError error) {
    // On a network error points and remainingRewards stay unchanged, so the user can retry.
    Toast.makeText(getApplicationContext(), "Code not checked, check your internet connection", Toast.LENGTH_SHORT).show();
    }
    }) {
    @Override
    protected Map<String, String> getParams() {
    Map<String, String> params = new HashMap<>();
    // Refers to the method parameter, so this sends the referral code.
    params.put("email", email);
    return params;
    }
    };
    com.android.volley.toolbox.Volley.newRequestQueue(this).add(stringRequest);
    }
    /**
     * Expects a body like {"result":[{...}]} and uses only the first array element: "vc" becomes
     * points and "number" the remaining reward count.
     */
    private void applyUserData(String json) {
    String result = "";
    try {
    JSONObject jsonObject = new JSONObject(json);
    JSONArray array = jsonObject.getJSONArray("result");
    JSONObject profileObject = array.getJSONObject(0);
    // name and address are read but not used
    profileObject.getString("name");
    profileObject.getString("address");
    result = profileObject.getString("vc");
    // Stored in remainingText first, so updatePoints would send the server's count unchanged if no
    // referral has happened yet.
    remainingText = profileObject.getString("number");
    } catch(JSONException e) {
    e.printStackTrace();
    // Returning here leaves points and remainingRewards as they were: null and 0 on the first
    // load.
    return;
    }
    // Example: "vc" of "1200.5" and "number" of "2" give points 1200.5 and remainingRewards 2.
    points = Float.parseFloat(result);
    remainingRewards = Integer.parseInt(remainingText);

    }
    private void loadUserData() {
    if(!email.equals("")) {
    String url = "http://appserver.example/spin/select.php?id=" + Uri.encode(email);
    //Creating a string request
    com.android.volley.toolbox.StringRequest jsonObjectRequest = new com.android.volley.toolbox.StringRequest(url,
    new Response.Listener<String>() {
    @Override
    public void onResponse(String response) {
    applyUserData(response);
    }
    },
    new Response.ErrorListener() {
    @Override
    public void onErrorResponse(VolleyError error) {

    }
    });
//Creating a request queue and adding the request
    com.android.volley.toolbox.Volley.newRequestQueue(getApplicationContext()).add(jsonObjectRequest);
    }
    }
    /**
     * Posts the email with the current serverData and remainingText strings. A reply body is
     * compared with "success", but neither branch acts on it, so only a network error is shown to
     * the user.
     */
    private void updatePoints() {
    /* here we have created a string request
    with the help of anonymous class
    which means an object of a non-static class
    */
    com.android.volley.toolbox.StringRequest stringRequest =
    new com.android.volley.toolbox.StringRequest(Request.Method.POST, "http://appserver.example/spin/ref.php", new Response.Listener<String>() {
    @Override
    public void onResponse(String response) {
    if (response.equalsIgnoreCase("success")) {
    } else {
    }
    }
    }, new Response.ErrorListener() {
    @Override
    public void onErrorResponse(VolleyError error) {
    Toast.makeText(getApplicationContext(), "Points not updated, check your internet connection", Toast.LENGTH_SHORT).show();
    }
    }) {
    /*
    The parameters sent with the POST request.
    */
    @Override
    protected Map<String, String> getParams() {
    Map<String, String> params = new HashMap<>();
    params.put("email", email);
    params.put("ServerData", serverData);
    params.put("number", remainingText);


    return params;
    }
    };
    //getting the request added to the queue
    com.android.volley.toolbox.Volley.newRequestQueue(getApplicationContext()).add(stringRequest);
    }
    /**
     * Sends a form-encoded POST from an AsyncTask because the Apache client blocks and can't run
     * on the main thread. doInBackground reads the captured final arguments, not its params array.
     */
    public void submitDetails(final String name, final String email, final String website)
    {
    class SubmitDetailsTask extends AsyncTask<String, Void, String>
    {


    @Override
    protected String doInBackground(String... params) {



    String paramname = name;
    String paramemail = email;
    String paramwebsite = website;

    List<NameValuePair> nameValuePairs = new ArrayList<>();

    nameValuePairs.add(new BasicNameValuePair("name", paramname));
    nameValuePairs.add(new BasicNameValuePair("email", paramemail));
    nameValuePairs.add(new BasicNameValuePair("website", paramwebsite));


    try {
    HttpClient httpClient = new DefaultHttpClient();
    HttpPost httpPost = new HttpPost("http://appserver.example/spin/ins.php");
    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
    HttpResponse httpResponse = httpClient.execute(httpPost);
    // The response entity is fetched but its content is never read, so the server's reply has no
    // effect.
    httpResponse.getEntity();


    } catch (ClientProtocolException cpe) {
    } catch (IOException ioe) {
    }

    // Returned whatever happened, since both exception handlers are empty; onPostExecute does
    // nothing with it.
    return "Data Submit Successfully";

    }

    @Override
    protected void onPostExecute(String result) {
    super.onPostExecute(result);

    }

    }
    SubmitDetailsTask submitTask = new SubmitDetailsTask();
    submitTask.execute(name,email,website);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_entr_code);
    AdView mAdView = (AdView) findViewById(R.id.adView);
    AdRequest adRequest = new AdRequest.Builder().build();
    mAdView.loadAd(adRequest);
    // "myloginapp" is the file LoginActivity writes the login flag and email into.
    SharedPreferences sharedPreferences = getSharedPreferences("myloginapp", Context.MODE_PRIVATE);
    prefs = getApplicationContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
    editor = prefs.edit();

    email = sharedPreferences.getString("email", "Not Available");
    // Must come after email is assigned, because loadUserData builds its URL from it.
    loadUserData();

    referralInput=(EditText)findViewById(R.id.editText3);
    }
    /**
     * Reads the typed code and redeems it only while the loaded reward count is above zero.
     */
    public void onclickInstall(View view) {
    code=referralInput.getText().toString();
    if(remainingRewards > 0) {
    submitReferral(code);
    }else{
    Toast.makeText(this, "You have already recived your reward", Toast.LENGTH_SHORT).show();
    }
    }

}
