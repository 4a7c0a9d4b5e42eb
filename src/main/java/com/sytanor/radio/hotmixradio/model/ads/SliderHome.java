package com.sytanor.radio.hotmixradio.model.ads;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Root of an ad slider XML document; each inline slide element becomes one Slide in the optional
 * list.
 */
@Root
public class SliderHome {
    @ElementList(entry = "slide", inline = true, required = false)
    private List<Slide> slide;

    public List<Slide> getSlide() {
        return slide;
    }
}
