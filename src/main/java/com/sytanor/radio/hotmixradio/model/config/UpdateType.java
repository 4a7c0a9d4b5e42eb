/*
 * Gson-mapped holder of one version code; a missing key leaves it at 0.
 */
package com.sytanor.radio.hotmixradio.model.config;

public class UpdateType {
    int versionCode;

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

}
