/*
 * Gson-mapped description of one radio station: station_id, the stream URL object under url and
 * the logo string come from JSON. imageRes has no annotation, so it is read from a key of the same
 * name or set in code.
 */
package com.sytanor.radio.hotmixradio.model.config;

import com.google.gson.annotations.SerializedName;

public class StationConfig {

    @SerializedName("station_id")
    String stationId;
    int imageRes;
    @SerializedName("url")
    StreamUrl streamUrl;
    @SerializedName("logo")
    private String logo;

    public int getImageRes() {
        return imageRes;
    }

    public String getLogo() {
        return logo;
    }

    public String getStationId() {
        return stationId;
    }

    public StreamUrl getStreamUrl() {
        return streamUrl;
    }

    public void setImageRes(int imageRes) {
        this.imageRes = imageRes;
    }

    public void setStationId(String stationId) {
        this.stationId = stationId;
    }

    public void setStreamUrl(StreamUrl streamUrl) {
        this.streamUrl = streamUrl;
    }
}
