/*
 * One song of a station's playlist. It has no setters, so its fields are filled reflectively,
 * keyed by the field names such as coverlarge and titleid. The three flags mark the song's
 * position as previous, current or next.
 */
package com.sytanor.radio.hotmixradio.model.player;

public class Song {

    private String artist;
    private String title;
    private String coverlarge;
    private String titleid;
    private String bio;
    private String googleplaybuy;
    private boolean isCurrent;
    private boolean isNext;
    private boolean isPrevious;

    public Song() {
    }

    public String getArtist() {
        return artist;
    }

    public String getBio() {
        return bio;
    }

    public String getCoverImageUrl() {
        return coverlarge;
    }

    public String getGooglePlayBuyUrl() {
        return googleplaybuy;
    }

    public String getTitle() {
        return title;
    }

    public String getTitleId() {
        return titleid;
    }

    public boolean isCurrent() {
        return isCurrent;
    }

    public boolean isNext() {
        return isNext;
    }

    public boolean isPrevious() {
        return isPrevious;
    }


    @Override
    public String toString() {
        // Trims both parts and joins them as "artist / title". Both fields must be non-null, since
        // trim is called on each.
        return artist.trim() + " / " + title.trim();
    }

}
