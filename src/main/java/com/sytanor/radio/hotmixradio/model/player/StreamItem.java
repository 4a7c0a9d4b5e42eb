/*
 * Serializable bundle of a station's stream URLs, name and logo. It is either derived from a
 * DisplayData and StationInfo pair or given directly.
 */
package com.sytanor.radio.hotmixradio.model.player;

import java.io.Serializable;
import java.util.ArrayList;

public class StreamItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private ArrayList<String> streamUrls;

    private String stationName;

    private String logo;


    public StreamItem(DisplayData displayData, StationInfo stationInfo) {
        // The stream URLs are built at this point, so the location setting at construction time is
        // fixed into them. The name comes from displayData rather than stationInfo.
        this.streamUrls = stationInfo.getStreamUrls();
        this.stationName = displayData.getStationName();
        this.logo = stationInfo.getLogo();
    }

    public String getLogo() {
        return logo;
    }

    public String getStationName() {
        return stationName;
    }

    public ArrayList<String> getStreamUrls() {
        return streamUrls;
    }

    public StreamItem(ArrayList<String> streamUrls, String stationName, String logo) {
        this.streamUrls = streamUrls;
        this.stationName = stationName;
        this.logo = logo;
    }

}
