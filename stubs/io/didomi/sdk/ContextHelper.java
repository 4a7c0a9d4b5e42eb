/*
 * Stands in for the Didomi consent SDK (not served): access to the app's package and resources.
 */
package io.didomi.sdk;

import android.content.Context;

/**
 * Gives the consent SDK the application's package name and resources by name
 */
public class ContextHelper {

    private final Context context;

    public ContextHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public String getPackageName() {
        return context.getPackageName();
    }

    /**
     * Find a drawable of the application by its name
     *
     * @return the resource id, or 0 when there is no such drawable
     */
    public int getResourceId(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", getPackageName());
    }
}
