/*
 * Holds what the player shows for a station: its name, slogan and URL, plus up to three songs
 * around the current one. Setters fill it field by field. getCoversInfo and getImages then turn
 * the songs into lists in previous, current, next order, skipping empty slots.
 */
package com.sytanor.radio.hotmixradio.model.player;

import java.util.ArrayList;
import java.util.List;

public class DisplayData {

    /**
     * A separate flag set through setNextSong. Neither list builder reads it; they rely on the
     * next song's own isNext instead.
     */
    private boolean nextSong = false;
    private String slogan;
    private String title;
    private String url;
    private Song current;
    private Song next;
    private Song previous;

    public DisplayData() {
    }

    public List<CoverInfo> getCoversInfo() {
        List<CoverInfo> coverInfos = new ArrayList<>();
        if (previous != null) {
            coverInfos.add(new CoverInfo(previous.getTitle(), previous.getArtist(), previous.getCoverImageUrl()));
        }
        if (current != null) {
            coverInfos.add(new CoverInfo(current.getTitle(), current.getArtist(), current.getCoverImageUrl()));
        }
        // The next song becomes a cover only when its own isNext flag is set, so the list holds
        // anywhere from zero to three entries.
        if (next != null && next.isNext()) {
            coverInfos.add(new CoverInfo(next.getTitle(), next.getArtist(), next.getCoverImageUrl()));
        }
        return coverInfos;
    }

    public Song getCurrent() {
        return current;
    }

    /**
     * Unlike getCoversInfo, this adds the next song's image whenever next is non-null, regardless
     * of isNext, and adds a URL even when that URL is null.
     */
    public List<String> getImages() {
        List<String> urls = new ArrayList<>();
        if (previous != null) urls.add(previous.getCoverImageUrl());
        if (current != null) urls.add(current.getCoverImageUrl());
        if (next != null) urls.add(next.getCoverImageUrl());
        return urls;
    }

    public Song getNext() {
        return next;
    }

    public Song getPrevious() {
        return previous;
    }

    public String getSlogan() {
        return slogan;
    }

    public String getStationName() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public boolean isNextSong() {
        return nextSong;
    }

    public void setCurrent(Song current) {
        this.current = current;
    }

    public void setNext(Song next) {
        this.next = next;
    }

    public void setNextSong(boolean nextSong) {
        this.nextSong = nextSong;
    }

    public void setPrevious(Song previous) {
        this.previous = previous;
    }

    public void setSlogan(String slogan) {
        this.slogan = slogan;
    }

    public void setStationName(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
