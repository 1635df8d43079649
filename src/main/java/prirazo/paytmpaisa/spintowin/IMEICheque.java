/*
 * Checks, when the screen opens, whether this device is already registered. The device id is
 * posted as the "invite" field. A "success" reply means the device belongs to another account and
 * sends the user to LoginActivity. Any other reply opens MainActivity. A network failure shows a
 * message and closes the screen. Each branch finishes this activity.
 */
package prirazo.paytmpaisa.spintowin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

public class IMEICheque extends  android.support.v7.app.AppCompatActivity {
TelephonyManager telephony;
String imei;
    private void checkDevice() {

    com.android.volley.toolbox.StringRequest stringRequest = new com.android.volley.toolbox.StringRequest(Request.Method.POST, "http://appserver.example/spin/imei.php", new Response.Listener<String>() {
    @Override
    public void onResponse(String response) {
    // Any body other than "success", including an empty one, is treated as an unregistered device
    // and lets the user continue.
    if (response.equalsIgnoreCase("success")) {
    Toast.makeText(IMEICheque.this, "Device is already registered with other number", Toast.LENGTH_LONG).show();
    Intent intent = new Intent(IMEICheque.this, LoginActivity.class);
    startActivity(intent);
    // Finishing removes this check from the back stack, so Back doesn't rerun it.
    finish();
    } else {

    Intent intent = new Intent(IMEICheque.this, MainActivity.class);
    startActivity(intent);
    finish();
    }
    }
    }, new Response.ErrorListener() {
    @Override
    public void onErrorResponse(VolleyError error) {
    Toast.makeText(IMEICheque.this, "Device check failed, please try again", Toast.LENGTH_LONG).show();
    finish();
    }
    }) {
    @Override
    protected Map<String, String> getParams() {
    Map<String, String> params = new HashMap<>();
    // The server receives the device id under the key "invite".
    params.put("invite", imei);
    return params;
    }
    };
    com.android.volley.toolbox.Volley.newRequestQueue(this).add(stringRequest);

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_imeicheque);
    telephony=(TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
    // getDeviceId needs the READ_PHONE_STATE permission; checkDevice runs only after imei is set.
    imei=telephony.getDeviceId();
    checkDevice();
    }
}
