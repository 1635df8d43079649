/*
 * Loads the signed-in user's point balance and click count from a web endpoint into fields, then
 * lets three buttons spend those points. The 2000 and 4000 buttons ask for confirmation in a
 * dialog, subtract the cost locally, post the new balance back through updatePoints, send a
 * redemption form in the background, write a record under the Firebase "users" node and move on to
 * Main4Activity. The 5000 button hands off to the Redeem screen instead. The fields points,
 * serverData and clicks are shared by the fetch, the button handlers and the outgoing requests, so
 * a button only acts once the fetch has filled points; banner and interstitial ads are also loaded
 * here.
 */
package prirazo.paytmpaisa.spintowin;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.io.IOException;
import java.sql.Time;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class RedeemActivity extends AppCompatActivity {
    /**
     * Stays null until parseResponse succeeds; every button checks for null before comparing, so
     * taps made before the fetch answers only show the insufficient-points toast.
     */
    Float points;
    String phoneNumber;
    String email;
    int clickCount;
    /**
     * String form of the balance sent to the server; it stays empty until a redemption sets it.
     */
    String serverData = "";
    /**
     * Taken as is from the server's "clicks" value and sent back unchanged with each update.
     */
    String clicks = "";
    Button redeem2000Button, redeem5000Button, redeem4000Button;
    InterstitialAd interstitialAd;
    /**
     * Shown as soon as it finishes loading, through its onAdLoaded listener set in onCreate.
     */
    InterstitialAd secondInterstitialAd;


    /**
     * Expects a JSON object whose "result" array holds the user as its first element, with "vc"
     * and "clicks" read as strings; for example {"result":[{"vc":"2500.5","clicks":"7"}]} gives
     * points 2500.5 and clickCount 7.
     */
    private void parseResponse(String response) {
        String serverPoints = "";
        try {
            JSONObject ob = new JSONObject(response).getJSONArray("result").getJSONObject(0);
            serverPoints = ob.getString("vc");
            clicks = ob.getString("clicks");
        } catch (JSONException e) {
            e.printStackTrace();
            // On malformed JSON it returns before any number is parsed, so points keeps its
            // earlier value (null on the first load) and the buttons keep refusing.
            return;
        }

        points = Float.parseFloat(serverPoints);
        clickCount = Integer.parseInt(clicks);
    }

    /**
     * The first call creates a push key and keeps it in userKey, so later calls from this activity
     * overwrite that same child instead of adding new ones.
     */
    private void saveRecord(String number, String details, String summary) {
        if (TextUtils.isEmpty(userKey)) {
            userKey = usersRef.push().getKey();
        }
        RedeemRecord record=new RedeemRecord(number,details,summary);
        usersRef.child(userKey).setValue(record);
        // The listener is attached only after userKey has been set, because attachDatabaseListener
        // builds its path from it.
        attachDatabaseListener();
    }


    /**
     * Does nothing if the ad has not finished loading.
     */
    private void showInterstitialAd() {
        if (secondInterstitialAd.isLoaded()) {
            secondInterstitialAd.show();
        }
    }
    /**
     * Posts the email, the new balance string and the click count as form fields through Volley;
     * getParams reads the fields, so callers must set serverData and clicks before calling.
     */
    private void updatePoints(){

        final com.android.volley.toolbox.StringRequest stringRequest = new com.android.volley.toolbox.StringRequest(Request.Method.POST, "http://rewards.example/spin/upsa.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        //If we are getting success from server
                        if(response.equalsIgnoreCase("success")){

                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failed request only shows a toast; the local balance has already been
                        // reduced by the caller and is not restored here.
                        Toast.makeText(getApplicationContext(), "Points not updated, check your internet connection", Toast.LENGTH_SHORT).show();
                    }
                }){
            @Override
            protected Map<String, String> getParams() {
                //Adding parameters to request
                Map<String, String> params = new HashMap<String, String>();
                params.put("email", email);
                params.put("ServerData", serverData);
                params.put("clicks",clicks);
                //returning parameter
                return params;
            }
        };

        //Adding the string request to the queue
        com.android.volley.toolbox.Volley.newRequestQueue(getApplicationContext()).add(stringRequest);
    }

    /**
     * Called once at start and again each time the first interstitial closes, so a fresh ad is
     * requested after every showing.
     */
    private void loadAdRequest() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID").build();
        interstitialAd.loadAd(adRequest);
    }
    /**
     * Sends a GET with the email as the id query value; the reply goes to parseResponse, and a
     * failed request is ignored, leaving points as it was.
     */
    private void fetchUserData() {
        String id = email;
        String DATA_URL = "http://rewards.example/spin/select.php?id=";
        // Uri.encode escapes characters such as @ so the whole email stays one query value; if no
        // email was stored this sends "Not Available".
        String url = DATA_URL + Uri.encode(email);

        com.android.volley.toolbox.StringRequest stringRequest = new com.android.volley.toolbox.StringRequest(url,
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

        //Adding our request to the queue
        com.android.volley.toolbox.Volley.newRequestQueue(getApplicationContext()).add(stringRequest);
    }

    private DatabaseReference usersRef;
    private FirebaseDatabase database;
    /**
     * Listens on users/userKey, so userKey must already be set, which saveRecord ensures; a
     * missing record makes the callback return early.
     */
    private void attachDatabaseListener(){
        usersRef.child(userKey).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                RedeemRecord record=dataSnapshot.getValue(RedeemRecord.class);
                if (record == null){
                    return;
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {

            }
        });

    }
    /**
     * Passes the offer to the Redeem screen under the extra keys "keyName", "key", "em" and "amo";
     * the receiving screen must read these same keys, and price goes in as an int.
     */
    public void openRedeemScreen(String title, int price, String exchange, String shortdesc) {
        Intent redeemIntent = new Intent(RedeemActivity.this, Redeem.class);
        redeemIntent.putExtra("keyName", title);
        redeemIntent.putExtra("key", price);
        redeemIntent.putExtra("em", exchange);
        redeemIntent.putExtra("amo", shortdesc);
        startActivity(redeemIntent);
    }
    private String userKey;

    /**
     * The task reads the four values captured from this method rather than its params; for the
     * call submitRedeemData(email, date, "10", "Paytm") the form gets shortdesc = email, rating =
     * date, price = "10" and title = "Paytm".
     */
    public void submitRedeemData(final String shortdesc, final String rating, final String price, final String title) {
        class SubmitRedeemTask extends AsyncTask<String, Integer, String> {

            protected String doInBackground(String... params) {

                return postData(title, shortdesc, rating, price);
            }

            protected void onPostExecute(String result) {

                super.onPostExecute(result);
            }

            /**
             * Sends five form fields with "image" fixed to "1"; network exceptions are caught and
             * the same message string is returned whether or not the post went through, and
             * onPostExecute does nothing with it.
             */
            private String postData(String title, String shortdesc, String rating, String price) {

                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("title", title));
                nameValuePairs.add(new BasicNameValuePair("shortdesc", shortdesc));
                nameValuePairs.add(new BasicNameValuePair("rating", rating));
                nameValuePairs.add(new BasicNameValuePair("price", price));
                nameValuePairs.add(new BasicNameValuePair("image", "1"));


                try {
                    HttpClient httpClient = new DefaultHttpClient();
                    HttpPost httpPost = new HttpPost("http://rewards.example/spin/insert_data.php");

                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                    HttpResponse response = httpClient.execute(httpPost);
                    HttpEntity entity = response.getEntity();

                } catch (ClientProtocolException e) {

                } catch (IOException e) {

                }

                return "Data Submit Successfully";
            }

        }

        SubmitRedeemTask sendPostReqAsyncTask = new SubmitRedeemTask();
        // These three arguments reach doInBackground as params, but it does not read them.
        sendPostReqAsyncTask.execute(shortdesc, rating, price);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_redeem);
        // Reads the session written at registration; "Not Available" is used when a key is absent
        // and is then sent to the server as is.
        final SharedPreferences loggedInAccount=getSharedPreferences("myloginapp", MODE_PRIVATE);
        email=loggedInAccount.getString("email","Not Available");
        phoneNumber=loggedInAccount.getString("mobilenumber","Not Available");
        com.startapp.android.publish.adsCommon.c_2.b(this);

        // The fetch is asynchronous, so points may still be null while the buttons below are being
        // wired and even after the screen appears.
        fetchUserData();
        database = FirebaseDatabase.getInstance();
        // usersRef must be set before any saveRecord call; that only happens from a confirmed
        // button press, which comes after onCreate.
        usersRef =database.getReference("users");
        DatabaseReference myRef = database.getReference("app_title");
        // Writes a fixed value under "app_title" each time this screen opens; the listener
        // attached to it does nothing with changes.
        myRef.setValue("Realtime Database");
        myRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        redeem2000Button = (Button) findViewById(R.id.button);
        redeem5000Button = (Button) findViewById(R.id.button1);
        redeem4000Button = (Button) findViewById(R.id.button11);
        redeem2000Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For example, a balance of 2500 passes this check and after confirmation becomes
                // 500; 1999.5 fails and shows the toast.
                if(points != null && points>=2000) {
                    AlertDialog.Builder builder;
                    // The Material alert dialog theme is only used from API 21 up; older devices
                    // get the default dialog style.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        builder = new AlertDialog.Builder(RedeemActivity.this, android.R.style.Theme_Material_Dialog_Alert);
                    } else {
                        builder = new AlertDialog.Builder(RedeemActivity.this);
                    }
                    builder.setTitle("Recharge Request")
                            .setMessage("\"Recharge will be directly done to the register number "+phoneNumber+
                                    "Please Verify the number" +
                                    " before redeem else u will lost your recharge")
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {



                                    Time now = new Time(System.currentTimeMillis());
                                    now.getHours();

                                    String date = DateFormat.getDateTimeInstance().format(new Date());
                                    // Steps must stay in this order: deduct, store the new balance
                                    // as a string (2500.0 becomes "500.0"), then updatePoints,
                                    // which reads serverData and clicks, then the redemption form
                                    // and the Firebase record.
                                    points=points-2000;
                                    serverData=Float.toString(points);
                                    clickCount=(clickCount);
                                    clicks=Integer.toString(clickCount);
                                    updatePoints();
                                    // Arguments map to shortdesc = email, rating = formatted date,
                                    // price = "10", title = "Paytm".
                                    submitRedeemData(email,date,"10","Paytm");
                                    // Summary string of phone, email and offer text, stored in the
                                    // Firebase record next to the offer details.
                                    String check=phoneNumber+"  "+email+"           "+"Detail"+"      "+"=="+"Paytm ,2000 ,Rs 10 ,  Enter your Paytm mobile number";
                                    saveRecord(phoneNumber,"Paytm ,2000 ,Rs 10 ,  Enter your Paytm mobile number",check);
                                    Intent i = new Intent(RedeemActivity.this,Main4Activity.class);
                                    startActivity(i);
                                    // Closing this screen means going back cannot return to the
                                    // balance shown before the deduction.
                                    finish();

                                }
                            })
                            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // do nothing
                                    dialog.cancel();
                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .show();
                }else{
                    Toast.makeText(RedeemActivity.this, "No Sufficient Points to redeem", Toast.LENGTH_LONG).show();
                }
            }
        });
        redeem4000Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flow as the 2000 button, but with a cost of 4000 and a price of "20" sent
                // to the form and the record.
                if(points != null && points>=4000){
                    AlertDialog.Builder builder;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        builder = new AlertDialog.Builder(RedeemActivity.this, android.R.style.Theme_Material_Dialog_Alert);
                    } else {
                        builder = new AlertDialog.Builder(RedeemActivity.this);
                    }
                    builder.setTitle("Recharge Request")
                            .setMessage("\"Recharge will be directly done to the register number "+phoneNumber+
                                    "Please Verify the number" +
                                    " before redeem else u will lost your recharge")
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {



                                    Time now = new Time(System.currentTimeMillis());
                                    now.getHours();

                                    String date = DateFormat.getDateTimeInstance().format(new Date());
                                    points=points-4000;
                                    serverData=Float.toString(points);
                                    clickCount=(clickCount);
                                    clicks=Integer.toString(clickCount);
                                    updatePoints();
                                    submitRedeemData(email,date,"20","Paytm");
                                    String check=phoneNumber+"  "+email+"           "+"Detail"+"      "+"=="+"Paytm ,4000 ,Rs 20 ,  Enter your Paytm mobile number";
                                    saveRecord(phoneNumber,"Paytm ,4000 ,Rs 20 ,  Enter your Paytm mobile number",check);

                                    Intent i = new Intent(RedeemActivity.this,Main4Activity.class);
                                    startActivity(i);
                                    finish();

                                }
                            })
                            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // do nothing
                                    dialog.cancel();
                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .show();
                }else{
                    Toast.makeText(RedeemActivity.this, "No Sufficient Points to redeem", Toast.LENGTH_LONG).show();
                }
            }
        });
        redeem5000Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(points != null && points>=5000){
                    // No points are deducted here; the Redeem screen gets title "1$", price 5000
                    // and the email under "em".
                    openRedeemScreen("1$", 5000, email, "1$");
                }else{
                    Toast.makeText(RedeemActivity.this, "No Sufficient Points to redeem", Toast.LENGTH_LONG).show();
                }
            }
        });
        AdView adView = (AdView)this.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        // The first interstitial is reloaded each time it closes, through loadAdRequest in its
        // listener.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                loadAdRequest();
            }
        });
        loadAdRequest();
        // Loading is asynchronous, so this check only shows an ad that is already loaded at this
        // moment.
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
        secondInterstitialAd = new InterstitialAd(this);
        secondInterstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));
        // Reuses the banner's plain AdRequest; the listener set right after shows the ad when
        // loading completes.
        secondInterstitialAd.loadAd(adRequest);
        secondInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                showInterstitialAd();
            }
        });
    }
}
