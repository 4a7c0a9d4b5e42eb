/*
 * Describes one station from the station list: its name, slogan, logo, songs and four stream URLs
 * of different quality. getCurrentSong picks the song flagged as current. getStreamUrls passes
 * each raw URL through StreamManager together with the stored coordinates when location use is
 * enabled.
 */
package com.sytanor.radio.hotmixradio.model.player;

import com.sytanor.radio.hotmixradio.media.AppPreferences;
import com.sytanor.radio.hotmixradio.media.StreamManager;

import java.util.ArrayList;
import java.util.List;

public class StationInfo {

    private String url;
    private String slogan;
    private String radioname;
    private String logo;
    private String urlstreamlow;
    private String urlstreamhigh;
    private String urlstreamhighaac;
    private String urlstreamultrahigh;
    private List<Song> songs;

    public Song getCurrentSong() {
        Song song = null;
        // Any exception during the scan, such as a null songs list, is printed and yields null,
        // the same result as when no song is flagged current.
        try {
            for (Song s : songs) {
                if (s.isCurrent()) {
                    song = s;
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return song;
    }

    public String getLogo() {
        return logo;
    }

    public String getRadioname() {
        return radioname;
    }

    public String getSlogan() {
        return slogan;
    }

    public List<Song> getSongs() {
        return songs;
    }

    public ArrayList<String> getStreamUrls() {
        ArrayList<String> streams = new ArrayList<>();
        // When location is off, a zero-filled pair is passed instead, so StreamManager always
        // receives two values.
        double[] coordinates = AppPreferences.getLocation() ? AppPreferences.getCoordinates() : new double[2];
        // The order low, high AAC, high, ultra high is fixed, and four entries are always added
        // even when a raw URL is null.
        streams.add(StreamManager.buildStreamUrl(urlstreamlow, coordinates));
        streams.add(StreamManager.buildStreamUrl(urlstreamhighaac, coordinates));
        streams.add(StreamManager.buildStreamUrl(urlstreamhigh, coordinates));
        streams.add(StreamManager.buildStreamUrl(urlstreamultrahigh, coordinates));
        return streams;
    }

    public String getUrl() {
        return url;
    }

}
