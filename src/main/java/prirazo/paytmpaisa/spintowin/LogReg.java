/*
 * Entry screen whose two click handlers open LoginActivity or RegisterActivity; it keeps no other
 * state.
 */
package prirazo.paytmpaisa.spintowin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class LogReg extends android.support.v7.app.AppCompatActivity {
Context context;

public void login(View view) {
    startActivity(new Intent(this, LoginActivity.class));
    }
    public void register(View view) {
    startActivity(new Intent(this, RegisterActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_log_reg);
    // Keeps a reference to this activity as a Context; nothing else in this class reads it.
    context = this;



    }

}
