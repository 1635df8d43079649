/*
 * Lets a signed-in user watch a rewarded video for 5 points, then imposes a 24-hour wait and a
 * reward cap. onCreate reads the stored email, fetches the point total into points and requests
 * banner, interstitial and rewarded ads. It sends the user to MainActivity while the wait or the
 * cap lockout is active. When cl is called it shows the video once both the ad and the point total
 * are ready. When the video closes at least 22 seconds after opening, the wait and cap counters
 * are updated, a history entry is posted, the new total is uploaded and the user moves to
 * Main4Activity.
 */
package prirazo.paytmpaisa.spintowin;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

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

public class DailyCheckin extends android.support.v7.app.AppCompatActivity implements RewardedVideoAdListener {

    /**
     * Rewarded video whose callbacks arrive in this activity, because onCreate registers the
     * activity as its listener.
     */
    RewardedVideoAd rewardedVideoAd;
    String email;
    /**
     * Current point total from the server, null until parsePoints succeeds; cl refuses to show the
     * video while it is null, so the +5 in onRewardedVideoAdClosed has a value to add to.
     */
    Float points;
    long adOpenCount;
    /**
     * Points at whichever preferences file was last assigned to it: Andro1 after onCreate, ads1
     * after onRewardedVideoAdOpened, and Andro1 again after a reward.
     */
    SharedPreferences timerPrefs;
    SharedPreferences limitPrefs;
    String currentDate;
    String notes = "";
    /**
     * New point total as text, filled just before updatePoints sends it.
     */
    String serverData ="";
    InterstitialAd interstitialAd;
    /**
     * Expects a body like {"result":[{"vc":"12.5"}]} and takes vc from the first element;
     * malformed JSON leaves points unchanged.
     */
    private void parsePoints(String json) {
        String point = "";
        try {
            JSONObject response = new JSONObject(json);
            JSONArray data = response.getJSONArray("result");
            JSONObject json1 = data.getJSONObject(0);
            point = json1.getString("vc");

        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        points =Float.parseFloat(point);
    }
    private void showInterstitial() {
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();}
    }
    /**
     * Posts the absolute total in serverData, not an increment, so points must already include the
     * reward; a success reply changes nothing, and only network errors are reported to the user.
     */
    private void updatePoints(){
        com.android.volley.toolbox.StringRequest request = new com.android.volley.toolbox.StringRequest(Request.Method.POST, "http://spinrewards.example/spin/aa.php", new Response.Listener<String>() {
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
                // A fixed zero is sent for clicks from this screen.
                params.put("clicks","0");
                return params;
            }
        };
        com.android.volley.toolbox.Volley.newRequestQueue(getApplicationContext()).add(request);
    }
    private void loadRewardedVideo() {

        rewardedVideoAd.loadAd(getString(R.string.video),
                new AdRequest.Builder().build());
    }

    /**
     * Counts rewards toward the cap in limit1: todayEarn1 is bumped and time1 set to now. The
     * comparison uses the count before the increment, so with a stored count of 20 the call writes
     * 21 and moves time1 to now + 86400, which onCreate then treats as a lockout.
     */
    private void updateDailyLimit(){
        // update a daily limit
        Long timee = System.currentTimeMillis()/1000;
        limitPrefs = getSharedPreferences("limit1", Context.MODE_PRIVATE);
        Long earn = limitPrefs.getLong("todayEarn1", 0);
        Long newEARN = earn+1;
        limitPrefs = getSharedPreferences("limit1", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor2 = limitPrefs.edit();
        editor2.putLong("time1",timee);
        editor2.putLong("todayEarn1",newEARN);
        editor2.commit();

        Long day = timee+86400;
        if(earn>=20){
            limitPrefs = getSharedPreferences("limit1", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = limitPrefs.edit();
            editor.putLong("time1",day);
            editor.putLong("todayEarn1",newEARN);
            editor.commit();}
    }

    /**
     * Skips the request only for an empty stored email; the "Not Available" default is still
     * queried.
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
    /**
     * Parameters map by position to the posted form fields: the first goes out as name, the second
     * as email and the third as website.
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
                // The same result is returned whether or not the post succeeded, and onPostExecute
                // does not use it.
                return "Data Submit Successfully";
            }
            protected void onPostExecute(String result){
                super.onPostExecute(result);
            }
        }
        SubmitData obj = new SubmitData();
        obj.execute(name,email,website);
    }
    @Override
    public void onRewardedVideoAdFailedToLoad(int i) {
    }
    /**
     * View handler: shows the loaded video only once the point total has arrived, and otherwise
     * asks the user to wait.
     */
    public void cl(View view) {
        if (rewardedVideoAd.isLoaded() && points != null) {
            rewardedVideoAd.show();
        } else {
            Toast.makeText(this,
                    "Video loading please wait ",Toast.LENGTH_SHORT ).show();
        }
    }

    @Override
    public void onRewarded(RewardItem rewardItem) {}

    /**
     * Rewards on close rather than in onRewarded, and only if the deadline read here has passed.
     */
    @Override
    public void onRewardedVideoAdClosed() {
        // timerPrefs was repointed to the ads1 file by onRewardedVideoAdOpened, so this value is
        // the open time plus 22 seconds; closing earlier leaves the user here with no points.
        Long rtcTime= Long.valueOf(timerPrefs.getLong("lTemp1", 0));
        Long timee= Long.valueOf(System.currentTimeMillis()/1000 );
        if(rtcTime<timee) {
            Long timeToSave = System.currentTimeMillis() / 1000;
            // Stores a 24-hour wait in Andro1, which onCreate checks to send the user away until
            // it expires. Example: a close at 1000 gives lTemp1 = 87400.
            timerPrefs = getSharedPreferences("Andro1", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = timerPrefs.edit();
            Long ex= timeToSave+86400;
            editor.putLong("Stemp1", timeToSave);
            editor.putLong("lTemp1", ex);
            editor.apply();
            // update a daily limit
            Long timee2 = System.currentTimeMillis()/1000;
            limitPrefs = getSharedPreferences("limit1", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor1 = limitPrefs.edit();
            editor1.putLong("time1",timee2);
            editor1.commit();
            updateDailyLimit();
            String date = DateFormat.getDateTimeInstance().format(new Date());
            // Must run before serverData is built, because the server receives the new total, not
            // the 5-point delta.
            points = points+5;
            String imp = String.valueOf(5);
            // History entry made of the user's email, a description of the reward and the current
            // date and time.
            submitData(email,"For Watching Video "+" "+imp+" Points",date+"");
            serverData = Float.toString(points);
            updatePoints();
            // finish() removes this screen, so back navigation cannot return to the video that was
            // already used.
            Intent ac2 = new Intent(DailyCheckin.this, Main4Activity.class);
            startActivity(ac2);
            finish();
        }
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
    }

    @Override
    public void onRewardedVideoAdLoaded() {
    }

    @Override
    public void onRewardedVideoAdOpened() {
        Toast.makeText(getApplicationContext(),"Ad open Successfully",Toast.LENGTH_SHORT).show();
        adOpenCount++;

        // Records the open time and a deadline 22 seconds later in ads1; onRewardedVideoAdClosed
        // checks the deadline to require that much viewing time.
        Long timeToSave = System.currentTimeMillis() / 1000;
        timerPrefs = getSharedPreferences("ads1", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = timerPrefs.edit();
        Long ex= timeToSave+22;
        editor.putLong("Stemp1", timeToSave);
        editor.putLong("lTemp1", ex);
        // SharedPreferences applies clear() before the puts when committing, so the file ends up
        // holding just these two entries.
        editor.clear();
        editor.commit();
    }

    @Override
    public void onRewardedVideoStarted() {
    }

    /**
     * The wait and cap timestamps are read before any ad work, but the redirects happen only after
     * the ads have been requested.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_checkin);

        SharedPreferences sharedPreferences = getSharedPreferences("myloginapp", Context.MODE_PRIVATE);
        //Fetching email from shared preferences
        email = sharedPreferences.getString("email","Not Available");
        fetchUserData();

        SharedPreferences prefs = getSharedPreferences("your_prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        AdRequest adRequest = new AdRequest.Builder().build();
        timerPrefs = getSharedPreferences("Andro1", Context.MODE_PRIVATE);
        // Deadline in seconds since the epoch, written after the last reward; 0 if there has been
        // no reward yet.
        Long rtcTime= timerPrefs.getLong("lTemp1", 0);
        Long timee=System.currentTimeMillis()/1000;
        Long waitfor= rtcTime-timee;

        limitPrefs = getSharedPreferences("limit1", Context.MODE_PRIVATE);
        Long limit= limitPrefs.getLong("time1", 0);

        AdView mAdView = (AdView) findViewById(R.id.adView);//Code for Get Banner Ad
        mAdView.loadAd(adRequest);

        currentDate = DateFormat.getDateTimeInstance().format(new Date());

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));
        interstitialAd.loadAd(adRequest);
        interstitialAd.setAdListener(new AdListener() {
            public void onAdLoaded() {
                showInterstitial();
            }
        });
        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        rewardedVideoAd.setRewardedVideoAdListener(this);
        loadRewardedVideo();//Ad load


        // Still within 24 hours of the last reward: for example, a deadline of 87400 with now at
        // 50000 sends the user to MainActivity.
        if(rtcTime>timee){
            Toast.makeText(getApplicationContext(),"Please Come Back tomorrow to get More Rewards",Toast.LENGTH_SHORT).show();

            Intent ac = new Intent(DailyCheckin.this, MainActivity.class);
            startActivity(ac);
            finish();
        }
        else{
            // time1 lies in the future only after updateDailyLimit hit the cap. The counter is
            // reset so counting starts from zero once the lockout passes, and the user is sent to
            // MainActivity.
            if( limit>timee){
                limitPrefs = getSharedPreferences("limit1", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor2 = limitPrefs.edit();
                editor2.putLong("todayEarn1",0);
                editor2.commit();

                Long waitfor2= limit-timee;
                Long waitfor3= waitfor2/60;
                Long waitfor4= waitfor3/60;


                Intent ac2 = new Intent(DailyCheckin.this,MainActivity.class);
                startActivity(ac2);
                finish();
            }
        }

    }
}
