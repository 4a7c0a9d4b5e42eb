/*
 * Decides who may browse the media library. Calls from this app's own uid or the system uid pass
 * at once. Any other caller must name a listed package, and the package manager must confirm that
 * package runs under the calling uid, so naming another app's package is not enough.
 */
package com.sytanor.radio.hotmixradio.media;

import android.content.Context;
import android.os.Process;

import java.util.Arrays;
import java.util.List;

/**
 * Decides which apps may browse the media library: this app, the system, and the known media
 * clients (Android Auto, its desktop head unit, Wear, the Google app) when the package really
 * belongs to the calling uid.
 */
public class CallerValidator {
    private static final List<String> ALLOWED_PACKAGES = Arrays.asList(
            "com.google.android.projection.gearhead",
            "com.google.android.autosimulator",
            "com.google.android.wearable.app",
            "com.google.android.googlequicksearchbox");

    private final Context context;

    public CallerValidator(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * The context parameter is not used; the lookup uses the application context from the
     * constructor.
     */
    public boolean isCallerAllowed(Context context, String callingPackage, int callingUid) {
        if (callingUid == Process.myUid() || callingUid == Process.SYSTEM_UID) {
            return true;
        }
        if (!ALLOWED_PACKAGES.contains(callingPackage)) {
            return false;
        }
        String[] packages = this.context.getPackageManager().getPackagesForUid(callingUid);
        // A uid with no packages (null) is refused.
        return packages != null && Arrays.asList(packages).contains(callingPackage);
    }
}
