/*
 * Shows the contact screen with a banner ad and a full-screen interstitial that is displayed as
 * soon as it finishes loading.
 */
package prirazo.paytmpaisa.spintowin;

import android.os.Bundle;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class ContactU extends android.support.v7.app.AppCompatActivity {

    InterstitialAd interstitialAd;

    private void showInterstitial() {
        // If the ad is not loaded the call does nothing, and nothing here schedules another
        // attempt.
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();}
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_u);

        AdView mAdView = (AdView) findViewById(R.id.adView);//Code for Get Banner Ad

        // The same request object serves both the banner load and the interstitial load.
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));
        interstitialAd.loadAd(adRequest);
        interstitialAd.setAdListener(new AdListener() {
            public void onAdLoaded() {
                showInterstitial();
            }
        });
    }
}
