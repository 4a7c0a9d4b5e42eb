/*
 * Immutable pair recording whether the song with the given id is liked.
 */
package com.sytanor.radio.hotmixradio.model.player;

public class LikeStatus {

    private boolean liked;
    private String songId;


    public LikeStatus(String songId, boolean liked) {
        this.songId = songId;
        this.liked = liked;
    }

    public String getSongId() {
        return songId;
    }

    public boolean isLiked() {
        return liked;
    }

}
