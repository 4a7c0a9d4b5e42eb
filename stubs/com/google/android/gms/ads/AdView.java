/*
 * Stand-in for Google Mobile Ads' banner AdView (play-services-ads is not used: the ad service
 * cannot be reached here). Every load is answered with "no fill" on the main looper; with no ad
 * loaded the view shows nothing. Only the members the app calls are provided.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * A banner ad view.
 */
public class AdView extends View {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * The ad service is not reachable, so the listener is told, on the main looper, that there
     * is no ad to give.
     */
    public void loadAd(AdRequest request) {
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
     * Pauses the shown ad. No ad is ever loaded here, so there is nothing to pause.
     */
    public void pause() {
    }

    /**
     * Resumes the shown ad. No ad is ever loaded here, so there is nothing to resume.
     */
    public void resume() {
    }

    /**
     * Drops the listener, so an answer still pending when the screen goes away reaches no one.
     */
    public void destroy() {
        adListener = null;
    }
}
