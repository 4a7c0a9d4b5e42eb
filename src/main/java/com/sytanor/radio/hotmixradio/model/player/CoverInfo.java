/*
 * Immutable grouping of a song's title, artist and cover image URL, built by DisplayData from its
 * previous, current and next songs.
 */
package com.sytanor.radio.hotmixradio.model.player;

public class CoverInfo {

    private String songTitle;
    private String songArtist;
    private String imageUrl;


    public CoverInfo(String songTitle, String songArtist, String imageUrl) {
        this.songTitle = songTitle;
        this.songArtist = songArtist;
        this.imageUrl = imageUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getSongArtist() {
        return songArtist;
    }

    public String getSongTitle() {
        return songTitle;
    }

    @Override
    public String toString() {
        // Formats as "title / artist", the reverse of the order Song.toString uses.
        return songTitle + " / " + songArtist;
    }

}
