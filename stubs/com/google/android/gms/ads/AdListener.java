/*
 * Stand-in for Google Mobile Ads' AdListener (play-services-ads is not used). Only the callbacks
 * the app overrides are provided.
 */
package com.google.android.gms.ads;

/**
 * Receives the outcome of an ad load; every callback does nothing unless overridden.
 */
public abstract class AdListener {

    /**
     * @param errorCode - why no ad came, e.g. {@link AdRequest#ERROR_CODE_NO_FILL}
     */
    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLoaded() {
    }
}
