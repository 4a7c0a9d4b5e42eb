/*
 * Stands in for the Didomi consent SDK (not served): the exception thrown before initialize.
 */
package io.didomi.sdk.exceptions;

/**
 * Thrown when the consent SDK is called before initialize has loaded its configuration
 */
public class DidomiNotReadyException extends DidomiException {

    public DidomiNotReadyException() {
        super("The consent SDK is not ready: initialize has not run");
    }
}
