/*
 * Runs the home screen shown after sign-in. It loads the user's point balance from the backend,
 * shows it, and hosts a navigation drawer and a bottom navigation bar that swap fragments into one
 * frame or start other screens. It also runs a rewarded video ad that adds points. onCreate reads
 * the stored email from the "myloginapp" preferences, then fetchPoints sends a GET whose JSON
 * answer parsePoints turns into the points field. A reward makes onRewarded add to points, log a
 * record through an AsyncTask POST, and push the new total through updatePoints. Points stay null
 * until the first fetch succeeds, and onRewarded ignores rewards until then.
 */
package prirazo.paytmpaisa.spintowin;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.startapp.android.publish.adsCommon.c_2;

import java.io.IOException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Main4Activity extends AppCompatActivity implements RewardedVideoAdListener {
    /**
     * Read from preferences as strings with "0" as the default; of the three, only shareValue is
     * parsed, into shareCount.
     */
    String shareValue,rateValue,subValue;

    /**
     * Stays 0 when the stored share value is not an integer, because onCreate swallows the parse
     * failure.
     */
    int  shareCount;
    private Toolbar toolbar;

    /**
     * Boxed so that null can mean "not loaded yet"; parsePoints sets it and onRewarded refuses to
     * add to a null value.
     */
    Float points;
    /**
     * Text form of points, sent as the "ServerData" parameter by updatePoints; empty until a
     * reward has been counted.
     */
    String serverData = "";
    private DrawerLayout drawerLayout;
    TextView pointsLabel;
    private RewardedVideoAd rewardedAd;
    /**
     * Key for every backend call here; it is "Not Available" when no login was stored.
     */
    String email;

    /**
     * Expects an object whose "result" array holds the balance as string field "vc" in its first
     * element; e.g. {"result":[{"vc":"12.5"}]} sets points to 12.5 and the label to "Points:
     * 12.5". On a JSON error it returns early, leaving points and the label unchanged.
     */
    private void parsePoints(String response){
        String coins = "";
        try {
            JSONObject json = new JSONObject(response);

            JSONArray array = json.getJSONArray("result");
            JSONObject object = array.getJSONObject(0);
            coins = object.getString("vc");

        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        points=Float.parseFloat(coins);
        pointsLabel.setText("Points: "+points);
    }
    /**
     * POSTs the current total as form fields; a success body does nothing, and a network error
     * only shows a toast, so the local total can differ from the server's.
     */
    private void updatePoints() {
        String url = "http://app-backend.example/spin/aa.php";

//Creating a string request
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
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
                    public void onErrorResponse(VolleyError volleyError) {
                        Toast.makeText(getApplicationContext(), "Points not updated, check your internet connection", Toast.LENGTH_SHORT).show();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                //Adding parameters to request
                Map<String, String> params = new HashMap<>();
                // Volley calls getParams when it builds the body, so serverData is read when the
                // request is sent, not when it is created.
                params.put("email", email);
                params.put("ServerData", serverData);
                params.put("clicks", "0");
                return params;
            }
        };
        // Each call builds a new request queue rather than sharing one.
        Volley.newRequestQueue(getApplicationContext()).add(stringRequest);
    }

    /**
     * The ad unit id comes from R.string.video, while onCreate initialises the SDK with
     * R.string.ad_unit_id.
     */
    private void loadAd() {
        rewardedAd.loadAd(getString(R.string.video), new AdRequest.Builder()
                .build());
    }

    /**
     * Skips the request only for an empty email; the "Not Available" default is not empty, so a
     * request is still sent then.
     */
    private void fetchPoints(){
        if(!email.equals("")){
            String url = "http://app-backend.example/spin/select.php?id="+Uri.encode(email);
            // With no method argument this StringRequest is a GET; errors are ignored, so points
            // stays null after a failed fetch.
            StringRequest stringRequest = new StringRequest(
                    url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            parsePoints(response);

                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                        }
                    });
            Volley.newRequestQueue(getApplicationContext()).add(stringRequest);
        }
    }

    @Override
    public void onRewarded(RewardItem rewardItem) {
        // Formatted in the device locale's default date and time style and sent as the record's
        // third field.
        String date = DateFormat.getDateTimeInstance().format(new Date());
        // Each watched video is worth 6 points; the new total is pushed to the server
        if (points == null) {
            return;
        }
        points=points + 6f;

        // Arguments map by position to submitRecord's parameters: the user's email goes into
        // "name", "Spin6" into "email" and the date into "website".
        submitRecord(email,"Spin6",""+date);

        // Must be set before updatePoints, whose parameters read serverData; e.g. 10.0 plus 6
        // gives points 16.0 and serverData "16.0".
        serverData=Float.toString(points);
        updatePoints();
    }

    /**
     * Sends the three values as a form POST on a background thread. The response is not read, and
     * both caught exceptions fall through to the same success text, which onPostExecute does not
     * use.
     */
    public void submitRecord(String name, String email, String website) {

        class SubmitRecordTask extends AsyncTask<String,Void,String> {

            @Override
            protected String doInBackground(String... params) {
                // The pairs are built from the enclosing method's captured parameters.
                List nameValuePairs = new ArrayList();
                nameValuePairs.add(new BasicNameValuePair("name",name));
                nameValuePairs.add(new BasicNameValuePair("email",email));
                nameValuePairs.add(new BasicNameValuePair("website",website));

                try {
                    HttpClient httpClient = new DefaultHttpClient();
                    HttpPost httpPost = new HttpPost("http://app-backend.example/spin/ins.php");
                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                    HttpResponse response = httpClient.execute(httpPost);
                    HttpEntity entity = response.getEntity();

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

        SubmitRecordTask task = new SubmitRecordTask();

        task.execute(name, email,website);
    }
    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {

    }

    /**
     * Loads the next ad once this one closes, so another video can be shown later.
     */
    @Override
    public void onRewardedVideoAdClosed() {
        loadAd();
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {

    }

    @Override
    public void onRewardedVideoAdLoaded() {

    }

    @Override
    public void onRewardedVideoAdOpened() {

    }

    @Override
    public void onRewardedVideoStarted() {
        // Starting a load here lets the next ad be fetched while this video plays; the close
        // callback loads again as well.
        loadAd();
    }
    /**
     * Wires the drawer menu, fills the header with the stored email and connects the toolbar
     * toggle. It must run after onCreate has set toolbar, which the toggle needs.
     */
    public void setupDrawer() {
        NavigationView navigationView = (NavigationView) findViewById(R.id.navigation_view);
        NavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
                = new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.redeem:

                        FragmentTransaction fragmentTransaction1 = getSupportFragmentManager().beginTransaction();
                        // Unlike the other items, this one swaps the fragment in place and leaves
                        // the drawer open.
                        fragmentTransaction1.replace(R.id.frame_layout, RedeemFragment.newInstance());
                        fragmentTransaction1.commit();
                        break;
                    case R.id.nav_menu1:
                        // Starts a new instance of this same activity on top of the current one.
                        startActivity(new Intent(Main4Activity.this, Main4Activity.class));
                        drawerLayout.closeDrawers();
                        break;
                    case R.id.whatsap:
                        startActivity(new Intent(Main4Activity.this, Vidoess.class));
                        drawerLayout.closeDrawers();
                        break;
                    case R.id.nav_menu2:
                        // Any exception from building or starting the share chooser is swallowed,
                        // and the drawer still closes.
                        try {
                            Intent shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Money Buddy");
                            // The message carries the store link built from the app's package id.
                            String shareMessage= "\n \n Hello Friends! \n Download  Earning Mafia app and Earn Free Paytm, Freecharge Cash \n http://play.google.com/store/apps/details?id=" + "prirazo.paytmpaisa.spintowin"+"  \n \n ";
                            shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
                            startActivity(Intent.createChooser(shareIntent, "Share Via"));
                        } catch(Exception e) {
                        }
                        drawerLayout.closeDrawers();
                        break;
                    case R.id.nav_menu3:
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + "prirazo.paytmpaisa.spintowin"));
                        startActivity(i);
                        drawerLayout.closeDrawers();
                        break;
                    case R.id.nav_menu4:
                        startActivity(new Intent(Main4Activity.this, NotificationUpdates.class));
                        drawerLayout.closeDrawers();
                        break;
                    case R.id.nav_menu5:
                        startActivity(new Intent(Main4Activity.this, ContactU.class));
                        drawerLayout.closeDrawers();
                        break;
                    case R.id.ponts:
                        startActivity(new Intent(Main4Activity.this, RedeemActivity.class));
                        drawerLayout.closeDrawers();
                        break;
                    case R.id.howto:
                        startActivity(new Intent(Main4Activity.this, HowUse.class));
                        drawerLayout.closeDrawers();
                        break;
                    case R.id.earnmoney:
                        startActivity(new Intent(Main4Activity.this, EarnImpress.class));
                        drawerLayout.closeDrawers();
                        break;
                    case R.id.tc:
                        startActivity(new Intent(Main4Activity.this, TermsandConditions.class));
                        drawerLayout.closeDrawers();
                        break;
                }
                // Returning true marks the tapped item as selected for every id, handled or not.
                return true;
            }
        };
        navigationView.setNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        View hView =  navigationView.getHeaderView(0);
        // Assigned after the listener is created but before any tap can reach it, so the
        // closeDrawers calls see a non-null layout.
        drawerLayout = (DrawerLayout)findViewById(R.id.drawer);
        TextView nav_user = (TextView)hView.findViewById(R.id.bal);
        SharedPreferences sharedPreferences = getSharedPreferences("myloginapp", Context.MODE_PRIVATE);
        // This local email shadows the field, which onCreate fills only after setupDrawer returns.
        String email = sharedPreferences.getString("email", "Not Available");
        nav_user.setText("     "+email);
        ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle
                (this, drawerLayout, toolbar,
                        R.string.navigation_drawer_open,  R.string.navigation_drawer_close){

            @Override
            public void onDrawerClosed(View view) {

                super.onDrawerClosed(view);
            }

            @Override
            public void onDrawerOpened(View drawerView) {



                super.onDrawerOpened(drawerView);
            }
        };
        drawerLayout.addDrawerListener(actionBarDrawerToggle);
        // Aligns the toolbar's drawer icon with the drawer's current open or closed state.
        actionBarDrawerToggle.syncState();
    }
    @Override
    public void onBackPressed() {
        // The c_2 call runs before the default back handling.
        c_2.c(this);
        super.onBackPressed();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main4);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Home");
        // Found before fetchPoints starts, because parsePoints writes to this label when the
        // answer arrives.
        pointsLabel = (TextView)findViewById(R.id.bal);
        setupDrawer();
        SharedPreferences sharedPreferences = getSharedPreferences("myloginapp", Context.MODE_PRIVATE);
        email = sharedPreferences.getString("email", "Not Available");
        shareValue = sharedPreferences.getString("share", "0");
        rateValue = sharedPreferences.getString("rate", "0");
        subValue = sharedPreferences.getString("sub", "0");
        try{
            shareCount = Integer.parseInt(shareValue);
        }catch (Exception e){

        }
        // Must follow the preference reads, since it depends on the email field; the answer
        // arrives later, so points is null for a while.
        fetchPoints();
        MobileAds.initialize(getApplicationContext(), getString(R.string.ad_unit_id));
        rewardedAd = MobileAds.getRewardedVideoAdInstance(this);
        // This activity receives all ad callbacks, which drive the reload and reward logic above.
        rewardedAd.setRewardedVideoAdListener(this);
        loadAd();
        BottomNavigationView navigation = (BottomNavigationView) findViewById(R.id.navigation);
        BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
                = new BottomNavigationView.OnNavigationItemSelectedListener(){

            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                Fragment  fragment = null;
                // Each bottom tab creates a new fragment instance and replaces the frame's content
                // with it.
                switch (item.getItemId()) {
                    case R.id.action_item1:
                        fragment = EarnFragment.newInstance();;
                        break;
                    case R.id.action_item2:
                        fragment = RedeemFragment.newInstance();
                        break;
                    case R.id.action_item3:
                        fragment = ReferFragment.newInstance();
                        break;
                }
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.frame_layout, fragment );
                fragmentTransaction.commit();
                return true;
            }
        };

        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // Shows the earn tab's fragment as the starting content.
        fragmentTransaction.replace(R.id.frame_layout, EarnFragment.newInstance());
        fragmentTransaction.commit();
    }




}
