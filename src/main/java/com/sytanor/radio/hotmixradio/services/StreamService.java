/*
 * Plays a radio stream through one shared MultiPlayer and reports its state to the StreamManager
 * singleton, driven by command intents that the static send helpers build. onStartCommand refills
 * the retry budget and routes each command to startPlayer, stopPlayer, togglePlayback, the
 * notification or stopSelf. The player callbacks move playerState from PLEASE_WAIT to STREAMING
 * and back to IDLE, pushing each change to the manager and the notification. Audio focus, headset
 * unplug and network receivers feed the same start and stop paths. savedState remembers a stream
 * that was playing when the network dropped, so onConnected or playerStopped can resume it, and
 * wake and Wi-Fi locks are held while the foreground notification is shown.
 */
package com.sytanor.radio.hotmixradio.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;

import com.sytanor.radio.hotmixradio.RadioApplication;
import com.sytanor.radio.hotmixradio.media.AppPreferences;
import com.sytanor.radio.hotmixradio.media.NetworkUtils;
import com.sytanor.radio.hotmixradio.media.NotificationFactory;
import com.sytanor.radio.hotmixradio.media.StreamManager;
import com.sytanor.radio.hotmixradio.util.AppUtils;
import com.sytanor.radio.hotmixradio.util.LogUtils;
import com.sytanor.radio.hotmixradio.model.player.DisplayData;
import com.sytanor.radio.hotmixradio.model.player.StreamItem;
import com.sytanor.radio.hotmixradio.receivers.NetworkStateReceiver;
import com.spoledge.aacdecoder.MultiPlayer;
import com.spoledge.aacdecoder.PlayerCallback;

import java.net.ConnectException;
import java.util.Map;

/**
 * Started-only service whose playback state lives in playerState, savedState, restartPending and
 * retriesLeft, which are changed both by commands and by player callbacks.
 */
@SuppressWarnings("all")
public class StreamService extends Service implements PlayerCallback, NetworkStateReceiver.NetworkStateListener {


    /**
     * Static, so every instance of the service shares one player; getPlayer creates it on demand
     * and releaseService drops it.
     */
    private static MultiPlayer player;
    /**
     * True from onCreate until releaseService runs in onDestroy; sendNotificationState and
     * sendDestroyIfIdle check it so they do not start a service only to hide or destroy it.
     */
    private static boolean serviceRunning = false;
    private AudioManager audioManager;
    private boolean notificationVisible;

    /**
     * Set when focus is lost while STREAMING and cleared on the next focus gain, so only a stream
     * that was actually playing is resumed.
     */
    private boolean resumeOnFocus;
    private StreamManager playbackManager;

    private WifiManager.WifiLock wifiLock;
    private PowerManager.WakeLock wakeLock;

    private StreamItem streamItem;
    private DisplayData displayData;

    /**
     * Budget of automatic restarts after player exceptions other than ConnectException; each
     * command refills it to 10, and stop, sleep-timer and release set it to 0.
     */
    private int retriesLeft;


    /**
     * Define audio focus Listener  events.
     */
    private AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {

            // Online, the loss or gain is reported to the manager through notifyStopped or
            // notifyStarted; offline, the player is stopped or started here directly. Focus
            // changes not listed in the switch have no effect.
            boolean isConnected = AppUtils.isNetworkAvailable();
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_LOSS:
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    // PLEASE_WAIT (buffering) does not count, so a stream lost during buffering is
                    // not resumed on gain.
                    if (playerState == STATE_STREAMING) {
                        resumeOnFocus = true;
                    }
                    if(isConnected) {
                        playbackManager.notifyStopped();
                    }else {
                        stopPlayer();
                    }
                    break;
                case AudioManager.AUDIOFOCUS_GAIN:
                    if (resumeOnFocus) {
                        if(isConnected) {
                            playbackManager.notifyStarted();
                        }else{
                            startPlayer();
                        }
                        resumeOnFocus = false;
                    }
                    break;
            }
        }
    };
    /**
     * Receive broadcasts regarding audio plug recceiver and send events.
     */
    private final IntentFilter headsetFilter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
    private final BroadcastReceiver headsetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A state extra of 0 means the headset was unplugged; a missing value reads as -1 and
            // is ignored, as is any unplug while the player is IDLE.
            if (intent.hasExtra("state")) {
                if (playerState != STATE_IDLE) {
                    if (intent.getIntExtra("state", -1) == 0) {
                        playbackManager.stopPlayback(context, false);
                    }
                }
            }
        }
    };

    /**
     * Holds one of the STATE_ constants or PLEASE_WAIT; savedState is a copy taken by
     * onDisconnected, and restartPending makes playerStopped start the player again after
     * togglePlayback stops it.
     */
    private int playerState = STATE_IDLE;
    private int savedState = STATE_IDLE;
    private boolean restartPending = false;
    /**
     * Only display data changes are handled; the other manager events are deliberately empty.
     */
    private final StreamManager.StreamListener displayDataListener = new StreamManager.StreamListener() {

        @Override
        public void onStarted() {
        }

        @Override
        public void onStopped() {
        }

        @Override
        public void onProgress(int progress) {
        }

        @Override
        public void onStateChanged(int state) {
        }

        @Override
        public void onDisplayDataChanged(DisplayData data) {
            // A next-song update has no song: the notification keeps the current one.
            if (data.isNextSong()) return;
            displayData = data;
            LogUtils.logDebug(TAG, "Display data: " + data.getCurrent().toString());
            updateNotification();
        }

    };
    /**
     * The same id is used by startForeground and notify, so an update replaces the foreground
     * notification instead of adding a second one.
     */
    private int mNotificationId = 112233;


    @Override
    public void onCreate() {
        super.onCreate();
        serviceRunning = true;
        audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        playbackManager = StreamManager.getInstance();


        /**
         * Create Media Locks
         */
        WifiManager wm = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // The locks are only created here; acquireLocks takes them when the notification is shown,
        // and releaseLocks frees them when it is cancelled.
        wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "wifi_lock");
        wakeLock = ((PowerManager) this.getSystemService(Context.POWER_SERVICE))
                        .newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "cpu_lock");

        // Each receiver and listener registered in onCreate is removed in onDestroy; the two lists
        // must stay in step.
        this.registerReceiver(headsetReceiver, headsetFilter);
        /**
         * Listen for state changes
         */
        playbackManager.addListener(displayDataListener);

        networkReceiver = new NetworkStateReceiver();
        networkReceiver.addListener(this);
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the player and cancels the notification before the receivers are removed.
        releaseService();
        // Pairs with requestAudioFocus in startPlayer, so focus changes no longer reach this service.
        audioManager.abandonAudioFocus(audioFocusListener);
        this.unregisterReceiver(headsetReceiver);
        this.unregisterReceiver(networkReceiver);
        playbackManager.removeListener(displayDataListener);

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent carries no command, so nothing is run and the default start result is
        // returned.
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }
        // A missing command extra gives -1, which matches no case and is logged as "unknown(-1)".
        int command = intent.getIntExtra(STREAM_PLAYER_COMMAND, -1);
        LogUtils.logInfo(TAG, "Command=" + commandName(command));

        // Runs for every command, even a notification check; STOP and SLEEP_TIMER then set it back
        // to 0, so no exception-driven restart follows them.
        resetRetries();
        switch (command) {
            case START:
                // The item extra is optional; without it, or with a null item, the previous
                // streamItem is played.
                if(intent.hasExtra(STREAM_ITEM)) {
                    StreamItem newItem = (StreamItem) intent.getSerializableExtra(STREAM_ITEM);
                    setStreamItem(newItem);
                }
                startPlayer();
                break;

            case STOP:
                retriesLeft = 0;
                stopPlayer();
                break;

            case RESTART:
                if(intent.hasExtra(STREAM_ITEM)) {
                    StreamItem newItem = (StreamItem) intent.getSerializableExtra(STREAM_ITEM);
                    setStreamItem(newItem);
                }
                togglePlayback();
            break;

            case NOTIFICATION_CHECK:
                if (intent.hasExtra(NOTIFICATION_CONDITION)) {
                    setNotificationVisible(intent.getBooleanExtra(NOTIFICATION_CONDITION, true));
                }
                break;

            // onDestroy runs after stopSelf and releases the player, the notification and the
            // receivers.
            case DESTROY_SERVICE:
                stopSelf(); // Kills service
                break;

            case DESTROY_SERVICE_IF_IDLE:
                // PLEASE_WAIT is not STREAMING, so a service that is still buffering is stopped
                // too.
                if (playerState != STATE_STREAMING) {
                    stopSelf(); // Kills service
                }
                break;

            case SLEEP_TIMER:
                retriesLeft = 0;
                stopForSleepTimer(STATE_STOPPED);
                break;
        }

        //call the superclass
        return super.onStartCommand(intent, flags, startId);

    }

    /**
     * Needs audio focus and an IDLE state; nothing changes state here, because playerStarted and
     * playerAudioTrackCreated report progress once playAsync begins.
     */
    private synchronized void startPlayer() {
        if (requestAudioFocus()) {
            if (playerState == STATE_IDLE) {
                LogUtils.logDebug(TAG, "Start Player Called.");

                if (streamItem != null && streamItem.getStreamUrls() != null && streamItem.getStreamUrls().size()>0) {
                    // Used as the index into the URL list. For example, a stored quality of 2
                    // becomes 1 under network category 2 and 0 under category 1; if
                    // getConnectionType is not 1, the stored value is used unchanged.
                    int quality = AppPreferences.getStreamQuality();
                    if (AppUtils.getConnectionType(this) == 1) {
                        switch (AppUtils.getNetworkTypeCategory(this)) {
                            case 2:
                                // 3G: cap the quality
                                if (quality > 1) {
                                    quality = 1;
                                }
                                LogUtils.logDebug(TAG, "3G connection, playing quality=" + quality);
                                break;
                            case 1:
                                // 2G or unknown: lowest quality
                                quality = 0;
                                LogUtils.logDebug(TAG, "2G connection (or unknown), playing low quality...");
                                break;
                        }
                    }
                    // The list must hold an entry at every quality index that can be selected,
                    // with index 0 being the lowest quality.
                    String streamUrl = streamItem.getStreamUrls().get(quality);


                    LogUtils.logDebug(TAG, "Stream url:  " + streamUrl);

                    try {
                        // Stops any earlier stream on the shared player first; a failing stop is
                        // only printed, so it cannot block the new playback.
                        getPlayer().stop();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    // Asynchronous: failures arrive later in playerException, and the end of
                    // playback arrives in playerStopped.
                    getPlayer().playAsync(streamUrl);

                } else {
                    LogUtils.logError(TAG, "Stream Item not set.");
                }
            } else {
                LogUtils.logError(TAG, "Stream State error.");
            }
        } else {
            LogUtils.logError(TAG, "Cannot get audio focus.");
        }
    }

    /**
     * getPlayer creates a player if none exists, so this path can construct one before checking
     * the state.
     */
    private synchronized void stopPlayer() {
        if (getPlayer() != null) {
            if (playerState != STATE_IDLE) {
                // Reset before the stop, so the resume check in playerStopped does not start a
                // stream the user stopped.
                savedState = STATE_IDLE;
                try {
                    getPlayer().stop();
                }catch (Exception e){
                    e.printStackTrace();
                }
                // Set to IDLE right after the stop call, so the later playerStopped sees IDLE and
                // does not report the stop a second time.
                playerState = STATE_IDLE;
                LogUtils.logDebug(TAG, "Stop state=" + playerState);
                playbackManager.setStreamState(playerState);
                refreshNotification();
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Controlled only through startService intents, so binding is refused.
        return null; // No binding
    }

    @Override
    public void playerStarted() {
        // Marks buffering only; the notification waits for playerAudioTrackCreated or a stop.
        playerState = PLEASE_WAIT;
        LogUtils.logDebug(TAG, "Player buffering Player state = " + playerState);

        playbackManager.setStreamState(playerState);

    }

    @Override
    public void playerPCMFeedBuffer(boolean isPlaying, int audioBufferSizeMs, int audioBufferCapacityMs) {
        // Only logs while the buffer is not playing; the buffer sizes are unused.
        if (!isPlaying) {
            LogUtils.logDebug(TAG, "Stream data is being buffered." );
        }
    }

    @Override
    public synchronized void playerStopped(int playedMs) {

        // Still STREAMING or PLEASE_WAIT means the stream ended or dropped by itself: stopPlayer and
        // stopForSleepTimer, which hold the same lock, set the state and told playbackManager.
        boolean endedByItself = playerState == STATE_STREAMING || playerState == PLEASE_WAIT;
        playerState = STATE_IDLE;
        if (endedByItself) {
            playbackManager.setStreamState(playerState);
            refreshNotification();
        }
        // Reached after togglePlayback: stopPlayer already set IDLE, so startPlayer passes its
        // state check and plays the current streamItem.
        if (restartPending) {
            restartPending = false;
            startPlayer();
        }

        // A stop that happens while offline leaves savedState as STREAMING (onDisconnected copies
        // it), so playback resumes here once the network is back. stopPlayer and stopForSleepTimer
        // reset savedState to IDLE before they stop the player, so such a stop is not resumed.
        if(AppUtils.isNetworkAvailable()){
            if(savedState == STATE_STREAMING){
                startPlayer();
            }
        }
    }

    @Override
    public void playerException(Throwable t) {

        // A refused connection goes straight to IDLE, with no retry and no notification refresh.
        // Any other error spends one retry, so at most 10 follow one command; startPlayer only
        // plays again if playerState is IDLE at that moment.
        if (t instanceof ConnectException) {
            playerState = STATE_IDLE;
            playbackManager.setStreamState(playerState);
        } else {
            LogUtils.logError(TAG, "Player Exception state=" + playerState + ", e:" + t);
            if (retriesLeft > 0) {
                retriesLeft -= 1;
                startPlayer();
            }
        }
    }

    @Override
    public void playerMetadata(Map<String, String> metaData) {

        LogUtils.logDebug(TAG, "START: ********** playerMetadata **********");
        // Each key and value is logged, then the whole map goes to the manager, which may deliver
        // it back as display data.
        for (Map.Entry<String, String> stringStringEntry : metaData.entrySet()) {
            LogUtils.logDebug(TAG, stringStringEntry.getKey() + " = " + stringStringEntry.getValue());
        }
        LogUtils.logDebug(TAG, "END: ********** playerMetadata **********");

        playbackManager.onMetadata(metaData);
    }



    @Override
    public void playerAudioTrackCreated(AudioTrack audioTrack) {
        LogUtils.logDebug(TAG, "Stream playerAudioTrackCreated.");
        // A created audio track is the first sign of real playback, so this is the only place that
        // sets STREAMING.
        playerState = STATE_STREAMING;
        LogUtils.logDebug(TAG, "Player started Player state = " + playerState);

        playbackManager.setStreamState(playerState);
        refreshNotification();

    }



    public void setNotificationVisible(boolean visible) {
        LogUtils.logInfo(TAG, "Notification Visibility condition=" + visible);
        // Showing the notification makes the service foreground and takes the locks; hiding it
        // leaves foreground and releases them.
        if (visible) {
            LogUtils.logInfo(TAG, "Notification created");
            startForegroundNotification();
        } else {
            cancelNotification();
        }
    }

    private void startForegroundNotification() {
        LogUtils.logInfo(TAG, "Creating notification...");

        notificationVisible = true;

        /**
         * Required for API 26
         */
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // Notification channels exist only from API 26 on; the channel is created again on each
        // call with the same id.
        if(notificationManager!=null&& Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, importance);
            // Configure the notification channel.
            notificationChannel.setDescription(CHANNEL_DESCRIPTION);

            notificationManager.createNotificationChannel(notificationChannel);

        }

        // Shows as playing for any state but IDLE, so PLEASE_WAIT and STATE_STOPPED also count.
        startForeground(mNotificationId, NotificationFactory.buildNotification(StreamService.this,
                displayData, (playerState!=STATE_IDLE), CHANNEL_ID));
        acquireLocks();
    }


    public void updateNotification() {
        // While hidden, only displayData is kept, and the next startForegroundNotification builds
        // from it.
        if (notificationVisible) {
            LogUtils.logDebug(TAG, "Update notification called..." );
            Notification updatedNotification = NotificationFactory.buildNotification(StreamService.this,
                    displayData, (playerState!=STATE_IDLE), CHANNEL_ID);
            NotificationManager manager =
                    (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            if(manager!=null){
                manager.notify(mNotificationId, updatedNotification);
            }
        }
    }



    /**
     * Lazily creates the shared player.
     */
    private MultiPlayer getPlayer() {
        if (player == null) {
            // This service is the PlayerCallback for all player events; the static player keeps
            // that reference until releaseService sets it to null.
            player = new MultiPlayer(this, 200, 2000);
            player.setUserAgent(RadioApplication.getAppDeviceId());
            // Metadata must be enabled for playerMetadata to be called.
            player.setResponseCodeCheckEnabled(false);
            player.setMetadataEnabled(true);
        }
        return player;
    }

    private void acquireLocks() {
        // Wake locks count each acquire by default; the isHeld guards keep the count at one, so
        // the single release in releaseLocks frees them.
        if (!wakeLock.isHeld()) {
            wakeLock.acquire();
        }

        if (!wifiLock.isHeld()) {
            wifiLock.acquire();
        }
    }

    private void releaseLocks() {
        // release throws when the lock is not held, for example when no notification was ever
        // shown; the error is logged so the Wi-Fi lock is still released.
        try {
            wakeLock.release();
        } catch (Exception e) {
            LogUtils.logError( TAG, "CPU lock not acquired." );
        }
        try {
            wifiLock.release();
        } catch (Exception e) {
            LogUtils.logError( TAG, "WIFI lock not acquired." );
        }
    }

    /**
     * Refreshes the notification.
     */
    private void refreshNotification() {
        // The notification is shown only while the manager reports no stream request, and hidden
        // while one is pending.
        setNotificationVisible(!playbackManager.isStreamRequested());
    }

    private void cancelNotification() {
        LogUtils.logInfo(TAG, "Notification canceled.");
        notificationVisible = false;
        // Passing true also removes the notification itself.
        stopForeground(true);
        releaseLocks();
    }

    private void releaseService() {
        // The budget is zeroed before stopping, so a late player exception cannot start a new
        // stream while the service shuts down.
        retriesLeft = 0;
        stopPlayer();
        cancelNotification();
        player = null;
        serviceRunning = false;
    }

    // STREAM CONTROL
    private boolean requestAudioFocus() {
        // Requests lasting focus on the music stream; later focus changes reach audioFocusListener
        // until onDestroy abandons it.
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED
                == audioManager.requestAudioFocus(audioFocusListener,
                AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }

    /**
     * Resets the retries.
     */
    private void resetRetries() {
        // Called at the start of every command, so the budget applies to one command.
        retriesLeft = 10;
    }

    /**
     * IDLE starts playback; STREAMING stops it and leaves playerStopped to restart it. PLEASE_WAIT
     * and STATE_STOPPED do nothing, so a restart sent during buffering is dropped.
     */
    private void togglePlayback() {
        if (playerState == STATE_IDLE) {
            startPlayer();
        } else if (playerState == STATE_STREAMING) {
            restartPending = true;
            stopPlayer();
        }
    }

    /**
     * Used only for logging; it must list the same codes as the command constants and the switch
     * in onStartCommand.
     */
    private static String commandName(final int command) {
        switch (command) {
            case START:
                return "start";
            case STOP:
                return "stop";
            case RESTART:
                return "restart";
            case NOTIFICATION_CHECK:
                return "check_notification";
            case DESTROY_SERVICE:
                return "destroy";
            case DESTROY_SERVICE_IF_IDLE:
                return "destroy_if_not_running";
            case SLEEP_TIMER:
                return "sleep_timer";
        }
        return "unknown(" + command + ")";
    }

    /**
     * The sleep timer passes STATE_STOPPED, which playerStopped does not treat as a self-ended
     * stream; it then sets IDLE without a second report.
     */
    private synchronized void stopForSleepTimer(int reason) {

        if (getPlayer() != null) {
            if (playerState != STATE_IDLE) {
                savedState = STATE_IDLE;
                try {
                    getPlayer().stop();
                }catch (Exception e){
                    e.printStackTrace();
                }
                // playerState takes the given reason, while the manager always receives
                // STATE_STOPPED. As in stopPlayer, savedState is reset first, so the stop is not resumed.
                playerState = reason;
                LogUtils.logDebug( TAG, "Stop state from sleep timer=" + reason );
                playbackManager.setStreamState(STATE_STOPPED);
                refreshNotification();
            }
        }
    }

    /**
     * A null item is logged and ignored, so the previous station stays selected.
     */
    private void setStreamItem(StreamItem streamItem) {
        if (streamItem != null) {
            LogUtils.logDebug( TAG, "Setting stream item for station="+ streamItem.getStationName() );
            this.streamItem = streamItem;
        }else{
            LogUtils.logError( TAG, "Setting stream item null." );
        }
    }

    @Override
    public void onConnected() {
        // Resumes only when the disconnect found the player STREAMING and it is not streaming now;
        // playerStopped offers the same resume once the player reports its stop.
        if(playerState != STATE_STREAMING) {
            if (savedState == STATE_STREAMING) {
                startPlayer();
            }
        }
    }

    @Override
    public void onDisconnected() {
        // Copied even when the state is IDLE, which also clears a resume left over from an earlier
        // disconnect.
        savedState = playerState;
    }




    // COMMANDS
    public static final String STREAM_PLAYER_COMMAND = "stream_player_command";
    public static final String STREAM_ITEM = "stream_item";
    public static final String NOTIFICATION_CONDITION = "notification_condition";
    public static final int START = 1;
    public static final int STOP = 2;
    public static final int NOTIFICATION_CHECK = 3;
    public static final int RESTART = 4;
    public static final int DESTROY_SERVICE = 5;
    public static final int DESTROY_SERVICE_IF_IDLE = 6;
    public static final int SLEEP_TIMER = 7;

    //Stream States
    public static final int STATE_IDLE = 0;
    public static final int STATE_STREAMING = 1;
    public static final int PLEASE_WAIT = 2;
    public static final int STATE_STOPPED = 3;


    private static final String TAG = "StreamService";
    /**
     * Used to create the API 26+ channel and to build every notification on it.
     */
    private static final String CHANNEL_DESCRIPTION = "hotmix_channel_description";
    private static final String CHANNEL_ID = "hotmix_channel_id";
    private static final String CHANNEL_NAME = "hotmix_channel_name";
    private NetworkStateReceiver networkReceiver;


    /**
     * Always starts the service, creating it if needed; the item is sent as a Serializable extra.
     */
    public static void sendStartPlayback(Context context, StreamItem currentItem){
        Intent startIntent = new Intent(context, StreamService.class);
        startIntent.putExtra(STREAM_PLAYER_COMMAND, START);
        startIntent.putExtra(STREAM_ITEM, currentItem);
        context.startService(startIntent);
    }

    /**
     * Only sent to a running service, so a visibility change alone never creates one.
     */
    public static void sendNotificationState(Context context, boolean visible){
        if(serviceRunning) {
            Intent startIntent = new Intent(context, StreamService.class);
            startIntent.putExtra(STREAM_PLAYER_COMMAND, NOTIFICATION_CHECK);
            startIntent.putExtra(NOTIFICATION_CONDITION, visible);
            context.startService(startIntent);
        }
    }

    public static void sendDestroy(Context context){
        Intent startIntent = new Intent(context, StreamService.class);
        startIntent.putExtra(STREAM_PLAYER_COMMAND, DESTROY_SERVICE);
        context.startService(startIntent);
    }

    /**
     * Leaves a service that is STREAMING running; see the DESTROY_SERVICE_IF_IDLE case.
     */
    public static void sendDestroyIfIdle(Context context){
        if(serviceRunning) {
            LogUtils.logDebug(TAG, "Destroying service if it is not running..." );
            Intent startIntent = new Intent(context, StreamService.class);
            startIntent.putExtra(STREAM_PLAYER_COMMAND, DESTROY_SERVICE_IF_IDLE);
            context.startService(startIntent);
        }
    }

    /**
     * Lets the service switch to a new item: while streaming, the stop and the later restart use
     * the item sent here.
     */
    public static void sendRestart(Context context, StreamItem currentItem) {
        Intent startIntent = new Intent(context, StreamService.class);
        startIntent.putExtra(STREAM_PLAYER_COMMAND, RESTART);
        startIntent.putExtra(STREAM_ITEM, currentItem);
        context.startService(startIntent);
    }

    /**
     * A true flag sends SLEEP_TIMER, which leaves STATE_STOPPED; false sends STOP, which leaves
     * IDLE. Both zero the retry budget.
     */
    public static void sendSleepTimerOrStop(Context context, Boolean isTimerOn){
        Intent startIntent = new Intent(context, StreamService.class);
        if(isTimerOn) {
            startIntent.putExtra(STREAM_PLAYER_COMMAND, SLEEP_TIMER);
        }else{
            startIntent.putExtra(STREAM_PLAYER_COMMAND, STOP);
        }
        context.startService(startIntent);
    }


}
