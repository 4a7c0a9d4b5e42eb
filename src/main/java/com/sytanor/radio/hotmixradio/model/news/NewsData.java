/*
 * Maps the root "lesnews" XML element, whose "news" entries sit directly under it with no wrapping
 * list element. The list may be null when none are present.
 */
package com.sytanor.radio.hotmixradio.model.news;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "lesnews")
public class NewsData {

    @ElementList(entry = "news", inline = true, required = false)
    private List<News> news;

    public NewsData() {
    }

    public List<News> getNews() {
        return this.news;
    }

}
