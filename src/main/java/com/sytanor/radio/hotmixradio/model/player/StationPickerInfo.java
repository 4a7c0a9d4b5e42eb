/*
 * Wraps the "allradios" array, matched by field name, as a list of StationInfo objects.
 */
package com.sytanor.radio.hotmixradio.model.player;

import java.util.List;

public class StationPickerInfo {

    private List<StationInfo> allradios;

    public StationPickerInfo() {
    }

    public List<StationInfo> getStationInfo() {
        return allradios;
    }

}
