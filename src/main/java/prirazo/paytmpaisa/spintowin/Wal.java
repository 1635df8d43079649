/*
 * Displays the signed-in user's records fetched from a server as a list, with an interstitial ad
 * shown once it loads. onCreate reads the login email and calls loadRecords, whose LoadTask posts
 * it to the server off the main thread behind a progress dialog. Its result goes into rawJson, and
 * RecordsTask then parses that JSON array into records and binds it to the ListView. The tasks
 * hand data over through the shared fields rawJson and records, so RecordsTask must start only
 * after LoadTask has set rawJson.
 */
package prirazo.paytmpaisa.spintowin;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Wal extends AppCompatActivity {
    /**
     * Reused on every loadRecords call; its "name" entry is overwritten with the latest email
     * before each post.
     */
    HashMap<String, String> queryParams = new HashMap<>();
    HashMap<String, String> extraParams = new HashMap<>();
    String userEmail;
    String responseBody;
    String rawJson;
    /**
     * Filled by RecordsTask on a background thread and never cleared, so each completed load
     * appends to the same list.
     */
    ArrayList<HashMap<String, String>> records;
    private ProgressDialog progressDialog;
    String serverUrl = "http://appserver.example/spin/wal.php";
    private String logTag = Wal.class.getSimpleName();
    PostRequestHandler requester = new PostRequestHandler();
    private ListView listView;

    InterstitialAd adInterstitial;

    private void showAd(){
        if(adInterstitial.isLoaded()){
            adInterstitial.show();
        }
    }

    /**
     * Starts the two-stage load: LoadTask fetches the raw response and its onPostExecute starts
     * RecordsTask to parse and display it.
     */
    public void loadRecords(String email  ) {
        class LoadTask extends AsyncTask<String, Void, String> {

            protected String fetch(String... params) {
                queryParams.put("name", params[0]);
                // Runs inside doInBackground, so the blocking call stays off the main thread; the
                // reply is stored in responseBody and also returned.
                responseBody = requester.sendPostRequest(serverUrl, queryParams);
                return responseBody;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Cancelable and indeterminate; it is dismissed when the response arrives.
                progressDialog = ProgressDialog.show(Wal.this, "Loading Data", null, true, true);
            }

            protected void showResult(String result) {
                super.onPostExecute(result);
                progressDialog.dismiss();
                // rawJson has to be set before RecordsTask starts, because RecordsTask reads it
                // rather than taking it as a parameter.
                rawJson = result;
                new RecordsTask(Wal.this).execute();
            }

            @Override
            protected String doInBackground(String[] params) {
                return fetch(params);
            }

            @Override
            protected void onPostExecute(String result) {
                showResult(result);
            }
        }
        new LoadTask().execute(email);
    }





    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wal);
        SharedPreferences lp  = getSharedPreferences("myloginapp",Context.MODE_PRIVATE);
        userEmail = lp.getString("email","Not Available");
        // This is safe to call before records and listView are assigned below: the task's result
        // is delivered on the main thread, which cannot run it until onCreate returns.
        loadRecords(userEmail);
        records = new ArrayList<HashMap<String, String>>();
        listView = (ListView) findViewById(R.id.list);
        adInterstitial = new InterstitialAd(this);
        adInterstitial.setAdUnitId(getString(R.string.interstitial_full_screen));
        AdRequest adRequest = new AdRequest.Builder().build();
        adInterstitial.loadAd(adRequest);
        // showAd runs as soon as the interstitial finishes loading.
        adInterstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                showAd();
            }

        });

    }

    /**
     * Parses rawJson off the main thread, then builds the adapter on the main thread in
     * onPostExecute.
     */
    private class RecordsTask extends AsyncTask<Void, Void, Void> {
        public Context context;

        public RecordsTask(Context ctx) {
            context = ctx;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                // A null response leaves records as it was, so the list is shown with whatever
                // rows it already holds, possibly none.
                if (rawJson != null) {
                    try {
                        JSONArray arr = new JSONArray(rawJson);
                        for (int i = 0; i < arr.length(); i++) {
                            JSONObject obj = arr.getJSONObject(i);
                            System.out.println(obj);
                            System.out.println(arr);
                            // getString throws JSONException when a key is missing; the catch
                            // below then stops the loop, keeping the rows already added.
                            String id = obj.getString("id");
                            String name = obj.getString("name");
                            String email = obj.getString("email");
                            String website = obj.getString("website");
                            String modified = obj.getString("modified");
                            // Only id, name, email and website are stored; the adapter shows name,
                            // email and website.
                            HashMap<String, String> item = new HashMap<String, String>();
                            item.put("id", id);
                            item.put("name", name);
                            item.put("email", email);
                            item.put("website", website);
                            records.add(item);
                        }




                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Maps the keys "name", "email" and "website" of each row to the three text views of
            // list_item1, in that order.
            ListAdapter adapter = new SimpleAdapter(
                    Wal.this, records,
                    R.layout.list_item1, new String[]{"name",
                    "email", "website"}, new int[]{R.id.textViewTitle,
                    R.id.textViewShortDesc, R.id.textViewRating});
            listView.setAdapter(adapter);
        }

    }


}
