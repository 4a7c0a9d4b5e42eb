/*
 * Stand-in for Google Mobile Ads' banner AdView (play-services-ads is not used: the ad service
 * cannot be reached here). No ad is ever loaded, so the view shows nothing. Only the members the
 * app calls are provided.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/**
 * A banner ad view.
 */
public class AdView extends View {
    /**
     * The real AdView, a ViewGroup, requires both values before loadAd; here they are only stored.
     */
    private String adUnitId;
    private AdSize adSize;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    /**
     * The ad service is not reachable, so no ad is loaded and the view stays empty.
     */
    public void loadAd(AdRequest request) {
    }

    /**
     * Frees the shown ad. No ad is ever loaded here, so there is nothing to free.
     */
    public void destroy() {
    }
}
