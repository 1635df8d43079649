/*
 * Referral screen. It shows the user's email as their referral code, shares that code to a
 * messaging app, and lets the user enter someone else's code. Entering a code runs a chain of
 * server calls. submitReferral posts the code; on a "success" reply it credits this user 200
 * points and one fewer referral left, posting both through updatePoints. Then fetchReferrer loads
 * the code owner's record, and applyReferralBonus credits that owner 100 points through
 * saveServerData. balance and referralsLeft come from fetchBalance at view creation. Until the
 * reply arrives, referralsLeft is 0 and entering a code is refused. Each credit is also logged
 * through submitRecord.
 */
package prirazo.paytmpaisa.spintowin;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.IOException;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReferFragment extends Fragment {

    /**
     * Called from EarnFragment's invite layout, which swaps this fragment into frame_layout.
     */
    public static ReferFragment newInstance() {
        return new ReferFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_item_three, container, false);

        AdView bannerAdMob = (AdView) rootView.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        bannerAdMob.loadAd(adRequest);

        //get data from sharedpreferences
        SharedPreferences loginPrefs = getActivity().getSharedPreferences("myloginapp", Context.MODE_PRIVATE);
        // A second preferences file, kept in fields alongside its editor.
        prefs = getActivity().getApplicationContext().getSharedPreferences("MyPref", getActivity().getApplicationContext().MODE_PRIVATE);
        prefsEditor = prefs.edit();
        // The same "myloginapp" email that EarnFragment uses. It serves both as the user's
        // identity on the server and as their referral code.
        email = loginPrefs.getString("email", "Not Available");

        //initialize text views, buttons and edit texts
        referralButton = (Button) rootView.findViewById(R.id.button2);
        referralCodeText = (TextView) rootView.findViewById(R.id.textView1);

        //get user points balance
        fetchBalance();

        //set text for referal code text view using email from user details
        referralCodeText.setText("Your Referal Code  := " + email);


        referralInput = (EditText) rootView.findViewById(R.id.editText3);
        Button buttonShare = (Button) rootView.findViewById(R.id.button1);
        // This is the same button2 view already stored in referralButton. It gets the share-to-app
        // listener.
        Button buttonWatsapp = (Button) rootView.findViewById(R.id.button2);

        //set OnClickListeners to button
        buttonShare.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        //get the entered referral code
                        try {
                            // The text is taken as typed, with no trimming. If this throws, the
                            // toast shows but the checks below still run with the previous
                            // enteredCode.
                            enteredCode = referralInput.getText().toString();
                        }
                        catch (Exception r){
                            Toast.makeText(getActivity().getApplicationContext(), "Please enter referal code",  Toast.LENGTH_SHORT).show();


                        }

                            // A positive referralsLeft also means parseUserBalance succeeded, so
                            // balance is non-null when submitReferral later adds to it.
                            if(referralsLeft > 0){
                                // The comparison is exact and case-sensitive. Entering one's own
                                // email is refused without contacting the server.
                                if(email.equals(enteredCode)){
                                    Toast.makeText(getActivity().getApplicationContext(), "Please enter other referal colde",  Toast.LENGTH_SHORT).show();

                                }
                                else {
                                    submitReferral(enteredCode);



                                }
                            }
                            else
                            {
                                Toast.makeText(getActivity().getApplicationContext(), "You have already recived your reward",  Toast.LENGTH_SHORT).show();

                            }

                    }
                }
        );
        buttonWatsapp.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {

                            Intent sendIntent = new Intent("android.intent.action.MAIN");
                            sendIntent.setAction(Intent.ACTION_SEND);
                            sendIntent.setType("text/plain");
                            sendIntent.putExtra(Intent.EXTRA_TEXT, "Download Spin and Win app and enter this referal code = " + email + "   to get 200 Points   and earn free paytm and paypal cash easily " + "http://play.google.com/store/apps/details?id=" + "prirazo.paytmpaisa.spintowin");
                            // setPackage limits the share to one app. If it is not installed, the
                            // exception is swallowed and nothing happens.
                            sendIntent.setPackage("com.whatsapp");
                            startActivity(sendIntent);

                        }
                        catch (Exception ce){

                        }

                    }
                }
        );


        return rootView;
    }




    /**
     * This user's balance, null until parseUserBalance succeeds.
     */
    Float balance;
    String email;
    /**
     * The code owner's referral count, parsed in applyReferralBonus but not sent anywhere.
     */
    int referralCount;
    /**
     * This user's remaining referral entries, taken from the record's "number" field.
     */
    int referralsLeft;
    TextView referralCodeText;
    Button referralButton;
    EditText referralInput;

    SharedPreferences.Editor prefsEditor;
    SharedPreferences prefs;
    String enteredCode;
    /**
     * Holds the code owner's "vc" string, then their new total for saveServerData.
     */
    String balanceData = "";
    /**
     * This user's new total, posted by updatePoints as "ServerData".
     */
    String pointsData = "";
    /**
     * This user's "number" string, overwritten with the decremented count before it is posted.
     */
    String referralNumber = "";
    String referralNumberText = "";
    /**
     * The code owner's balance while the 100-point bonus is added.
     */
    Float pointsValue;


    //Find the balance and referrals left by sending user email request to the server
    private void fetchBalance(){
        // Same lookup as in EarnFragment. The reply goes to parseUserBalance, and errors are
        // ignored, which leaves referralsLeft at 0.
        if(!email.equals("")){


            String url = "http://spin-rewards.example/spin/select.php?id=" + Uri.encode(email);


            com.android.volley.toolbox.StringRequest request = new com.android.volley.toolbox.StringRequest(url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    parseUserBalance(response);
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
     * Reads "name" and "address" even though they are not used. getString throws on a missing key,
     * so those keys must be present for balance and referralsLeft to be set.
     */
    private void parseUserBalance(String response) {
        String points = "";

        try {
            JSONObject object = new JSONObject(response);
            JSONArray result = object.getJSONArray("result");

            JSONObject user = result.getJSONObject(0);
            String name = user.getString("name");
            String add = user.getString("address");
            points = user.getString("vc");
            referralNumber = user.getString("number");
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        balance = Float.parseFloat(points);
        // A "number" value that is not an integer makes parseInt throw NumberFormatException,
        // which is not caught.
        referralsLeft = Integer.parseInt(referralNumber);
    }



    //submits the entered referral code to the server
    private void submitReferral(final String text){
        // POSTs the entered code as "email". Only the exact reply "success", ignoring case, counts
        // as a valid code.
        String url = "http://spin-rewards.example/spin/refer.php";


        com.android.volley.toolbox.StringRequest request = new com.android.volley.toolbox.StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        // The reply can arrive after the fragment is detached. In that case
                        // nothing is credited.
                        if (getActivity() == null) {
                            return;
                        }
                        if (response.equalsIgnoreCase("success")) {
                                 DateFormat dateFormat = DateFormat.getDateTimeInstance();
                                 final String formattedDate = dateFormat.format(new Date());
                            // For example, a balance of 50.0 with 1 referral left becomes 250.0
                            // with 0 left, so later entries in this view are refused.
                            balance = balance + 200;
                            referralsLeft = referralsLeft - 1;

                            Toast.makeText(getActivity().getApplicationContext(), "200 Points added",  Toast.LENGTH_SHORT).show();




                            submitRecord(email, "Referal 200 Points", "" + formattedDate);
                            // Both fields must be set before updatePoints, because its getParams
                            // reads them when Volley sends the request.
                            pointsData = Float.toString(balance);
                            referralNumber = Integer.toString(referralsLeft);
                            updatePoints(text);
                            // Runs alongside the updatePoints request. No order between the two
                            // server writes is enforced.
                            fetchReferrer(text);



                        } else {
                            // Any reply other than "success", including an error message from the
                            // server, is treated as a wrong code.
                            Toast.makeText(getActivity().getApplicationContext(), "You have entered a Worng Referal Code",  Toast.LENGTH_SHORT).show();




                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // Only the entered code is sent. This user's own email is not part of the request.
                params.put("email", text);

                return params;
            }

        };

        // Adding request to request queue
        com.android.volley.toolbox.Volley.newRequestQueue(getActivity().getApplicationContext()).add(request);

    }

    private void fetchReferrer(final String text){
        // After a successful submitReferral, text is non-empty unless the server accepted an empty
        // code.
        if(!text.equals("")){


            String url = "http://spin-rewards.example/spin/select.php?id=" + Uri.encode(text);


            com.android.volley.toolbox.StringRequest request = new com.android.volley.toolbox.StringRequest(url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // Guards against detachment before getContext and startActivity are used in
                    // applyReferralBonus.
                    if (getActivity() == null) {
                        return;
                    }
                    applyReferralBonus(response, text);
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
     * Parses the code owner's record in the same "result" layout, adds 100 points, logs under the
     * owner's code, posts the new total, then starts Main4Activity without finishing this one. For
     * example, vc "300" becomes "400.0".
     */
    private void applyReferralBonus(String response, final String text) {


        try {
            JSONObject object = new JSONObject(response);
            JSONArray result = object.getJSONArray("result");

            JSONObject user = result.getJSONObject(0);
            balanceData = user.getString("vc");
            referralNumberText = user.getString("number");
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }



        DateFormat dateFormat = DateFormat.getDateTimeInstance();
        final String formattedDate = dateFormat.format(new Date());

        pointsValue = Float.parseFloat(balanceData);
        // Parsed only to fill referralCount. A non-integer value throws here before any credit is
        // made.
        referralCount = Integer.parseInt(referralNumberText);

        //add points

        pointsValue = pointsValue + 100;

        // The owner's code goes to the name field, so this log entry is attributed to the code
        // owner, not to the current user.
        submitRecord(text, "Referal 100 Points", "" + formattedDate);
        balanceData = Float.toString(pointsValue);
        saveServerData(text);
        Intent intent = new Intent(getContext(), Main4Activity.class);
        startActivity(intent);

    }
    //sends this user's new points and referrals left to the server
    private void updatePoints(final String text){
        // The text parameter is not used. The body is built from the email, pointsData and
        // referralNumber fields as they stand when Volley sends the request.
        String url = "http://spin-rewards.example/spin/ref.php";
        // Captured now so the error toast does not depend on the fragment still being attached.
        final Context context = getActivity().getApplicationContext();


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

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("email", email);
                params.put("ServerData", pointsData);
                params.put("number", referralNumber);



                return params;
            }

        };

        // Adding request to request queue
        com.android.volley.toolbox.Volley.newRequestQueue(getActivity().getApplicationContext()).add(request);

    }

    /**
     * POSTs the code owner's id as "email" with balanceData and a constant "0" for "clicks".
     * Replies are ignored, and errors only show a toast.
     */
    private void saveServerData(final String text){
        String url = "http://spin-rewards.example/spin/aa.php";
        final Context context = getActivity().getApplicationContext();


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

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("email", text);
                params.put("ServerData", balanceData);
                params.put("clicks", "0");


                return params;
            }

        };

        // Adding request to request queue
        com.android.volley.toolbox.Volley.newRequestQueue(getActivity().getApplicationContext()).add(request);

    }

    /**
     * Same background logger as in EarnFragment. The description and timestamp land in the email
     * and website fields, and failures are swallowed.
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

            protected void showResult(String result) {
                // Forwards to AsyncTask's default onPostExecute, which does nothing with the
                // string.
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

}
