package com.sytanor.radio.hotmixradio.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.spoledge.aacdecoder.MultiPlayer;
import com.sytanor.radio.hotmixradio.HomeActivity;
import com.sytanor.radio.hotmixradio.R;
import com.sytanor.radio.hotmixradio.RadioTestCase;
import com.sytanor.radio.hotmixradio.media.StreamManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

public class StreamServiceTest extends RadioTestCase {

    @Test
    public void leavingThePlayerShowsTheNotificationWhoseButtonsDriveTheStream() throws Exception {
        HomeActivity home = openPlayer(0);
        NotificationManager notifications = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, notifications.getActiveNotifications().length);

        home.openScreen(0);
        waitPlaying(() -> shadowOf(notifications).getNotification(112233) != null);
        View shown = apply(shadowOf(notifications).getNotification(112233));
        assertEquals(View.VISIBLE, shown.findViewById(R.id.img_pause_stream).getVisibility());
        // it follows the song the stream names
        waitForStreamMetadata();
        String next = text(shown).contains("Paper Skies") ? "1002" : "1001";
        sendStreamTitle(next);
        StreamManager.getInstance().refreshCurrentSong();
        String song = next.equals("1001") ? "Nora Vale / Paper Skies" : "The Lamplights / Run Tonight";
        waitUntil(() -> song.equals(text(apply(shadowOf(notifications).getNotification(112233)))));

        apply(shadowOf(notifications).getNotification(112233)).findViewById(R.id.img_pause_stream).performClick();
        waitPlaying(() -> StreamManager.getInstance().getStreamState() == 0);
        shown = apply(shadowOf(notifications).getNotification(112233));
        assertEquals(View.VISIBLE, shown.findViewById(R.id.img_play_stream).getVisibility());

        shown.findViewById(R.id.img_play_stream).performClick();
        waitPlaying(() -> StreamManager.getInstance().isPlaying());
        assertEquals(2, server.getStreamRequests().size());

        apply(shadowOf(notifications).getNotification(112233)).findViewById(R.id.close).performClick();
        waitPlaying(() -> streamService == null);
        assertNull(shadowOf(notifications).getNotification(112233));
        assertEquals(0, StreamManager.getInstance().getStreamState());
    }

    @Test
    public void networkReturnResumesTheStreamAndAStopAfterItHolds() throws Exception {
        openPlayer(0);
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
        shadowOf(Looper.getMainLooper()).idle();
        // the stream breaks off while the network is gone
        Field player = StreamService.class.getDeclaredField("player");
        player.setAccessible(true);
        ((MultiPlayer) player.get(null)).stop();
        joinPlayerThreads();
        assertEquals(1, server.getStreamRequests().size());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false));
        waitPlaying(() -> server.getStreamRequests().size() == 2 && StreamManager.getInstance().isPlaying());

        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        waitPlaying(() -> StreamManager.getInstance().getStreamState() == 0);
        // the user's stop holds: the closed stream does not start a new one
        joinPlayerThreads();
        Thread.sleep(300);
        runStreamService();
        assertEquals(2, server.getStreamRequests().size());
        assertEquals(0, StreamManager.getInstance().getStreamState());
    }

    private static void joinPlayerThreads() throws InterruptedException {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("MultiPlayer")) {
                thread.join(5000);
            }
        }
    }

    private static View apply(Notification notification) {
        return notification.contentView.apply(RuntimeEnvironment.getApplication(), new FrameLayout(RuntimeEnvironment.getApplication()));
    }

    private static String text(View notification) {
        return ((TextView) notification.findViewById(R.id.radiostation_name_text)).getText().toString();
    }
}
