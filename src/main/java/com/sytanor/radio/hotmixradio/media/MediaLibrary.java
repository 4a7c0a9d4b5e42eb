/*
 * Supplies the media-browser tree and session metadata for the radio stations that ConfigManager
 * lists. The constructor builds one metadata entry per configured station and keeps it as the
 * reference list. Default selection, indexOf and the slogan merge all read that list. loadChildren
 * answers browse requests for the root node and the favourites node, and loadAllStations fetches
 * the remote station list and merges its slogans onto the cached entries. loadDisplayItems and
 * loadQueue run their builders on an AsyncTask and pass the results to callbacks, and they return
 * null straight away when given no input.
 */
package com.sytanor.radio.hotmixradio.media;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;

import com.sytanor.radio.hotmixradio.R;
import com.sytanor.radio.hotmixradio.model.config.StationConfig;
import com.sytanor.radio.hotmixradio.model.player.AllStationsInfo;
import com.sytanor.radio.hotmixradio.model.player.DisplayData;
import com.sytanor.radio.hotmixradio.model.player.Song;
import com.sytanor.radio.hotmixradio.network.HttpUtils;
import com.sytanor.radio.hotmixradio.network.JsonCallback;

import java.util.ArrayList;
import java.util.List;

public class MediaLibrary {

    enum InitState {NON_INITIALIZED, INITIALIZING, INITIALIZED}

    /**
     * Read once when the instance is created; loadAllStations requests this same URL on every
     * call.
     */
    private String allStationsUrl = ConfigManager.getInstance().getAppConfig().getWebConfig().getAllStations();

    /**
     * Volatile so that a read on any thread sees the latest write; isInitialized compares against
     * this value.
     */
    private volatile InitState state = InitState.INITIALIZED;

    private Context context;
    /**
     * Overwritten by loadChildren with the favourites computed for that request.
     */
    private List<StationConfig> favouriteStations;
    /**
     * Built once in the constructor in the same order as stations, so index i in both lists refers
     * to the same station; indexOf and buildMetadataWithSlogans depend on that alignment.
     */
    private List<MediaMetadataCompat> stationMetadata;
    private List<StationConfig> stations;

    /**
     * Decodes every station icon synchronously during construction, so the time this takes grows
     * with the number of configured stations.
     */
    public MediaLibrary(Context context) {
        this.context = context;
        stations = ConfigManager.getInstance().getStations();
        stationMetadata = buildStationMetadata(context, stations);
    }

    /**
     * Returns a new list on each call, ordered by station position rather than by the order stored
     * in preferences. For example, stations [A, B, C] with stored favourites {2, 0} give [A, C],
     * and stored indices outside 0..size-1 never match.
     */
    private List<StationConfig> getFavouriteStations() {
        List<StationConfig> result = new ArrayList<>();

        // Favourites are stored as indices into the station list
        for (int i = 0; i < stations.size(); i++) {
            if (AppPreferences.getFavoriteStations().contains(i)) {

                result.add(stations.get(i));
            }
        }

        return result;
    }

    public boolean isInitialized() {
        return state == InitState.INITIALIZED;
    }

    /**
     * Returns the first favourite if any exist, otherwise the first configured station, and null
     * only when no stations are configured. The favourite path builds fresh metadata with a newly
     * decoded icon, so the returned object is not an element of stationMetadata; match it by media
     * ID, as indexOf does.
     */
    public MediaMetadataCompat getDefaultMetadata() {
        if (getFavouriteStations().size() > 0) {
            return buildStationMetadata(context, getFavouriteStations()).get(0);
        } else if (stationMetadata.size() > 0) {
            return stationMetadata.get(0);
        }
        return null;
    }

    /**
     * Only "__ROOT__" and "__FAVOURITE_CHANNELS__" produce items; any other parent ID, including
     * null, gives an empty list.
     */
    public List<MediaBrowserCompat.MediaItem> loadChildren(String parentId, Resources resources) {
        List<MediaBrowserCompat.MediaItem> mediaItems = new ArrayList<>();

        if ("__ROOT__".equals(parentId)) {
            mediaItems = createRootItems(resources);
        } else if ("__FAVOURITE_CHANNELS__".equals(parentId)) {
            // Recomputed on every request, so changes to the favourites since the last browse are
            // picked up; each item is playable and its media ID is the station's stream base URL.
            favouriteStations = getFavouriteStations();
            List<MediaMetadataCompat> metadata = buildStationMetadata(context, favouriteStations);

            for (int i = 0; i < metadata.size(); i++) {
                MediaDescriptionCompat description = metadata.get(i).getDescription();

                mediaItems.add(new MediaBrowserCompat.MediaItem(description, MediaBrowserCompat
                        .MediaItem.FLAG_PLAYABLE));
            }
        }

        return mediaItems;
    }

    /**
     * Returns three browsable nodes in a fixed order: all channels, favourites, playlist. Their
     * titles come from the Resources passed in, so they follow that object's configuration and
     * locale.
     */
    private List<MediaBrowserCompat.MediaItem> createRootItems(Resources resources) {
        List<MediaBrowserCompat.MediaItem> rootItems = new ArrayList<>();
        MediaDescriptionCompat item = new MediaDescriptionCompat.Builder()
                .setMediaId("__ALL_CHANNELS__")
                .setTitle(resources.getString(R.string.all_channels))
                .build();

        rootItems.add(new MediaBrowserCompat.MediaItem(item, MediaBrowserCompat.MediaItem.FLAG_BROWSABLE));

        item = new MediaDescriptionCompat.Builder()
                .setMediaId("__FAVOURITE_CHANNELS__")
                .setTitle(resources.getString(R.string.favourite_channels))
                .build();

        rootItems.add(new MediaBrowserCompat.MediaItem(item, MediaBrowserCompat.MediaItem.FLAG_BROWSABLE));

        item = new MediaDescriptionCompat.Builder()
                .setMediaId("__PLAYLIST__")
                .setTitle(resources.getString(R.string.playlist))
                .build();

        rootItems.add(new MediaBrowserCompat.MediaItem(item, MediaBrowserCompat.MediaItem.FLAG_BROWSABLE));

        return rootItems;
    }

    public List<MediaMetadataCompat> getStationMetadata() {
        return stationMetadata;
    }

    /**
     * The media ID is the station's stream base URL, and the title is the app name plus the
     * upper-cased station id, for example "Radio" and "hits" give "Radio HITS". Each call decodes
     * every icon again with BitmapFactory.
     */
    private List<MediaMetadataCompat> buildStationMetadata(Context context, List<StationConfig> stations) {

        List<MediaMetadataCompat> metadata = new ArrayList<>();

        for (int i = 0; i < stations.size(); i++) {
            Bitmap icon = BitmapFactory.decodeResource(context.getResources(), stations.get(i).getImageRes());

            MediaMetadataCompat radioMetadata = new MediaMetadataCompat.Builder()
                    .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, stations.get(i).getStreamUrl().getBase())
                    .putString(MediaMetadataCompat.METADATA_KEY_TITLE, context.getResources().getString(R.string
                    .app_name) + " " + stations.get(i).getStationId().toUpperCase())
                    .putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, icon).build();

            metadata.add(radioMetadata);
        }

        return metadata;
    }

    /**
     * Pairs by position: slogan i goes onto station i. radios must be in station-list order.
     * Stations past the end of radios get no slogan; extra entries are ignored.
     */
    private List<MediaMetadataCompat> buildMetadataWithSlogans(List<AllStationsInfo.RadioInfo> radios) {
        // Copies media ID, title and art from the cached entries and puts the slogan under ARTIST,
        // which getDescription turns into the subtitle after the title. For example, 5 stations
        // and 3 radios give slogans on stations 0 to 2 and a null artist on 3 and 4.
        List<MediaMetadataCompat> metadata = new ArrayList<>();

        for (int i = 0; i < MediaLibrary.this.stationMetadata.size(); i++) {
            MediaMetadataCompat radioMetadata = new MediaMetadataCompat.Builder()
                    .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, MediaLibrary.this.stationMetadata.get
                    (i).getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID))
                    .putString(MediaMetadataCompat.METADATA_KEY_TITLE, MediaLibrary.this.stationMetadata.get(i)
                            .getString(MediaMetadataCompat.METADATA_KEY_TITLE))
                    .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, i < radios.size() ? radios.get(i).getSlogan()
                            : null)
                    .putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, MediaLibrary.this.stationMetadata.get
                            (i).getBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART))
                    .build();

            metadata.add(radioMetadata);
        }

        return metadata;
    }

    /**
     * The media ID is the song title followed by elapsedRealtime milliseconds, so building the
     * same song twice gives different IDs. The title for artist "Foo" and song "Bar" is "FOO /
     * Bar". The artist argument carries the position label shown as the subtitle, and the cover is
     * passed as a URI rather than decoded.
     */
    private static MediaMetadataCompat buildSongMetadata(Context ctx, Song song, String artist) {
        return new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, song.getTitle() + SystemClock.elapsedRealtime())
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, song.getArtist().toUpperCase() + " / " + song
                .getTitle())
                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, artist)
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, song.getCoverImageUrl())
                .build();
    }

    public static List<MediaSessionCompat.QueueItem> createQueueItems(Context ctx, AllStationsInfo[] allStationInfo) {
        return new ArrayList<>();
    }

    /**
     * Null data is reported synchronously on the caller's thread. Otherwise buildDisplayItems runs
     * in doInBackground and the callback receives its list in onPostExecute on the main thread.
     */
    public void loadDisplayItems(final MediaItemsCallback callback, DisplayData data) {
        if (data != null) {
            new AsyncTask<DisplayData, Void, List<MediaBrowserCompat.MediaItem>>() {
                @Override
                protected List<MediaBrowserCompat.MediaItem> doInBackground(DisplayData... params) {
                    if (params[0] != null) {
                        return buildDisplayItems(context, params[0]);
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(List<MediaBrowserCompat.MediaItem> items) {
                    if (callback != null) {
                        callback.onItemsLoaded(items);
                    }
                }
            }.execute(data);
        } else {
            if (callback != null) {
                callback.onItemsLoaded(null);
            }
        }
    }

    /**
     * Follows the same pattern as loadDisplayItems: null info returns null at once, otherwise the
     * queue is built off the main thread and delivered on it.
     */
    public void loadQueue(final QueueCallback callback, AllStationsInfo info) {
        if (info != null) {
            new AsyncTask<AllStationsInfo, Void, List<MediaSessionCompat.QueueItem>>() {
                @Override
                protected List<MediaSessionCompat.QueueItem> doInBackground(AllStationsInfo... params) {
                    if (params[0] != null) {
                        return MediaLibrary.createQueueItems(context, params);
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(List<MediaSessionCompat.QueueItem> items) {
                    if (callback != null) {
                        callback.onQueueLoaded(items);
                    }
                }
            }.execute(info);
        } else {
            if (callback != null) {
                callback.onQueueLoaded(null);
            }
        }
    }

    /**
     * On a failed or empty response the callback gets null.
     */
    public void loadAllStations(final StationsCallback callback) {
        // Created once per call and filled only inside this call's JSON callback, so separate
        // requests do not share results.
        final List<MediaBrowserCompat.MediaItem> items = new ArrayList<>();
        HttpUtils.getJsonAsync(AllStationsInfo.class, new JsonCallback<AllStationsInfo>() {
            @Override
            public void onResult(AllStationsInfo parsed) {
                if (parsed != null) {
                    // Relies on the server listing stations in the same order as the local
                    // station configs.
                    List<MediaMetadataCompat> metadata = buildMetadataWithSlogans(parsed.getStations());
                    // One playable item per local station, so the count follows the local
                    // configuration, not the number of stations the server returned.
                    for (int i = 0; i < metadata.size(); i++) {
                        MediaDescriptionCompat description = metadata.get(i).getDescription();
                        items.add(new MediaBrowserCompat.MediaItem(description, MediaBrowserCompat.MediaItem
                                .FLAG_PLAYABLE));
                    }
                    if (callback != null) {
                        callback.onStationsLoaded(items);
                    }
                } else if (callback != null) {
                    callback.onStationsLoaded(null);
                }
            }
        }, allStationsUrl);
    }

    /**
     * Adds previous, current and next in that order and skips any that is null, so the list holds
     * 0 to 3 items; null data gives an empty list, not null. Each item's subtitle is the prev,
     * current or next label from resources.
     */
    public List<MediaBrowserCompat.MediaItem> buildDisplayItems(Context context, DisplayData data) {
        List<MediaBrowserCompat.MediaItem> items = new ArrayList<>();

        if (data != null) {
            Song prev = data.getPrevious();
            Song current = data.getCurrent();
            Song next = data.getNext();

            if (prev != null) {
                MediaMetadataCompat metadata = buildSongMetadata(context, prev, context.getResources().getString(R
                        .string.prev));
                MediaDescriptionCompat description = metadata.getDescription();

                items.add(new MediaBrowserCompat.MediaItem(description, MediaBrowserCompat.MediaItem.FLAG_PLAYABLE));
            }

            if (current != null) {
                MediaMetadataCompat metadata = buildSongMetadata(context, current, context.getResources().getString
                        (R.string.current));
                MediaDescriptionCompat description = metadata.getDescription();

                items.add(new MediaBrowserCompat.MediaItem(description, MediaBrowserCompat.MediaItem.FLAG_PLAYABLE));
            }

            if (next != null) {
                MediaMetadataCompat metadata = buildSongMetadata(context, next, context.getResources().getString(R
                        .string.next));
                MediaDescriptionCompat description = metadata.getDescription();

                items.add(new MediaBrowserCompat.MediaItem(description, MediaBrowserCompat.MediaItem.FLAG_PLAYABLE));
            }
        }

        return items;
    }

    /**
     * Compares media IDs, which are stream base URLs, against the cached station list and returns
     * the first match. When nothing matches it returns 0, which is also the index of the first
     * station.
     */
    public int indexOf(MediaMetadataCompat metadata) {
        for (int i = 0; i < stationMetadata.size(); i++) {
            if (metadata.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID).equals(stationMetadata.get(i)
                    .getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID))) {
                return i;
            }
        }

        return 0;
    }

    /**
     * items is null when loadDisplayItems was given null data.
     */
    public interface MediaItemsCallback {
        void onItemsLoaded(List<MediaBrowserCompat.MediaItem> items);
    }

    /**
     * items is null when loadQueue was given null info.
     */
    public interface QueueCallback {
        void onQueueLoaded(List<MediaSessionCompat.QueueItem> items);
    }

    /**
     * Called once per loadAllStations request.
     */
    public interface StationsCallback {
        void onStationsLoaded(List<MediaBrowserCompat.MediaItem> items);
    }
}
