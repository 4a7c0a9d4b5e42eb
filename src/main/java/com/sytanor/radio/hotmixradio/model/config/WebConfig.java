/*
 * Gson-mapped web section of the app configuration: the station list, podcast and news strings, ad
 * slider entries for normal, HD and landscape layouts, the privacy policy and social links. Fields
 * without @SerializedName read the JSON key of the same name, and the others map snake_case keys
 * such as ads_slider_hd. Any value missing from the JSON stays null.
 */
package com.sytanor.radio.hotmixradio.model.config;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class WebConfig {

    /**
     * Each entry is a StationConfig, filled by the same Gson pass.
     */
    List<StationConfig> stations;
    String podcast;
    String news;
    @SerializedName("ads_slider")
    String adsSlider;
    @SerializedName("ads_slider_hd")
    String adsSliderHd;
    @SerializedName("ads_slider_landscape")
    String adsSliderLandscape;
    /**
     * Read from the key likenotlike, so renaming the field does not change which JSON key it
     * takes.
     */
    @SerializedName("likenotlike")
    String likeNotLikeUrl;
    @SerializedName("all_stations")
    String allStations;
    @SerializedName("privacy_policy")
    String privacyPolicy;

    /**
     * Holds one SocialInfo per network and is null when the JSON has no social key.
     */
    SocialWebConfig social;

    public String getAdsSlider() {
        return adsSlider;
    }

    public String getAdsSliderHd() {
        return adsSliderHd;
    }

    public String getAdsSliderLandscape() {
        return adsSliderLandscape;
    }

    public String getAllStations() {
        return allStations;
    }

    public String getLikeNotLikeUrl() {
        return likeNotLikeUrl;
    }

    public String getNews() {
        return news;
    }

    public String getPodcast() {
        return podcast;
    }

    public String getPrivacyPolicy() {
        return privacyPolicy;
    }

    public SocialWebConfig getSocial() {
        return social;
    }

    public List<StationConfig> getStations() {
        return stations;
    }

    public void setAdsSlider(String adsSlider) {
        this.adsSlider = adsSlider;
    }

    public void setAdsSliderHd(String adsSliderHd) {
        this.adsSliderHd = adsSliderHd;
    }

    public void setAdsSliderLandscape(String adsSliderLandscape) {
        this.adsSliderLandscape = adsSliderLandscape;
    }

    public void setAllStations(String allStations) {
        this.allStations = allStations;
    }

    public void setLikeNotLikeUrl(String likeNotLikeUrl) {
        this.likeNotLikeUrl = likeNotLikeUrl;
    }

    public void setNews(String news) {
        this.news = news;
    }

    public void setPodcast(String podcast) {
        this.podcast = podcast;
    }

    public void setPrivacyPolicy(String privacyPolicy) {
        this.privacyPolicy = privacyPolicy;
    }

    public void setSocial(SocialWebConfig social) {
        this.social = social;
    }

    public void setStations(List<StationConfig> stations) {
        this.stations = stations;
    }
}
