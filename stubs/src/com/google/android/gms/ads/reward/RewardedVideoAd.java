// Stand-in for the Mobile Ads SDK (not served here): loadAd finishes later on the main looper;
// show() plays one video as a user who watches it to the end (30 s), taps it and comes back from the
// advertiser 30 s later: opened, started, rewarded, left application, closed.
package com.google.android.gms.ads.reward;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {
    static final long VIEW_MILLIS = 30000;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private RewardedVideoAdListener listener;
    private boolean loaded;

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(String adUnitId, AdRequest request) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                if (listener != null) {
                    listener.onRewardedVideoAdLoaded();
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
        final RewardedVideoAdListener viewer = listener;
        if (viewer == null) {
            return;
        }
        viewer.onRewardedVideoAdOpened();
        viewer.onRewardedVideoStarted();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                viewer.onRewarded(new RewardItem() {
                });
                viewer.onRewardedVideoAdLeftApplication();
            }
        }, VIEW_MILLIS);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                viewer.onRewardedVideoAdClosed();
            }
        }, 2 * VIEW_MILLIS);
    }
}
