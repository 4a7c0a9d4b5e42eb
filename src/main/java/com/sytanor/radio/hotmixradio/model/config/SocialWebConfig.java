/*
 * Gson-mapped social network links, one SocialInfo per network. Each field reads the JSON key of
 * its own name, except googlePlus, which is read from google_plus. A network missing from the JSON
 * leaves its field null, so callers must check before use.
 */
package com.sytanor.radio.hotmixradio.model.config;

import com.google.gson.annotations.SerializedName;

public class SocialWebConfig {

    SocialInfo facebook;
    @SerializedName("google_plus")
    SocialInfo googlePlus;
    SocialInfo instagram;
    SocialInfo twitter;
    SocialInfo youtube;

    public SocialInfo getFacebook() {
        return facebook;
    }

    public SocialInfo getGooglePlus() {
        return googlePlus;
    }

    public SocialInfo getInstagram() {
        return instagram;
    }

    public SocialInfo getTwitter() {
        return twitter;
    }

    public SocialInfo getYoutube() {
        return youtube;
    }

    public void setFacebook(SocialInfo facebook) {
        this.facebook = facebook;
    }

    public void setGooglePlus(SocialInfo googlePlus) {
        this.googlePlus = googlePlus;
    }

    public void setInstagram(SocialInfo instagram) {
        this.instagram = instagram;
    }

    public void setTwitter(SocialInfo twitter) {
        this.twitter = twitter;
    }

    public void setYoutube(SocialInfo youtube) {
        this.youtube = youtube;
    }
}
