/*
 * Stand-in for Google Mobile Ads' AdSize (play-services-ads is not used). Only the sizes the
 * app's banner uses are provided.
 */
package com.google.android.gms.ads;

/**
 * The size of a banner, in dp.
 */
public class AdSize {
    public static final AdSize BANNER = new AdSize(320, 50);

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
