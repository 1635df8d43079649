package prirazo.paytmpaisa.spintowin;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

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
import java.util.Map;
import java.util.Random;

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

import rubikstudio.library.LuckyWheelView;

public class Vidoess extends AppCompatActivity {

    Float points;
    String userEmail;
    SharedPreferences myPrefs;
    Button playButton;
    List<rubikstudio.library.a.a> wheelItems = new ArrayList<>();


    SharedPreferences.Editor prefsEditor;

    int wonPoints;
    int clicks;
    String serverData = "";
    String clicksText= "";
    SharedPreferences andrPrefs,limitPrefs;
    InterstitialAd spinAd, resultAd;



    private void parseUserData(String userData) {
        String vcData = "";
        try {
            JSONObject jsonObject = new JSONObject(userData);
            JSONArray jsonResult = jsonObject.getJSONArray("result");
            JSONObject jsonObj = jsonResult.getJSONObject((0));
            String name = jsonObj.getString("name");
            String address = jsonObj.getString("address");
            vcData = jsonObj.getString("vc");
            clicksText= jsonObj.getString("clicks");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        points = Float.parseFloat(vcData);
        clicks= Integer.parseInt(clicksText);
    }
    private int pickRandomIndex(){
        Random rand = new Random();
        return rand.nextInt(wheelItems.size() - 1) + 1;
    }
    private void login() {
        String regURL = "http://appserver.example/spin/aa.php";
        StringRequest request = new StringRequest(Request.Method.POST, regURL,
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

                    }
                }) {
            @Override
            protected Map<String, String> l() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("email", userEmail);
                params.put("ServerData", serverData);
                params.put("clicks", clicksText);
                return params;
            }
        };
        Volley.newRequestQueue(getApplicationContext()).add(request);
    }
    private int randomRound(){
        Random random = new Random();
        int rand = random.nextInt(10)+19;
        return rand;
    }
    private void loadUserData(){
        if(!userEmail.equals("")){
            String requestURL = "http://appserver.example/spin/select.php?id="+Uri.encode(userEmail);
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
    private void showResultAd(){
        if(resultAd.a()){
            resultAd.b();
        }
    }
    public void submitData(String name, String email, String website) {
        class SubmitTask extends AsyncTask<String, Void, String> {

            protected String submit(String... params) {
                List<NameValuePair> data = new ArrayList<>();
                data.add(new BasicNameValuePair("name", name));
                data.add(new BasicNameValuePair("email", email));
                data.add(new BasicNameValuePair("website", website));
                String result = "";
                String serverURL = "http://appserver.example/spin/ins.php";
                try {
                    HttpClient httpClient = new DefaultHttpClient();
                    HttpPost httpPost = new HttpPost(serverURL);
                    httpPost.setEntity(new UrlEncodedFormEntity(data));
                    httpClient.execute(httpPost).getEntity();
                } catch (ClientProtocolException e) {
                } catch(IOException e) {
                }
                result = "Data Submit Successfully";
                return result;
            }

            protected void showResult(String result) {
                super.onPostExecute(result);
            }




            @Override
            protected String doInBackground(String[] params) {
                return submit(params);
            }

            @Override
            protected void onPostExecute(String result) {
                showResult(result);
            }
        }
        new SubmitTask().execute(name, email, website);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent intent=new Intent(this,Main4Activity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vidoess);


        //login Details
        SharedPreferences lp  = getSharedPreferences("myloginapp",Context.MODE_PRIVATE);
        myPrefs = this.getApplicationContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        prefsEditor = myPrefs.edit();
        userEmail = lp.getString("email","Not Available");
        loadUserData();

        h().a(true);
        h().a("Spin and Earn");


        final LuckyWheelView wheel = findViewById(R.id.luckyWheel);
        playButton = findViewById(R.id.play);
        andrPrefs = getSharedPreferences("Andro", MODE_PRIVATE);
        Long ml = andrPrefs.getLong("lTemp",0);
        Long sl = System.currentTimeMillis()/1000;
        Long diff = ml- sl;

        limitPrefs = getSharedPreferences("limit",MODE_PRIVATE);
        Long updateTime =limitPrefs.getLong("time",0);


        AdRequest adRequest = new AdRequest.Builder().build();
        AdRequest adRequest1 = new AdRequest.Builder().build();
        AdView adView = (AdView) findViewById(R.id.adView);
        adView.loadAd(new AdRequest.Builder().build());

        AdView adView2 = (AdView) findViewById(R.id.adView1);
        adView2.loadAd(adRequest1);

        SharedPreferences sadPrefs = getSharedPreferences("your_prefs",MODE_PRIVATE);
        SharedPreferences.Editor  editor = sadPrefs.edit();

        resultAd = new InterstitialAd(this);
        resultAd.setAdUnitId(getString(R.string.interstitial_full_screen));

        resultAd.loadAd(adRequest);
        resultAd.setAdListener(new AdListener() {
            @Override
            public void a() {
                showResultAd();
            }

        });
        spinAd = new InterstitialAd(this);
        spinAd.setAdUnitId(getString(R.string.interstitial_full_screen));
        AdRequest interAd = new AdRequest.Builder().build();
        spinAd.loadAd(interAd);
        spinAd.setAdListener(new AdListener() {
            @Override
            public void b() {
                Time time = new Time(System.currentTimeMillis());
                int sHour = time.getHours();

                DateFormat format = DateFormat.getDateTimeInstance();
                Date date1 = new Date();
                String myDate = format.format(date1);

                points = points+wonPoints;
                submitData(userEmail,"Spin  "+wonPoints+" Points",""+myDate);
                serverData= Float.toString(points);
                clicksText= Integer.toString(clicks);
                login();

                playButton.setEnabled(false);
                new CountDownTimer(15000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        playButton.setText(String.valueOf(millisUntilFinished / 1000));
                    }

                    @Override
                    public void onFinish() {
                        playButton.setText("Spin");
                        playButton.setEnabled(true);

                    }
                }.start();
            }

            @Override
            public void c() {
                AdRequest interAd = new AdRequest.Builder().build();
                spinAd.loadAd(interAd);
            }

            @Override
            public void d() {

            }
        });
        if(spinAd.a()){
            spinAd.b();
        }

        wheel.setLuckyWheelBackgrouldColor(0xff0000ff);
        wheel.setLuckyWheelTextColor(0xffCC0000);
        Drawable icon = getResources().getDrawable(R.drawable.icon);

        wheel.setLuckyWheelCenterImage(icon);
        wheel.setLuckyWheelCursorImage(R.drawable.ic_cursor);
        rubikstudio.library.a.a d1 = new rubikstudio.library.a.a();
        d1.a = "1";
        d1.c = 0xffFFCC11;
        wheelItems.add(d1);

        rubikstudio.library.a.a d2 = new rubikstudio.library.a.a();
        d2.a = "2";
        d2.c = 0xffFFE012;
        wheelItems.add(d2);

        rubikstudio.library.a.a d3 = new rubikstudio.library.a.a();
        d3.a = "3";
        d3.c = 0xffFFE0B3;
        wheelItems.add(d3);

        rubikstudio.library.a.a d4 = new rubikstudio.library.a.a();
        d4.a = "4";
        d4.c = 0xffEEF3E0;
        wheelItems.add(d4);

        rubikstudio.library.a.a d5 = new rubikstudio.library.a.a();
        d5.a = "5";
        d5.c = 0XFF0000B2;
        wheelItems.add(d5);

        rubikstudio.library.a.a d6 = new rubikstudio.library.a.a();
        d6.a = "6";
        d6.c = 0xEFBFE0B2;
        wheelItems.add(d6);

        rubikstudio.library.a.a d7 = new rubikstudio.library.a.a();
        d7.a = "7";
        d7.c = 0xFFFFF5E0;
        wheelItems.add(d7);

        rubikstudio.library.a.a d8 = new rubikstudio.library.a.a();
        d8.a = "8";
        d8.c = 0xFFFFCC80;
        wheelItems.add(d8);

        rubikstudio.library.a.a d9 = new rubikstudio.library.a.a();
        d9.a = "9";
        d9.c = 0xFFFFE0B2;
        wheelItems.add(d9);

        rubikstudio.library.a.a d10 = new rubikstudio.library.a.a();
        d10.a = "10";
        d10.c = 0xFFFFE0B2;
        wheelItems.add(d10);

        wheel.setData(wheelItems);
        wheel.setRound(randomRound());

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = pickRandomIndex();
                wheel.b(index);
            }
        });
        wheel.setLuckyRoundItemSelectedListener(new LuckyWheelView.a() {
            @Override
            public void a(int index) {
                wonPoints = index;

                new AlertDialog.Builder(Vidoess.this)
                        .a("Congratulations, You've Won")
                        .b(index + " Points")
                        .a(false)
                        .a("Cool", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if(spinAd.a()){
                                    spinAd.b();
                                }
                            }
                        })

                        .c();

            }
        });



    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            onBackPressed();
        }
        return true;
    }
}
