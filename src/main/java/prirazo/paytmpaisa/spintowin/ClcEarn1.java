/*
 * Runs the spin screen: it shows the saved spin count one digit per text view, shows a credit
 * total on a disabled seek bar, and lets the user spend a spin by tapping an image. Counts live as
 * strings in the "myloginapp" preferences under "countnu" and "pointss". Each tap lowers "countnu"
 * by one, and on counts divisible by ten it adds a local point and shows spinAd. The server credit
 * total reaches the credits field through fetchUserData and parseCredits. When spinAd opens,
 * credits rises by one, a record is posted through submitData and the new total is sent through
 * updatePoints.
 */
package prirazo.paytmpaisa.spintowin;

import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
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
import java.util.Locale;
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

/**
 * Activity whose state is split between these fields and the "myloginapp" preferences; click
 * handling rereads preferences instead of trusting the fields loaded in onCreate.
 */
public class ClcEarn1 extends AppCompatActivity {

    AdView bannerAd;
    SeekBar progressBar;
    ImageView spinImage;
    SharedPreferences loginPrefs;
    SharedPreferences timePrefs;
    SharedPreferences limitPrefs;
    String userEmail ;
    /**
     * Seven single-character views that together show a count right-aligned; digitView1 is the
     * leftmost and digitView7 the rightmost.
     */
    TextView digitView1,digitView2,digitView3,digitView4,digitView5,digitView6,digitView7,creditsView;
    String currentSpins ,pointsOnSpin;
    InterstitialAd spinAd;
    InterstitialAd interstitialAd;
    String timerText;
    String spinsLeft,storedPoints;
    int spinTotal;
    /**
     * Stays null until parseCredits succeeds, and onAdOpened refuses to award a point while it is
     * null.
     */
    Float credits;
    String spinTotalText = "",inviteCode ="";
    /**
     * Holds the credits total as text, filled in just before updatePoints posts it.
     */
    String serverData = "";

    /**
     * Expects an object whose "result" array has a first element with "name", "address" and "vc";
     * if any is missing or the array is empty, a JSONException is caught and credits keeps its old
     * value.
     */
    private void parseCredits(String json) {
        String points = "";
        try {
            JSONObject jObj = new JSONObject(json);
            JSONArray feedArray = jObj.getJSONArray("result");

            JSONObject creditData = feedArray.getJSONObject(0);
            creditData.getString("name");
            creditData.getString("address");
            points = creditData.getString("vc");
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        // Outside the try, so a non-numeric "vc" throws NumberFormatException out of the Volley
        // callback; "12.5" becomes 12.5f.
        credits = Float.parseFloat(points);
    }
    /**
     * Called from onAdLoaded, so the guard matters only if the ad was already shown or invalidated
     * in between.
     */
    private void showInterstitialAd() {
        if(interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }
    /**
     * Posts the current email, serverData and invite code as form fields; a "success" reply
     * changes nothing locally, and only a network or HTTP error gives feedback, as a toast.
     */
    private void updatePoints() {
        StringRequest postRequest = new StringRequest(
                Request.Method.POST,
                "http://spinserver.example/spin/aaa.php",
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        if (response.equalsIgnoreCase("success")) {
                        }
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(getApplicationContext(), "Points not updated, check your internet connection", Toast.LENGTH_SHORT).show();
                    }
                }
        ) {

            /**
             * Form parameters sent with the POST request
             * */
            @Override
            protected Map<String, String> getParams() {
                // Volley calls getParams when the request is sent, so the values are read then,
                // not when the request is built.
                Map<String, String> params = new HashMap<String, String>();
                params.put("email", userEmail);
                params.put("ServerData", serverData);
                params.put("invite", inviteCode);
                return params;
            }

        };

        // Adding request to request queue
        Volley.newRequestQueue(getApplicationContext()).add(postRequest);
    }
    /**
     * Loads the user's record so credits gets a base value; the response goes to parseCredits, and
     * errors are ignored, which leaves credits null.
     */
    private void fetchUserData() {
            // The preference default is "Not Available", so a missing email still passes this
            // check and is queried.
            if (!userEmail.equals("")) {
            // Uri.encode escapes reserved characters, so an '@' in the email is sent as "%40".
            String url = "http://spinserver.example/spin/selectt.php?id=" + Uri.encode(userEmail);
            StringRequest fetchRequest = new StringRequest(url,
                    new Response.Listener<String>() {

                        @Override
                        public void onResponse(String response) {
                            parseCredits(response);
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                }
            });
            Volley.newRequestQueue(getApplicationContext()).add(fetchRequest);
        }
    }
    /**
     * Posts three form fields on a background thread; the only caller passes the email, the
     * literal "Spin1" and a formatted timestamp, in that order.
     */
    public void submitData(String name, String email, String website){

        class SubmitTask extends AsyncTask<String, String, String> {

            /**
             * Filled from the execute arguments by position, so callers must keep the name, email,
             * website order.
             */
            String name, email, website;

            /**
             * Runs on the worker thread via doInBackground, so it must not touch views.
             */
            protected String sendData(String... args)
            {
                name = args[0];
                email = args[1];
                website = args[2];
                String urlString = "http://spinserver.example/spin/ins.php";

                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
//                http post
                try {

                    //add Data
                    nameValuePairs.add(new BasicNameValuePair("name",name));
                    nameValuePairs.add(new BasicNameValuePair("email",email));
                    nameValuePairs.add(new BasicNameValuePair("website",website));
                    // A new client and connection are created for every submission; the response
                    // entity is fetched but not read.
                    HttpClient httpClient = new DefaultHttpClient();
                    HttpPost httpPost = new HttpPost(urlString);
                    httpPost.setEntity(new UrlEncodedFormEntity(
                            nameValuePairs));
                    HttpResponse response = httpClient.execute(httpPost);
                    HttpEntity entity = response.getEntity();
                }
                catch(ClientProtocolException e){

                }
                catch (IOException e)
                {

                }
                // Returned whatever happened above, including after caught I/O errors, so the
                // result does not report the outcome.
                return "Data Submit Successfully";
            }


            protected void showResult(String result) {

                super.onPostExecute(result);

            }

            /**
             * Delegates so the networking code sits in one named method.
             */
            protected String doInBackground(String... args) {

                return sendData(args);
            }

            /**
             * Runs on the main thread once sendData returns.
             */
            protected void onPostExecute(String result) {

                showResult(result);
            }

        }

        // Starts the task right away; each call makes a new task, because an AsyncTask can run
        // only once.
        new SubmitTask().execute(name, email, website );


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views must be looked up after setContentView, or findViewById returns null.
        setContentView(R.layout.activity_clc_earn1);


        bannerAd = (AdView)findViewById(R.id.adView);
        progressBar = (SeekBar) findViewById(R.id.seekBar1);
        // Disabled so the user can't drag it; it only displays the points.
        progressBar.setEnabled(false);

        // With max 10000, a point total of 250 fills 2.5% of the bar.
        progressBar.setMax(10000);

        loginPrefs = getSharedPreferences("myloginapp", MODE_PRIVATE);
        // These reads use defaults, so a fresh install gets "Not Available", "0" and "0" instead
        // of nulls.
        userEmail = loginPrefs.getString("email","Not Available");
        timerText = loginPrefs.getString("timer" , "Not Available");

        spinsLeft = loginPrefs.getString("countnu" , "0");

        storedPoints = loginPrefs.getString("pointss" , "0");

        digitView1 = (TextView)findViewById(R.id.textView1);
        digitView2 = (TextView)findViewById(R.id.textView2);
        digitView3 = (TextView)findViewById(R.id.textView3);
        digitView4 = (TextView)findViewById(R.id.textView4);
        digitView5 = (TextView)findViewById(R.id.textView5);
        digitView6 = (TextView)findViewById(R.id.textView6);
        digitView7 = (TextView)findViewById(R.id.textView7);
        creditsView= (TextView)findViewById(R.id.collectedtv);
        creditsView.setText(storedPoints+"\nCredits");
        // Integer.parseInt throws if "pointss" holds anything but an integer, which would crash
        // onCreate.
        progressBar.setProgress(Integer.parseInt(storedPoints));
        // Right-align the spin count digits across the seven digit views
        for(int i = 0; i<spinsLeft.length();i++){

            if(spinsLeft.length()==7) {
                if (i == 0) {
                    digitView1.setText(String.valueOf(spinsLeft.charAt(0)));
                } else if (i == 1) {
                    digitView2.setText(String.valueOf(spinsLeft.charAt(1)));
                } else if (i == 2) {
                    digitView3.setText(String.valueOf(spinsLeft.charAt(2)));
                } else if (i == 3) {
                    digitView4.setText(String.valueOf(spinsLeft.charAt(3)));
                } else if (i == 4) {
                    digitView5.setText(String.valueOf(spinsLeft.charAt(4)));
                } else if (i == 5) {
                    digitView6.setText(String.valueOf(spinsLeft.charAt(5)));
                } else if (i == 6) {
                    digitView7.setText(String.valueOf(spinsLeft.charAt(6)));
                }
            }
            if(spinsLeft.length()==6) {
                if (i == 0) {
                    digitView2.setText(String.valueOf(spinsLeft.charAt(0)));
                } else if (i == 1) {
                    digitView3.setText(String.valueOf(spinsLeft.charAt(1)));
                } else if (i == 2) {
                    digitView4.setText(String.valueOf(spinsLeft.charAt(2)));
                } else if (i == 3) {
                    digitView5.setText(String.valueOf(spinsLeft.charAt(3)));
                } else if (i == 4) {
                    digitView6.setText(String.valueOf(spinsLeft.charAt(4)));
                } else if (i == 5) {
                    digitView7.setText(String.valueOf(spinsLeft.charAt(5)));
                }
            }
            if(spinsLeft.length()==5) {
                if (i == 0) {
                    digitView3.setText(String.valueOf(spinsLeft.charAt(0)));
                } else if (i == 1) {
                    digitView4.setText(String.valueOf(spinsLeft.charAt(1)));
                } else if (i == 2) {
                    digitView5.setText(String.valueOf(spinsLeft.charAt(2)));
                } else if (i == 3) {
                    digitView6.setText(String.valueOf(spinsLeft.charAt(3)));
                } else if (i == 4) {
                    digitView7.setText(String.valueOf(spinsLeft.charAt(4)));
                }
            }if(spinsLeft.length()==4) {
                if (i == 0) {
                    digitView4.setText(String.valueOf(spinsLeft.charAt(0)));
                } else if (i == 1) {
                    digitView5.setText(String.valueOf(spinsLeft.charAt(1)));
                } else if (i == 2) {
                    digitView6.setText(String.valueOf(spinsLeft.charAt(2)));
                } else if (i == 3) {
                    digitView7.setText(String.valueOf(spinsLeft.charAt(3)));
                }
            }
            if(spinsLeft.length()==3) {
                if (i == 0) {
                    digitView5.setText(String.valueOf(spinsLeft.charAt(0)));
                } else if (i == 1) {
                    digitView6.setText(String.valueOf(spinsLeft.charAt(1)));
                } else if (i == 2) {
                    digitView7.setText(String.valueOf(spinsLeft.charAt(2)));
                }
            }if(spinsLeft.length()==2) {
                if (i == 0) {
                    digitView6.setText(String.valueOf(spinsLeft.charAt(0)));
                } else if (i == 1) {
                    digitView7.setText(String.valueOf(spinsLeft.charAt(1)));
                }
            }if(spinsLeft.length()==1) {
                digitView7.setText(String.valueOf(spinsLeft.charAt(0)));
            }






            // Writes each digit to standard output as it is placed.
            System.out.println(spinsLeft.charAt(i));

        }

        // Started before the ads load so credits has a chance to be set before spinAd can open.
        fetchUserData();
        // Separate request objects are built for the banner and the launch interstitial.
        final AdRequest adRequest = new AdRequest.Builder().build();
        final AdRequest adRequest2 = new AdRequest.Builder().build();

        bannerAd.loadAd(adRequest);

        timePrefs = getSharedPreferences("Andro1", 0);
        Long lTemp1= timePrefs.getLong("lTemp1",0);

        Long now1=System.currentTimeMillis()/1000;


        Long Difference1=(lTemp1-now1);



        limitPrefs = getSharedPreferences("limit1", 0);
        Long count= limitPrefs.getLong("time1",0);




        // Shows itself as soon as loading finishes, through onAdLoaded; loading is asynchronous,
        // so the isLoaded check just below only covers an ad that is ready at once.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));
        interstitialAd.loadAd(adRequest2);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                showInterstitialAd();
            }
        });
        if(interstitialAd.isLoaded()) {
            interstitialAd.show();
        }

        // Uses the same ad unit as the launch interstitial but is shown only from the tap handler,
        // and its onAdOpened is where the server credit is raised.
        spinAd = new InterstitialAd(this);
        spinAd.setAdUnitId(getString(R.string.interstitial_full_screen));
        spinAd.loadAd(new AdRequest.Builder().build());
        spinAd.setAdListener(new AdListener() {
            @Override
            public void onAdOpened() {
                Time myTime = new Time(System.currentTimeMillis());
                int myHour = myTime.getHours();
                String currentDateTimeString = DateFormat.getDateTimeInstance().format(new Date());
                // Stops if fetchUserData has not filled credits yet, so no total based on a
                // missing value is sent.
                if (credits == null) {
                    Toast.makeText(ClcEarn1.this, "Try again", Toast.LENGTH_SHORT).show();
                    return;
                }
                // A fetched 12.0 becomes 13.0, and serverData is then "13.0".
                credits = credits + 1F;
                // The timestamp uses the device's default locale and time zone.
                submitData(userEmail,"Spin1","" +currentDateTimeString);

                Toast.makeText(ClcEarn1.this, "Points added", Toast.LENGTH_SHORT).show();
                serverData = Float.toString(credits);
                spinTotalText = Integer.toString(spinTotal);
                // Sends the whole new total, not an increment, so the server value is replaced by
                // this client's view.
                updatePoints();
            }

            @Override
            public void onAdClosed() {
                // An interstitial can be shown only once, so a new one is requested on close so
                // that the next tenth spin has an ad ready.
                spinAd.loadAd(new AdRequest.Builder().build());

            }

            @Override
            public void onAdLeftApplication() {
            }
        });
        if(spinAd.isLoaded()) {
            spinAd.show();
        }

        spinImage = (ImageView)findViewById(R.id.imageView3);
        // Each tap spends one spin; points and ads are tied to the count before it is lowered.
        spinImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reread from preferences because spinsLeft was captured in onCreate and goes
                // stale after the first tap.
                currentSpins = loginPrefs.getString("countnu" , "0");
                // Zero or a negative count ends the tap here, so the count never goes below zero
                // through this handler.
                if (Integer.parseInt(currentSpins) <= 0) {
                    Toast.makeText(ClcEarn1.this, "No spins left", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Tested before the decrement: from 25 taps down to 1, the counts 20 and 10 each
                // add a point and try to show spinAd.
                if((Integer.parseInt(currentSpins)%10)==0){
                    pointsOnSpin = loginPrefs.getString("pointss","0");
                    // Integer.valueOf throws if "pointss" is not an integer string; 7 becomes 8.
                    Integer currentPoints = Integer.valueOf(pointsOnSpin).intValue() + 1;

                    SharedPreferences loginPrefs = getSharedPreferences("myloginapp", MODE_PRIVATE);
                    SharedPreferences.Editor editor = loginPrefs.edit();
                    // commit writes synchronously, so the new value is in place before the next
                    // tap rereads it.
                    editor.putString("pointss", Integer.toString(currentPoints));
                    editor.commit();

                    // The spacing here differs from onCreate, which writes the number and
                    // "Credits" on two lines.
                    creditsView.setText(" "+currentPoints+" Credits");
                    // Matches the point count to the 10000-step bar used in onCreate.
                    progressBar.setProgress(currentPoints);
                    if(spinAd.isLoaded()) {
                          spinAd.show();
                     }

                }

                // Derived from the string read at the top of the tap, so the spent spin is taken
                // from the saved value.
                Integer updatedSpins= Integer.valueOf(currentSpins).intValue()- 1;
                SharedPreferences loginPrefs = getSharedPreferences("myloginapp", MODE_PRIVATE);
                SharedPreferences.Editor editor = loginPrefs.edit();
                editor.putString("countnu", Integer.toString(updatedSpins));
                editor.commit();
                // show the saved count, all seven digits
                currentSpins = String.format(Locale.US, "%07d", updatedSpins);
                for(int i = 0; i<currentSpins.length();i++){
                    if(currentSpins.length()==7) {
                        if (i == 0) {
                            digitView1.setText(String.valueOf(currentSpins.charAt(0)));
                        } else if (i == 1) {
                            digitView2.setText(String.valueOf(currentSpins.charAt(1)));
                        } else if (i == 2) {
                            digitView3.setText(String.valueOf(currentSpins.charAt(2)));
                        } else if (i == 3) {
                            digitView4.setText(String.valueOf(currentSpins.charAt(3)));
                        } else if (i == 4) {
                            digitView5.setText(String.valueOf(currentSpins.charAt(4)));
                        } else if (i == 5) {
                            digitView6.setText(String.valueOf(currentSpins.charAt(5)));
                        } else if (i == 6) {
                            digitView7.setText(String.valueOf(currentSpins.charAt(6)));
                        }
                    }
                    if(currentSpins.length()==6) {
                        if (i == 0) {
                            digitView2.setText(String.valueOf(currentSpins.charAt(0)));
                        } else if (i == 1) {
                            digitView3.setText(String.valueOf(currentSpins.charAt(1)));
                        } else if (i == 2) {
                            digitView4.setText(String.valueOf(currentSpins.charAt(2)));
                        } else if (i == 3) {
                            digitView5.setText(String.valueOf(currentSpins.charAt(3)));
                        } else if (i == 4) {
                            digitView6.setText(String.valueOf(currentSpins.charAt(4)));
                        } else if (i == 5) {
                            digitView7.setText(String.valueOf(currentSpins.charAt(5)));
                        }
                    }
                    if(currentSpins.length()==5) {
                        if (i == 0) {
                            digitView3.setText(String.valueOf(currentSpins.charAt(0)));
                        } else if (i == 1) {
                            digitView4.setText(String.valueOf(currentSpins.charAt(1)));
                        } else if (i == 2) {
                            digitView5.setText(String.valueOf(currentSpins.charAt(2)));
                        } else if (i == 3) {
                            digitView6.setText(String.valueOf(currentSpins.charAt(3)));
                        } else if (i == 4) {
                            digitView7.setText(String.valueOf(currentSpins.charAt(4)));
                        }
                    }if(currentSpins.length()==4) {
                        if (i == 0) {
                            digitView4.setText(String.valueOf(currentSpins.charAt(0)));
                        } else if (i == 1) {
                            digitView5.setText(String.valueOf(currentSpins.charAt(1)));
                        } else if (i == 2) {
                            digitView6.setText(String.valueOf(currentSpins.charAt(2)));
                        } else if (i == 3) {
                            digitView7.setText(String.valueOf(currentSpins.charAt(3)));
                        }
                    }
                    if(currentSpins.length()==3) {
                        if (i == 0) {
                            digitView5.setText(String.valueOf(currentSpins.charAt(0)));
                        } else if (i == 1) {
                            digitView6.setText(String.valueOf(currentSpins.charAt(1)));
                        } else if (i == 2) {
                            digitView7.setText(String.valueOf(currentSpins.charAt(2)));
                        }
                    }if(currentSpins.length()==2) {
                        if (i == 0) {
                            digitView6.setText(String.valueOf(currentSpins.charAt(0)));
                        } else if (i == 1) {
                            digitView7.setText(String.valueOf(currentSpins.charAt(1)));
                        }
                    }if(currentSpins.length()==1) {
                    }

                    // Echoes each displayed digit to standard output, as onCreate does.
                    System.out.println(currentSpins.charAt(i));

                }

            }
        });


    }


}
