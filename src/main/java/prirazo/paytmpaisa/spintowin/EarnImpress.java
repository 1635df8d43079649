/*
 * Pays the user a configurable number of points for viewing a full-screen ad, with a cap on
 * rewards kept in limit11. onCreate reads the email and the per-impression rate from the login
 * preferences and fetches the point total. It also shows a banner and an auto-shown interstitial,
 * and leaves for Main4Activity when the Andro11 wait or the limit11 lockout is active. A second
 * interstitial, impressionAd, is shown through cl, and its listener shows countdown toasts. When
 * that ad closes, the listener grants points if the ads11 deadline has passed, updates the
 * counters, posts a history entry, uploads the new total and moves to Main4Activity.
 */
package prirazo.paytmpaisa.spintowin;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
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

public class EarnImpress extends android.support.v7.app.AppCompatActivity {

    /**
     * The ad the user earns from; interstitialAd below is shown automatically and earns nothing.
     */
    InterstitialAd impressionAd;
    InterstitialAd interstitialAd;
    String email;
    long secondsLeft;
    SharedPreferences timerPrefs;
    SharedPreferences limitPrefs;
    Float points;
    String timerValue;
    /**
     * Parsed from the timer string saved in the login preferences; for example "2.5" gives 2.5
     * points per rewarded close.
     */
    Float pointsPerImpression;
    String serverData = "";

    /**
     * Reads vc from the first element of result; name and address must also be present, because a
     * missing key makes getString throw JSONException and leaves points unchanged.
     */
    private void parsePoints(String json) {
        String vc = "";

        try {
            JSONObject response = new JSONObject(json);
            JSONArray data = response.getJSONArray("result");
            JSONObject json1 = data.getJSONObject(0);
            json1.getString("name");
            json1.getString("address");
            vc = json1.getString("vc");


        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        points = Float.parseFloat(vc);
    }
    /**
     * Keeps the cap in limit11 with a limit of 2. The count before the increment is compared, so
     * stored counts 0 and 1 only bump it, while a stored count of 2 writes 3 and moves time11 a
     * day ahead.
     */
    private void updateDailyLimit(){
        // update a daily limit
        Long timee=System.currentTimeMillis()/1000;

        limitPrefs = getSharedPreferences("limit11", Context.MODE_PRIVATE);
        Long earn = limitPrefs.getLong("todayEarn11", 0);
        Long newEARN=earn+1;
        limitPrefs = getSharedPreferences("limit11", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor2 = limitPrefs.edit();
        editor2.putLong("time11",timee);
        editor2.putLong("todayEarn11",newEARN);
        editor2.commit();

        Long day=timee+86400;
        if(earn>=2){
            limitPrefs = getSharedPreferences("limit11", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = limitPrefs.edit();
            editor.putLong("time11",day);
            editor.putLong("todayEarn11",newEARN);
            editor.commit();
        }

    }
    /**
     * Uploads the full new total from serverData to a different endpoint than the video screen
     * uses, and without a clicks field; a success reply is ignored.
     */
    private void updatePoints(){
        com.android.volley.toolbox.StringRequest request = new com.android.volley.toolbox.StringRequest(Request.Method.POST, "http://spinrewards.example/spin/upsa.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                if(s.equalsIgnoreCase("success")){

                }
            }
        },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(getApplicationContext(), "Points not updated, check your internet connection", Toast.LENGTH_SHORT).show();
            }
        }){
            @Override
            protected Map<String,String> getParams(){
                Map<String,String> params = new HashMap<String, String>();
                params.put("email",email);
                params.put("ServerData",serverData);
                return params;
            }
        };
        com.android.volley.toolbox.Volley.newRequestQueue(getApplicationContext()).add(request);
    }
    /**
     * Only an empty stored email skips the lookup; a successful reply sets points through
     * parsePoints, and errors are dropped silently.
     */
    private void fetchUserData(){
        if(!email.equals("")) {
            String url = "http://spinrewards.example/spin/select.php?id="+Uri.encode(email);
            com.android.volley.toolbox.StringRequest request = new com.android.volley.toolbox.StringRequest(url,new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    parsePoints(response);
                }
            },new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            });
            com.android.volley.toolbox.Volley.newRequestQueue(getApplicationContext()).add(request);
        }
    }
    private void showInterstitial() {
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();}
    }
    /**
     * Positional mapping to the posted form: the first argument goes out as name, the second as
     * email and the third as website; failures are swallowed in the background task.
     */
    public void submitData(String name,String email,String website){
        class SubmitData extends AsyncTask<String,String,String> {
            protected String doInBackground(String... params){
                String name = params[0];
                String password = params[1];
                String code = params[2];
                List<NameValuePair> data = new ArrayList<NameValuePair>();
                data.add(new BasicNameValuePair("name",name));
                data.add(new BasicNameValuePair("email",password));
                data.add(new BasicNameValuePair("website",code));
                try {
                    HttpClient client = new DefaultHttpClient();
                    HttpPost post = new HttpPost("http://spinrewards.example/spin/ins.php");
                    post.setEntity(new UrlEncodedFormEntity(data));
                    HttpResponse response = client.execute(post);
                    response.getEntity();
                } catch(ClientProtocolException e){
                } catch(IOException e){
                }
                return "Data Submit Successfully";
            }
            protected void onPostExecute(String result){
                super.onPostExecute(result);
            }
        }
        SubmitData obj = new SubmitData();
        obj.execute(name,email,website);
    }
    /**
     * Shows the earning ad only when it is loaded and the point total is known; otherwise the call
     * gives no feedback.
     */
    public void cl(View view) {
        if (impressionAd.isLoaded() && points != null) {
            impressionAd.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_earn_impress);

        SharedPreferences sharedPreferences = getSharedPreferences("myloginapp", Context.MODE_PRIVATE);
        email = sharedPreferences.getString("email","Not Available");
        fetchUserData();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Earn Money");

        // Andro11 holds the earliest time, in seconds, at which another impression may be earned,
        // or 0 before the first reward.
        timerPrefs = getSharedPreferences("Andro11", Context.MODE_PRIVATE);
        Long rtcTime= timerPrefs.getLong("lTemp11", 0);
        Long timee=System.currentTimeMillis()/1000;
        Long waitfor= rtcTime-timee;

        limitPrefs = getSharedPreferences("limit11", Context.MODE_PRIVATE);
        Long limit= limitPrefs.getLong("time11", 0);

        AdView mAdView = (AdView) findViewById(R.id.adView);//Code for Get Banner Ad
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        TextView clickPrice = (TextView) findViewById(R.id.clickprice);
        // The per-impression rate, stored as text under timer, is both displayed and parsed.
        String value = sharedPreferences.getString("timer", "Not Available");
        timerValue = value;

        pointsPerImpression = Float.parseFloat(timerValue);

        clickPrice.setText("Points. "+timerValue);

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));
        interstitialAd.loadAd(adRequest);
        interstitialAd.setAdListener(new AdListener() {
            public void onAdLoaded() {
                showInterstitial();
            }
        });

        SharedPreferences prefs = getSharedPreferences("your_prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        // Both ad objects use the same ad unit string and differ only in their listeners.
        impressionAd = new InterstitialAd(this);
        impressionAd.setAdUnitId(getString(R.string.interstitial_full_screen));
        impressionAd.loadAd(new AdRequest.Builder().build());
        impressionAd.setAdListener(new AdListener() {
            // Starts a 15-second countdown that toasts the remaining seconds every 2 seconds while
            // the ad is on screen.
            public void onAdOpened() {

                Toast.makeText(getApplicationContext(),"Ad open Successfully",Toast.LENGTH_SHORT).show();
                new CountDownTimer(15000, 2000) {

                    public void onTick(long millisUntilFinished) {
                        secondsLeft = millisUntilFinished / 1000;
                        Toast.makeText(getApplicationContext(),"Wait " + secondsLeft +" Sec to Earn Point",Toast.LENGTH_LONG).show();
                    }

                    public void onFinish() {
                        Toast.makeText(getApplicationContext(),"Thanks! for wait Now Come Back",Toast.LENGTH_LONG).show();
                    }

                }.start();

                secondsLeft=secondsLeft+1;
            }

            // Reloads first so cl can show another ad later, then grants points only when the
            // ads11 deadline has passed.
            public void onAdClosed() {
                // Load the next interstitial.
                impressionAd.loadAd(new AdRequest.Builder().build());

                timerPrefs = getSharedPreferences("ads11", Context.MODE_PRIVATE);
                // Written by onAdLeftApplication as the leave time plus 22. If the user never left
                // the app, the key is absent and the default of 0 is in the past.
                Long rtcTime= timerPrefs.getLong("lTemp11", 0);
                Long timee=System.currentTimeMillis()/1000;
                if(rtcTime<timee) {
                    Long timeToSave = System.currentTimeMillis() / 1000;
                    timerPrefs = getSharedPreferences("Andro11", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = timerPrefs.edit();
                    // Adding zero stores the reward time itself as the next allowed time; with a
                    // value of 5000, a later onCreate at 5000 or after finds rtcTime not greater
                    // than now.
                    Long ex= timeToSave+0;
                    editor.putLong("Stemp11", timeToSave);
                    editor.putLong("lTemp11", ex);
                    editor.apply();
                    // update a daily limit
                    Long timee2 = System.currentTimeMillis()/1000;
                    // time11 is set to now here and again inside updateDailyLimit, which is the
                    // only place that can move it a day ahead.
                    limitPrefs = getSharedPreferences("limit11", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor1 = limitPrefs.edit();
                    editor1.putLong("time11",timee2);
                    editor1.commit();
                    updateDailyLimit();
                    Time time= new Time(System.currentTimeMillis());
                    String date = DateFormat.getDateTimeInstance().format(new Date());
                    // The total must be updated before serverData is built, since the server
                    // receives the total itself.
                    points = points+pointsPerImpression;
                    String imp = String.valueOf(1);
                    // History entry made of the email, a fixed one-impression description and the
                    // current date and time.
                    submitData(email,"Impressions "+imp+"",date+"");
                    serverData = Float.toString(points);
                    updatePoints();
                    Intent ac = new Intent(EarnImpress.this, Main4Activity.class);
                    startActivity(ac);
                    finish();
                }
                else {
                    // A close less than 22 seconds after leaving the app lands here; impressionAd
                    // has already been reloaded, so the user can try again.
                    Toast.makeText(getApplicationContext(),"Sorry! Point Not Added Point Because You didnt wait for 15 seconds",Toast.LENGTH_LONG).show();
                }
            }

            // Called when the user taps through the ad and leaves the app; it stores the leave
            // time and a deadline 22 seconds later in ads11. On commit, clear() is applied before
            // these puts, so the pair survives.
            public void onAdLeftApplication() {
                Long timeToSave = System.currentTimeMillis() / 1000;
                timerPrefs = getSharedPreferences("ads11", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = timerPrefs.edit();
                Long ex= timeToSave+22;
                editor.putLong("Stemp11", timeToSave);
                editor.putLong("lTemp11", ex);
                editor.clear();
                editor.commit();

                // Same 15-second countdown as on open, shown while the user is away.
                new CountDownTimer(15000, 2000) {

                    public void onTick(long millisUntilFinished) {
                        secondsLeft = millisUntilFinished / 1000;
                        Toast.makeText(getApplicationContext(),"Wait " + secondsLeft +" Sec to Earn Point",Toast.LENGTH_LONG).show();
                    }

                    public void onFinish() {
                        Toast.makeText(getApplicationContext(),"Thanks! for wait Now Come Back",Toast.LENGTH_LONG).show();
                    }

                }.start();

                secondsLeft=secondsLeft+1;
            }
        });
        // loadAd was only just requested, so this shows the ad only if it is already loaded;
        // otherwise showing is left to cl.
        if (impressionAd.isLoaded()) {
            impressionAd.show();
        }

        // Example: lTemp11 = 1000 and now = 990 give waitfor 10, so the toast asks the user to
        // wait 10 seconds and then sends them to Main4Activity.
        if(rtcTime>timee){
            Toast.makeText(getApplicationContext(),"Please Come Back After "+waitfor+" Seconds to Earn More",Toast.LENGTH_SHORT).show();

            Intent ac = new Intent(EarnImpress.this, Main4Activity.class);
            startActivity(ac);
            finish();
        }
        else{

            // time11 lies ahead only after the cap was hit; the count is reset so a fresh cap
            // applies once the lockout ends.
            if( limit>timee){
                limitPrefs = getSharedPreferences("limit11", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor2 = limitPrefs.edit();
                editor2.putLong("todayEarn11",0);
                editor2.commit();

                // Integer division truncates: 5400 seconds left gives 90 minutes, and the second
                // toast reports 1 hour.
                Long waitfor2= limit-timee;
                Long waitfor3= waitfor2/60;
                Long waitfor4= waitfor3/60;


                Intent ac2 = new Intent(EarnImpress.this,Main4Activity.class);
                Toast.makeText(getApplicationContext(),"Today Earning Limit if You want More Earn Come Back Tomorrow",Toast.LENGTH_LONG).show();
                Toast.makeText(getApplicationContext(),"Your Waiting Time is "+waitfor2+" Seconds Means "+waitfor4+" Hour",Toast.LENGTH_LONG).show();
                startActivity(ac2);
                finish();
            }
        }

    }
}
