/*
 * Displays the combined login and register layout; it adds no behaviour of its own.
 */
package prirazo.paytmpaisa.spintowin;

import android.os.Bundle;

public class LoginRegister extends android.support.v7.app.AppCompatActivity {

@Override
protected void onCreate(Bundle savedInstanceState) {
super.onCreate(savedInstanceState);
setContentView(R.layout.activity_login_register);

}
}
