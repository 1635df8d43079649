/*
 * Shows rewarded video ads and credits the user's server-side points total. onCreate loads a
 * banner, two interstitials and the rewarded ad, then reads the login email and fetches the
 * current points through loadUserData/parseUserData. The cl click handler shows the rewarded ad
 * only once that points total is known. The rewarded-ad callbacks share timestamps in the "ads",
 * "Andro" and "limit" preferences: opening an ad stamps a time 22 seconds ahead, and a reward
 * counts toward the daily tally only after that time has passed. Leaving the app from the ad adds
 * one point, posts the total and returns to Main4Activity after 20 seconds.
 */
package prirazo.paytmpaisa.spintowin;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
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
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WatchVideos extends AppCompatActivity implements RewardedVideoAdListener {
    InterstitialAd videoAd;
    InterstitialAd interstitialAd;
    /**
     * Stays null until the user record is fetched; cl refuses to show the rewarded ad while it is
     * null.
     */
    Float points;
    String email;
    String serverData = "";
    SharedPreferences limitPrefs;

    private RewardedVideoAd rewardAd;
    /**
     * Reads the "vc" value of the first entry in the "result" array; a JSONException returns
     * early, leaving points unchanged.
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

        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        points = Float.parseFloat(vcData);
    }
    /**
     * Posts the email and the new total as form fields; only a network or HTTP error is reported,
     * and the response text is not acted on.
     */
    private void updatePoints() {
        String url = "http://appserver.example/spin/upsa.php";
        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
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
                // Read when Volley builds the body, so serverData must be set before updatePoints
                // is called.
                Map<String, String> params = new HashMap<String, String>();
                params.put("email", email);
                params.put("ServerData", serverData);
                return params;
            }
        };
        Volley.newRequestQueue(getApplicationContext()).add(request);



    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_watch_videos);


        AdView adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        // No load is requested here; onRewarded starts this interstitial's load.
        videoAd = new InterstitialAd(this);
        videoAd.setAdUnitId(getString(R.string.interstitial_full_screen));
        videoAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {

            }

        });

        //Shared Preferences
        SharedPreferences forAd = getSharedPreferences("Andro", MODE_PRIVATE);
        Long ml = forAd.getLong("lTemp",0);
        Long sl = System.currentTimeMillis()/1000;
        Long diff = ml- sl;

        limitPrefs = getSharedPreferences("limit",MODE_PRIVATE);
        Long updateTime =limitPrefs.getLong("time",0);

        //Interstitial
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));
        interstitialAd.loadAd(adRequest);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

            }

        });

        // This activity is the listener, so the rewarded-ad callbacks below drive crediting.
        rewardAd = MobileAds.getRewardedVideoAdInstance(this);
        rewardAd.setRewardedVideoAdListener(this);
        loadRewardAd();
        // Checked immediately after the load request, so this usually finds the ad not yet loaded.
        if(rewardAd.isLoaded()){
            rewardAd.show();
        }
        // Falls back to "Not Available" when no login email is stored; loadUserData sends that
        // value as the id as well.
        SharedPreferences lp  = getSharedPreferences("myloginapp",Context.MODE_PRIVATE);
        email = lp.getString("email","Not Available");
        loadUserData();


    }


    private void loadRewardAd(){
        rewardAd.loadAd(getString(R.string.video), new AdRequest.Builder().build());
    }

    @Override
    public void onRewarded(RewardItem rewardItem) {
        // Compares the current time in seconds with the "lTemp" stamp that onRewardedVideoAdOpened
        // writes as open time + 22.
        videoAd.loadAd(new AdRequest.Builder().build());
        SharedPreferences forAd = getSharedPreferences("ads",MODE_PRIVATE);
        Long ml = forAd.getLong("lTemp",0);
        Long sl = System.currentTimeMillis()/1000;

        // Example: an ad opened at second 1000 stamps 1022; a reward at 1030 passes (1022 < 1030)
        // and is counted, while one at 1015 is not.
        if(ml<sl){
            Long crt = System.currentTimeMillis()/1000;
            forAd = getSharedPreferences("Andro",MODE_PRIVATE);
            SharedPreferences.Editor  editor = forAd.edit();
            // The Andro stamp is set 370 seconds ahead; onCreate reads it back into a difference
            // it does not use.
            Long clt = crt+370;
            editor.putLong("Stemp",crt);
            editor.putLong("lTemp",clt);
            editor.apply();
            Long ctt = System.currentTimeMillis()/1000;
            SharedPreferences  prefs = getSharedPreferences("limit",MODE_PRIVATE);
            SharedPreferences.Editor  ed = prefs.edit();
            ed.putLong("time",ctt);
            ed.commit();
            // The tally in the limit preferences is advanced only on this path; points themselves
            // are not changed here.
            updateDailyLimit();


        }



    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int i) {

    }
    /**
     * Shows the toast on every click, but shows the ad only once it has loaded and the points
     * total is known.
     */
    public void cl(View v){
        Toast.makeText(this,"Video loading",Toast.LENGTH_SHORT).show();
        if(rewardAd.isLoaded() && points != null){
            rewardAd.show();
        }

    }

    @Override
    public void onRewardedVideoAdClosed() {

    }
    Context appContext;

    /**
     * Raises the stored "todayEarn" count by one and records the current time; for example a
     * stored 20 becomes 21.
     */
    public void updateDailyLimit(){

        Long ctt = System.currentTimeMillis()/1000;
        limitPrefs = getSharedPreferences("limit",MODE_PRIVATE);
        Long todayEarn = limitPrefs.getLong("todayEarn",0);
        todayEarn++;
        limitPrefs= getSharedPreferences("limit",MODE_PRIVATE);
        SharedPreferences.Editor ed = limitPrefs.edit();
        ed.putLong("time",ctt);
        ed.putLong("todayEarn",todayEarn);
        ed.commit();
        // the stored count before this increment reached 20
        if(todayEarn>20){
            // Sets the stored "time" 8860 seconds ahead of now, together with the raised count.
            ctt = ctt+8860;
            limitPrefs= getSharedPreferences("limit",MODE_PRIVATE);
            ed = limitPrefs.edit();
            ed.putLong("time",ctt);
            ed.putLong("todayEarn",todayEarn);
            ed.commit();
            Toast.makeText(this,"Daily Point limit exceed please try tomorrow",Toast.LENGTH_SHORT).show();

        }
    }
    long secondsLeft;
    @Override
    public void onRewardedVideoAdLeftApplication() {
        // Writes the same "ads" stamps as onRewardedVideoAdOpened, so a reward arriving within the
        // next 22 seconds is not counted.
        Long crt = System.currentTimeMillis()/1000;
        SharedPreferences forAd = getSharedPreferences("ads",MODE_PRIVATE);
        SharedPreferences.Editor  editor = forAd.edit();
        Long clt = crt+22;
        editor.putLong("Stemp",crt);
        editor.putLong("lTemp",clt);
        // SharedPreferences.Editor applies clear() before the puts at commit, so the two values
        // above are still saved.
        editor.clear();
        editor.commit();
        // Adds one point, then posts the new total; for example 12.0 becomes 13.0 and "13.0" is
        // sent.
        points =points+1;
        serverData= Float.toString(points);
        updatePoints();
        Toast.makeText(getApplicationContext(),"Click successfully Wait Minimum 15 sec to Earn Point",Toast.LENGTH_LONG).show();
        Toast.makeText(getApplicationContext(),"Wait for 15 seconds you will be redirected automatically else money will not be added",Toast.LENGTH_SHORT).show();
        // After 20 seconds this screen is replaced by Main4Activity.
        new CountDownTimer(20000, 1000) {

            public void onTick(long millisUntilFinished) {
                secondsLeft = (millisUntilFinished / 1000);
            }

            public void onFinish() {
                Toast.makeText(getApplicationContext(),"Thanks! for wait Now Come Back",Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(WatchVideos.this,Main4Activity.class);
                startActivity(intent);
                finish();
            }

        }.start();
        secondsLeft++;
    }
    @Override
    public void onRewardedVideoAdLoaded() {

    }
    @Override
    public void onRewardedVideoAdOpened() {
        Toast.makeText(getApplicationContext(),"Ad open Successfully",Toast.LENGTH_LONG).show();
        Long crt = System.currentTimeMillis()/1000;
        SharedPreferences forAd = getSharedPreferences("ads",MODE_PRIVATE);
        SharedPreferences.Editor  editor = forAd.edit();
        Long clt = crt+22;
        editor.putLong("Stemp",crt);
        editor.putLong("lTemp",clt);
        editor.clear();
        editor.commit();
    }
    @Override
    public void onRewardedVideoStarted() {

    }
    /**
     * Same fetch as in the spin screen: skipped only for an empty email, with the response parsed
     * on the main thread.
     */
    private void loadUserData(){
        if(!email.equals("")){
            String requestURL = "http://appserver.example/spin/select.php?id="+Uri.encode(email);
            StringRequest request = new StringRequest(requestURL,  new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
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
}
