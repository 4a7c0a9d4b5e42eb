/*
 * Stand-in for Google Mobile Ads' InterstitialAd (play-services-ads is not used: the ad service
 * cannot be reached here). Every load is answered with "no fill" on the main looper, so no ad is
 * ever loaded or shown. Only the members the app calls are provided.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * A full-screen ad, loaded first and shown later.
 */
public class InterstitialAd {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * The ad service is not reachable, so the listener is told, on the main looper, that there
     * is no ad to give.
     */
    public void loadAd(AdRequest request) {
        // The failure is posted even when no ad unit id was set, where the real class throws
        // IllegalStateException from loadAd.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    /**
     * Shows the loaded ad. No ad is ever loaded here, so nothing is shown.
     */
    public void show() {
    }
}
