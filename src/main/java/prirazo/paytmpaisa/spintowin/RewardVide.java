/*
 * Runs the watch-a-video screen. It loads the user's point total and remaining view count from a
 * server, shows rewarded video and interstitial ads, and on each completed video adds one point
 * and posts the new totals back. onCreate reads the email saved at login, starts the record fetch
 * and sets up the ads, then may leave at once for Main4Activity when a stored wait time has not
 * passed. The fields points, pointsLeft, serverData and inviteCount are shared between the fetch
 * callback, onRewarded and updatePoints. Daily counts and wait deadlines live in SharedPreferences
 * as seconds since the epoch.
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

public class RewardVide extends AppCompatActivity implements RewardedVideoAdListener {
    /**
     * Remaining view count as text; set from the server's invc value and posted again by
     * updatePoints.
     */
    String inviteCount = "";
    /**
     * Point total as text; filled only in onRewarded, just before updatePoints posts it.
     */
    String serverData = "";
    String email;
    Button watchButton;

    InterstitialAd interstitialAd1, interstitialAd2, interstitialAd3;
    /**
     * Point total parsed from vc; stays null until parseResponse succeeds.
     */
    Float points;
    private AdView adView;
    SharedPreferences limitPrefs;
    SharedPreferences earnPrefs;
    private RewardedVideoAd rewardAd;
    /**
     * Videos still allowed; 0 until the server record is parsed, and watchVideo refuses to play
     * while it is 0.
     */
    int pointsLeft;



    /**
     * Takes the first object of the result array: vc becomes the point total and invc the
     * remaining count. The name and address reads discard their values but still throw if either
     * key is absent, which lands in the catch and leaves points and pointsLeft unchanged. An invc
     * of "5" sets pointsLeft to 5.
     */
    private void parseResponse(String response) {
        String ServerData = "";
        try {
            JSONObject jsonObject = new JSONObject(response);

            // Getting JSON Array node
            JSONArray result = jsonObject.getJSONArray("result");


            JSONObject c = result.getJSONObject(0);
            c.getString("name");
            c.getString("address");
            ServerData = c.getString("vc");
            inviteCount = c.getString("invc");


        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        // These run only after all four keys were read; the parse calls sit outside the JSON
        // catch.
        points = Float.parseFloat(ServerData);
        pointsLeft = Integer.parseInt(inviteCount);
    }

    /**
     * Counts one more reward for the day in the limit1 file and stamps time11 with the current
     * second. Once the count passes 100, time11 is pushed a day ahead, and onCreate treats that
     * value as the deadline for earning again.
     */
    private void updateDailyEarnings() {
        Long start = System.currentTimeMillis() / 1000;
        limitPrefs = getSharedPreferences("limit1", MODE_PRIVATE);
        Long todayEarn = limitPrefs.getLong("todayEarn11", 0) + 1;

        limitPrefs = getSharedPreferences("limit1", MODE_PRIVATE);
        SharedPreferences.Editor editor1 = limitPrefs.edit();
        // time11 is overwritten with the current second on every reward, so it only blocks in
        // onCreate after the write below moves it ahead.
        editor1.putLong("time11", start);
        editor1.putLong("todayEarn11", todayEarn);
        editor1.commit();
        // the stored count before this reward must already have reached 100
        if (todayEarn > 100) {
            // Example: now = 1000 gives a deadline of 87400, 86400 seconds or 24 hours ahead.
            Long limit = start + 86400;
            limitPrefs = getSharedPreferences("limit1", MODE_PRIVATE);
            SharedPreferences.Editor editor11 = limitPrefs.edit();
            editor11.putLong("time11", limit);
            editor11.putLong("todayEarn11", todayEarn);
            editor11.commit();
        }
    }


    /**
     * POSTs email, serverData and inviteCount as form parameters. Callers must set serverData and
     * inviteCount first, because getParams reads the fields when Volley builds the request body. A
     * success reply triggers nothing, and any Volley error only shows a toast.
     */
    private void updatePoints() {

        StringRequest strReq = new StringRequest(Request.Method.POST,
                "http://spinserver.example/spin/aaaa.php", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {


                if (response.equalsIgnoreCase("success")) {
                   
                }


            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getApplicationContext(), "Points not updated, check your internet connection", Toast.LENGTH_SHORT).show();


            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to post url
                Map<String, String> params = new HashMap<>();
                params.put("email", email);
                params.put("ServerData", serverData);
                params.put("invc",inviteCount);


                return params;
            }


        };

        // Adding request to request queue
        Volley.newRequestQueue(getApplicationContext()).add(strReq);
    }


    /**
     * Requests a new rewarded video for the ad unit in R.string.video. rewardAd must already
     * exist, which onCreate ensures before its first call.
     */
    private void loadRewardAd() {
        rewardAd.loadAd(getString(R.string.video), new AdRequest.Builder().build());
    }

    /**
     * Every interstitial's onAdLoaded calls this. It shows only the first two ads, so
     * interstitialAd3 appears only through the isLoaded check in onCreate.
     */
    private void showInterstitials() {
        if (interstitialAd1.isLoaded()) {
            interstitialAd1.show();
        }
        if (interstitialAd2.isLoaded()) {
            interstitialAd2.show();
        }
    }






    /**
     * GETs the user's record with the URL-encoded email as the id parameter and hands the body to
     * parseResponse. A blank email skips the request. Network errors are ignored, which leaves
     * pointsLeft at 0.
     */
    private void fetchUserRecord() {
        if (!email.equals("")){
            String url = "http://spinserver.example/spin/selecttt.php?id="+Uri.encode(email);
            StringRequest strReq = new StringRequest(url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    parseResponse(response);

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            });
            Volley.newRequestQueue(getApplicationContext()).add(strReq);

        }
    }

    /**
     * Runs once the user has earned the video's reward. It stamps the Andro11 and limit11 files
     * with the current second, bumps the daily count, adds one point and uses up one remaining
     * view. It then logs the reward, posts the totals and returns to Main4Activity. Example:
     * points 12.0 and pointsLeft 5 become serverData "13.0" and inviteCount "4".
     */
    @Override
    public void onRewarded(RewardItem rewardItem) {
        Long start = System.currentTimeMillis() / 1000;
        earnPrefs = getSharedPreferences("Andro11", MODE_PRIVATE);
        SharedPreferences.Editor editor = earnPrefs.edit();
        // The zero offset makes lTemp11 equal to the reward time, so this value does not satisfy
        // onCreate's limit > start check on a later visit.
        Long limit = start + 0;
        editor.putLong("Stemp11", start);
        editor.putLong("lTemp11", limit);
        editor.apply();
        Long start1 = System.currentTimeMillis() / 1000;
        // This writes to limit11, a different file from the limit1 file that updateDailyEarnings
        // and onCreate read.
        limitPrefs = getSharedPreferences("limit11", MODE_PRIVATE);
        SharedPreferences.Editor editor1 = limitPrefs.edit();
        editor1.putLong("time11", start1);
        editor1.commit();
        updateDailyEarnings();
        Time dayTime = new Time(System.currentTimeMillis());
        dayTime.getHours();
        String currentTime = DateFormat.getDateTimeInstance().format(new Date());
        // The increment is one point regardless of what the RewardItem carries.
        points = points + 1.0F;
            submitData(email,"Admob Video  1111 Point" ,  ""+ currentTime );
            pointsLeft=pointsLeft-1;
         // Both text fields are refreshed here because updatePoints posts them as they stand.
         inviteCount = Integer.toString(pointsLeft);
            serverData = Float.toString(points);
            updatePoints();
            if (interstitialAd1.isLoaded()) {
                interstitialAd1.show();}
             if (interstitialAd2.isLoaded()) {
                   interstitialAd2.show();}
        loadRewardAd();
        Toast.makeText(this, "Points added", Toast.LENGTH_SHORT).show();
        // Every reward ends this screen by moving to Main4Activity and finishing.
        Intent intent = new Intent(this, Main4Activity.class);
        startActivity(intent);
        finish();

}
    /**
     * Posts three form fields, name, email and website, to the insert endpoint from an AsyncTask,
     * which keeps the blocking HttpClient call off the main thread. onRewarded passes the user's
     * email as name, a reward label as email and the formatted time as website. Protocol and I/O
     * errors are caught and dropped, and onPostExecute does nothing with the result.
     */
    public void submitData(final String name, final String email, final String website){
        class SendPostReqAsyncTask extends AsyncTask<String, Void, String> {
            @Override
            protected String doInBackground(String... paramss) {
                String name = paramss[0];
                String email = paramss[1];
                String website = paramss[2];

                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("name",name));
                nameValuePairs.add(new BasicNameValuePair("email",email));
                nameValuePairs.add(new BasicNameValuePair("website",website));


                try {
                    HttpClient httpClient = new DefaultHttpClient();
                    HttpPost httpPost = new HttpPost("http://spinserver.example/spin/ins.php");
                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    HttpResponse response = httpClient.execute(httpPost);
                    response.getEntity();

                } catch (ClientProtocolException e) {

                } catch (IOException e) {

                }
                return "Data Submit Successfully";
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);

            }
        }

        SendPostReqAsyncTask sendPostReqAsyncTask = new SendPostReqAsyncTask();
        sendPostReqAsyncTask.execute(name, email, website);
    }
    /**
     * The error code is ignored and no load is retried here; the next load comes from onRewarded,
     * onRewardedVideoAdClosed or a later onCreate.
     */
    @Override
    public void onRewardedVideoAdFailedToLoad(int i) {
        Toast.makeText(this, "Please use HiSpeed Internet to Load Videos Faster ", Toast.LENGTH_LONG).show();
    }


    @Override
    public void onRewardedVideoAdClosed() {
        Toast.makeText(this, "Video Loading ", Toast.LENGTH_SHORT).show();
        // Reloading on close keeps a video ready for the next watchVideo press.
        loadRewardAd();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Sets up the screen and then enforces two waits. If lTemp11 in Andro11 is later than now, the
     * user is told how many seconds remain and sent to Main4Activity. Otherwise, a time11 in
     * limit1 that updateDailyEarnings has set a day ahead blocks earning until it passes, and the
     * daily count is reset to 0 here. Ads and the record fetch start before these checks, so they
     * run even when the screen closes at once.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reward_vide);
        MobileAds.initialize(getApplicationContext(), getString(R.string.ad_unit_id));
        com.startapp.android.publish.adsCommon.c_2.b(this);
        final SharedPreferences sharedPreferencess = getSharedPreferences("myloginapp", MODE_PRIVATE);
        // The default "Not Available" is not blank, so fetchUserRecord still sends a request when
        // no login email was saved.
        email = sharedPreferencess.getString("email", "Not Available");

        fetchUserRecord();
        earnPrefs = getSharedPreferences("Andro11", MODE_PRIVATE);
        Long limit = earnPrefs.getLong("lTemp11", 0);
        Long start = System.currentTimeMillis() / 1000;
        // Seconds left until lTemp11; it is negative once that time has passed and is then not
        // shown.
        Long rem = limit - start;
        limitPrefs = getSharedPreferences("limit1", MODE_PRIVATE);
        Long limittime = limitPrefs.getLong("time11", 0);
        watchButton = (Button) findViewById(R.id.watchVideoButton);
        adView = (AdView) this.findViewById(R.id.adView);
        adView.loadAd(new AdRequest.Builder().build());
        rewardAd = MobileAds.getRewardedVideoAdInstance(this);
        rewardAd.setRewardedVideoAdListener(this);
        loadRewardAd();

        AdRequest adRequest = new AdRequest.Builder().build();
        AdRequest adRequest22 = new AdRequest.Builder().build();
        AdRequest adRequest33 = new AdRequest.Builder().build();
        interstitialAd1 = new InterstitialAd(this);
        interstitialAd1.setAdUnitId(getString(R.string.interstitial_full_screen));
        interstitialAd1.loadAd(adRequest);
        interstitialAd1.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                showInterstitials();
            }
        });
        // Checked right after loadAd; the onAdLoaded listener covers the case where the ad arrives
        // later.
        if (interstitialAd1.isLoaded()) {
            interstitialAd1.show();
        }
        interstitialAd2 = new InterstitialAd(this);
        interstitialAd2.setAdUnitId(getString(R.string.interstitial_full_screen));
        interstitialAd2.loadAd(adRequest22);

        interstitialAd2.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                showInterstitials();
            }
        });
        interstitialAd3 = new InterstitialAd(this);
        interstitialAd3.setAdUnitId(getString(R.string.interstitial_full_screen));
        interstitialAd3.loadAd(adRequest33);
        interstitialAd3.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                showInterstitials();
            }
        });
        if (interstitialAd2.isLoaded()) {
            interstitialAd2.show();
        }
        if (interstitialAd3.isLoaded()) {
            interstitialAd3.show();
        }

        // Example: lTemp11 = 1030 and now = 1000 gives a toast of 30 seconds and closes the
        // screen.
        if (limit > start) {
            Toast.makeText(getApplicationContext(), "Please Come Back After " + rem + " Seconds to Earn More", Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(this, Main4Activity.class);
            startActivity(intent);
            finish();
        } else {
            if (limittime > start) {

                limitPrefs = getSharedPreferences("limit1", MODE_PRIVATE);
                SharedPreferences.Editor editor1 = limitPrefs.edit();
                // The count is reset while the deadline is still ahead, so once it passes the user
                // starts the new day from 0.
                editor1.putLong("todayEarn11", 0L);
                editor1.commit();
                Long TimeRem = limittime - start;
                // Integer division truncates: 5000 seconds gives 83 minutes and then 1 hour.
                int TimeRemintoMinutes = (int) (TimeRem / 60);
                int TimeRemintoHours = TimeRemintoMinutes / 60;
                Toast.makeText(getApplicationContext(), "Today Earning Limit if You want More Earn Come Back Tomorrow", Toast.LENGTH_LONG).show();
                Toast.makeText(getApplicationContext(), "Your Waiting Time is " + TimeRem + " Seconds Means " + TimeRemintoHours + " Hour", Toast.LENGTH_LONG).show();

                Intent intent = new Intent(this, Main4Activity.class);
                startActivity(intent);
                finish();

            }
        }

    }

    @Override
    public void onDestroy() {
        // The null check guards the case where adView was never assigned.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
     
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {

    }

    @Override
    public void onRewardedVideoAdLoaded() {
        Toast.makeText(this, "Video Loaded Watch Now", Toast.LENGTH_SHORT).show();

    }

    @Override
    public void onRewardedVideoAdOpened() {

    }



    /**
     * Writes the start second and a mark 22 seconds later to the ads11 file. clear() is applied
     * before the puts when the editor commits, so the file ends up holding just these two keys.
     * onCreate reads Andro11, not ads11.
     */
    @Override
    public void onRewardedVideoStarted() {
        Long start = System.currentTimeMillis() / 1000;
        earnPrefs = getSharedPreferences("ads11", MODE_PRIVATE);
        SharedPreferences.Editor editor = earnPrefs.edit();
        Long limit = start + 22;
        editor.putLong("Stemp11", start);
        editor.putLong("lTemp11", limit);
        editor.clear();
        editor.commit();

    }


    /**
     * A pointsLeft of 0 blocks playback, and that includes the time before the server record
     * arrives. Otherwise a loaded rewarded video plays, and if none is loaded, whichever of the
     * first two interstitials is loaded is shown instead.
     */
    public void watchVideo(View view) {
        if(pointsLeft==0){
            Toast.makeText(this, "Limit is over it will reset at 12pm", Toast.LENGTH_SHORT).show();
        }
        else {
            if (rewardAd.isLoaded()) {
                rewardAd.show();
            } else {

                if (interstitialAd1.isLoaded()) {
                    interstitialAd1.show();
                }
                if (interstitialAd2.isLoaded()) {
                    interstitialAd2.show();
                }

            }
        }
        
      
    }
}
