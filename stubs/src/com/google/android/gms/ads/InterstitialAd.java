// Stand-in for the Mobile Ads SDK (not served here): loadAd finishes later on the main looper;
// show() plays one view as a user who watches it (30 s), taps it and comes back from the advertiser
// 30 s later: opened, left application, closed.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    static final long VIEW_MILLIS = 30000;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                if (listener != null) {
                    listener.onAdLoaded();
                }
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        final AdListener viewer = listener;
        if (viewer == null) {
            return;
        }
        viewer.onAdOpened();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                viewer.onAdLeftApplication();
            }
        }, VIEW_MILLIS);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                viewer.onAdClosed();
            }
        }, 2 * VIEW_MILLIS);
    }
}
