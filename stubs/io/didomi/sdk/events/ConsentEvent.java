/*
 * Stands in for the Didomi consent SDK (not served): an event of the consent flow.
 */
package io.didomi.sdk.events;

/**
 * An event of the consent flow, named by its type (e.g. "consent.changed")
 */
public class ConsentEvent {

    private final String type;

    public ConsentEvent(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
