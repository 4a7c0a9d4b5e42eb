/*
 * Top-level app configuration mapped by Gson: the JSON key web fills webConfig and system fills
 * system, and setters let code replace either part.
 */
package com.sytanor.radio.hotmixradio.model.config;

import com.google.gson.annotations.SerializedName;

public class AppConfig {

    @SerializedName("web")
    WebConfig webConfig;
    SystemConfig system;

    public SystemConfig getSystem() {
        return system;
    }

    public WebConfig getWebConfig() {
        return webConfig;
    }

    public void setSystem(SystemConfig system) {
        this.system = system;
    }

    public void setWebConfig(WebConfig webConfig) {
        this.webConfig = webConfig;
    }
}
