/*
 * Drives the player screen through Robolectric against the RadioServer fixture from RadioTestCase.
 * The tests cover start and stop, retries after stream errors, now-playing text and covers,
 * station switching, likes, the song and station menus and the volume bar. Each test opens the app
 * or the player and performs a UI action. It then polls with waitUntil or waitPlaying until the
 * StreamManager singleton, the views or the server's recorded requests reach the expected state.
 * The helpers at the end tap dialog rows, send synthetic touches at a computed x, wait for Glide
 * cover requests and read the current DisplayData by registering a StreamManager listener for an
 * instant.
 */
package com.sytanor.radio.hotmixradio.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.request.Request;
import com.sytanor.radio.hotmixradio.HomeActivity;
import com.sytanor.radio.hotmixradio.R;
import com.sytanor.radio.hotmixradio.RadioTestCase;
import com.sytanor.radio.hotmixradio.WebActivity;
import com.sytanor.radio.hotmixradio.media.AppPreferences;
import com.sytanor.radio.hotmixradio.media.StreamManager;
import com.sytanor.radio.hotmixradio.model.player.DisplayData;
import com.sytanor.radio.hotmixradio.model.player.Song;
import com.sytanor.radio.hotmixradio.services.AutoService;
import com.sytanor.radio.hotmixradio.ui.controls.SnapperScrollView;
import com.wunderlist.slidinglayer.SlidingLayer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import radioserver.RadioServer;

public class PlayerFragmentTest extends RadioTestCase {

    @Test
    public void gridTapPlaysTheStationAndTheToggleStopsIt() throws Exception {
        HomeActivity home = startApp();
        // Records every state the StreamManager reports from the grid tap onward, in order, so an
        // extra or missing transition fails the equality check below.
        final List<Integer> states = new ArrayList<>();
        // Overrides only onStateChanged; the other callbacks fall back to the empty defaults in
        // StateListener.
        StreamManager.getInstance().addListener(new StateListener() {
            @Override
            public void onStateChanged(int state) {
                states.add(state);
            }
        });
        // Position 1 of the grid is the station whose stream path is /stream/dance, which is also
        // the station at index 1 of the served config.
        shadowOf((GridView) home.findViewById(R.id.gridview_stations_home)).performItemClick(1);
        waitPlaying(() -> StreamManager.getInstance().isPlaying());

        // The exact sequence matters, not just the final playing state.
        assertEquals(List.of(0, 2, 1), states);
        // on a cellular network of unknown kind the lowest quality plays
        assertTrue(server.getStreamRequests().get(0).startsWith("/stream/dance?q=0&"));
        ImageView toggle = home.findViewById(R.id.imageview_toggle_player);
        assertEquals(R.drawable.pause, shadowOf(toggle.getDrawable()).getCreatedFromResId());
        // the toggle takes taps again 3 s after the stream started
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(toggle.isEnabled());
        toggle.performClick();
        // The list already holds three entries here, so reading the last element is in range. The
        // wait ends when the stop brings the reported state back to 0.
        waitPlaying(() -> states.get(states.size() - 1) == 0);
        assertEquals(R.drawable.play, shadowOf(toggle.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aFailingStreamEndsInThePlayersRetriesNotAHang() throws Exception {
        // The error status is set before the app starts, so the very first stream request already
        // meets it.
        server.setStreamError(500);
        HomeActivity home = startApp();
        shadowOf((GridView) home.findViewById(R.id.gridview_stations_home)).performItemClick(1);
        // the first try and the 10 retries of the command
        waitPlaying(() -> server.getStreamRequests().size() >= 11);
        // After the retries run out, the player settles in state 0, the same state the toggle stop
        // produces in the first test, rather than staying in a pending state.
        assertEquals(0, StreamManager.getInstance().getStreamState());
    }

    @Test
    public void aStreamRefusedOnPlayLetsTheToggleTryAgain() throws Exception {
        HomeActivity home = openPlayer(0);
        ImageView toggle = home.findViewById(R.id.imageview_toggle_player);
        // Same 3-second idle as in the first test, so the toggle accepts this tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        toggle.performClick();
        waitPlaying(() -> StreamManager.getInstance().getStreamState() == 0);
        // the player has been told of the stop before the next play
        shadowOf(Looper.getMainLooper()).idle();
        // Stops the server only after the looper has run, so the next play request cannot reach
        // it.
        server.stop();

        toggle.performClick();
        // The tap disables the toggle at once. The wait below passes only if the refused stream
        // enables it again rather than leaving it locked.
        assertFalse(toggle.isEnabled());
        waitPlaying(toggle::isEnabled);
    }

    @Test
    public void nowPlayingShowsStationSongAndCoversAndFollowsTheStreamMetadata() throws Exception {
        HomeActivity home = openPlayer(0);
        TextView artist = home.findViewById(R.id.textview_song_artist);
        // A non-empty artist text marks the first now-playing data as shown.
        waitUntil(() -> artist.getText().length() > 0);
        ActionBar actionBar = home.getSupportActionBar();
        // For station 0 the title is the app name followed by " HITS".
        assertEquals(home.getString(R.string.app_name) + " HITS", actionBar.getTitle());
        assertEquals("The biggest hits, all day long", actionBar.getSubtitle());
        waitForCovers(home);

        // The snapshot is taken before the stream title changes, so getNext() still names the song
        // that was next at that moment.
        DisplayData shown = displayData();
        String next = shown.getNext().getTitleId();
        waitForStreamMetadata();
        // Announces the next song's title id as the new stream title, which should move that song
        // into the now-playing fields.
        sendStreamTitle(next);
        // the app fetches the feed of that song 7 s later (a song change on the stand-in meanwhile
        // names the same song and puts the fetch off)
        long fetch = System.currentTimeMillis() + 7000;
        waitUntil(() -> System.currentTimeMillis() > fetch);
        waitUntil(() -> shown.getNext().getArtist().equals(artist.getText().toString()));
        assertEquals(shown.getNext().getTitle(), ((TextView) home.findViewById(R.id.textview_song_title)).getText().toString());
    }

    @Test
    public void aNextSongEventMovesTheCoversOnAndKeepsTheSong() throws Exception {
        HomeActivity home = openPlayer(0);
        Robolectric.buildService(AutoService.class).create();
        TextView artist = home.findViewById(R.id.textview_song_artist);
        waitUntil(() -> artist.getText().length() > 0);
        Song song = displayData().getCurrent();
        // Hands raw metadata straight to the service. The test expects the cover caption to switch
        // to player_song_next while the artist text keeps the song captured just before.
        streamService.get().playerMetadata(Collections.singletonMap("StreamTitle", "Artist - Title||1002||N"));
        TextView caption = home.findViewById(R.id.textview_cover_title);
        waitUntil(() -> home.getString(R.string.player_song_next).contentEquals(caption.getText()));
        assertEquals(song.getArtist(), artist.getText().toString());

        // the notification shown on leaving the player names the song still
        home.openScreen(0);
        NotificationManager notifications = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
        waitPlaying(() -> shadowOf(notifications).getNotification(112233) != null);
        Context app = RuntimeEnvironment.getApplication();
        // contentView is a RemoteViews. apply inflates it under a throwaway FrameLayout so its
        // TextView can be read like a normal view.
        View shown = shadowOf(notifications).getNotification(112233).contentView.apply(app, new FrameLayout(app));
        assertEquals(song.toString(), ((TextView) shown.findViewById(R.id.radiostation_name_text)).getText().toString());
    }

    @Test
    public void atLowQualityTheCoversShowTheStationsOwnImage() throws Exception {
        // The quality is stored before the player opens. The test passes once all three cover
        // requests complete.
        AppPreferences.setStreamQuality(0);
        HomeActivity home = openPlayer(0);
        waitForCovers(home);
    }

    @Test
    public void stationStripShowsTheSongsAndSwitchesStation() throws Exception {
        HomeActivity home = openPlayer(0);
        TextView stripText = home.findViewById(R.id.textview_station_song);
        waitUntil(() -> stripText.getVisibility() == View.VISIBLE);
        // all-stations names the song the selected station plays now
        Song song = displayData().getCurrent();
        // The strip joins artist and title with a newline.
        assertEquals(song.getArtist() + "\n" + song.getTitle(), stripText.getText().toString());

        // Taps the third station in the strip, which is expected to request /stream/lounge.
        tap(home.findViewById(R.id.snapperview_stations), 2);
        // Exactly two requests: the first station and the one switched to.
        waitPlaying(() -> server.getStreamRequests().size() == 2 && StreamManager.getInstance().isPlaying());
        assertTrue(server.getStreamRequests().get(1).startsWith("/stream/lounge?"));
        // The station name in DisplayData changes after the stream does, so it is polled rather
        // than asserted directly.
        waitUntil(() -> "LOUNGE".equals(displayData().getStationName()));
    }

    /**
     * The land qualifier loads the landscape layout, where the stations sit in a SlidingLayer with
     * a ListView.
     */
    @Config(qualifiers = "land")
    @Test
    public void landscapeListSwitchesStationAndCloses() throws Exception {
        HomeActivity home = openPlayer(0);
        SlidingLayer layer = home.findViewById(R.id.sliding_layer_stations);
        // layer is not a SnapperScrollView, so the int 10 widens to float and tap(View, float)
        // runs, touching the layer at x = 10, y = 10.
        tap(layer, 10);
        assertTrue(layer.isOpened());
        ListView list = home.findViewById(R.id.list_view_stations);
        // List position 3 is expected to start /stream/rock.
        shadowOf(list).performItemClick(3);
        assertFalse(layer.isOpened());
        waitPlaying(() -> server.getStreamRequests().size() == 2 && StreamManager.getInstance().isPlaying());
        assertTrue(server.getStreamRequests().get(1).startsWith("/stream/rock?"));
    }

    @Test
    public void likeIsSentOnceAndRemembered() throws Exception {
        HomeActivity home = openPlayer(1);
        ImageView like = home.findViewById(R.id.imageview_like);
        waitUntil(() -> like.getVisibility() == View.VISIBLE);
        String songId = displayData().getCurrent().getTitleId();
        like.performClick();
        // Both vote buttons hide on the click itself, before the server has answered.
        assertEquals(View.GONE, like.getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.imageview_dislike).getVisibility());
        waitUntil(() -> home.getString(R.string.messageLike).equals(ShadowToast.getTextOfLatestToast()));
        RadioServer.Vote vote = server.getVotes().get(0);
        // Compares the recorded vote as one list: song id, like "1", notLike "0" and the stored
        // user id.
        assertEquals(List.of(songId, "1", "0", AppPreferences.getUserId()), List.of(vote.songId, vote.like, vote.notLike, vote.userId));

        home.openScreen(0);
        // Leaving and reopening the player rebuilds its fragment, so the hidden buttons below must
        // come from remembered state, not from the old views.
        home.openScreen(1);
        // The views are looked up again, because findViewById can return null until the new
        // fragment's view exists.
        waitUntil(() -> home.findViewById(R.id.imageview_like) != null && home.findViewById(R.id.imageview_song_menu).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, home.findViewById(R.id.imageview_like).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.imageview_dislike).getVisibility());
    }

    @Test
    public void aLikeAnsweredAfterLeavingThePlayerIsDropped() throws Exception {
        HomeActivity home = openPlayer(1);
        ImageView like = home.findViewById(R.id.imageview_like);
        waitUntil(() -> like.getVisibility() == View.VISIBLE);
        like.performClick();
        home.openScreen(0);
        // Runs the pending transaction now, so the player fragment is gone before the like
        // response arrives.
        home.getSupportFragmentManager().executePendingTransactions();

        // The log line shows the response was processed after the player left. The test then only
        // needs no crash and a single recorded vote.
        waitUntil(() -> ShadowLog.getLogsForTag("Radio").stream().anyMatch(l -> l.msg.startsWith("Player Like response:")));
        assertEquals(1, server.getVotes().size());
    }

    @Test
    public void songMenuSharesAddsToFavouritesAndOpensTheBio() throws Exception {
        HomeActivity home = openPlayer(0);
        waitForStreamMetadata();
        // "Run Tonight" has no bio
        sendStreamTitle("1002");
        // Makes the manager reload the current song after the title change instead of waiting for
        // its own refresh.
        StreamManager.getInstance().refreshCurrentSong();
        TextView title = home.findViewById(R.id.textview_song_title);
        waitUntil(() -> "Run Tonight".contentEquals(title.getText()));

        View menu = home.findViewById(R.id.imageview_song_menu);
        menu.performClick();
        // The dialog tag differs with and without a bio. Row 0 is share.
        pick(home, "SongOptionsDialogNoBio", 0);
        // The started activity is a chooser; the share intent travels in its EXTRA_INTENT.
        Intent share = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("I'm listening to The Lamplights - Run Tonight on HITS: " + server.getBaseUrl() + "/station/hits",
                share.getStringExtra(Intent.EXTRA_TEXT));
        menu.performClick();
        pick(home, "SongOptionsDialogNoBio", 1);
        assertEquals(home.getString(R.string.song_added_to_favorites), ShadowToast.getTextOfLatestToast());
        menu.performClick();
        // A second add of the same song must report it as already present and leave the favourites
        // at one entry.
        pick(home, "SongOptionsDialogNoBio", 1);
        assertEquals(home.getString(R.string.song_already_in_favorites), ShadowToast.getTextOfLatestToast());
        assertEquals(1, AppPreferences.getFavoriteSongs().size());

        // "Paper Skies" has one
        sendStreamTitle("1001");
        StreamManager.getInstance().refreshCurrentSong();
        waitUntil(() -> "Paper Skies".contentEquals(title.getText()));
        menu.performClick();
        // With a bio the dialog is tagged "SongOptionsDialog", and row 2 opens the bio in
        // WebActivity.
        pick(home, "SongOptionsDialog", 2);
        Intent bio = shadowOf(home).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), bio.getComponent().getClassName());
        assertEquals(server.getBaseUrl() + "/bio/1001", bio.getStringExtra("webview_url"));
    }

    @Test
    public void stationMenuSharesAddsFavouriteSetsAlarmAndQuality() throws Exception {
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // Makes Wi-Fi the active network, so the quality chosen later is requested as is (see the
        // q=2 check at the end).
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
        HomeActivity home = openPlayer(4);
        // The options menu is used only after DisplayData exists.
        waitUntil(() -> displayData() != null);
        assertTrue(((Toolbar) home.findViewById(R.id.toolbar_base)).getMenu().findItem(R.id.action_options).isVisible());

        // Station options by row: 0 share, 1 favourite, 2 alarm, 3 stream quality.
        stationOption(home, 0);
        Intent share = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("I'm listening to JAZZ: " + server.getBaseUrl() + "/station/jazz", share.getStringExtra(Intent.EXTRA_TEXT));

        stationOption(home, 1);
        assertEquals(List.of(4), AppPreferences.getFavoriteStations());
        GridView header = home.findViewById(R.id.gridview_header);
        // The favourite station also appears as the first item of the header grid.
        assertEquals(4, header.getAdapter().getItem(0));

        stationOption(home, 2);
        DialogFragment alarm = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("AlarmDialog");
        assertEquals(4, alarm.getArguments().getInt("station"));
        // Closed before the next menu action opens another dialog.
        alarm.dismiss();

        stationOption(home, 3);
        // Picking quality 2 stores it and restarts the stream, which makes the second request
        // carry q=2.
        pick(home, "StreamQualityDialog", 2);
        assertEquals(2, AppPreferences.getStreamQuality());
        waitPlaying(() -> server.getStreamRequests().size() == 2 && StreamManager.getInstance().isPlaying());
        assertTrue(server.getStreamRequests().get(1).startsWith("/stream/jazz?q=2&"));
    }

    @Test
    public void volumeBarSetsTheMusicVolume() throws Exception {
        HomeActivity home = openPlayer(0);
        SeekBar volume = home.findViewById(R.id.seekbar_volume_control);
        // The listener is fetched through the shadow and called around setProgress, mimicking a
        // user drag from start to release.
        SeekBar.OnSeekBarChangeListener listener = shadowOf(volume).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(volume);
        volume.setProgress(3);
        listener.onStopTrackingTouch(volume);
        AudioManager audio = (AudioManager) home.getSystemService(Context.AUDIO_SERVICE);
        // Progress 3 ends up as music-stream volume 3.
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    /**
     * Waits until Glide has loaded the three covers of the player.
     */
    private static void waitForCovers(HomeActivity home) throws Exception {
        // The snapper's first child is the LinearLayout that holds the three cover views.
        LinearLayout covers = (LinearLayout) ((SnapperScrollView) home.findViewById(R.id.snapperview_covers)).getChildAt(0);
        waitUntil(() -> {
            for (int i = 0; i < 3; i++) {
                // Glide keeps each view's request under this tag. null means no load has been
                // started for that cover yet.
                Request request = (Request) covers.getChildAt(i).getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag);
                if (request == null || !request.isComplete())
                    return false;
            }
            return true;
        });
    }

    /**
     * Opens the toolbar's options item and then taps the given row of the station dialog.
     */
    private void stationOption(HomeActivity home, int option) throws Exception {
        shadowOf(home).clickMenuItem(R.id.action_options);
        pick(home, "StationOptionsDialog", option);
    }

    /**
     * Taps the row of the dialog the player showed under the tag.
     */
    private static void pick(HomeActivity home, String tag, int row) throws Exception {
        // The dialog is added to the fragment manager asynchronously, so its presence is awaited
        // before the cast.
        waitUntil(() -> home.getSupportFragmentManager().findFragmentByTag(tag) != null);
        DialogFragment dialog = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag(tag);
        ListView list = dialog.getDialog().findViewById(R.id.dialog_list_view);
        // Rows appear only after layout; the requested row must exist before it is clicked.
        waitUntil(() -> list.getChildCount() > row);
        shadowOf(list).performItemClick(row);
        // Waiting for removal keeps the next menu action from finding the old dialog under the
        // same tag.
        waitUntil(() -> home.getSupportFragmentManager().findFragmentByTag(tag) == null);
    }

    private static void tap(SnapperScrollView strip, int index) {
        // The strip's first child is its content row, and index picks a station view inside it.
        View station = ((LinearLayout) strip.getChildAt(0)).getChildAt(index);
        // The centre of the station, shifted by scroll and the strip's offset. Example: left 200,
        // width 100, scrollX 50, x 0 gives 200 + 50 - 50 + 0 = 200. The float argument selects the
        // tap(View, float) overload.
        tap(strip, station.getLeft() + station.getWidth() / 2f - strip.getScrollX() + strip.getX());
    }

    private static void tap(View view, float x) {
        long now = SystemClock.uptimeMillis();
        // DOWN and UP share one timestamp and position (y = 10, no meta state), so the view sees a
        // tap, not a drag or fling.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 10, 0));
    }

    private static DisplayData displayData() {
        // A one-element array lets the anonymous listener hand its value back. The result stays
        // null if nothing is delivered, which is why some tests wait for a non-null result.
        final DisplayData[] data = new DisplayData[1];
        StateListener listener = new StateListener() {
            @Override
            public void onDisplayDataChanged(DisplayData d) {
                data[0] = d;
            }
        };
        // Relies on addListener delivering the current DisplayData before returning. The listener
        // is removed right away, so it never receives later updates.
        StreamManager.getInstance().addListener(listener);
        StreamManager.getInstance().removeListener(listener);
        return data[0];
    }

    /**
     * Empty defaults for every StreamListener callback, so each test overrides only the one it
     * observes.
     */
    private abstract static class StateListener implements StreamManager.StreamListener {
        public void onStarted() {
        }

        public void onStopped() {
        }

        public void onStateChanged(int state) {
        }

        public void onProgress(int progress) {
        }

        public void onDisplayDataChanged(DisplayData data) {
        }
    }
}
