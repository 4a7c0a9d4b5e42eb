/*
 * Exposes the radio stations to media browser clients, such as car head units, through a
 * MediaSessionCompat, and answers browse requests from a MediaLibrary. Session callbacks for play,
 * skip, search, stop and the favourite action move currentIndex and currentMetadata through the
 * playlist and drive the shared StreamManager singleton. A listener on that same singleton pushes
 * song changes back into the session metadata and refreshes the queue. Playback state is rebuilt
 * from scratch on each update, so the offered actions and the favourite icon follow the stream
 * state and stored favourites at that moment. Every other method relies on the fields set in
 * onCreate.
 */
package com.sytanor.radio.hotmixradio.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.media.MediaBrowserServiceCompat;

import com.sytanor.radio.hotmixradio.R;
import com.sytanor.radio.hotmixradio.network.HttpUtils;
import com.sytanor.radio.hotmixradio.network.JsonCallback;
import com.sytanor.radio.hotmixradio.media.AppPreferences;
import com.sytanor.radio.hotmixradio.media.CallerValidator;
import com.sytanor.radio.hotmixradio.media.ConfigManager;
import com.sytanor.radio.hotmixradio.media.MediaLibrary;
import com.sytanor.radio.hotmixradio.media.StreamManager;
import com.sytanor.radio.hotmixradio.model.player.AllStationsInfo;
import com.sytanor.radio.hotmixradio.model.player.DisplayData;
import com.sytanor.radio.hotmixradio.model.player.Song;
import com.sytanor.radio.hotmixradio.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class AutoService extends MediaBrowserServiceCompat {

    private static final String TAG = "AutoService";
    /**
     * Root id returned to callers that pass CallerValidator; the empty root below goes to all
     * other callers, and onLoadChildren answers it with an empty list.
     */
    private static final String MEDIA_ROOT_ID = "__ROOT__";
    private static final String MEDIA_EMPTY_ROOT_ID = "__EMPTY_ROOT__";
    /**
     * onLoadChildren routes these two parent ids to asynchronous library loads; any other id goes
     * to MediaLibrary.loadChildren.
     */
    private static final String MEDIA_PLAYLIST_ID = "__PLAYLIST__";
    private static final String MEDIA_ALLCHANNELS_ID = "__ALL_CHANNELS__";

    /**
     * Station metadata read once in onCreate; its order defines currentIndex, which is also the
     * value passed to StreamManager.setStation and stored as a favourite.
     */
    private List<MediaMetadataCompat> playlist;
    /**
     * Metadata of the selected station, re-published after each state change; updateMetadata
     * rewrites it with the current song, and it stays null when the library has no default
     * station.
     */
    private MediaMetadataCompat currentMetadata;
    private StreamManager player;

    private MediaLibrary mediaLibrary;
    /**
     * Set by the listener's onStopped when the stream still reports streaming, and cleared by the
     * session's onStop; the delayed task in onStarted restarts the stream only while it is true.
     */
    private boolean resumeOnPlay = false;
    private BroadcastReceiver statusReceiver;
    /**
     * True after the last car status broadcast carried "media_connected", false after any other
     * status.
     */
    private boolean mediaConnected;
    private MediaSessionCompat mediaSession;
    /**
     * Starts at 0 and is overwritten in onCreate from the default metadata when one exists.
     */
    private int currentIndex = 0;
    private CallerValidator callerValidator;

    // Last read display data from the player
    private DisplayData displayData;

    /**
     * Reacts to the shared StreamManager. Each display-data update but a next-song one rewrites the
     * session metadata and fetches the station list again to refresh the queue.
     */
    private final StreamManager.StreamListener playerListener = new StreamManager.StreamListener() {

        @Override
        public void onDisplayDataChanged(DisplayData displayData) {
            // A next-song update has no song: the session keeps the current one.
            if (displayData.isNextSong()) return;
            // Kept so that a later browse of the playlist node can pass it to loadDisplayItems; it
            // stays null until the first update arrives.
            AutoService.this.displayData = displayData;
            LogUtils.logDebug(TAG, "Display data: " + displayData.getCurrent().toString());
            updateMetadata(displayData);
            // Each song change therefore triggers a fresh network fetch of the station list and a
            // new queue.
            updateStations();
        }

        @Override
        public void onStateChanged(int state) {
        }

        @Override
        public void onStopped() {
            updatePlaybackState(PlaybackStateCompat.STATE_STOPPED);
            mediaSession.setMetadata(currentMetadata);
            player.stopPlayback(getBaseContext(), false);
            // If the stream state is still STATE_STREAMING after the stop, resumeOnPlay is set so
            // the next onStarted restarts the stream.
            if (player.getStreamState() == StreamService.STATE_STREAMING) {
                resumeOnPlay = true;
            }
        }

        @Override
        public void onStarted() {


            // new Handler() posts on the calling thread's looper; the 2000 ms delay lets a session
            // onStop, which clears resumeOnPlay, cancel the restart before it runs.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (resumeOnPlay){
                        updatePlaybackState(PlaybackStateCompat.STATE_PLAYING);
                        mediaSession.setMetadata(currentMetadata);
                        player.restartStream(AutoService.this.getBaseContext());
                    }
                }
            }, 2000);

        }

        @Override
        public void onProgress(int progress) {

        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Consulted in onGetRoot to decide which packages get the full root.
        callerValidator = new CallerValidator(this);
        player = StreamManager.getInstance();
        // Being registered on the singleton, this service hears events caused by any part of the
        // app; onDestroy removes the listener.
        player.addListener(playerListener);

        mediaLibrary = new MediaLibrary(getBaseContext());
        // Skip, search and id lookup all index into this list, so its size bounds currentIndex.
        playlist = mediaLibrary.getStationMetadata();

        mediaSession = new MediaSessionCompat(AutoService.this, "myMusicService");
        mediaSession.setCallback(new MediaSessionCompat.Callback() {
            // Resumes the stream through restartStream rather than setStation, so a station chosen
            // only through currentIndex is not applied here.
            @Override
            public void onPlay() {
                updatePlaybackState(PlaybackStateCompat.STATE_PLAYING);
                mediaSession.setMetadata(currentMetadata);
                player.restartStream(AutoService.this.getBaseContext());
            }

            // Common tail of every selection path: reports playing, publishes currentMetadata and
            // switches StreamManager to currentIndex. Callers must set both fields first.
            private void playCurrent() {
                updatePlaybackState(PlaybackStateCompat.STATE_PLAYING);
                mediaSession.setMetadata(currentMetadata);
                player.setStation(AutoService.this.getBaseContext(), currentIndex);
            }

            @Override
            public void onPlayFromMediaId(String mediaId, Bundle extras) {
                // Linear search by media id; an unknown id leaves the selection unchanged and
                // starts nothing.
                boolean found = false;
                for (int i = 0; i < playlist.size(); i++){
                    MediaMetadataCompat tempMetadata = playlist.get(i);
                    String tempMediaId = tempMetadata.getDescription().getMediaId();
                    if (tempMediaId.equals(mediaId)){
                        currentMetadata = playlist.get(i);
                        currentIndex = i;
                        found = true;
                        break;
                    }
                }
                if (found){
                    playCurrent();
                }
            }

            @Override
            public void onPlayFromSearch(String query, Bundle extras) {
                // An empty or null query replays the currently selected station.
                if (query == null || query.equals("")){
                    playCurrent();
                    return;
                }

                boolean found = false;
                for (int i = 0; i < playlist.size(); i++){
                    MediaMetadataCompat tempMetadata = playlist.get(i);
                    MediaDescriptionCompat desc = tempMetadata.getDescription();
                    String title = desc.getTitle().toString();
                    // Titles are lower-cased with the brand word removed, so "Hotmixradio Golds"
                    // becomes "golds" before it is compared with the query.
                    title = title.toLowerCase().replace("hotmixradio", "").trim();

                    // Three stations accept extra keywords: "play hip hop" selects the "hiphop"
                    // station through "hip" even though "hiphop" does not appear in the query.
                    if (title.equals("hiphop")){
                        if (query.toLowerCase().contains("hip") ||
                                query.toLowerCase().contains("hop") ||
                                query.toLowerCase().contains("hip-hop")){
                            found = true;
                            currentMetadata = playlist.get(i);
                            currentIndex = i;
                            playCurrent();
                            break;
                        }
                    }

                    if (title.equals("golds")){
                        if (query.toLowerCase().contains("gold") ||
                                query.toLowerCase().contains("golf") ||
                                query.toLowerCase().contains("goldies")){
                            found = true;
                            currentMetadata = playlist.get(i);
                            currentIndex = i;
                            playCurrent();
                            break;
                        }
                    }

                    if (title.equals("frenchy")){
                        if (query.toLowerCase().contains("french") ||
                                query.toLowerCase().contains("france")){
                            found = true;
                            currentMetadata = playlist.get(i);
                            currentIndex = i;
                            playCurrent();
                            break;
                        }
                    }

                    // Generic rule: the first station in playlist order whose cleaned title occurs
                    // in the lower-cased query is played; a keyword match above has already broken
                    // out of the loop.
                    if (query.toLowerCase().contains(title)){
                        found = true;
                        currentMetadata = playlist.get(i);
                        currentIndex = i;
                        playCurrent();
                        break;
                    }
                }
                // Without a match, only queries containing "play" (case-sensitive) fall back to
                // the current station; any other query does nothing.
                if (query.contains("play") && found == false){
                    playCurrent();
                }
            }

            @Override
            public void onSkipToNext() {
                // Wraps past the end: with 5 stations, next from index 4 selects index 0.
                if (currentIndex + 1 < playlist.size()){
                    currentMetadata = playlist.get(currentIndex + 1);
                    currentIndex = currentIndex + 1;
                } else {
                    currentMetadata = playlist.get(0);
                    currentIndex = 0;
                }
                playCurrent();
            }

            @Override
            public void onSkipToPrevious() {
                // Wraps before the start: previous from index 0 selects the last index, 4 of 5.
                if (currentIndex - 1 >= 0){
                    currentMetadata = playlist.get(currentIndex - 1);
                    currentIndex = currentIndex - 1;
                } else {
                    currentMetadata = playlist.get(playlist.size() - 1);
                    currentIndex = playlist.size() - 1;
                }
                playCurrent();
            }

            @Override
            public void onSkipToQueueItem(long id) {
            }

            @Override
            public void onPause() {



            }

            @Override
            public void onStop() {
                updatePlaybackState(PlaybackStateCompat.STATE_STOPPED);
                mediaSession.setMetadata(currentMetadata);
                player.stopPlayback(getBaseContext(), false);
                // Reset after stopPlayback so that a flag set while the stop is in progress does
                // not survive, and a later onStarted does not restart the stream.
                resumeOnPlay = false;
            }

            @Override
            public void onCustomAction(@NonNull String action, Bundle extras) {

                // Must equal the id registered in addFavouriteAction; the session delivers this
                // action only because it is offered there.
                String ACTION_FAVOURITE = "CUTOM_ACTION_FAVOURITE";

                if (ACTION_FAVOURITE.equals(action)){
                    List<Integer> favorites = AppPreferences.getFavoriteStations();
                    // Favourites are stored as playlist indices, so the toggle adds or removes
                    // currentIndex.
                    boolean contained = favorites.contains(currentIndex);
                    if (contained == false){
                        AppPreferences.addFavoriteStation(currentIndex);
                    } else {
                        AppPreferences.removeFavoriteStation(currentIndex);
                    }
                    // The state is republished so the star icon reflects the toggle; playing or
                    // stopped is derived from the stream state rather than remembered.
                    int updateState = (player.getStreamState() == StreamService.STATE_STREAMING) ? PlaybackStateCompat.STATE_PLAYING : PlaybackStateCompat.STATE_STOPPED;
                    updatePlaybackState(updateState);
                }
            }
        });

        // Tells controllers to route media buttons and transport controls to the callback above.
        mediaSession.setFlags(
                MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS |
                        MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        mediaSession.setActive(true);
        // Publishing the token lets connected browsers build a controller for this session.
        setSessionToken(mediaSession.getSessionToken());
        // A single blank item fills the queue until updateStations delivers the real one.
        setPlaceholderQueue();

        updateStations();

        // Starts on the library's default station in the stopped state; with no default,
        // updateMetadata does nothing until a station is selected.
        currentMetadata = mediaLibrary.getDefaultMetadata();
        if (currentMetadata != null){
            updatePlaybackState(PlaybackStateCompat.STATE_STOPPED);
            mediaSession.setMetadata(currentMetadata);
            currentIndex = mediaLibrary.indexOf(currentMetadata);
        }

        registerStatusReceiver();
    }

    @Override
    public void onDestroy() {
        // Undoes onCreate's registrations; the listener must leave the singleton, or the singleton
        // would keep calling into this destroyed service.
        player.removeListener(playerListener);
        unregisterStatusReceiver();
        mediaSession.release();
        super.onDestroy();
    }

    @Override
    public BrowserRoot onGetRoot(@NonNull String clientPackageName, int clientUid,
                                 Bundle rootHints) {
        // To ensure you are not allowing any arbitrary app to browse your app's contents, you
        // need to check the origin:
        if (!callerValidator.isCallerAllowed(this, clientPackageName, clientUid)) {
            // If the request comes from an untrusted package, return an empty browser root.
            // If you return null, then the media browser will not be able to connect and
            // no further calls will be made to other media browsing methods.

            Log.i(TAG, "OnGetRoot: Browsing NOT ALLOWED for unknown caller. Returning empty " +
                    "browser root so all apps can use MediaController." + clientPackageName);
            return new BrowserRoot(MEDIA_EMPTY_ROOT_ID, null);
        }

        // This id matches neither special id, so its children come from MediaLibrary.loadChildren.
        return new BrowserRoot(MEDIA_ROOT_ID, null);
    }

    @Override
    public void onLoadChildren(@NonNull final String parentMediaId,
                               @NonNull final Result<List<MediaBrowserCompat.MediaItem>> result) {

        if (MEDIA_EMPTY_ROOT_ID.equals(parentMediaId)){
            result.sendResult(new ArrayList<MediaBrowserCompat.MediaItem>());
        } else if (mediaLibrary.isInitialized()) {
            if (MEDIA_PLAYLIST_ID.equals(parentMediaId)) {
                // detach lets the callback send the result later; sendResult must then be called
                // once from the callback.
                result.detach();
                mediaLibrary.loadDisplayItems(new MediaLibrary.MediaItemsCallback() {
                    @Override
                    public void onItemsLoaded(List<MediaBrowserCompat.MediaItem> mediaItems) {
                        // A null list becomes an empty one here. The all-channels branch passes
                        // its list through unchanged, so a failed fetch (null) reports an error.
                        if (mediaItems != null){
                            result.sendResult(mediaItems);
                        } else {
                            result.sendResult(new ArrayList<MediaBrowserCompat.MediaItem>());
                        }
                    }
                }, displayData);
            } else if (MEDIA_ALLCHANNELS_ID.equals(parentMediaId)){
                result.detach();
                mediaLibrary.loadAllStations(new MediaLibrary.StationsCallback() {
                    @Override
                    public void onStationsLoaded(List<MediaBrowserCompat.MediaItem> mediaItems) {
                        result.sendResult(mediaItems);
                    }
                });
            } else {
                // Any other parent id, including the root, is resolved synchronously by the
                // library.
                result.sendResult(mediaLibrary.loadChildren(parentMediaId, getResources()));
            }
        } else {
            // While the library is not initialized, null reports an error to the client.
            result.sendResult(null);
        }
    }

    /**
     * Fetches the station JSON from the configured URL and lets MediaLibrary turn it into queue
     * items; a missing URL, null result or null queue leaves the current queue in place.
     */
    private void updateStations() {
        String stationsUrl = ConfigManager.getInstance().getAppConfig().getWebConfig().getAllStations();

        if (stationsUrl != null){
            HttpUtils.getJsonAsync(AllStationsInfo.class, new JsonCallback<AllStationsInfo>() {

                @Override
                public void onResult(AllStationsInfo result) {
                    if (result != null){
                        mediaLibrary.loadQueue(new MediaLibrary.QueueCallback() {
                            @Override
                            public void onQueueLoaded(List<MediaSessionCompat.QueueItem> queue) {
                                if (queue != null) {
                                    mediaSession.setQueue(queue);
                                    mediaSession.setQueueTitle(getResources().getString(R.string.now_playing));
                                }
                            }
                        }, result);
                    }
                }
            }, stationsUrl);
        }
    }

    private void registerStatusReceiver() {

        // Car connection broadcast; its status extra decides mediaConnected.
        IntentFilter intentFilter = new IntentFilter("com.google.android.gms.car.media.STATUS");
        statusReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                String status = intent.getStringExtra("media_connection_status");
                mediaConnected = "media_connected".equals(status);
            }
        };

        registerReceiver(statusReceiver, intentFilter);
    }

    private void unregisterStatusReceiver() {
        unregisterReceiver(statusReceiver);
    }

    /**
     * Play is withheld while the stream state is STATE_STREAMING, the same value that marks the
     * stream as playing for the favourite toggle.
     */
    private long getAvailableActions() {

        // These five actions are offered in every state.
        long actions = PlaybackStateCompat.ACTION_STOP |
                PlaybackStateCompat.ACTION_SKIP_TO_NEXT |
                PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS |
                PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID |
                PlaybackStateCompat.ACTION_PLAY_FROM_SEARCH;
        // Play is not offered while the stream state is STATE_STREAMING
        if (player.getStreamState() != StreamService.STATE_STREAMING) {
            actions |= PlaybackStateCompat.ACTION_PLAY;
        }
        return actions;
    }

    /**
     * Builds a new PlaybackStateCompat on each call, recomputing actions and the favourite icon;
     * position is reported as unknown at speed 1.0, stamped with elapsedRealtime.
     */
    public void updatePlaybackState(Integer state) {
        PlaybackStateCompat.Builder stateBuilder = new PlaybackStateCompat.Builder().setActions(getAvailableActions());
        addFavouriteAction(stateBuilder);
        stateBuilder.setState(state, PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN, 1.0f, SystemClock.elapsedRealtime());
        mediaSession.setPlaybackState(stateBuilder.build());
    }

    /**
     * Uses the star_on icon when currentIndex is a favourite and star_off otherwise; the extras
     * Bundle is empty.
     */
    private void addFavouriteAction(PlaybackStateCompat.Builder stateBuilder) {
        String ACTION_FAVOURITE = "CUTOM_ACTION_FAVOURITE";
        Bundle extras = new Bundle();
        int iconRes = R.drawable.star_off;

        List<Integer> favorites = AppPreferences.getFavoriteStations();
        boolean contained = favorites.contains(currentIndex);
        if (contained){
            iconRes = R.drawable.star_on;
        }

        stateBuilder.addCustomAction(new PlaybackStateCompat.CustomAction.Builder(ACTION_FAVOURITE, getResources().getString(R.string.favourite_channels), iconRes).setExtras(extras).build());
    }

    public void setPlaceholderQueue() {
        List<MediaSessionCompat.QueueItem> queue = new ArrayList<>();
        // Blank id, title and artist; the queue item id comes from elapsedRealtime.
        MediaMetadataCompat metadata = new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, "")
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, "")
                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, "")
                .build();

        MediaSessionCompat.QueueItem item = new MediaSessionCompat.QueueItem(metadata.getDescription(), SystemClock.elapsedRealtime());
        queue.add(item);
        mediaSession.setQueue(queue);
        mediaSession.setQueueTitle(getResources().getString(R.string.now_playing));
    }

    /**
     * Rebuilds currentMetadata with the station's media id and title and puts "title / ARTIST" in
     * the artist field, so a song "Song" by "Band" shows "Song / BAND". The new object holds only
     * these three keys.
     */
    public void updateMetadata(DisplayData displayData) {
        Song currentSong = displayData.getCurrent();

        if (currentMetadata != null) {
            currentMetadata = new MediaMetadataCompat.Builder()
                    .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, currentMetadata.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID))
                    .putString(MediaMetadataCompat.METADATA_KEY_TITLE, currentMetadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE))
                    .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, currentSong.getTitle() + " / " + currentSong.getArtist().toUpperCase())
                    .build();

            mediaSession.setMetadata(currentMetadata);
        }
    }
}
