/*
 * Builds the earn screen. It reads the logged-in email and three one-time reward flags from the
 * "myloginapp" preferences, asks the server for the balance, and wires ten tappable layouts that
 * either open other screens or grant points. Every grant takes the same path: add to the in-memory
 * points, log the event through submitRecord, copy the total into serverData, then call
 * updatePoints, which posts that string. points stays null until parseBalance succeeds, so each
 * grant path checks it first (the video checks it in the click that shows the ad). The rewarded
 * video is reloaded from its own listener callbacks, and an interstitial is shown after a reward
 * when one is loaded.
 */
package prirazo.paytmpaisa.spintowin;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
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
import java.sql.Time;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*  The EarnFragment class contains the code for the buttons for earning points
* and the logic for all the different activities
*
* */
public class EarnFragment extends Fragment implements RewardedVideoAdListener {

    /**
     * One rewarded-video instance for the fragment. This fragment is its listener, so onRewarded
     * and the reload callbacks below all arrive here.
     */
    private RewardedVideoAd rewardedAd;
    /**
     * Replaced with a new PrefsHelper on each daily check-in tap. The check-in availability flag
     * is read and written through it.
     */
    private PrefsHelper prefsHelper;

    /**
     * Takes no arguments. All state comes from preferences and the server once the view is
     * created.
     */
    public static EarnFragment newInstance() {
        return new EarnFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_item_one, container, false);

        //get data from sharedpreferences using email key and share,rate and subscribe are used for awarding point
        //to user when he clicks on the respective button

        balanceText = (TextView) rootView.findViewById(R.id.bal);
        // Same preferences file that ReferFragment reads the email from.
        SharedPreferences prefs = getActivity().getSharedPreferences("myloginapp", Context.MODE_PRIVATE);
        // The "Not Available" default is still sent by fetchBalance, because it only skips an
        // empty string.
        email = prefs.getString("email", "Not Available");
        // The three flags are stored as strings. "0" means the reward has been claimed, and any
        // positive number means it is still available.
        shareText = prefs.getString("share", "0");
        rateText = prefs.getString("rate", "0");
        subscribeText = prefs.getString("sub", "0");



        // Parsing goes share, rate, subscribe. If one fails, the rest are not parsed and keep
        // their default 0. For example, a share value of "x" leaves all three rewards reading as
        // claimed.
        try {

            shareValue = Integer.parseInt(shareText);
            rateValue = Integer.parseInt(rateText);
            subscribeValue = Integer.parseInt(subscribeText);

        }
        catch (Exception ez){
        }



        // Asynchronous. Until the reply is parsed, points is null and taps that grant points
        // answer "Try again" or credit nothing.
        fetchBalance();





        spinLayout = (LinearLayout) rootView.findViewById(R.id.spin);
        watchAdLayout = (LinearLayout) rootView.findViewById(R.id.watchande);
        installLayout = (LinearLayout) rootView.findViewById(R.id.instal);
        inviteLayout = (LinearLayout) rootView.findViewById(R.id.inviteande);
        redeemLayout = (LinearLayout) rootView.findViewById(R.id.redeem);
        rateLayout = (LinearLayout) rootView.findViewById(R.id.rate);
        shareLayout = (LinearLayout) rootView.findViewById(R.id.sha);
        pointsHistoryLayout = (LinearLayout) rootView.findViewById(R.id.pointshis);
        youtubeLayout = (LinearLayout) rootView.findViewById(R.id.yous);
        dailyLayout = (LinearLayout) rootView.findViewById(R.id.dail);

        //initializes admob
        MobileAds.initialize(getActivity().getApplicationContext(), getString(R.string.ad_unit_id));

        // Uses the application context, so the ad instance is not bound to this fragment's
        // activity.
        rewardedAd = MobileAds.getRewardedVideoAdInstance(getActivity().getApplicationContext());
        rewardedAd.setRewardedVideoAdListener(this);
        // First load. Later loads come from onRewardedVideoAdClosed and onRewardedVideoStarted.
        loadRewardedAd();

        AdView bannerAdMob = (AdView) rootView.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        bannerAdMob.loadAd(adRequest);



        //load the interstitial ad
        interstitialAd = new InterstitialAd(getActivity().getApplicationContext());
        // The interstitial unit id comes from resources. It is loaded once here and shown only
        // from onRewarded.
        interstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));
        adRequest = new AdRequest.Builder()
                .build();
        interstitialAd.loadAd(adRequest);
        // The listener does nothing on load. onRewarded polls isLoaded instead.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

            }
        });


        //start the Vidoess class if you are clicks on it
        spinLayout.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent i = new Intent(getActivity().getApplicationContext(), Vidoess.class);
                        startActivity(i);
                    }
                }
        );

        watchAdLayout.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                            // Requiring a known balance here is what lets onRewarded add to points
                            // without its own null check.
                            if (rewardedAd.isLoaded() && points != null) {
                                rewardedAd.show();
                            } else {

                                Toast.makeText(getActivity().getApplicationContext(), "Try again", Toast.LENGTH_SHORT).show();
                            }

                        }

                }
        );

        // Clicks opens the EarnImpress activity
        installLayout.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent i = new Intent(getActivity().getApplicationContext(), EarnImpress.class);
                        startActivity(i);
                    }
                }
        );
        // Clicks opens the point history page
        pointsHistoryLayout.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent i = new Intent(getActivity().getApplicationContext(), Wal.class);
                        startActivity(i);
                    }
                }
        );



        //Clicking invite button opens the ReferFragment
        inviteLayout.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // No addToBackStack call is made, so this replacement is not recorded on
                        // the back stack.
                        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                        ft.replace(R.id.frame_layout, ReferFragment.newInstance());
                        ft.commit();
                    }
                }
        );

        //Clicking button opens the RedeemFragment
        redeemLayout.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                        ft.replace(R.id.frame_layout, RedeemFragment.newInstance());
                        ft.commit();
                    }
                }
        );


        //Clicking button redirects you to the play store
        rateLayout.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view1) {
                        // The in-memory flag is cleared at once, so a second tap in this view is
                        // refused. The preference is only set to "0" when the delayed credit runs.
                        if(rateValue > 0)
                        {
                            rateValue = 0;
                            // Opens this app's package in the store through the market scheme.
                            Intent ix = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=prirazo.paytmpaisa.spintowin"));
                            startActivity(ix);
                            try {
                                // A main-thread Handler runs the credit 25000 ms (25 s) after the
                                // user is sent to the store.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // If the fragment is detached or the balance is unknown,
                                        // nothing is credited and the stored "rate" flag is left
                                        // as it was. The reward then shows as available again the
                                        // next time the view is created.
                                        if (getActivity() == null || points == null) {
                                            return;
                                        }
                                        Time time = new Time(System.currentTimeMillis());
                                        int hour = time.getHours();
                                        DateFormat dateFormat = DateFormat.getDateTimeInstance();
                                        final String formattedDate = dateFormat.format(new Date());

                                        // For example, a balance of 120.0 becomes 135.0.
                                        points = points + 15;

                                        SharedPreferences prefs = getActivity().getSharedPreferences("myloginapp", Context.MODE_PRIVATE);
                                        SharedPreferences.Editor editor = prefs.edit();
                                        editor.putString("rate", "0");
                                        editor.commit();

                                        Toast.makeText(getActivity().getApplicationContext(), "Money Added", Toast.LENGTH_SHORT).show();
                                        // The arguments go to the name, email and website form
                                        // fields, in that order.
                                        submitRecord(email, "App Rated", "" + formattedDate);
                                        // updatePoints reads serverData when Volley builds the
                                        // request body, so it must be set before the call.
                                        serverData = Float.toString(points);
                                        updatePoints();

                                        // Restarting Main4Activity and finishing this one rebuilds
                                        // the screens, so the new balance is fetched again.
                                        Intent i = new Intent(getActivity().getApplicationContext(), Main4Activity.class);
                                        startActivity(i);
                                        getActivity().finish();
                                    }
                                }, 25000);
                            }
                            catch (Exception ce)
                            {

                            }

                        }
                        else
                        {
                            Toast.makeText(getActivity().getApplicationContext(), "You have already recived the credits", Toast.LENGTH_SHORT).show();
                        }



                    }
                }
        );


        //Clicking button redirects you to Whatsapp

        shareLayout.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view1) {
                        if(shareValue > 0) {
                            shareValue = 0;

                            try {

                                // The MAIN action given to the constructor is replaced by
                                // ACTION_SEND on the next line.
                                Intent sendIntent = new Intent("android.intent.action.MAIN");
                                sendIntent.setAction(Intent.ACTION_SEND);
                                sendIntent.setType("text/plain");
                                sendIntent.putExtra(Intent.EXTRA_TEXT, "Download Spin and Win app and enter this referal code = " + email + "   to get 200 Points   and earn free paytm and paypal cash easily " + "http://play.google.com/store/apps/details?id=" + "prirazo.paytmpaisa.spintowin");
                                // setPackage limits the share to one app. If that app is missing,
                                // startActivity throws and the catch below swallows it. The credit
                                // is then never scheduled, while shareValue is already 0 for this
                                // view.
                                sendIntent.setPackage("com.whatsapp");
                                startActivity(sendIntent);



                                    // Same 25 s delayed credit as the rate flow, with the same
                                    // detach and null guard.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (getActivity() == null || points == null) {
                                                return;
                                            }
                                            Time time = new Time(System.currentTimeMillis());
                                            int hour = time.getHours();
                                            DateFormat dateFormat = DateFormat.getDateTimeInstance();
                                            final String formattedDate = dateFormat.format(new Date());

                                            // For example, 100.0 becomes 115.0.
                                            points = points + 15;

                                            submitRecord(email, "Share in Whatsapp", "" + formattedDate);
                                            serverData = Float.toString(points);
                                            updatePoints();

                                            SharedPreferences prefs = getActivity().getSharedPreferences("myloginapp", Context.MODE_PRIVATE);
                                            SharedPreferences.Editor editor = prefs.edit();
                                            // Persisting "0" keeps the share reward claimed across
                                            // later views, not only in this one.
                                            editor.putString("share", "0");
                                            editor.commit();

                                            Intent i = new Intent(getActivity().getApplicationContext(), Main4Activity.class);
                                            startActivity(i);
                                            getActivity().finish();
                                        }
                                    }, 25000);
                                }
                            catch (Exception ce){

                            }


                        }
                        else
                        {
                            Toast.makeText(getActivity().getApplicationContext(), "You have already recived the credits", Toast.LENGTH_SHORT).show();

                        }

                    }
                }
        );

        //Clicking button redirects you to youtube
        youtubeLayout.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view1) {


                        // The subscribe reward is worth 50, unlike the 15 for rate and share.
                        // Otherwise it follows the same claim flow.
                        if(subscribeValue > 0) {
                            subscribeValue = 0;

                           Toast.makeText(getActivity(), "CLick on Suscribe  to get points", Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            // Opens the channel page in whatever app handles the link.
                            intent.setData(Uri.parse("https://www.youtube.com/channel/UCexamplechannel000000000"));
                            getActivity().startActivity(intent);



                            try {
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (getActivity() == null || points == null) {
                                            return;
                                        }
                                        Time time = new Time(System.currentTimeMillis());
                                        int hour = time.getHours();
                                        DateFormat dateFormat = DateFormat.getDateTimeInstance();
                                        final String formattedDate = dateFormat.format(new Date());

                                        // For example, 100.0 becomes 150.0.
                                        points = points + 50;

                                        SharedPreferences prefs = getActivity().getSharedPreferences("myloginapp", Context.MODE_PRIVATE);
                                        SharedPreferences.Editor editor = prefs.edit();
                                        editor.putString("sub", "0");
                                        editor.commit();

                                        Toast.makeText(getActivity().getApplicationContext(), "Money Added", Toast.LENGTH_SHORT).show();
                                        submitRecord(email, "Youtube Subscribed", "" + formattedDate);
                                        serverData = Float.toString(points);
                                        updatePoints();

                                        Intent i = new Intent(getActivity().getApplicationContext(), Main4Activity.class);
                                        startActivity(i);
                                        getActivity().finish();
                                    }
                                }, 25000);
                            }
                            catch (Exception ce)
                            {

                            }


                        }
                        else
                        {
                            Toast.makeText(getActivity().getApplicationContext(), "You have already recived the credits", Toast.LENGTH_SHORT).show();
                        }



                    }
                }
        );

        //This button gives 15 points for the daily check in
        dailyLayout.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Without a fetched balance the check-in is refused, and the availability
                        // flag is left untouched.
                        if (points == null) {
                            Toast.makeText(getActivity(), "Try again", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        prefsHelper = new PrefsHelper(getActivity());
                        // The flag is marked unavailable before crediting, so a quick second tap
                        // sees false.
                        if(prefsHelper.isCheckInAvailable()){
                            Calendar currentTime = Calendar.getInstance();

                            currentTime.add(Calendar.SECOND, 86400);
                            prefsHelper.setCheckInAvailable(false);
                            DateFormat dateFormat = DateFormat.getDateTimeInstance();
                            final String formattedDate = dateFormat.format(new Date());
                            // For example, 40.0 becomes 55.0. Unlike the rate, share and subscribe
                            // flows, this credit is immediate and the activity is not restarted.
                            points = points + 15;
                            submitRecord(email, "Daily Check In 15 Points", "" + formattedDate);

                            serverData = Float.toString(points);
                            updatePoints();
                            Toast.makeText(getActivity(), "15 Points Successfully Received", Toast.LENGTH_LONG).show();



                        }
                        else {
                            Toast.makeText(getActivity(), "COme Back Tomorrow", Toast.LENGTH_LONG).show();
                        }

                    }
                }
        );



        return rootView;
    }

    /**
     * The ad unit id comes from the "video" string resource.
     */
    private void loadRewardedAd()
    {
        rewardedAd.loadAd(getString(R.string.video),
                new AdRequest.Builder().build());
    }

    @Override
    public void onRewardedVideoAdClosed() {
        // Reloading on close makes an ad ready for the next tap on the watch layout.
        loadRewardedAd();
    }

    /**
     * Credits a fixed 3 points; the amount in rewardItem is not read. points is non-null here
     * because the watch click only shows the ad once the balance has been fetched.
     */
    @Override
    public void onRewarded(RewardItem rewardItem) {

        DateFormat dateFormat = DateFormat.getDateTimeInstance();
        final String formattedDate = dateFormat.format(new Date());

        points = points + 3;
        submitRecord(email, "For Watching Video  3 Points", "" + formattedDate);
        Toast.makeText(getActivity().getApplicationContext(), "Points Added" ,Toast.LENGTH_SHORT).show();
        serverData = Float.toString(points);
        updatePoints();

        // The interstitial is shown after the reward only if it has finished loading by then.
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }



    }

    /**
     * null means the balance has not been fetched yet. The grant paths test it before adding.
     */
    Float points;
    String rateText;
    String shareText;
    String subscribeText;
    /**
     * Numeric copies of the three flags, claimed in memory by being set to 0.
     */
    int shareValue;
    int rateValue;
    int subscribeValue;
    /**
     * The string form of points that updatePoints posts as "ServerData".
     */
    String serverData = "";
    TextView balanceText;
    String email;
    LinearLayout spinLayout;
    LinearLayout watchAdLayout;
    LinearLayout installLayout;
    LinearLayout inviteLayout;
    LinearLayout redeemLayout;
    LinearLayout rateLayout;
    LinearLayout shareLayout;
    LinearLayout dailyLayout;
    LinearLayout pointsHistoryLayout;
    LinearLayout youtubeLayout;
    InterstitialAd interstitialAd;

    /**
     * Sends a GET to the select script with the encoded email as id. The reply goes to
     * parseBalance, and network errors are ignored, which leaves points null.
     */
    private void fetchBalance(){
        if(!email.equals("")){


            // Uri.encode escapes characters such as '@' in the query value.
            String url = "http://spin-rewards.example/spin/select.php?id=" + Uri.encode(email);


            com.android.volley.toolbox.StringRequest request = new com.android.volley.toolbox.StringRequest(url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    parseBalance(response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            });
            // Adding request to volley request queue
            com.android.volley.toolbox.Volley.newRequestQueue(getActivity().getApplicationContext()).add(request);
        }

    }

    /**
     * Expects an object whose "result" array has the user's record first, and takes its "vc" field
     * as the balance. On a JSON error it returns and leaves points unchanged.
     */
    private void parseBalance(String response) {
        String points = "";

        try {
            JSONObject object = new JSONObject(response);
            JSONArray result = object.getJSONArray("result");

            JSONObject user = result.getJSONObject(0);
            points = user.getString("vc");
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        // The local string shadows the field, so this.points is needed. A vc that is not a number
        // makes parseFloat throw NumberFormatException, which is not caught here.
        this.points = Float.parseFloat(points);


    }

    private void updatePoints(){
        String url = "http://spin-rewards.example/spin/upsa.php";
        // The context is captured now, so the error toast does not call getActivity after the
        // fragment may have been detached.
        final Context context = getActivity().getApplicationContext();


        // POSTs the email and the current total. A "success" reply triggers nothing, and any other
        // reply is ignored.
        com.android.volley.toolbox.StringRequest request = new com.android.volley.toolbox.StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        if (response.equalsIgnoreCase("success")) {


                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(context, "Points not updated, check your internet connection", Toast.LENGTH_SHORT).show();
            }
        }) {

            // Volley calls this when sending, so the body carries the value serverData holds at
            // that moment.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("email", email);
                params.put("ServerData", serverData);


                return params;
            }

        };

        // Adding request to request queue
        com.android.volley.toolbox.Volley.newRequestQueue(getActivity().getApplicationContext()).add(request);

    }

    /**
     * Callers pass (email, description, timestamp), which land in the name, email and website form
     * fields. The POST runs on an AsyncTask background thread. Network errors are swallowed, and
     * nobody uses the result.
     */
    public void submitRecord(String name, String email, String website) {

        class SubmitTask extends AsyncTask<String, Void, String> {
            protected String submit(String... args) {
                String name = args[0];
                String email = args[1];
                String website = args[2];

                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("name", name));
                nameValuePairs.add(new BasicNameValuePair("email", email));
                nameValuePairs.add(new BasicNameValuePair("website", website));
                try {
                    // A new client is created for each record.
                    HttpClient httpclient = new DefaultHttpClient();

                    HttpPost httppost = new HttpPost("http://spin-rewards.example/spin/ins.php");

                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                    // Execute HTTP Post Request
                    HttpResponse response = httpclient.execute(httppost);
                    HttpEntity entity = response.getEntity();
                } catch (ClientProtocolException e) {

                } catch (IOException e) {

                }

                // Returned whether or not the POST succeeded.
                return "Data Submit Successfully";
            }

            /**
             * Only forwards to AsyncTask's default onPostExecute, so nothing is shown to the user.
             */
            protected void showResult(String result) {
                super.onPostExecute(result);

            }
            @Override
            protected String doInBackground(String... strings) {
                return submit(strings);
            }

            @Override
            protected void onPostExecute(String s) {
                showResult(s);
            }
        }

        SubmitTask st = new SubmitTask();
        st.execute(name, email, website);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * There is no retry on failure. The next load attempt comes only from a start or close
     * callback.
     */
    @Override
    public void onRewardedVideoAdFailedToLoad(int i) {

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
        // Requests the next ad as soon as playback begins. The close callback requests again.
        loadRewardedAd();
    }
}
