/*
 * Gson-mapped update rules with two entries, optional and mandatory, each an UpdateType carrying a
 * version code; either is null when absent.
 */
package com.sytanor.radio.hotmixradio.model.config;

public class Update {

    UpdateType optional;
    UpdateType mandatory;

    public UpdateType getMandatory() {
        return mandatory;
    }

    public UpdateType getOptional() {
        return optional;
    }

    public void setMandatory(UpdateType mandatory) {
        this.mandatory = mandatory;
    }

    public void setOptional(UpdateType optional) {
        this.optional = optional;
    }
}
