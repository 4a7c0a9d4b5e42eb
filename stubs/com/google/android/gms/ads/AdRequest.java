/*
 * Stand-in for Google Mobile Ads' AdRequest (play-services-ads is not used: the ad service cannot
 * be reached here). Only the members the app calls are provided.
 */
package com.google.android.gms.ads;

/**
 * One request for an ad, made with {@link Builder}.
 */
public class AdRequest {
    /**
     * The ad service had no ad to give.
     */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
