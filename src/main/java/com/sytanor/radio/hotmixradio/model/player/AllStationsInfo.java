/*
 * Gson target for a JSON object whose "allradios" array lists stations. Each station carries a
 * logo, name, slogan and a list of songs given only as artist and title.
 */
package com.sytanor.radio.hotmixradio.model.player;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AllStationsInfo {

    @SerializedName("allradios")
    List<RadioInfo> stations;

    public List<RadioInfo> getStations() {
        return stations;
    }

    public class RadioInfo {

        String logo;
        @SerializedName("radioname")
        String radioName;
        String slogan;
        List<SongInfo> songs;

        public String getLogo() {
            return logo;
        }

        public String getRadioName() {
            return radioName;
        }

        public String getSlogan() {
            return slogan;
        }

        public List<SongInfo> getSongs() {
            return songs;
        }
    }

    public class SongInfo {

        String artist;

        String title;

        public SongInfo() {
        }

        public String getArtist() {
            return artist;
        }

        public String getTitle() {
            return title;
        }

        @Override
        public String toString() {
            // Joins artist and title with a newline so they show on two lines; a missing field
            // prints as "null".
            return artist + "\n" + title;
        }
    }

}
