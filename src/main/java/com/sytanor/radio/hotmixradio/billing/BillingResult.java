/*
 * Immutable pair of a success flag and a readable message, made by BillingHelper for its setup and
 * purchase callbacks.
 */
package com.sytanor.radio.hotmixradio.billing;

/**
 * Outcome of a billing operation, handed to the setup and purchase listeners.
 */
public class BillingResult {
    private final boolean success;
    private final String message;

    public BillingResult(boolean success, String message) {
        this.success = success;
        this.message = message;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }
}
