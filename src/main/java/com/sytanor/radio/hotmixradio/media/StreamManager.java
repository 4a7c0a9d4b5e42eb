/*
 * Coordinates radio playback for the whole process through one lazily created instance. It picks
 * the station (saved through AppPreferences), downloads that station's feed on a background
 * AsyncTask, turns the result into DisplayData and a StreamItem, and starts the stream either
 * through StreamService's static send methods or, while casting, through a CastActivity. Player
 * metadata comes back in through onMetadata, and a song-change marker there schedules a delayed
 * refetch of the feed for the new song id. State, progress and display data reach each registered
 * StreamListener through runnables posted to the main thread. buildStreamUrl is a separate static
 * helper that adds subscription, location, device and consent query parameters to a stream
 * address.
 */
package com.sytanor.radio.hotmixradio.media;

import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager;
import com.sytanor.radio.hotmixradio.CastActivity;
import com.sytanor.radio.hotmixradio.RadioApplication;
import com.sytanor.radio.hotmixradio.model.player.DisplayData;
import com.sytanor.radio.hotmixradio.model.player.Song;
import com.sytanor.radio.hotmixradio.model.player.StationInfo;
import com.sytanor.radio.hotmixradio.model.player.StreamItem;
import com.sytanor.radio.hotmixradio.network.HttpUtils;
import com.sytanor.radio.hotmixradio.services.StreamService;
import com.sytanor.radio.hotmixradio.util.LogUtils;
import com.sytanor.radio.hotmixradio.billing.SubscriptionManager;

import io.didomi.sdk.Didomi;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Process-wide singleton that holds the selected station, the stream state, the current StreamItem
 * and DisplayData, and the listeners. By the checks in this class, STATE_STREAMING is playing and
 * STATE_IDLE is stopped.
 */
public class StreamManager {

    /**
     * Set once by getInstance and then reused for the life of the process.
     */
    private static StreamManager instance;

    /**
     * Only the latitude is tested, and exactly 0 means "no location", which matches the "0"
     * default of AppPreferences.getCoordinates. {0.0, 2.35} returns false, so buildStreamUrl adds
     * no lat or lon.
     */
    private static boolean hasLocation(double[] coordinates) {
        return coordinates[0] != 0;
    }

    /**
     * Both maximums are read once from AudioManager in the constructor.
     */
    private final int maxAlarmVolume;
    private final int maxMusicVolume;

    private int currentStation;
    /**
     * Incremented by acquireStream and decremented by releaseStream; isStreamRequested reports
     * whether it is above zero.
     */
    private int requestCount = 0;
    private int streamState;

    /**
     * At most one feed download is kept; fetchStation cancels and replaces it.
     */
    private StationFetchTask fetchTask;

    /**
     * Holds the song id from the last "S" metadata event; refreshCurrentSong reuses it and
     * restartStream clears it.
     */
    private String lastSongId;

    /**
     * Null until a feed has been applied for the current station; while it is null, startPlayback
     * downloads the feed first.
     */
    private StreamItem streamItem;
    private DisplayData displayData;
    private List<StreamListener> listeners = new ArrayList<>();
    /**
     * Every dispatch method posts here, so listeners are called on the main thread whatever thread
     * reported the event.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Starts from the cast connection state when the singleton is built; afterwards only
     * setCastEnabled changes it.
     */
    private boolean castEnabled = VideoCastManager.getInstance().isConnected();

    public int getCurrentStation() {
        return currentStation;
    }

    public int getMaxMusicVolume() {
        return maxMusicVolume;
    }

    public boolean isCastEnabled() {
        return castEnabled;
    }

    private List<StreamListener> getListeners() {
        return listeners;
    }


    /**
     * The unsynchronized null check skips locking once the instance exists. The second check
     * inside the lock stops two threads that both saw null from building two instances.
     */
    public static StreamManager getInstance() {
        if (instance == null)
            synchronized (StreamManager.class) {
                if (instance == null) {
                    instance = new StreamManager();
                }
            }

        return instance;
    }

    /**
     * Restores the last saved station so playback resumes on it; if nothing was saved, this is
     * station 0.
     */
    private StreamManager() {
        AudioManager audioManager = (AudioManager) RadioApplication.getAppContext().getSystemService(Context.AUDIO_SERVICE);
        maxAlarmVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM);
        maxMusicVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        LogUtils.logDebug("StreamManager", "Audio max alarm: " + maxAlarmVolume);
        LogUtils.logDebug("StreamManager", "Audio max music: " + maxMusicVolume);

        currentStation = AppPreferences.getLastSelectedStation();
    }

    /**
     * An index outside the configured station list is logged and ignored. A valid index is saved,
     * and the stream restarts when the station differs or nothing is streaming. Example: with 5
     * stations, 5 is rejected, and choosing 2 while 2 already streams only saves it again.
     */
    public void setStation(Context context, int station) {
        boolean stationChanged = false;
        if (station >= 0 && station < ConfigManager.getInstance().getStations().size()) {
            if (currentStation != station) {
                stationChanged = true;
            }
            AppPreferences.setLastSelectedStation(station);
            currentStation = station;

            if (streamState != StreamService.STATE_STREAMING || stationChanged) {
                restartStream(context);
            }
        } else {
            LogUtils.logError("StreamManager", "Error setStation index: " + station);
        }
    }

    /**
     * Turning cast on asks StreamService to destroy itself when a context is given; turning it off
     * only clears the flag.
     */
    public void setCastEnabled(boolean castEnabled, Context context) {
        this.castEnabled = castEnabled;
        if (castEnabled)
            if (context != null) {
                StreamService.sendDestroy(context);
            }
    }

    /**
     * The new listener is brought up to date at once with the current state and, when present, the
     * display data. These first calls run on the caller's thread, not through mainHandler.
     */
    public void addListener(StreamListener listener) {
        listeners.add(listener);
        listener.onStateChanged(streamState);

        if (displayData != null)
            listener.onDisplayDataChanged(displayData);
    }

    public void removeListener(StreamListener listener) {
        listeners.remove(listener);
    }

    /**
     * Passes no context, so the download only refreshes display data and starts no playback. It
     * uses the last song id when one exists, and it does not replace a running download whose
     * context is still alive.
     */
    public void refreshCurrentSong() {
        fetchStation(null, lastSongId, false, 0);
    }

    /**
     * Reference count of callers wanting the stream. The notification is shown only while the
     * count is zero (no player screen shows the stream) and the state is not STATE_IDLE.
     */
    public void acquireStream(Context context) {
        // Example: with the stream playing, a screen calling acquireStream raises the count from 0
        // to 1 and hides the notification, and its matching releaseStream returns it to 0 and
        // shows it again. While casting, only the count changes.
        requestCount++;
        if (!castEnabled)
            StreamService.sendNotificationState(context, requestCount == 0 && streamState != StreamService.STATE_IDLE);
    }

    public void releaseStream(Context context) {
        requestCount--;

        if (!castEnabled)
            StreamService.sendNotificationState(context, requestCount == 0 && streamState != StreamService.STATE_IDLE);
    }

    /**
     * The field changes at once, but listeners hear of it later, when the posted runnable runs on
     * the main thread.
     */
    public void setStreamState(int streamState) {
        LogUtils.logDebug("StreamManager", "New state=" + streamState);

        this.streamState = streamState;

        dispatchStreamState(streamState);
    }

    public boolean isStreamRequested() {
        return requestCount > 0;
    }

    public boolean isPlaying() {
        return streamState == StreamService.STATE_STREAMING;
    }

    public void notifyStarted() {
        dispatchStarted();
    }

    public void notifyStopped() {
        dispatchStopped();
    }

    /**
     * Clearing streamItem forces startPlayback to download the feed again for currentStation, so a
     * station change never plays the previous item. Clearing lastSongId makes a later
     * refreshCurrentSong use the fallback feed address.
     */
    public void restartStream(Context context) {
        streamItem = null;
        lastSongId = null;
        startPlayback(context, true);
    }

    public int getStreamState() {
        return streamState;
    }

    /**
     * Takes the same path as restartStream's playback but with playWhenReady false, so it calls
     * sendStartPlayback instead of sendRestart and keeps any existing streamItem.
     */
    public void playInBackground(Context context) {
        startPlayback(context, false);
    }

    /**
     * @param context - must be a CastActivity when casting
     */
    public void startPlayback(Context context, boolean playWhenReady) {
        // Without a streamItem the feed is downloaded first. Once the item exists, applyStation
        // calls back into this method with the same context, provided that context is still
        // reachable.
        if (streamItem != null) {
            if (castEnabled) {
                if (context instanceof CastActivity) {
                    // Casting uses the third stream URL, so the item's URL list needs at least
                    // three entries or get(2) throws IndexOutOfBoundsException.
                    boolean mediaInfoCreated = ((CastActivity) context).castMedia(streamItem.getStreamUrls().get(2), streamItem.getLogo(), streamItem.getStationName());
                    LogUtils.logDebug("StreamManager", "mediaInfoCreated success: " + mediaInfoCreated + ", url: " + streamItem.getStreamUrls().get(2));
                } else {
                    LogUtils.logError("StreamManager", "context is not CastActivity");
                }
            } else {
                if (playWhenReady) {
                    StreamService.sendRestart(context, streamItem);
                } else {
                    StreamService.sendStartPlayback(context, streamItem);
                }
            }
        } else {
            fetchStation(context, null, playWhenReady, 0);
        }
    }

    /**
     * When casting, a context that is not a CastActivity leaves playback untouched. With a
     * CastActivity, the cast stops and streamState is set directly, with no listener dispatch.
     */
    public void stopPlayback(Context context, Boolean stopByTimer) {
        if (castEnabled) {
            if (context instanceof CastActivity) {
                ((CastActivity) context).stopCast();
                streamState = StreamService.STATE_IDLE;
            }
        } else {
            StreamService.sendSleepTimerOrStop(context, stopByTimer);
        }
    }

    public void notifyProgress(int progress) {
        dispatchProgress(progress);
    }

    /**
     * Each dispatch method reads the listener list when the posted runnable runs, not when it is
     * posted. A listener added in between also receives the event, and one removed in between does
     * not.
     */
    private void dispatchStarted() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Iterator<StreamListener> iterator = StreamManager.getInstance().getListeners().iterator(); iterator.hasNext(); ) {
                    StreamListener listener = iterator.next();
                    listener.onStarted();
                }
            }
        });
    }

    private void dispatchStopped() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Iterator<StreamListener> iterator = StreamManager.getInstance().getListeners().iterator(); iterator.hasNext(); ) {
                    StreamListener listener = iterator.next();
                    listener.onStopped();
                }
            }
        });
    }

    private void dispatchStreamState(final int state) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Iterator<StreamListener> iterator = StreamManager.getInstance().getListeners().iterator(); iterator.hasNext(); ) {
                    StreamListener listener = iterator.next();
                    listener.onStateChanged(state);
                }
            }
        });
    }

    public void dispatchProgress(final int progress) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Iterator<StreamListener> iterator = StreamManager.getInstance().getListeners().iterator(); iterator.hasNext(); ) {
                    StreamListener listener = iterator.next();
                    listener.onProgress(progress);
                }
            }
        });
    }

    private void dispatchDisplayData(final DisplayData data) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Iterator<StreamListener> iterator = StreamManager.getInstance().getListeners().iterator(); iterator.hasNext(); ) {
                    StreamListener listener = iterator.next();
                    listener.onDisplayDataChanged(data);
                }
            }
        });
    }

    /**
     * Example: a metadata refresh, which carries no context, that arrives while a playback
     * download with a live context is running is dropped. The running download keeps its play flag
     * and its context.
     */
    private void fetchStation(@Nullable Context context, String songId, boolean play, long delay) {
        // A running task with a live context is kept unless a new context is given
        if (fetchTask == null || !fetchTask.isNotFinished() || !fetchTask.isContextAlive() || context != null) {
            // cancel(true) also interrupts a task still in its delay sleep, which then returns
            // null; the replacement task uses currentStation as it is at this moment.
            if (fetchTask != null)
                fetchTask.cancel(true);

            fetchTask = StationFetchTask.start(context, play, delay, currentStation, songId);
        }
    }

    /**
     * Runs on the main thread from onPostExecute. Each song fills the first matching slot among
     * current, next and previous, in that order of checks, and a later song with the same flag
     * overwrites an earlier one. The station name is upper-cased with the default locale.
     */
    private void applyStation(@NonNull StationInfo info, @Nullable Context context, boolean play) {
        DisplayData data = new DisplayData();

        data.setStationName(info.getRadioname().toUpperCase(Locale.getDefault()));
        data.setSlogan(info.getSlogan());
        data.setUrl(info.getUrl());

        for (Song song : info.getSongs()) {
            if (song.isCurrent()) {
                data.setCurrent(song);
            } else if (song.isNext()) {
                data.setNext(song);
            } else if (song.isPrevious()) {
                data.setPrevious(song);
            }
        }

        displayData = data;
        streamItem = new StreamItem(data, info);

        // Playback starts only when a context survived the download; the display data is
        // dispatched either way.
        if (context != null)
            startPlayback(context, play);

        dispatchDisplayData(data);
    }

    public void onMetadata(Map<String, String> metadata) {

        // The "title" entry wins over "StreamTitle"; a map with neither is ignored.
        if (metadata.containsKey("title")) {
            parseMetadata(metadata.get("title"));
        } else {
            if (metadata.containsKey("StreamTitle")) {
                parseMetadata(metadata.get("StreamTitle"));
            }
        }
    }

    /**
     * Metadata is a "||"-separated list: the last token is the type,
     * the one before it the song id.
     */
    private void parseMetadata(String metadata) {
        if (!metadata.isEmpty()) {
            // StringTokenizer treats each '|' as its own delimiter and drops empty tokens, so "||"
            // and "|" split alike. Example: "Artist - Title||1234||S" gives [Artist - Title, 1234,
            // S], and its last token S leads to a feed download for id 1234 after 7000 ms.
            StringTokenizer st = new StringTokenizer(metadata, "||");
            List<String> songList = new ArrayList<>();

            String token = "";

            while (st.hasMoreElements()) {
                token = (String) st.nextElement();
                token = token.trim();
                songList.add(token);
            }

            // With only one token, such as "S", no id is available: playId stays null, lastSongId
            // keeps its old value, and the delayed download uses the fallback feed address.
            if (token.compareToIgnoreCase("S") == 0) {
                String playId = null;
                if (songList.size() >= 2) {
                    playId = songList.get(songList.size() - 2);
                    lastSongId = playId;
                }

                fetchStation(null, playId, false, 7000);
            } else if (token.compareToIgnoreCase("A") != 0) {
                if (token.compareToIgnoreCase("P") != 0) {
                    if (token.compareToIgnoreCase("N") == 0) {
                        DisplayData data = new DisplayData();
                        data.setNextSong(true);

                        dispatchDisplayData(data);
                    }
                }
            }
        }
    }

    /**
     * Calls from the dispatch methods arrive on the main thread; addListener's initial calls
     * arrive on whichever thread registers the listener.
     */
    public interface StreamListener {
        void onStarted();

        void onStopped();

        void onStateChanged(int state);

        void onProgress(int progress);

        void onDisplayDataChanged(DisplayData data);
    }

    /**
     * Static, so it holds no reference to StreamManager, and the context is weakly held so a
     * pending download does not keep it alive. Arguments travel as strings in the order song id,
     * station index, delay.
     */
    private static class StationFetchTask extends AsyncTask<String, Void, StationInfo> {

        @Override
        protected StationInfo doInBackground(String... params) {
            // params[0] is null when no song id was given, which selects the fallback address
            // below.
            String songId = params[0];
            int index = Integer.parseInt(params[1]);
            long delay = Long.parseLong(params[2]);

            if (index >= 0) {
                try {
                    // A cancel(true) during this sleep interrupts it; the InterruptedException is
                    // caught below and the task returns null.
                    if (delay != 0)
                        Thread.sleep(delay);

                    if (isCancelled())
                        return null;

                    String feedUrl;

                    // Without a song id the station's fallback feed is used; otherwise the first
                    // "<<SONG_ID>>" in the base address is replaced by the id.
                    if (songId == null || songId.isEmpty()) {
                        feedUrl = ConfigManager.getInstance().getStations().get(index).getStreamUrl().getFallback();
                    } else {
                        feedUrl = ConfigManager.getInstance().getStations().get(index).getStreamUrl().getBase().replaceFirst("<<SONG_ID>>", songId);
                    }

                    LogUtils.logDebug("StreamManager", "FeedUrl=" + feedUrl);
                    // Any failure here, whether network, parsing or a bad station index, is logged
                    // and ends in null, which onPostExecute ignores.
                    return HttpUtils.fetchJson(StationInfo.class, feedUrl);
                } catch (Exception ex) {
                    String errorMessage = "AsyncFetchData doInBackground: " + ex;
                    LogUtils.logError("StreamManager", errorMessage);
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(StationInfo stationRadio) {
            // finished is set even for a null or cancelled-check result, so the next fetchStation
            // starts a new task.
            if (!isCancelled()) {
                if (stationRadio != null) {
                    StreamManager.getInstance().applyStation(stationRadio, contextRef.get(), playWhenReady);
                }
            }
            finished = true;
        }

        /**
         * The execute arguments must stay in the order doInBackground reads them.
         */
        public static StationFetchTask start(@Nullable Context context, boolean play, long delay, int currentStation, String lastSongId) {
            StationFetchTask task = new StationFetchTask(context, play);
            task.execute(lastSongId, String.valueOf(currentStation), String.valueOf(delay));

            return task;
        }

        private boolean finished;
        private final WeakReference<Context> contextRef;
        private final boolean playWhenReady;

        private StationFetchTask(@Nullable Context context, boolean playWhenReady) {
            this.contextRef = new WeakReference<Context>(context);
            this.playWhenReady = playWhenReady;
        }

        public boolean isNotFinished() {
            return !finished;
        }

        public boolean isContextAlive() {
            return contextRef.get() != null;
        }
    }

    /**
     * Returns the address with query parameters appended in a fixed order. For a subscriber, the
     * plain streaming host is first swapped for the premium https host and the subscription
     * parameters are added. Example: without a subscription and with {0.0, 0.0}, only from,
     * domain, bundleId, deviceid, userref, gdpr, gdpr_consent, lang, dmpenabled and us_privacy are
     * added.
     */
    public static String buildStreamUrl(String streamUrl, double[] coordinates) {
        if (SubscriptionManager.getInstance().isSubscribed()) {
            streamUrl = streamUrl.replaceFirst("http://streaming.stream-host.example", "https://premium.stream-host.example");
        }
        Uri.Builder uriBuilder = Uri.parse(streamUrl).buildUpon();


        if (SubscriptionManager.getInstance().isSubscribed()) {
            String payload = SubscriptionManager.getInstance().getPayload();
            if (!TextUtils.isEmpty(payload)) {
                uriBuilder.appendQueryParameter("email", payload);
            }

            uriBuilder.appendQueryParameter("expire", String.valueOf(SubscriptionManager.getInstance().getExpiryInSeconds()));

            if (SubscriptionManager.getInstance().getSku() != null) {
                uriBuilder.appendQueryParameter("tokenAndroid", SubscriptionManager.getInstance().getSku());
            }


        }

        uriBuilder.appendQueryParameter("from", "sampleandroidapp");


        if (hasLocation(coordinates)) {
            uriBuilder.appendQueryParameter("lat", String.valueOf(coordinates[0]));
            uriBuilder.appendQueryParameter("lon", String.valueOf(coordinates[1]));
        }

        uriBuilder.appendQueryParameter("domain", "stream-host.example");
        uriBuilder.appendQueryParameter("bundleId", RadioApplication.getAppContext().getPackageName());
        uriBuilder.appendQueryParameter("deviceid", AppPreferences.getAdsRegId());
        // deviceid and userref both carry the same ads registration id.
        uriBuilder.appendQueryParameter("userref", AppPreferences.getAdsRegId());


        try {
            // If the consent SDK is not ready yet, the exception is caught and gdpr is sent as 0.
            uriBuilder.appendQueryParameter("gdpr", Didomi.getInstance().isConsentRequired() ? "1" : "0");
        } catch (io.didomi.sdk.exceptions.DidomiNotReadyException e) {
            e.printStackTrace();
            uriBuilder.appendQueryParameter("gdpr", "0");
        }

        uriBuilder.appendQueryParameter("gdpr_consent", AppPreferences.getIabTcString());
        // lang holds the default locale's country code, not its language: a fr_FR locale sends FR.
        uriBuilder.appendQueryParameter("lang", Locale.getDefault().getCountry());
        uriBuilder.appendQueryParameter("dmpenabled", "1");
        uriBuilder.appendQueryParameter("us_privacy", "1---");

        return uriBuilder.build().toString();
    }
}
