/*
 * Checks the push-message path. A "com.google.android.c2dm.intent.RECEIVE" broadcast reaches a
 * receiver that starts GcmIntentService, which posts notification 1. The text comes from the
 * "message" or "default" extra, and other message types post nothing. A tap opens SplashScreen
 * while the app is in the background, and HomeActivity once the app is started.
 */
package com.sytanor.radio.hotmixradio.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.sytanor.radio.hotmixradio.HomeActivity;
import com.sytanor.radio.hotmixradio.RadioTestCase;
import com.sytanor.radio.hotmixradio.SplashScreen;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class GcmIntentServiceTest extends RadioTestCase {

    @Test
    public void gcmMessageShowsNotificationOpeningSplashOrHome() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        // in the background the notification opens the splash
        receive(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "New show tonight"));
        // The service posts the message under notification id 1.
        Notification shown = shadowOf(manager).getNotification(1);
        assertEquals("New show tonight", shadowOf(shown).getContentText());
        // The channel the notification names must exist on the manager.
        assertNotNull(manager.getNotificationChannel(shown.getChannelId()));
        assertEquals(SplashScreen.class.getName(),
                shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());

        // other message types show nothing
        manager.cancelAll();
        // A message_type of "deleted_messages" posts nothing, even though a message text is
        // present.
        receive(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message_type", "deleted_messages")
                .putExtra("message", "3"));
        assertEquals(0, shadowOf(manager).size());

        // with the app in front it opens Home; the text may come as "default"
        startApp();
        receive(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("default", "Hello"));
        shown = shadowOf(manager).getNotification(1);
        assertEquals("Hello", shadowOf(shown).getContentText());
        assertEquals(HomeActivity.class.getName(),
                shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    /**
     * Broadcasts the intent as the GCM service does and runs the service the receiver starts.
     */
    private static void receive(Intent message) {
        Application app = RuntimeEnvironment.getApplication();
        // Cleared first, so that only a service started by this broadcast can be found.
        shadowOf(app).clearStartedServices();
        app.sendBroadcast(message);
        // Runs the broadcast on the main looper, so the receiver has started the service before
        // the search.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = null;
        // Keeps the last GcmIntentService intent that was started.
        for (Intent intent : shadowOf(app).getAllStartedServices()) {
            if (new ComponentName(app, GcmIntentService.class).equals(intent.getComponent())) {
                started = intent;
            }
        }
        assertNotNull(started);
        // Calls onHandleIntent directly on the test thread, so the notification is posted before
        // this method returns.
        Robolectric.buildService(GcmIntentService.class, started).create().get().onHandleIntent(started);
    }
}
