/*
 * Shows a how-to screen with a banner ad and a full-screen interstitial that appears as soon as it
 * finishes loading.
 */
package prirazo.paytmpaisa.spintowin;

import android.os.Bundle;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class HowUse extends android.support.v7.app.AppCompatActivity {
com.google.android.gms.ads.InterstitialAd interstitialAd;

/**
 * Shows the interstitial only when loading has finished; otherwise the call does nothing.
 */
private void showInterstitial() {
    if (interstitialAd.isLoaded()) {
    interstitialAd.show();
    }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_how_use);
    AdView mAdView = (AdView) findViewById(R.id.adView);
    AdRequest adRequest = new AdRequest.Builder().build();
    mAdView.loadAd(adRequest);
    interstitialAd = new com.google.android.gms.ads.InterstitialAd(this);


    interstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));
    interstitialAd.loadAd(adRequest);
    // The listener is attached just after loadAd, and onAdLoaded shows the ad at once. The same
    // AdRequest is reused for both the banner and the interstitial.
    interstitialAd.setAdListener(new AdListener() {
    @Override
    public void onAdLoaded() {
    showInterstitial();

    }
    });
    }

}
