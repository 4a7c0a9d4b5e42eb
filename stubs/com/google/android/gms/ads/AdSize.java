/*
 * Stand-in for Google Mobile Ads' AdSize (play-services-ads is not used). Only the sizes the
 * app's banner uses are provided.
 */
package com.google.android.gms.ads;

/**
 * The size of a banner, in dp.
 */
public class AdSize {
    /**
     * As wide as the screen.
     */
    private static final int FULL_WIDTH = -1;
    /**
     * As high as the screen height calls for.
     */
    private static final int AUTO_HEIGHT = -2;

    public static final AdSize BANNER = new AdSize(320, 50);
    public static final AdSize SMART_BANNER = new AdSize(FULL_WIDTH, AUTO_HEIGHT);

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
