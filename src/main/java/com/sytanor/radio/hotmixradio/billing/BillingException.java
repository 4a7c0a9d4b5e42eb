/*
 * Checked failure of the billing layer; the two-argument form keeps the JSON parse error as its
 * cause.
 */
package com.sytanor.radio.hotmixradio.billing;

/**
 * Thrown when billing is not ready (setup not done or helper disposed) or the store's answer
 * cannot be read.
 */
public class BillingException extends Exception {

    public BillingException(String message) {
        super(message);
    }

    public BillingException(String message, Throwable cause) {
        super(message, cause);
    }
}
