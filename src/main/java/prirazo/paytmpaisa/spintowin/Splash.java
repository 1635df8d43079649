/*
 * Launch screen that checks the installed version against a code fetched from the server before
 * letting the user in. On Android below 6.0 it starts the fetch directly; on 6.0 and later it
 * first needs READ_PHONE_STATE, and only a grant starts the fetch. CodeLoadTask parses the JSON in
 * the background and then, on the main thread, saves the timer value. When the codes match it
 * waits three seconds and opens Main4Activity or LoginActivity, depending on the saved email;
 * otherwise it opens the store listing.
 */
package prirazo.paytmpaisa.spintowin;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.multidex.MultiDex;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import com.google.firebase.FirebaseApp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Splash extends AppCompatActivity {

    private static String codeUrl = "http://spinserver.example/spin/code.json";
    String code;
    String email;
    String timer;



    /**
     * Last id in the contacts array; stays 0 when the fetch or parse fails, which fails the
     * version comparison unless versionCode is also 0.
     */
    int serverId;
    /**
     * Installed versionCode, filled in onCreate before the task can start.
     */
    int versionCode ;
    private String logTag = Splash.class.getSimpleName();

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex is installed here, before the activity's own code runs; onCreate calls it
        // again.
        MultiDex.install(this);
    }
        /**
         * Returns true only when the permission is already granted on Android 6.0 or later.
         * Otherwise it either asks for the permission with request code 2, answered in
         * onRequestPermissionsResult, or, below 6.0, starts CodeLoadTask itself. Both of those
         * paths return false.
         */
        public boolean checkPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                return true;

            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, 2);

            }

        } else {
            // the task is started here, so the caller must not start it again
            new CodeLoadTask().execute((Void) null);

        }
        return false;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        FirebaseApp.initializeApp(this);
        
        final SharedPreferences sharedPreferencess = getSharedPreferences("myloginapp", MODE_PRIVATE);
        email = sharedPreferencess.getString("email", "Not Available");


        MultiDex.install(this);
        


        PackageManager manager = this.getPackageManager();
        String packageName = null;

        // Only versionCode is used later; a NameNotFoundException leaves it at 0.
        try {
            PackageInfo info = manager.getPackageInfo(
                    this.getPackageName(), 0);
             packageName = info.packageName;
             versionCode = info.versionCode;
            String versionName = info.versionName;

        } catch (PackageManager.NameNotFoundException e) {
        }

        if (checkPermissions()) {
            new CodeLoadTask().execute((Void) null);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            // Request code 2 matches the one passed in checkPermissions. On denial nothing else
            // starts, so the splash stays on screen.
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    Toast.makeText(getApplicationContext(), "Permission granted", Toast.LENGTH_SHORT).show();
                    new CodeLoadTask().execute((Void) null);


                } else {
                    Toast.makeText(getApplicationContext(), "Permission denied", Toast.LENGTH_SHORT).show();


                }
                return;
            }
        }
    }
    /**
     * Fetches codeUrl off the main thread and acts on the parsed values in onPostExecute. Both
     * error paths post their toast through runOnUiThread because doInBackground runs on a worker
     * thread.
     */
    private class CodeLoadTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(Void... arg0) {
            HttpGetter sh = new HttpGetter();

            // Making a request to url and getting response
            String jsonStr = sh.httpGet(codeUrl);

            Log.e(logTag, "Response from url: " + jsonStr);

            if (jsonStr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);

                    // Getting JSON Array node
                    JSONArray codes = jsonObj.getJSONArray("contacts");


                    // looping through all entries
                    for (int i = 0; i < codes.length(); i++) {
                        // Each entry overwrites code, timer and serverId, so only the last entry
                        // counts; an empty array leaves them unset.
                        JSONObject c = codes.getJSONObject(i);

                        code = c.getString("id");
                        timer = c.getString("timer");


                        // parseInt expects a whole-number id such as "12".
                        serverId = Integer.parseInt(code);

                    }
                } catch (final JSONException e) {
                    Log.e(logTag, "Json parsing error: " + e.getMessage());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(),
                                    "Json parsing error: " + e.getMessage(),
                                    Toast.LENGTH_LONG)
                                    .show();
                        }
                    });

                }

            } else {
                Log.e(logTag, "Couldn't get json from server.");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(),
                                "Couldn't get json from server. Check LogCat for possible errors!",
                                Toast.LENGTH_LONG)
                                .show();
                    }
                });

            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            SharedPreferences.Editor editor = getSharedPreferences("myloginapp", MODE_PRIVATE).edit();
            // Saved in myloginapp under the key timer, even when the fetch failed.
            editor.putString("timer", timer);
            editor.commit();

            // Example: server id 12 with installed versionCode 12 lets the user in; an installed
            // 11 sends them to the store.
            if (serverId == versionCode) {
                // The 3-second sleep runs on a plain thread so the main thread stays free;
                // startActivity and finish are then called from that thread.
                Thread background2 = new Thread() {
                    @Override
                    public void run() {
                        try {
                            // Thread will sleep for 3 seconds
                            sleep(3000);

                            if (email != "Not Available") {
                                Intent intent = new Intent(Splash.this, Main4Activity.class);
                                startActivity(intent);
                                finish();
                            } else {
                                Intent intent = new Intent(Splash.this, LoginActivity.class);
                                startActivity(intent);
                                finish();
                            }


                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                };
                background2.start();
            }
            else {
                Toast.makeText(Splash.this, "Update the app to Continue ", Toast.LENGTH_SHORT).show();
                // The market: URI opens this package's listing in a store app; the splash itself
                // is not finished.
                Intent i = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("market://details?id=prirazo.paytmpaisa.spintowin"));
                startActivity(i);
            }







        }

    }
}
