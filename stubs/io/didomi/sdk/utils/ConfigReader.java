/*
 * Stands in for the Didomi consent SDK (not served): reads colors and button styles from the
 * UI configuration.
 */
package io.didomi.sdk.utils;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;

import io.didomi.sdk.config.ConfigData.ConfigSnapshot;

/**
 * Turns the UI configuration into colors and drawables for the consent views
 */
public final class ConfigReader {

    /**
     * Get the theme color, used for headers, borders and toggles
     */
    public static int getHeaderColor(ConfigSnapshot config) {
        return Color.parseColor(config.getThemeColor());
    }

    /**
     * Create a button background: the given fill, rounded corners and, if configured, a border in
     * the theme color
     */
    public static GradientDrawable createButtonBackground(ConfigSnapshot config, int fillColor) {
        GradientDrawable background = new GradientDrawable();
        background.setColor(fillColor);
        background.setCornerRadius(config.getButtons().getCornerRadius());
        if (hasBorder(config)) {
            background.setStroke(getStrokeWidth(config), getHeaderColor(config));
        }
        return background;
    }

    /**
     * Create the background of secondary buttons: no fill, only the border
     */
    public static GradientDrawable createSecondaryButtonBackground(ConfigSnapshot config) {
        return createButtonBackground(config, Color.TRANSPARENT);
    }

    public static int getButtonTextColor(ConfigSnapshot config) {
        return Color.parseColor(config.getButtons().getColors().getTextColor());
    }

    public static int getStrokeWidth(ConfigSnapshot config) {
        return config.getButtons().getBorderWidth();
    }

    public static boolean hasBorder(ConfigSnapshot config) {
        return getStrokeWidth(config) > 0;
    }

    public static int readTextColor(ConfigSnapshot config) {
        return Color.parseColor(config.getTextColor());
    }

    /**
     * Create the main button background, filled with the configured button color
     */
    public static GradientDrawable readButtonBackground(ConfigSnapshot config) {
        return createButtonBackground(config, Color.parseColor(config.getButtons().getColors().getBackgroundColor()));
    }

    /**
     * Toggles are drawn in the theme color
     */
    public static int readToggleColor(ConfigSnapshot config) {
        return getHeaderColor(config);
    }

    /**
     * Toggle labels use the button text color, as they sit on the theme color
     */
    public static int readToggleTextColor(ConfigSnapshot config) {
        return getButtonTextColor(config);
    }

    public static boolean readShowToggle(ConfigSnapshot config) {
        return config.areTogglesShown();
    }

    private ConfigReader() {
    }
}
