/*
 * Holds one news entry read from XML by Simple XML. Each field maps to a CDATA child element that
 * may be absent. The getters for content and title undo quote escaping through AppUtils before the
 * text reaches callers.
 */
package com.sytanor.radio.hotmixradio.model.news;

import com.sytanor.radio.hotmixradio.util.AppUtils;

import java.io.Serializable;

import org.simpleframework.xml.Element;

public class News implements Serializable {

    private static final long serialVersionUID = 1L;

    @Element(name = "contenu", required = false, data = true)
    private String content;

    @Element(name = "photo", required = false, data = true)
    private String imageUrl;

    @Element(name = "thumbnail", required = false, data = true)
    private String thumbnail;

    @Element(name = "titlelong", required = false, data = true)
    private String titileLong;

    @Element(name = "titre", required = false, data = true)
    private String title;

    public News() {
    }

    public String getContent() {
        return AppUtils.unescapeQuotes(content);
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getTitileLong() {
        return titileLong;
    }

    /**
     * A null title becomes an empty string before trimming, so this never passes null to
     * unescapeQuotes. Content, by contrast, is passed through exactly as read.
     */
    public String getTitle() {
        return AppUtils.unescapeQuotes(title != null ? title.trim() : "");
    }

}
