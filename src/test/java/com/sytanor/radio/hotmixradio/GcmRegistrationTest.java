/*
 * Starts the app from the launcher intent in an environment without Play services and checks that
 * no GCM registration id gets stored. It then calls registerWithGcm directly with a null argument
 * and checks that the failed registration returns an empty id. The stored id stays "" and the
 * stored application version stays 0.
 */
package com.sytanor.radio.hotmixradio;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.sytanor.radio.hotmixradio.media.AppPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;

public class GcmRegistrationTest extends RadioTestCase {

    @Test
    public void startSkipsRegistrationAndAFailedOneStoresNothing() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // setup() runs the activity through create, start and resume, so the splash has already
        // begun its start sequence before startApp waits for it to launch Home.
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, launcher).setup().get();
        // Play services are not available here: registration is skipped and the start goes on
        startApp(splash);
        assertEquals("", AppPreferences.getGcmRegId());

        // where it runs, the GCM service cannot be reached: nothing is stored, so the next start tries again
        assertEquals("", splash.registerWithGcm(null));
        assertEquals("", AppPreferences.getGcmRegId());
        assertEquals(0, AppPreferences.getGcmApplicationVersion());
    }
}
