/*
 * Shows a screen with its layout and fills that layout's banner view with an ad.
 */
package prirazo.paytmpaisa.spintowin;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class NotificationUpdates extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_updates);
        AdView mAdView = (AdView) findViewById(R.id.adView);
        // The request carries no extras, so the ad is picked with default settings, and it arrives
        // after the screen is already showing.
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }
}
