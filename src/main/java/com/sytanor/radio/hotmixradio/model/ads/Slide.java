/*
 * One ad slide read from XML by Simple XML, with optional image, link and title elements parsed as
 * character data.
 */
package com.sytanor.radio.hotmixradio.model.ads;

import org.simpleframework.xml.Element;

public class Slide {
    @Element(required = false, data = true)
    private String image;
    @Element(required = false, data = true)
    private String thelink;
    @Element(required = false, data = true)
    private String title;

    public String getImage() {
        return image;
    }

    public String getThelink() {
        return thelink;
    }

    public String getTitle() {
        return title;
    }
}
