/*
 * Lets the user trade a point balance for one of four reward tiers. When the view is created it
 * reads the stored email and mobile number, asks the server for the balance (parsed into points),
 * wires the four buttons and prepares three interstitial ads. A click that meets its tier's
 * threshold does several things in order: it lowers the local balance, posts the new balance with
 * updatePoints, posts a history row with insertRecord, writes a RedeemRecord under the Realtime
 * Database "users" node, then opens Main4Activity and finishes the host activity. Until the
 * balance request answers, points is null and every click is treated as insufficient.
 */
package prirazo.paytmpaisa.spintowin;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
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
 * A simple {@link Fragment} subclass.
 */
public class RedeemFragment extends Fragment {


    Button  redeem2000Button;
    Button redeem4000Button;
    Button  redeem6000Button;
    Button redeemPaypalButton;

    private FirebaseDatabase database;
    private DatabaseReference usersRef;
    /**
     * Balance text posted by updatePoints. Each successful click sets it just before that call,
     * and it stays empty until then.
     */
    String serverData="";
    String userEmail;
    String mobileNumber;
    /**
     * Boxed so that null can mean the balance has not arrived. parsePoints sets it and the redeem
     * clicks lower it.
     */
    Float points;
    /**
     * Key of this fragment's node under "users". It is made on the first saveRedeemRecord and
     * reused, so later redeems from the same instance overwrite that node.
     */
    private String userKey;
    InterstitialAd firstInterstitialAd;
    InterstitialAd secondInterstitialAd;
    InterstitialAd thirdInterstitialAd;
    public RedeemFragment() {

    }
    /**
     * Runs from the second ad's onAdLoaded, so that ad appears as soon as it finishes loading. The
     * isLoaded check keeps show from running on an ad that is not ready.
     */
    private void showSecondAd(){
        if (secondInterstitialAd.isLoaded()) {
            secondInterstitialAd.show();
        }
    }
    /**
     * Called once at creation and again from the first ad's onAdClosed, so a fresh ad is requested
     * after each close.
     */
    private void loadFirstAd(){
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID")
                .build();
        firstInterstitialAd.loadAd(adRequest);

    }

    /**
     * Sends a GET for this user's row and hands the body to parsePoints. Errors are ignored, so
     * points keeps whatever value it had, which is null on first load.
     */
    private void fetchSelectedData(){

        String id_to_select = userEmail;

        String url="http://api.example/spin/select.php?id="+Uri.encode(userEmail);

        StringRequest stringRequest = new StringRequest(url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        parsePoints(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });

        // Each call builds a new request queue from the application context.
        Volley.newRequestQueue(getActivity().getApplicationContext()).add(stringRequest);
    }

    private void addDatabaseListener() {
        // Adds a persistent listener on the user's node. saveRedeemRecord calls this every time,
        // so each redeem adds one more listener.
        usersRef.child(userKey).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                RedeemRecord user = dataSnapshot.getValue(RedeemRecord.class);
                if(user== null){
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {

            }
        });
    }
    /**
     * Creates a new instance of this fragment.
     *
     * @return A new instance of fragment RedeemFragment.
     */
    public static RedeemFragment newInstance() {
        RedeemFragment fragment = new RedeemFragment();

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Expects a body like {"result":[{"name":..,"address":..,"vc":..}]} and reads only the first
     * element. For example, "vc":"2500" sets points to 2500.0.
     */
    private void parsePoints(String json){

        String PointsString = "";
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONArray result = jsonObject.getJSONArray("result");
            JSONObject c = result.getJSONObject(0);
            String id = c.getString("name");
            String name = c.getString("address");
            PointsString= c.getString("vc");


        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        // This parse sits outside the try, so a "vc" value that is not numeric throws
        // NumberFormatException here.
        points=Float.parseFloat(PointsString);
    }

    /**
     * Callers pass the mobile number, a tier description and a combined detail string.
     */
    private void saveRedeemRecord(String name, String email, String method) {

        // Push a new node under users and keep its unique key
        if (TextUtils.isEmpty(userKey)) {
            // push().getKey() makes a unique key on the device without writing anything; setValue
            // below stores the record under it.
            userKey = usersRef.push().getKey();
        }

        RedeemRecord redeem = new RedeemRecord(name, email, method);

        usersRef.child(userKey).setValue(redeem);


        addDatabaseListener();
    }

    private void updatePoints() {
        // The application context is captured up front because the click handlers finish the
        // activity right after calling this, and the error toast may fire after the fragment is
        // detached.
        final Context context = getActivity().getApplicationContext();

        StringRequest postRequest = new StringRequest(StringRequest.Method.POST,
                "http://api.example/spin/upsa.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The response text is compared case-insensitively and the result is not
                        // acted on.
                        if(response.equalsIgnoreCase("success")){
                        }



                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(context, "Points not updated, check your internet connection", Toast.LENGTH_SHORT).show();
                    }
                }
        )
        {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String>  params = new HashMap<String, String>();

                params.put("email", userEmail);

                params.put("ServerData", serverData);



                return params;
            }

        };
        Volley.newRequestQueue(getActivity().getApplicationContext()).add(postRequest);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_item_two, container, false);

        SharedPreferences pref = getActivity().getSharedPreferences("myloginapp", Context.MODE_PRIVATE);
        // Both values fall back to "Not Available" when nothing is stored, and that text is then
        // used as the id in fetchSelectedData.
        userEmail = pref.getString("email", "Not Available");
        mobileNumber = pref.getString("mobilenumber", "Not Available");

        Toast.makeText(getActivity(),"" + mobileNumber, Toast.LENGTH_SHORT ).show();

        // Started before the buttons are wired. The reply is asynchronous, so early clicks see
        // points as null.
        fetchSelectedData();

        TextView recharegeNumber=(TextView)view.findViewById(R.id.textView8);
        recharegeNumber.setText("Recharge will be directly done to the register number "+mobileNumber);

        AdRequest adRequest = new AdRequest.Builder()
                .build();
        AdView mAdView = (AdView) view.findViewById(R.id.adView1);
        mAdView.loadAd(adRequest);


        database = FirebaseDatabase.getInstance();

        usersRef = database.getReference("users");

        DatabaseReference ref = database.getReference("app_title");
        // Writes the fixed title every time the view is created, before the listener is added.
        ref.setValue("Realtime Database");
        database.getReference("app_title").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
            }

            @Override
            public void onCancelled(DatabaseError error) {

            }
        });



        redeem2000Button=(Button)view.findViewById(R.id.button);
        redeem4000Button=(Button)view.findViewById(R.id.button1);
        redeem6000Button=(Button)view.findViewById(R.id.button2);
        redeemPaypalButton=(Button)view.findViewById(R.id.button3);

        redeem2000Button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Threshold check. For example, a balance of 2500 passes, drops to 500 and is
                // posted as "500.0".
                if(points != null && points>=2000){

                    Time today = new Time(System.currentTimeMillis());

                    int hours = today.getHours();

                    DateFormat dateFormat = DateFormat.getDateTimeInstance();

                   // Formatted in the device's default locale date-time style and sent as the
                   // "rating" field by insertRecord.
                   String strDate = dateFormat.format(new Date());
                  points=points-2000;
                   serverData=Float.toString(points);
                     updatePoints();
                  // "10" travels as the "price" field of the history row.
                  insertRecord(userEmail, strDate, "10");

                    String data = userEmail+"  "+mobileNumber+"           Detail      ==Paytm ,2000 ,Rs 10 ,  Enter your paytm mobile number";

                    saveRedeemRecord(mobileNumber, "Paytm ,2000 ,Rs 10 ,  Enter your paytm mobile number", data);
                    Toast.makeText(getActivity(), "You recharge will be done within 4 Hours " , Toast.LENGTH_SHORT).show();
                    // If the ad is shown, its onAdClosed finds the activity already finishing and
                    // does not navigate a second time.
                    if (thirdInterstitialAd.isLoaded()) {
                        thirdInterstitialAd.show();
                    }
                    // Navigation happens right away and does not wait for the network calls above,
                    // which finish in the background.
                    Intent intent = new Intent(getActivity(), Main4Activity.class);
                    startActivity(intent);
                    getActivity().finish();

                }
                else{
                    Toast.makeText(getActivity(), "No Sufficient Points to redeem", Toast.LENGTH_LONG).show();
                    // The ad can be shown from this branch too, and closing it reaches the
                    // navigation in onAdClosed because the activity is not finishing.
                    if (thirdInterstitialAd.isLoaded()) {
                        thirdInterstitialAd.show();
                    }
                }

            }

        });
        redeem4000Button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Same flow as the first button, with a 4000 threshold and "20" as the price.
                if(points != null && points>=4000){
                    Time today = new Time(System.currentTimeMillis());
                    int hours = today.getHours();

                    DateFormat dateFormat = DateFormat.getDateTimeInstance();

                    String strDate = dateFormat.format(new Date());
                    points=points-4000;
                    serverData=Float.toString(points);
                    updatePoints();

                    insertRecord(userEmail, strDate, "20");
                    String data = userEmail+"  "+mobileNumber+"           Detail      ==Paytm ,4000 ,Rs 20 "+" Enter your paytm mobile number";

                    saveRedeemRecord(mobileNumber, "Paytm ,4000 ,Rs 20 "+" Enter your paytm mobile number", data);
                    if (thirdInterstitialAd.isLoaded()) {
                        thirdInterstitialAd.show();
                    }
                    Intent intent = new Intent(getActivity(), Main4Activity.class);
                    startActivity(intent);
                    getActivity().finish();
                }
                else{
                    Toast.makeText(getActivity(), "No Sufficient Points to redeem", Toast.LENGTH_LONG).show();
                    if (thirdInterstitialAd.isLoaded()) {
                        thirdInterstitialAd.show();
                    }
                }

            }

        });
        redeem6000Button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Same flow, with a 6000 threshold and "30" as the price.
                if(points != null && points>=6000){
                    Time today = new Time(System.currentTimeMillis());
                    int hours = today.getHours();

                    DateFormat dateFormat = DateFormat.getDateTimeInstance();

                    String strDate = dateFormat.format(new Date());
                    points=points-6000;
                    serverData=Float.toString(points);
                    updatePoints();

                    insertRecord(userEmail, strDate, "30");
                    String data = userEmail+"  "+mobileNumber+"           Detail      ==Paytm ,6000 ,Rs 30 ,"+"  Enter your paytm mobile number";

                    saveRedeemRecord(mobileNumber, "Paytm ,6000 ,Rs 30 ,"+"  Enter your paytm mobile number", data);
                    if (thirdInterstitialAd.isLoaded()) {
                        thirdInterstitialAd.show();
                    }
                    Intent intent = new Intent(getActivity(), Main4Activity.class);
                    startActivity(intent);
                    getActivity().finish();
                }
                else{
                    Toast.makeText(getActivity(), "No Sufficient Points to redeem", Toast.LENGTH_LONG).show();
                    if (thirdInterstitialAd.isLoaded()) {
                        thirdInterstitialAd.show();
                    }
                }

            }

        });
        redeemPaypalButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The fourth button uses the same 6000 threshold as the third but sends "1$" as
                // the price and a different description.
                if(points != null && points>=6000){
                    Time today = new Time(System.currentTimeMillis());
                    int hours = today.getHours();

                    DateFormat dateFormat = DateFormat.getDateTimeInstance();

                    String strDate = dateFormat.format(new Date());
                    points=points-6000;
                    serverData=Float.toString(points);
                    updatePoints();

                    insertRecord(userEmail, strDate, "1$");
                    String data = userEmail+"  "+mobileNumber+"           Detail      ==Paypal ,6000 ,1$ Enter your Paypal Account";

                    saveRedeemRecord(mobileNumber, "Paypal ,6000 ,1$ Enter your Paypal Account", data);
                    if (thirdInterstitialAd.isLoaded()) {
                        thirdInterstitialAd.show();
                    }
                    Intent intent = new Intent(getActivity(), Main4Activity.class);
                    startActivity(intent);
                    getActivity().finish();
                }
                else{
                    Toast.makeText(getActivity(), "No Sufficient Points to redeem", Toast.LENGTH_LONG).show();
                    if (thirdInterstitialAd.isLoaded()) {
                        thirdInterstitialAd.show();
                    }
                }

            }

        });
        firstInterstitialAd = new InterstitialAd(getActivity());
        firstInterstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));
        // Reloading on close keeps a fresh first ad ready each time one is dismissed.
        firstInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                loadFirstAd();
                // Load the next interstitial.

            }
        });
        loadFirstAd();
        if (firstInterstitialAd.isLoaded()) {
            firstInterstitialAd.show();
        }
        secondInterstitialAd = new InterstitialAd(getActivity());
        secondInterstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));
        AdRequest.Builder adRequestBuilder= new AdRequest.Builder();
        AdRequest ad0Req= adRequestBuilder.build();
        secondInterstitialAd.loadAd(ad0Req);
        // The listener is attached after loadAd. It shows the second ad on load, so it appears on
        // its own without a click.
        secondInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                showSecondAd();
            }
        });

        thirdInterstitialAd = new InterstitialAd(getActivity());
        thirdInterstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));
        AdRequest.Builder adRequestBuilder3= new AdRequest.Builder();
        AdRequest ad03Req= adRequestBuilder3.build();
        // The third ad is loaded only here, so it can be shown at most once per created view.
        thirdInterstitialAd.loadAd(ad03Req);
        thirdInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

            }
            @Override
            public void onAdClosed() {
                // a redeem has already gone home
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                // Closing the third ad after an insufficient-points click lands here and replaces
                // the current screen with Main4Activity.
                Intent intent = new Intent(getActivity(), Main4Activity.class);
                startActivity(intent);
                getActivity().finish();

            }
        });
        return view;
    }
    /**
     * Posts a form row to the server on an AsyncTask because Android forbids network calls on the
     * main thread. The fields are a fixed title, shortdesc (the email), rating (the date text),
     * price (the tier) and a fixed image "1".
     */
    public void insertRecord(final String shortdesc, final String rating, final String price) {
        class InsertTask extends AsyncTask <String,String,String>{
            /**
             * Reads the captured final arguments rather than params. Protocol and I/O exceptions
             * are caught without action, so the same success text is returned whether or not the
             * post worked.
             */
            protected String insert(String[] params){
                List<NameValuePair> nameValuePair =new ArrayList<>();
                nameValuePair.add(new BasicNameValuePair("title","Paytm"));
                nameValuePair.add(new BasicNameValuePair("shortdesc",shortdesc));
                nameValuePair.add(new BasicNameValuePair("rating",rating));
                nameValuePair.add(new BasicNameValuePair("price",price));
                nameValuePair.add(new BasicNameValuePair("image","1"));
                try{
                    HttpClient client=new DefaultHttpClient();
                    HttpPost post=new HttpPost("http://api.example/spin/insert_data.php");
                    UrlEncodedFormEntity urlEncodedFormEntity =new UrlEncodedFormEntity(nameValuePair);
                    post.setEntity(urlEncodedFormEntity);
                    HttpEntity entity =client.execute(post).getEntity();
                }
                catch (ClientProtocolException e){
                }
                catch (IOException e){
                }
                return "Data Submit Successfully";
            }

            /**
             * Only passes the result on to the base onPostExecute.
             */
            protected void onResult(String result) {
                super.onPostExecute(result);
            }

            @Override
            protected String doInBackground(String... params) {
                return insert(params);
            }

            @Override
            protected void onPostExecute(String result) {
                onResult(result);
            }
        }
        InsertTask post=new InsertTask();
        // The values are passed to execute as well, but insert uses the captured copies.
        post.execute(shortdesc,rating,price);

    }

}
