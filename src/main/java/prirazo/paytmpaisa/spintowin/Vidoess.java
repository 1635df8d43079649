/*
 * Runs a spin-the-wheel screen that credits points to a user account on a server. onCreate reads
 * the stored login email, fetches the user's current points and clicks through
 * loadUserData/parseUserData, builds a ten-item wheel and loads two interstitial ads. A play click
 * spins to a random item, the result dialog shows spinAd, and spinAd's onAdOpened adds the won
 * amount to the shared points field. It then sends both a history record (submitData) and the new
 * total (updatePoints) and locks the play button for 15 seconds. Spinning is refused until the
 * points fetch has filled points and spinAd has loaded.
 */
package prirazo.paytmpaisa.spintowin;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.IOException;
import java.sql.Time;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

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

import rubikstudio.library.LuckyWheelView;

public class Vidoess extends AppCompatActivity {

    /**
     * Stays null until parseUserData succeeds; the play button checks for null, so no spin can be
     * credited before the server total is known.
     */
    Float points;
    String userEmail;
    SharedPreferences myPrefs;
    Button playButton;
    List<rubikstudio.library.model.LuckyItem> wheelItems = new ArrayList<>();


    SharedPreferences.Editor prefsEditor;

    /**
     * Written by the wheel's item-selected callback and read later by spinAd's onAdOpened, so it
     * carries the result of the most recent spin across the dialog and the ad.
     */
    int wonPoints;
    int clicks;
    /**
     * String forms of the updated total and click count, set just before updatePoints so that
     * getParams posts the current values.
     */
    String serverData = "";
    String clicksText= "";
    SharedPreferences andrPrefs,limitPrefs;
    /**
     * resultAd is shown as soon as it loads; spinAd is the ad whose opening credits a spin.
     */
    InterstitialAd spinAd, resultAd;



    /**
     * Expects a JSON object whose "result" array holds the user record first and takes its "vc"
     * and "clicks" strings; any JSONException returns early, leaving points and clicks unchanged.
     */
    private void parseUserData(String userData) {
        String vcData = "";
        try {
            JSONObject jsonObject = new JSONObject(userData);
            JSONArray jsonResult = jsonObject.getJSONArray("result");
            JSONObject jsonObj = jsonResult.getJSONObject((0));
            String name = jsonObj.getString("name");
            String address = jsonObj.getString("address");
            vcData = jsonObj.getString("vc");
            clicksText= jsonObj.getString("clicks");

        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        // Runs only when every JSON lookup above succeeded, so points is set only from a complete
        // record.
        points = Float.parseFloat(vcData);
        clicks= Integer.parseInt(clicksText);
    }
    /**
     * With the ten items built in onCreate, nextInt(9) yields 0 to 8 and the +1 shifts this to 1
     * to 9, so index 0 is never a target.
     */
    private int pickRandomIndex(){
        Random rand = new Random();
        return rand.nextInt(wheelItems.size() - 1) + 1;
    }
    /**
     * Posts the account email, the new total and the click count as form fields to the update
     * endpoint.
     */
    private void updatePoints() {
        String url = "http://appserver.example/spin/aa.php";
        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The response body is not acted on; only a network or HTTP error reaches
                        // the user, as the toast below.
                        if (response.equalsIgnoreCase("success")) {

                        } else {

                        }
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
                params.put("email", userEmail);
                params.put("ServerData", serverData);
                params.put("clicks", clicksText);
                return params;
            }
        };
        // Each call creates a new request queue for this single request.
        Volley.newRequestQueue(getApplicationContext()).add(request);
    }
    /**
     * Returns 19 to 28, passed to the wheel through setRound in onCreate.
     */
    private int randomRound(){
        Random random = new Random();
        int rand = random.nextInt(10)+19;
        return rand;
    }
    /**
     * Only a stored empty string skips the fetch; the default "Not Available" is still sent as the
     * id.
     */
    private void loadUserData(){
        if(!userEmail.equals("")){
            String requestURL = "http://appserver.example/spin/select.php?id="+Uri.encode(userEmail);
            StringRequest request = new StringRequest(requestURL,  new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // Runs on the main thread after the fetch, filling points and clicks; a failed
                    // fetch does nothing and leaves points null.
                    parseUserData(response);
                }

            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            });
            Volley.newRequestQueue(getApplicationContext()).add(request);
        }
    }
    /**
     * Called from resultAd's onAdLoaded, so the ad appears as soon as it finishes loading.
     */
    private void showResultAd(){
        if(resultAd.isLoaded()){
            resultAd.show();
        }
    }
    /**
     * Posts name, email and website form fields to the insert endpoint on a background thread;
     * onAdOpened passes the user email, a "Spin N Points" text and the formatted date in those
     * three slots.
     */
    public void submitData(String name, String email, String website) {
        class SubmitTask extends AsyncTask<String, Void, String> {

            protected String submit(String... params) {
                List<NameValuePair> data = new ArrayList<>();
                data.add(new BasicNameValuePair("name", name));
                data.add(new BasicNameValuePair("email", email));
                data.add(new BasicNameValuePair("website", website));
                String result = "";
                String serverURL = "http://appserver.example/spin/ins.php";
                try {
                    HttpClient httpClient = new DefaultHttpClient();
                    HttpPost httpPost = new HttpPost(serverURL);
                    httpPost.setEntity(new UrlEncodedFormEntity(data));
                    // The response entity is read but not examined, and both exception types are
                    // caught with empty handlers.
                    httpClient.execute(httpPost).getEntity();
                } catch (ClientProtocolException e) {
                } catch(IOException e) {
                }
                // Set after the try block, so the task returns this same text whether the post
                // succeeded or threw.
                result = "Data Submit Successfully";
                return result;
            }

            /**
             * Calls only the base onPostExecute; the result string is not shown anywhere.
             */
            protected void showResult(String result) {
                super.onPostExecute(result);
            }




            @Override
            protected String doInBackground(String[] params) {
                return submit(params);
            }

            @Override
            protected void onPostExecute(String result) {
                showResult(result);
            }
        }
        new SubmitTask().execute(name, email, website);
    }

    /**
     * Finishes this screen and opens Main4Activity in its place.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent intent=new Intent(this,Main4Activity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vidoess);


        //login Details
        SharedPreferences lp  = getSharedPreferences("myloginapp",Context.MODE_PRIVATE);
        myPrefs = this.getApplicationContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        prefsEditor = myPrefs.edit();
        // Falls back to "Not Available" when no login email is stored.
        userEmail = lp.getString("email","Not Available");
        // The fetch is asynchronous, so points stays null for the rest of onCreate and until the
        // response arrives.
        loadUserData();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Spin and Earn");


        final LuckyWheelView wheel = findViewById(R.id.luckyWheel);
        playButton = findViewById(R.id.play);
        andrPrefs = getSharedPreferences("Andro", MODE_PRIVATE);
        Long ml = andrPrefs.getLong("lTemp",0);
        Long sl = System.currentTimeMillis()/1000;
        Long diff = ml- sl;

        limitPrefs = getSharedPreferences("limit",MODE_PRIVATE);
        Long updateTime =limitPrefs.getLong("time",0);


        AdRequest adRequest = new AdRequest.Builder().build();
        AdRequest adRequest1 = new AdRequest.Builder().build();
        AdView adView = (AdView) findViewById(R.id.adView);
        adView.loadAd(new AdRequest.Builder().build());

        AdView adView2 = (AdView) findViewById(R.id.adView1);
        adView2.loadAd(adRequest1);

        SharedPreferences sadPrefs = getSharedPreferences("your_prefs",MODE_PRIVATE);
        SharedPreferences.Editor  editor = sadPrefs.edit();

        resultAd = new InterstitialAd(this);
        resultAd.setAdUnitId(getString(R.string.interstitial_full_screen));

        resultAd.loadAd(adRequest);
        // The listener is attached after loadAd, so if the ad loads first this onAdLoaded may not
        // fire.
        resultAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                showResultAd();
            }

        });
        spinAd = new InterstitialAd(this);
        spinAd.setAdUnitId(getString(R.string.interstitial_full_screen));
        AdRequest interAd = new AdRequest.Builder().build();
        spinAd.loadAd(interAd);
        // This listener carries the crediting logic, so a spin's points reach the server only if
        // the ad actually opens.
        spinAd.setAdListener(new AdListener() {
            @Override
            public void onAdOpened() {
                Time time = new Time(System.currentTimeMillis());
                int sHour = time.getHours();

                DateFormat format = DateFormat.getDateTimeInstance();
                Date date1 = new Date();
                String myDate = format.format(date1);

                // Example: a total of 40.0 and a spin on index 7 gives 47.0, which the next two
                // lines turn into the history record and the posted total.
                points = points+wonPoints;
                submitData(userEmail,"Spin  "+wonPoints+" Points",""+myDate);
                serverData= Float.toString(points);
                clicksText= Integer.toString(clicks);
                // Called after serverData and clicksText are refreshed, because getParams reads
                // those fields when the request is built.
                updatePoints();

                // Together with the timer this allows at most one spin every 15 seconds; the
                // button shows the remaining whole seconds and returns to "Spin" when the timer
                // ends.
                playButton.setEnabled(false);
                new CountDownTimer(15000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        playButton.setText(String.valueOf(millisUntilFinished / 1000));
                    }

                    @Override
                    public void onFinish() {
                        playButton.setText("Spin");
                        playButton.setEnabled(true);

                    }
                }.start();
            }

            @Override
            public void onAdClosed() {
                // An interstitial is shown once, so a fresh load is needed for the next spin to
                // pass the isLoaded check.
                AdRequest interAd = new AdRequest.Builder().build();
                spinAd.loadAd(interAd);
            }

            @Override
            public void onAdLeftApplication() {

            }
        });
        // Checked straight after loadAd in the same onCreate call, so this normally finds the ad
        // not yet loaded and shows nothing.
        if(spinAd.isLoaded()){
            spinAd.show();
        }

        wheel.setLuckyWheelBackgrouldColor(0xff0000ff);
        wheel.setLuckyWheelTextColor(0xffCC0000);
        Drawable icon = getResources().getDrawable(R.drawable.icon);

        wheel.setLuckyWheelCenterImage(icon);
        wheel.setLuckyWheelCursorImage(R.drawable.ic_cursor);
        // Items are added in order, so list position is the index the wheel reports: "1" sits at
        // index 0, "2" at index 1, and so on up to "10" at index 9.
        rubikstudio.library.model.LuckyItem d1 = new rubikstudio.library.model.LuckyItem();
        d1.topText = "1";
        d1.color = 0xffFFCC11;
        wheelItems.add(d1);

        rubikstudio.library.model.LuckyItem d2 = new rubikstudio.library.model.LuckyItem();
        d2.topText = "2";
        d2.color = 0xffFFE012;
        wheelItems.add(d2);

        rubikstudio.library.model.LuckyItem d3 = new rubikstudio.library.model.LuckyItem();
        d3.topText = "3";
        d3.color = 0xffFFE0B3;
        wheelItems.add(d3);

        rubikstudio.library.model.LuckyItem d4 = new rubikstudio.library.model.LuckyItem();
        d4.topText = "4";
        d4.color = 0xffEEF3E0;
        wheelItems.add(d4);

        rubikstudio.library.model.LuckyItem d5 = new rubikstudio.library.model.LuckyItem();
        d5.topText = "5";
        d5.color = 0XFF0000B2;
        wheelItems.add(d5);

        rubikstudio.library.model.LuckyItem d6 = new rubikstudio.library.model.LuckyItem();
        d6.topText = "6";
        d6.color = 0xEFBFE0B2;
        wheelItems.add(d6);

        rubikstudio.library.model.LuckyItem d7 = new rubikstudio.library.model.LuckyItem();
        d7.topText = "7";
        d7.color = 0xFFFFF5E0;
        wheelItems.add(d7);

        rubikstudio.library.model.LuckyItem d8 = new rubikstudio.library.model.LuckyItem();
        d8.topText = "8";
        d8.color = 0xFFFFCC80;
        wheelItems.add(d8);

        rubikstudio.library.model.LuckyItem d9 = new rubikstudio.library.model.LuckyItem();
        d9.topText = "9";
        d9.color = 0xFFFFE0B2;
        wheelItems.add(d9);

        rubikstudio.library.model.LuckyItem d10 = new rubikstudio.library.model.LuckyItem();
        d10.topText = "10";
        d10.color = 0xFFFFE0B2;
        wheelItems.add(d10);

        wheel.setData(wheelItems);
        // Sets the spin round count from randomRound, so it is chosen once per screen, not per
        // spin.
        wheel.setRound(randomRound());

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // the win is credited when its ad opens
                if (points == null || !spinAd.isLoaded()) {
                    Toast.makeText(Vidoess.this, "Try again", Toast.LENGTH_SHORT).show();
                    return;
                }
                // pickRandomIndex chooses the outcome before the animation starts; the wheel only
                // animates toward it.
                int index = pickRandomIndex();
                wheel.startLuckyWheelWithTargetIndex(index);
            }
        });
        wheel.setLuckyRoundItemSelectedListener(new LuckyWheelView.LuckyRoundItemSelectedListener() {
            @Override
            public void LuckyRoundItemSelected(int index) {
                // The index reported by the wheel is used directly as the points won, with no
                // lookup of the item's text; for example index 4 credits 4 points.
                wonPoints = index;

                // Not cancelable, so the only way out is the button, which is where spinAd is
                // shown.
                new AlertDialog.Builder(Vidoess.this)
                        .setTitle("Congratulations, You've Won")
                        .setMessage(index + " Points")
                        .setCancelable(false)
                        .setPositiveButton("Cool", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // If spinAd has not loaded, the dialog closes without opening the
                                // ad and the spin is not credited.
                                if(spinAd.isLoaded()){
                                    spinAd.show();
                                }
                            }
                        })

                        .show();

            }
        });



    }

    /**
     * The back key is sent to onBackPressed, and returning true marks every key event, back or
     * not, as handled here.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            onBackPressed();
        }
        return true;
    }
}
