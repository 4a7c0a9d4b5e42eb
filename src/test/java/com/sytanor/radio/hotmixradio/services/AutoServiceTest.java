/*
 * Checks AutoService's browse tree and its playback controls. Browsing goes through a real
 * MediaBrowserCompat bound to the service's binder. Playback goes straight to the
 * MediaSessionCompat.Callback pulled out of the session by reflection. Results are read back from
 * the session's metadata, its playback state, and the StreamService intents the application
 * records. Station titles and slogans come from the config served by the test server, which some
 * tests alter or stop.
 */
package com.sytanor.radio.hotmixradio.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Process;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaBrowserCompat.MediaItem;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.media.MediaBrowserServiceCompat;

import com.sytanor.radio.hotmixradio.R;
import com.sytanor.radio.hotmixradio.RadioTestCase;
import com.sytanor.radio.hotmixradio.media.AppPreferences;
import com.sytanor.radio.hotmixradio.media.ConfigManager;
import com.sytanor.radio.hotmixradio.media.StreamManager;
import com.sytanor.radio.hotmixradio.model.player.StreamItem;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Drives AutoService as Android Auto does: a MediaBrowserCompat connected to it for browsing, and
 * the media session's callback (the framework's controller link is not served here) for playback.
 */
public class AutoServiceTest extends RadioTestCase {
    private Application app;
    /**
     * Created anew before every test; a test may rebuild it after changing a preference the
     * service reads at creation.
     */
    private AutoService service;

    @Before
    public void createService() {
        app = RuntimeEnvironment.getApplication();
        // Android Auto starts the service after the app has stored its config once
        ConfigManager.fetchConfig();
        // The service is built and created but never started; the tests call its methods directly.
        service = Robolectric.buildService(AutoService.class).create().get();
    }

    @Test
    public void rootOnlyForAllowedCallers() {
        // Any uid works here, as long as the package manager maps it to the package name passed
        // with it.
        int autoUid = 10077;
        shadowOf(app.getPackageManager()).setPackagesForUid(autoUid, "com.google.android.projection.gearhead");

        // The app's own package with its own uid gets the full root.
        assertEquals("__ROOT__", service.onGetRoot(app.getPackageName(), Process.myUid(), null).getRootId());
        assertEquals("__ROOT__", service.onGetRoot("com.google.android.projection.gearhead", autoUid, null).getRootId());
        // Package and uid must match together: the right package with an unmapped uid gets the
        // empty root, and so does another package with the mapped uid.
        assertEquals("__EMPTY_ROOT__", service.onGetRoot("com.google.android.projection.gearhead", 10078, null).getRootId());
        assertEquals("__EMPTY_ROOT__", service.onGetRoot("com.example.other", autoUid, null).getRootId());
    }

    @Test
    public void browsesStationsFavouritesAndPlaylist() throws Exception {
        // Added in the order 4 then 1, yet read back below as DANCE (1) before JAZZ (4), that is,
        // in station order.
        AppPreferences.addFavoriteStation(4);
        AppPreferences.addFavoriteStation(1);
        MediaBrowserCompat browser = connect();

        assertEquals(Arrays.asList("__ALL_CHANNELS__", "__FAVOURITE_CHANNELS__", "__PLAYLIST__"),
                ids(children(browser, browser.getRoot())));
        List<MediaItem> all = children(browser, "__ALL_CHANNELS__");
        assertEquals(Arrays.asList("Radio HITS", "Radio DANCE", "Radio LOUNGE", "Radio ROCK", "Radio JAZZ",
                "Radio FUNK", "Radio LATINO"), titles(all));
        // The subtitle is the station's slogan from the config, and index 1 is the dance station.
        assertEquals("Non-stop dance floor", all.get(1).getDescription().getSubtitle());
        assertTrue(all.get(0).isPlayable());
        assertEquals(Arrays.asList("Radio DANCE", "Radio JAZZ"), titles(children(browser, "__FAVOURITE_CHANNELS__")));

        // the playlist follows what is playing: previous, current and next song
        assertTrue(children(browser, "__PLAYLIST__").isEmpty());
        // Starts playback through the session, which fills the metadata the playlist is built
        // from.
        callback().onPlay();
        waitUntil(() -> metadata().getString(MediaMetadataCompat.METADATA_KEY_ARTIST) != null);
        List<MediaItem> playlist = children(browser, "__PLAYLIST__");
        List<String> roles = new ArrayList<>();
        for (MediaItem item : playlist) {
            roles.add(item.getDescription().getSubtitle().toString());
        }
        assertEquals(Arrays.asList("Previous song", "Current song", "Next song"), roles);
        // The current playlist item's title is the metadata artist string with its two halves
        // swapped: "A / B" in the metadata gives "B / A".
        String[] current = metadata().getString(MediaMetadataCompat.METADATA_KEY_ARTIST).split(" / ");
        assertEquals(current[1] + " / " + current[0], playlist.get(1).getDescription().getTitle());
    }

    @Test
    public void allChannelsWhenTheServerListsFewerStationsOrFails() throws Exception {
        // the server no longer lists the last station: it still shows, without a slogan
        ((List<?>) read(server, "stations")).remove(6);
        MediaBrowserCompat browser = connect();
        List<MediaItem> all = children(browser, "__ALL_CHANNELS__");
        // The service still lists all seven stations; the one the server no longer names keeps its
        // title but has no subtitle.
        assertEquals(7, all.size());
        assertEquals("Radio LATINO", all.get(6).getDescription().getTitle().toString());
        assertNull(all.get(6).getDescription().getSubtitle());

        // no answer at all is reported to the client as an error
        server.stop();
        // With the server stopped, the subscription ends in onError, which children reports as
        // null.
        assertNull(children(browser, "__ALL_CHANNELS__"));
    }

    @Test
    public void favouritesNoLongerInTheStationListStartOnTheFirstStation() throws Exception {
        // Index 9 lies past the seven stations.
        AppPreferences.addFavoriteStation(9);
        // Rebuilt so that the new service reads the favourite at creation.
        service = Robolectric.buildService(AutoService.class).create().get();
        // The session then starts on the first station.
        assertEquals("Radio HITS", title());
    }

    @Test
    public void sessionPlaysSkipsSearchesFavouritesAndStops() throws Exception {
        MediaSessionCompat.Callback controls = callback();
        // Before any command, the session shows the first station as stopped.
        assertEquals("Radio HITS", title());
        assertEquals(PlaybackStateCompat.STATE_STOPPED, state().getState());

        controls.onPlay();
        assertEquals(PlaybackStateCompat.STATE_PLAYING, state().getState());
        waitUntil(() -> lastStreamCommand() != null);
        // The StreamItem sent to StreamService names the station "HITS", while the session title
        // reads "Radio HITS".
        assertEquals("HITS", ((StreamItem) lastStreamCommand().getSerializableExtra(StreamService.STREAM_ITEM)).getStationName());
        // the metadata takes the song now on air
        waitUntil(() -> metadata().getString(MediaMetadataCompat.METADATA_KEY_ARTIST) != null);

        controls.onSkipToNext();
        assertEquals("Radio DANCE", title());
        // Two steps back from DANCE (1) go to HITS (0) and then wrap round to LATINO (6), the last
        // station.
        controls.onSkipToPrevious();
        controls.onSkipToPrevious();
        assertEquals("Radio LATINO", title());
        assertEquals(6, StreamManager.getInstance().getCurrentStation());
        // A station's media id is the base of its stream URL; index 4 is JAZZ.
        controls.onPlayFromMediaId(ConfigManager.getInstance().getStations().get(4).getStreamUrl().getBase(), null);
        assertEquals("Radio JAZZ", title());
        // A voice query is matched to a station by name, so "play radio rock" selects ROCK, index
        // 3.
        controls.onPlayFromSearch("play radio rock", null);
        assertEquals("Radio ROCK", title());
        assertEquals(3, StreamManager.getInstance().getCurrentStation());

        // The action name is used as the service spells it. The first call adds the current
        // station (3) to the favourites and switches the icon to star_on; the second call removes
        // it.
        controls.onCustomAction("CUTOM_ACTION_FAVOURITE", null);
        assertEquals(Arrays.asList(3), AppPreferences.getFavoriteStations());
        assertEquals(R.drawable.star_on, state().getCustomActions().get(0).getIcon());
        controls.onCustomAction("CUTOM_ACTION_FAVOURITE", null);
        assertTrue(AppPreferences.getFavoriteStations().isEmpty());

        // a stream that stops by itself shows as stopped, and stop stops the stream
        StreamManager.getInstance().notifyStopped();
        waitUntil(() -> state().getState() == PlaybackStateCompat.STATE_STOPPED);
        controls.onPlay();
        // A stop right after play must leave the session stopped and send StreamService the STOP
        // command.
        controls.onStop();
        assertEquals(PlaybackStateCompat.STATE_STOPPED, state().getState());
        assertEquals(StreamService.STOP, lastStreamCommand().getIntExtra(StreamService.STREAM_PLAYER_COMMAND, -1));

        // the session ends with the service
        service.onDestroy();
        assertTrue((Boolean) read(read(session(), "mImpl"), "mDestroyed"));
    }

    /**
     * Binds a MediaBrowserCompat to the service without a real bind: the application shadow hands
     * out the service's own binder for this component. The browser then connects, and the method
     * polls until the connection is up.
     */
    private MediaBrowserCompat connect() throws Exception {
        ComponentName name = new ComponentName(app, AutoService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(name,
                service.onBind(new Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE)));
        final MediaBrowserCompat browser = new MediaBrowserCompat(app, name,
                new MediaBrowserCompat.ConnectionCallback(), null);
        browser.connect();
        waitUntil(browser::isConnected);
        return browser;
    }

    /**
     * Subscribes to one parent and blocks until the first answer arrives: the list of children, or
     * null when the service reports an error. Unsubscribing afterwards leaves no subscription
     * behind for the next call on the same parent.
     */
    private static List<MediaItem> children(MediaBrowserCompat browser, String parentId) throws Exception {
        final List<List<MediaItem>> loaded = new ArrayList<>();
        browser.subscribe(parentId, new MediaBrowserCompat.SubscriptionCallback() {
            @Override
            public void onChildrenLoaded(String id, List<MediaItem> children) {
                loaded.add(children);
            }

            @Override
            public void onError(String id) {
                loaded.add(null);
            }
        });
        waitUntil(() -> !loaded.isEmpty());
        browser.unsubscribe(parentId);
        return loaded.get(0);
    }

    private static List<String> ids(List<MediaItem> items) {
        List<String> ids = new ArrayList<>();
        for (MediaItem item : items) {
            ids.add(item.getMediaId());
        }
        return ids;
    }

    private static List<String> titles(List<MediaItem> items) {
        List<String> titles = new ArrayList<>();
        for (MediaItem item : items) {
            titles.add(item.getDescription().getTitle().toString());
        }
        return titles;
    }

    /**
     * The latest command sent to StreamService, or null.
     */
    private Intent lastStreamCommand() {
        // Each match overwrites the last, so the result is the final StreamService intent in start
        // order.
        Intent last = null;
        for (Intent intent : shadowOf(app).getAllStartedServices()) {
            if (new ComponentName(app, StreamService.class).equals(intent.getComponent())) {
                last = intent;
            }
        }
        return last;
    }

    private MediaSessionCompat session() throws Exception {
        // Reads the service's private "mediaSession" field.
        return (MediaSessionCompat) read(service, "mediaSession");
    }

    private MediaSessionCompat.Callback callback() throws Exception {
        // The callback the service registered is held in the session's implementation object and
        // read through its private fields.
        return (MediaSessionCompat.Callback) read(read(session(), "mImpl"), "mCallback");
    }

    private MediaMetadataCompat metadata() throws Exception {
        // The metadata is read from the same implementation object, which holds what was last set
        // on the session.
        return (MediaMetadataCompat) read(read(session(), "mImpl"), "mMetadata");
    }

    private String title() throws Exception {
        return metadata().getString(MediaMetadataCompat.METADATA_KEY_TITLE);
    }

    private PlaybackStateCompat state() throws Exception {
        // The playback state is read through the session's own controller.
        return session().getController().getPlaybackState();
    }

    /**
     * getDeclaredField only sees fields declared on one class, so the loop climbs from the runtime
     * class through each superclass and returns the first match. If no class declares the name, it
     * throws NoSuchFieldException.
     */
    private static Object read(Object target, String name) throws Exception {
        for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(target);
            } catch (NoSuchFieldException e) {
                // declared further up
            }
        }
        throw new NoSuchFieldException(name);
    }
}
