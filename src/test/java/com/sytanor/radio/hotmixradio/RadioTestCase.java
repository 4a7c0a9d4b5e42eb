/*
 * Base class of the app's tests. Before each test it starts a RadioServer, points the
 * radio.config.url system property at it, clears the non-final statics of the app's singletons and
 * resets BillingService. After each test it clears the consent SDK's statics, destroys the image
 * loader, stops any playing decoder and cancels a pending metadata fetch, then stops the server.
 * The helpers act as the user and the system would: startApp follows the splash to Home, waitUntil
 * pumps the main looper until a condition holds, and runStreamService delivers recorded service
 * starts to a StreamService instance, which Robolectric does not do itself.
 */
package com.sytanor.radio.hotmixradio;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.ExpandableListView;
import android.widget.GridView;

import com.android.vending.billing.BillingService;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sytanor.radio.hotmixradio.billing.SubscriptionManager;
import com.sytanor.radio.hotmixradio.media.Analytics;
import com.sytanor.radio.hotmixradio.media.ConfigManager;
import com.sytanor.radio.hotmixradio.media.StreamManager;
import com.sytanor.radio.hotmixradio.services.StreamService;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.Callable;

import io.didomi.sdk.Didomi;

import radioserver.RadioServer;

/**
 * Base of the app's tests: the radio stand-in runs on 127.0.0.1 and the app is pointed at it; the
 * app's singletons start afresh for each test (Robolectric renews the Android state only).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class RadioTestCase {
    protected RadioServer server;

    @Before
    public void startRadioServer() throws Exception {
        server = RadioServer.start(0);
        // Set before any activity is built, so the configuration the app loads in this test comes
        // from this test's server.
        System.setProperty("radio.config.url", server.getConfigUrl());
        // Not the consent SDK: the application, created before this runs, has just set it up.
        resetStatics(ConfigManager.class, StreamManager.class, SubscriptionManager.class, Analytics.class,
                SplashScreen.class, StreamService.class);
        BillingService.reset();
    }

    @After
    public void stopRadioServer() throws Exception {
        // Reset after the test: RadioApplication.onCreate sets the consent SDK up before @Before
        resetStatics(Didomi.class);
        // The image loader is one per process: the next test's application sets it up afresh
        ImageLoader.getInstance().destroy();
        Field player = StreamService.class.getDeclaredField("player");
        player.setAccessible(true);
        // The player field is static and null when nothing played, hence the check.
        if (player.get(null) != null) {
            ((com.spoledge.aacdecoder.MultiPlayer) player.get(null)).stop();
        }
        // A feed fetch the stream's metadata asked for waits 7 s: it must not run in the next test
        Field manager = StreamManager.class.getDeclaredField("instance");
        Field fetchTask = StreamManager.class.getDeclaredField("fetchTask");
        manager.setAccessible(true);
        fetchTask.setAccessible(true);
        // instance is null when no StreamManager was created, and fetchTask is null when no fetch
        // was started.
        if (manager.get(null) != null && fetchTask.get(manager.get(null)) != null) {
            ((android.os.AsyncTask<?, ?, ?>) fetchTask.get(manager.get(null))).cancel(true);
        }
        // Stopped last, after everything that could still talk to it.
        server.stop();
    }

    /**
     * Sets every static non-final field to false if boolean, else null. A static non-final field
     * of another primitive type would make Field.set throw IllegalArgumentException, so the listed
     * classes must have none.
     */
    private static void resetStatics(Class<?>... classes) throws IllegalAccessException {
        for (Class<?> type : classes) {
            for (Field field : type.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers)) {
                    field.setAccessible(true);
                    field.set(null, field.getType() == boolean.class ? (Object) false : null);
                }
            }
        }
    }

    /**
     * Runs the main looper until the condition holds (background tasks and the stand-in answer
     * meanwhile); fails after 10 s.
     */
    protected static void waitUntil(Callable<Boolean> condition) throws Exception {
        // The deadline is wall-clock time, so time spent in idle() and in the condition counts
        // toward the 10 s.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            // The condition is checked before the deadline, so a condition met on the last round
            // still passes.
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("condition not met within 10 s");
            }
            // The 20 ms sleep lets background threads and the server progress between rounds.
            Thread.sleep(20);
        }
    }

    /**
     * Starts the app as the launcher does and follows the splash to Home.
     */
    protected HomeActivity startApp() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return startApp(Robolectric.buildActivity(SplashScreen.class, launcher).setup().get());
    }

    protected HomeActivity startApp(final SplashScreen splash) throws Exception {
        // One-element array because the lambda cannot assign a local variable.
        final Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        // Home is built from the intent the splash started, so its extras reach Home as they would
        // on a device.
        return Robolectric.buildActivity(HomeActivity.class, next[0]).setup().get();
    }

    /**
     * Clicks a row of Home's drawer as the user does. Rows count the groups and the children of
     * an expanded group: 7 is Settings while Social (6) is closed.
     */
    protected static void clickDrawerRow(HomeActivity home, int row) {
        ExpandableListView drawer = home.findViewById(R.id.expandablelistview_drawer);
        // The row is passed as both position and id; no row view is given.
        drawer.performItemClick(null, row, row);
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected ServiceController<StreamService> streamService;

    /**
     * Hands the commands the app sent to StreamService to one service, created by the first, as
     * the system does; a service that stopped itself is destroyed.
     */
    protected void runStreamService() {
        // Every recorded service start is consumed; starts for other services are dropped and
        // never reach waitForStartedService.
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (intent.getComponent() == null || !intent.getComponent().getClassName().equals(StreamService.class.getName())) {
                continue;
            }
            if (streamService == null) {
                // Created only for the first command, so onCreate runs once per instance, as the
                // system does.
                streamService = Robolectric.buildService(StreamService.class, intent).create();
            }
            streamService.withIntent(intent).startCommand(0, 0);
            // After stopSelf the instance is destroyed and the field cleared, so the next command
            // creates a new one.
            if (shadowOf(streamService.get()).isStoppedBySelf()) {
                streamService.destroy();
                streamService = null;
            }
        }
    }

    /**
     * Answers the activity's last permission request as the system does once the user has
     * chosen: every permission asked gets the given result (PackageManager.PERMISSION_*).
     */
    protected static void answerPermissionRequest(Activity activity, int result) {
        // The activity must already have requested permissions; with no request recorded, request
        // is null.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, result);
        // Granted at application level so permission checks after the answer agree with it; a
        // denial changes nothing.
        if (result == PackageManager.PERMISSION_GRANTED) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        }
        Intent answer = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        // "@android:requestPermissions:" is the prefix Activity uses to route this result to
        // onRequestPermissionsResult instead of onActivityResult.
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode,
                Activity.RESULT_OK, answer);
    }

    /**
     * Waits until the app starts a service of the given class and returns its intent (Robolectric
     * only records the start: the test creates the service from it). Services started before are
     * passed over.
     */
    protected static Intent waitForStartedService(final Class<?> service) throws Exception {
        final Intent[] found = new Intent[1];
        waitUntil(() -> {
            // Starts of other services are consumed and dropped while searching.
            while ((found[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                if (found[0].getComponent() != null && found[0].getComponent().getClassName().equals(service.getName())) {
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /**
     * waitUntil with StreamService running the commands it is sent.
     */
    protected void waitPlaying(final Callable<Boolean> condition) throws Exception {
        waitUntil(() -> {
            // Each round runs the pending StreamService commands, so playback can start while the
            // test waits.
            runStreamService();
            return condition.call();
        });
    }

    /**
     * Starts the app, taps the station in Home's grid and waits until it streams.
     */
    protected HomeActivity openPlayer(int station) throws Exception {
        HomeActivity home = startApp();
        // The station is a position in Home's grid.
        shadowOf((GridView) home.findViewById(R.id.gridview_stations_home)).performItemClick(station);
        waitPlaying(() -> StreamManager.getInstance().isPlaying());
        return home;
    }

    /**
     * Waits until the stand-in's stream has told the app the song it plays.
     */
    protected void waitForStreamMetadata() throws Exception {
        // Looks for a StreamService log line beginning "StreamTitle = ".
        waitPlaying(() -> ShadowLog.getLogsForTag("StreamService").stream().anyMatch(l -> l.msg.startsWith("StreamTitle = ")));
    }

    /**
     * Hands StreamService a metadata block naming the song, as the player does.
     */
    protected void sendStreamTitle(String songId) {
        // streamService must already exist, as after waitPlaying or openPlayer; songId goes
        // between the || separators of the StreamTitle value.
        streamService.get().playerMetadata(Collections.singletonMap("StreamTitle", "Artist - Title||" + songId + "||S"));
    }
}
