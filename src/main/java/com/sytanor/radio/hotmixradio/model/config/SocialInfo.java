/*
 * Gson-mapped pair of links for one social network: an in-app deep link and a web URL, either null
 * when absent.
 */
package com.sytanor.radio.hotmixradio.model.config;

public class SocialInfo {
    String deepLink;
    String url;

    public String getDeepLink() {
        return deepLink;
    }

    public String getUrl() {
        return url;
    }

    public void setDeepLink(String deepLink) {
        this.deepLink = deepLink;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
