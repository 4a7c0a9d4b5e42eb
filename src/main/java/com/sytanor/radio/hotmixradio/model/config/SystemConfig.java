/*
 * Gson-mapped system section of the app configuration, which holds the update rules.
 */
package com.sytanor.radio.hotmixradio.model.config;

public class SystemConfig {
    Update update;

    public Update getUpdate() {
        return update;
    }

    public void setUpdate(Update update) {
        this.update = update;
    }
}
