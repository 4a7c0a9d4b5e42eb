/*
 * Checks StreamService's foreground notification and the cases where the stream must or must not
 * start again: network loss and return, headset unplug, the sleep timer and audio focus changes.
 * Notifications are read back by applying their RemoteViews to a fresh view. The player is reached
 * through the static "player" field and its worker threads by the name "MultiPlayer".
 */
package com.sytanor.radio.hotmixradio.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.spoledge.aacdecoder.MultiPlayer;
import com.sytanor.radio.hotmixradio.HomeActivity;
import com.sytanor.radio.hotmixradio.R;
import com.sytanor.radio.hotmixradio.RadioTestCase;
import com.sytanor.radio.hotmixradio.media.AppPreferences;
import com.sytanor.radio.hotmixradio.media.StreamManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.time.Duration;

public class StreamServiceTest extends RadioTestCase {

    @Test
    public void leavingThePlayerShowsTheNotificationWhoseButtonsDriveTheStream() throws Exception {
        HomeActivity home = openPlayer(0);
        NotificationManager notifications = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
        // No notification is shown while the player screen is open.
        assertEquals(0, notifications.getActiveNotifications().length);

        // Leaving the player screen brings up the stream notification, id 112233.
        home.openScreen(0);
        waitPlaying(() -> shadowOf(notifications).getNotification(112233) != null);
        // apply builds a new view from the notification's RemoteViews, so it is called again after
        // every change to see the latest state.
        View shown = apply(shadowOf(notifications).getNotification(112233));
        assertEquals(View.VISIBLE, shown.findViewById(R.id.img_pause_stream).getVisibility());
        // it follows the song the stream names
        waitForStreamMetadata();
        // Picks the song that is not on screen: if "Paper Skies" is already shown it sends "1002",
        // otherwise "1001". The wait below can therefore only pass after the text changes.
        String next = text(shown).contains("Paper Skies") ? "1002" : "1001";
        sendStreamTitle(next);
        StreamManager.getInstance().refreshCurrentSong();
        // Maps the chosen title to the text expected in the notification.
        String song = next.equals("1001") ? "Nora Vale / Paper Skies" : "The Lamplights / Run Tonight";
        waitUntil(() -> song.equals(text(apply(shadowOf(notifications).getNotification(112233)))));

        apply(shadowOf(notifications).getNotification(112233)).findViewById(R.id.img_pause_stream).performClick();
        // State 0 is the stopped state, in which the notification offers play instead of pause.
        waitPlaying(() -> StreamManager.getInstance().getStreamState() == 0);
        shown = apply(shadowOf(notifications).getNotification(112233));
        assertEquals(View.VISIBLE, shown.findViewById(R.id.img_play_stream).getVisibility());

        shown.findViewById(R.id.img_play_stream).performClick();
        waitPlaying(() -> StreamManager.getInstance().isPlaying());
        // Playing again opens a second stream request on the server.
        assertEquals(2, server.getStreamRequests().size());
        // a stream that ends by itself shows as stopped
        player().stop();
        waitPlaying(() -> StreamManager.getInstance().getStreamState() == 0 && apply(shadowOf(notifications)
                .getNotification(112233)).findViewById(R.id.img_play_stream).getVisibility() == View.VISIBLE);

        apply(shadowOf(notifications).getNotification(112233)).findViewById(R.id.close).performClick();
        // Close must tear the service down, clear the notification and leave the stream stopped.
        waitPlaying(() -> streamService == null);
        assertNull(shadowOf(notifications).getNotification(112233));
        assertEquals(0, StreamManager.getInstance().getStreamState());
        // the closed service no longer hears focus changes
        AudioManager audio = (AudioManager) home.getSystemService(Context.AUDIO_SERVICE);
        // The listener that was abandoned must be the one that requested focus.
        assertSame(shadowOf(audio).getLastAudioFocusRequest().listener, shadowOf(audio).getLastAbandonedAudioFocusListener());
    }

    @Test
    public void artworkLoadedAfterTheNotificationWasPostedIsPostedWithIt() throws Exception {
        HomeActivity home = startApp();
        NotificationManager notifications = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
        // The artwork of a freshly inflated layout is what the notification shows before any logo
        // loads.
        Bitmap empty = artwork(LayoutInflater.from(home).inflate(R.layout.notification_stream_player, null));
        // a stream started off the player screen shows the notification with the station logo
        StreamManager.getInstance().setStation(home, 1);
        waitPlaying(() -> shadowOf(notifications).getNotification(112233) != null
                && !artwork(apply(shadowOf(notifications).getNotification(112233))).sameAs(empty));
        // with the logo no longer in memory, the next notification is posted before it loads
        Glide.tearDown();
        StreamService.sendNotificationState(home, true);
        runStreamService();
        Notification first = shadowOf(streamService.get()).getLastForegroundNotification();
        // The notification used for the foreground start has no logo yet.
        assertTrue(artwork(apply(first)).sameAs(empty));
        // Polls until the logo appears in the views of that same notification.
        waitUntil(() -> !artwork(apply(first)).sameAs(empty));
        Notification posted = shadowOf(notifications).getNotification(112233);
        // The notification posted afterwards is a new object carrying the same artwork.
        assertNotSame(first, posted);
        assertTrue(artwork(apply(posted)).sameAs(artwork(apply(first))));
    }

    @Test
    public void networkReturnResumesTheStreamAndAStopAfterItHolds() throws Exception {
        openPlayer(0);
        Context app = RuntimeEnvironment.getApplication();
        // Takes the network away and keeps the old one to put back.
        NetworkInfo network = setNetwork(null);
        // the stream breaks off while the network is gone
        player().stop();
        joinPlayerThreads();
        // With no network, the service does not open a new stream after the break.
        assertEquals(1, server.getStreamRequests().size());

        setNetwork(network);
        // Restoring the network makes the service reconnect, giving a second request and playback.
        waitPlaying(() -> server.getStreamRequests().size() == 2 && StreamManager.getInstance().isPlaying());

        // An unplugged headset ("state" 0) stops the stream as a user stop would.
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        waitPlaying(() -> StreamManager.getInstance().getStreamState() == 0);
        // the user's stop holds: the closed stream does not start a new one
        joinPlayerThreads();
        Thread.sleep(300);
        runStreamService();
        assertEquals(2, server.getStreamRequests().size());
        assertEquals(0, StreamManager.getInstance().getStreamState());
    }

    @Test
    public void aSleepTimerStopAfterTheNetworkCameBackIsNotResumed() throws Exception {
        openPlayer(0);
        // the network drops and comes back while the stream plays on
        setNetwork(setNetwork(null));
        StreamService.sendSleepTimerOrStop(RuntimeEnvironment.getApplication(), true);
        // The sleep timer stop must bring the state to STATE_STOPPED.
        waitPlaying(() -> StreamManager.getInstance().getStreamState() == StreamService.STATE_STOPPED);
        joinPlayerThreads();
        // After the wait no "MultiPlayer" thread may remain, which shows no stream was restarted.
        assertFalse(Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().equals("MultiPlayer")));
    }

    @Test
    public void aFocusGainAfterTheUserStoppedDoesNotResumeTheStream() throws Exception {
        AudioManager audio = (AudioManager) openPlayer(0).getSystemService(Context.AUDIO_SERVICE);
        // Created so that its media session reports the playback state checked at the end.
        AutoService auto = Robolectric.buildService(AutoService.class).create().get();
        Field session = AutoService.class.getDeclaredField("mediaSession");
        session.setAccessible(true);
        // This is the listener the stream registered when it took focus.
        AudioManager.OnAudioFocusChangeListener focus = shadowOf(audio).getLastAudioFocusRequest().listener;
        // a call takes the focus from the stream and gives it back: Android Auto resumes the stream 2 s later
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        waitPlaying(() -> StreamManager.getInstance().getStreamState() == 0);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        // Advances the main looper by the 2 s after which the stream resumes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitPlaying(() -> StreamManager.getInstance().isPlaying());

        // the user stops it; focus lost and regained later does not start it again
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        waitPlaying(() -> StreamManager.getInstance().getStreamState() == 0);
        // After the user's stop, the same loss and gain must leave the AutoService session
        // stopped.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(PlaybackStateCompat.STATE_STOPPED,
                ((MediaSessionCompat) session.get(auto)).getController().getPlaybackState().getState());
    }

    @Test
    public void aStationFetchThatFailsIsLoggedAsAnError() throws Exception {
        // a station index stored while the config listed more stations
        AppPreferences.setLastSelectedStation(99);
        startApp();
        StreamManager.getInstance().refreshCurrentSong();
        // Polls the log until StreamManager reports an error whose message contains
        // "IndexOutOfBounds".
        waitUntil(() -> ShadowLog.getLogsForTag("StreamManager").stream()
                .anyMatch(l -> l.type == android.util.Log.ERROR && l.msg.contains("IndexOutOfBounds")));
    }

    /**
     * Makes the given network the active one (null: none) and tells the app; returns the one before.
     */
    private static NetworkInfo setNetwork(NetworkInfo network) {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo before = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(network);
        // EXTRA_NO_CONNECTIVITY is true only when no network is set.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, network == null));
        // Runs the receivers before returning.
        shadowOf(Looper.getMainLooper()).idle();
        return before;
    }

    private static MultiPlayer player() throws Exception {
        Field player = StreamService.class.getDeclaredField("player");
        player.setAccessible(true);
        // The field is static, so it is read with a null instance.
        return (MultiPlayer) player.get(null);
    }

    private static Bitmap artwork(View notification) {
        // Expects the image view to hold a BitmapDrawable.
        return ((BitmapDrawable) ((ImageView) notification.findViewById(R.id.notifiation_image)).getDrawable()).getBitmap();
    }

    private static void joinPlayerThreads() throws InterruptedException {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("MultiPlayer")) {
                // Waits up to 5 s for each thread, so one still running after that cannot hang the
                // test.
                thread.join(5000);
            }
        }
    }

    private static View apply(Notification notification) {
        // Inflates the RemoteViews into a new view under a throwaway FrameLayout parent.
        return notification.contentView.apply(RuntimeEnvironment.getApplication(), new FrameLayout(RuntimeEnvironment.getApplication()));
    }

    private static String text(View notification) {
        // Reads the station name text field, which shows the current song in these tests.
        return ((TextView) notification.findViewById(R.id.radiostation_name_text)).getText().toString();
    }
}
