/*
 * Stands in for the Didomi consent SDK (not served): hands consent events on.
 */
package io.didomi.sdk.events;

import io.didomi.sdk.Logger;

/**
 * Hands the events of the consent flow on. The stand-in has no listener API, so events go to
 * the SDK log.
 */
public class EventDispatcher {

    /**
     * Dispatch an event
     *
     * @param event the event to hand on
     */
    public void dispatch(ConsentEvent event) {
        Logger.log("Event: " + event.getType());
    }
}
