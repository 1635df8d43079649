/*
 * Displays a static layout, with no other behaviour of its own.
 */
package prirazo.paytmpaisa.spintowin;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class WatchVido extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_watch_vido);
    }
}
