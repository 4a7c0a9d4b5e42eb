/*
 * Gson-mapped pair of stream addresses for a station: a base URL and a fallback.
 */
package com.sytanor.radio.hotmixradio.model.config;

public class StreamUrl {
    String base;
    String fallback;

    public String getBase() {
        return base;
    }

    public String getFallback() {
        return fallback;
    }

    public void setBase(String base) {
        this.base = base;
    }

    public void setFallback(String fallback) {
        this.fallback = fallback;
    }
}
