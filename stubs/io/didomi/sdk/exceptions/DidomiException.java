/*
 * Stands in for the Didomi consent SDK (not served): base of the SDK's checked exceptions.
 */
package io.didomi.sdk.exceptions;

/**
 * Thrown by the consent SDK when a call cannot be served
 */
public class DidomiException extends Exception {

    public DidomiException(String message) {
        super(message);
    }
}
