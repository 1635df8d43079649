package prirazo.paytmpaisa.spintowin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.a.a.m;
import com.a.a.r;

import java.util.HashMap;
import java.util.Map;

public class IMEICheque extends  android.support.v7.app.AppCompatActivity {
TelephonyManager telephony;
String imei;
    private void checkDevice() {

    // method 1 is POST
    com.a.a.a.i stringRequest = new com.a.a.a.i(1, "http://appserver.example/spin/imei.php", new m.b<String>() {
    @Override
    public void a(String response) {
    if (response.equalsIgnoreCase("success")) {
    Toast.makeText(IMEICheque.this, "Device is already registered with other number", Toast.LENGTH_LONG).show();
    Intent intent = new Intent(IMEICheque.this, LoginActivity.class);
    startActivity(intent);
    finish();
    } else {

    Intent intent = new Intent(IMEICheque.this, MainActivity.class);
    startActivity(intent);
    finish();
    }
    }
    }, new m.a() {
    @Override
    public void a(r error) {
    }
    }) {
    @Override
    protected Map<String, String> l() {
    Map<String, String> params = new HashMap<>();
    params.put("invite", imei);
    return params;
    }
    };
    com.a.a.a.j.a(this).a(stringRequest);

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_imeicheque);
    telephony=(TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
    imei=telephony.getDeviceId();
    checkDevice();
    }
}
