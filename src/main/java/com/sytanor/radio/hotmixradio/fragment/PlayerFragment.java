/*
 * Drives the radio player screen: the playing song, a three-cover carousel (previous, current,
 * next), like and dislike controls, a volume bar and a station picker. The picker is a horizontal
 * snapper in portrait and a list in a sliding layer otherwise. The fragment registers with the
 * shared StreamManager in onResume and unregisters in onPause, so stream state, volume and display
 * data reach onStateChanged, onProgress and onDisplayDataChanged only while it is resumed. Each
 * current-song update goes through updateDisplayData and then starts one all-stations request that
 * fills the station captions. User actions go back through StreamManager, and the play toggle is
 * disabled while a stream starts.
 */
package com.sytanor.radio.hotmixradio.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.sytanor.radio.hotmixradio.R;
import com.sytanor.radio.hotmixradio.WebActivity;
import com.sytanor.radio.hotmixradio.adapter.PlayerStationAdapter;
import com.sytanor.radio.hotmixradio.dialog.OptionSelectedListener;
import com.sytanor.radio.hotmixradio.dialog.StationMenuDialog;
import com.sytanor.radio.hotmixradio.dialog.StationOptionsDialog;
import com.sytanor.radio.hotmixradio.dialog.StationOptionsNoBioDialog;
import com.sytanor.radio.hotmixradio.dialog.StreamQualityDialog;
import com.sytanor.radio.hotmixradio.network.HttpUtils;
import com.sytanor.radio.hotmixradio.network.JsonCallback;
import com.sytanor.radio.hotmixradio.network.StringCallback;
import com.sytanor.radio.hotmixradio.media.Analytics;
import com.sytanor.radio.hotmixradio.media.AppPreferences;
import com.sytanor.radio.hotmixradio.media.ConfigManager;
import com.sytanor.radio.hotmixradio.media.StreamManager;
import com.sytanor.radio.hotmixradio.model.config.StationConfig;
import com.sytanor.radio.hotmixradio.model.player.AllStationsInfo;
import com.sytanor.radio.hotmixradio.model.player.CoverInfo;
import com.sytanor.radio.hotmixradio.model.player.DisplayData;
import com.sytanor.radio.hotmixradio.model.player.LikeStatus;
import com.sytanor.radio.hotmixradio.model.player.Song;
import com.sytanor.radio.hotmixradio.services.AlarmService;
import com.sytanor.radio.hotmixradio.services.StreamService;
import com.sytanor.radio.hotmixradio.ssl.GlideHelper;
import com.sytanor.radio.hotmixradio.ui.controls.ResizableRelativeLayout;
import com.sytanor.radio.hotmixradio.ui.controls.SnapperScrollView;
import com.sytanor.radio.hotmixradio.util.AppUtils;
import com.sytanor.radio.hotmixradio.util.BundleUtils;
import com.sytanor.radio.hotmixradio.util.LogUtils;
import com.wunderlist.slidinglayer.SlidingLayer;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The inherited flags tablet and portrait are never assigned here. portrait decides whether
 * stationsSnapper or stationListAdapter is created, so every later branch on portrait must match
 * the one taken in onCreateView, or it reaches a null field.
 */
public class PlayerFragment extends BaseFragment implements View.OnClickListener, StreamManager.StreamListener {
    private View marginLayout;
    private SnapperScrollView coversSnapper, stationsSnapper;
    private ImageView togglePlayerButton, songMenuButton, likeButton, dislikeButton;
    private TextView artistText, titleText, coverTitleText, coverSongText, stationSongText;
    private SeekBar volumeSeekBar;
    private LinearLayout coverTextLayout, likeWrapperLayout, dislikeWrapperLayout;
    private ResizableRelativeLayout coverControlsLayout;

    /**
     * System short animation time in milliseconds, used for every cross-fade between the cover
     * text and the cover controls.
     */
    private int animationDuration;
    private AudioManager audioManager;
    /**
     * The StreamManager singleton, the same object that StreamManager.getInstance() returns
     * elsewhere in this class.
     */
    private StreamManager playerController;
    /**
     * Station order in this list defines the indexes used by the snapper children, the list
     * adapter, stationTexts and setStation.
     */
    private List<StationConfig> stationConfigs;

    private PlayerStationAdapter stationListAdapter;
    private SlidingLayer stationsSlidingLayer;
    /**
     * Caption per station, index-aligned with stationConfigs. An entry is null when the
     * all-stations response has no song for that station.
     */
    private List<String> stationTexts = new ArrayList<>();
    /**
     * Keeps all-stations requests from overlapping: it is set before a request and cleared in that
     * request's callback.
     */
    private boolean allStationsRequested;

    /**
     * Cover captions for carousel positions 0 to 2, replaced on every update that is not a
     * next-song update.
     */
    private List<CoverInfo> coverInfoList;
    /**
     * Null until the first current-song data arrives; onClick and the share options depend on that
     * guard.
     */
    private Song currentSong;
    private String stationName, stationUrl;

    /**
     * Position last snapped in the portrait station strip; it picks which entry of stationTexts is
     * shown.
     */
    private int selectedStationIndex;
    /**
     * One-shot flag: while set, the next current-song update sends a Station_played event and then
     * clears it.
     */
    private boolean songDataLoaded;
    /**
     * Cleared in multi-window mode and saved under "show_adds", so a recreated fragment keeps the
     * choice.
     */
    private boolean showAds = true;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onResume reads the music volume through this manager, so it must be set before the
        // fragment resumes.
        audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_player, container, false);

        // Restores the ads flag written in onSaveInstanceState; on a fresh start it keeps its
        // default of true.
        if(savedInstanceState!=null)
            showAds = savedInstanceState.getBoolean("show_adds");

        stationConfigs = ConfigManager.getInstance().getStations();
        playerController = StreamManager.getInstance();
        animationDuration = getResources().getInteger(android.R.integer.config_shortAnimTime);
        ImageLoader.getInstance();
        songDataLoaded = false;
        enableActivityRegistration();

        marginLayout = v.findViewById(R.id.margin_layout_player);
        coversSnapper = v.findViewById(R.id.snapperview_covers);
        coversSnapper.setOverScrollMode(View.OVER_SCROLL_NEVER);
        coversSnapper.setHorizontalScrollBarEnabled(false);
        if (!tablet) coversSnapper.setDefaultAngle();
        coversSnapper.setDefaultMinScale();
        coversSnapper.setOnItemSelectedListener(new SnapperScrollView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int selectedItem) {
                // Item 1 is the current song and shows the like controls. Items 0 and 2 show a
                // previous or next caption taken from coverInfoList at the same index; for
                // example, snapping to item 2 shows the next-song label and coverInfoList.get(2).
                // A fade runs only when its target is hidden, so repeated selections don't restart
                // it.
                if (selectedItem == 1) {
                    if (coverControlsLayout.getVisibility()!=View.VISIBLE)
                        AppUtils.crossFadeViews(coverTextLayout, coverControlsLayout, animationDuration);
                } else {
                    if (selectedItem == 0) {
                        coverTitleText.setText(R.string.player_song_previous);
                    } else {
                        coverTitleText.setText(R.string.player_song_next);
                    }
                    // coverInfoList is null or empty until the first display data, so the caption
                    // keeps its old text until then.
                    if (coverInfoList!=null && !coverInfoList.isEmpty())
                        coverSongText.setText(coverInfoList.get(selectedItem).toString());
                    if (coverTextLayout.getVisibility()!=View.VISIBLE)
                        AppUtils.crossFadeViews(coverControlsLayout, coverTextLayout, animationDuration);
                }
            }
        });

        volumeSeekBar = v.findViewById(R.id.seekbar_volume_control);
        // The bar's range is 0 to the maximum music volume, so progress is used directly as the
        // STREAM_MUSIC volume index.
        volumeSeekBar.setMax(StreamManager.getInstance().getMaxMusicVolume());
        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Volume is applied only when the drag ends, with no flags, so no system volume UI
                // appears. notifyProgress then passes the value on through StreamManager.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, seekBar.getProgress(), 0);
                playerController.notifyProgress(seekBar.getProgress());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Starting a drag calls AlarmService.sendStopVolumeUpdate, the same call the
                // toggle's stop branch makes.
                AlarmService.sendStopVolumeUpdate(getActivity());
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
//              ignore
            }
        });

        if(portrait) {
            View stationsLayout = v.findViewById(R.id.relativelayout_stations);
            ViewGroup.LayoutParams params = stationsLayout.getLayoutParams();
            double stationSize = getResources().getDimension(R.dimen.player_station_size);
            // The strip is 1.5 times the station size tall; with a 100 px station size it is 150
            // px, and the song caption below is given 50 px.
            params.height = (int) (stationSize * 1.5);
            stationsSnapper = v.findViewById(R.id.snapperview_stations);
            stationsSnapper.setOverScrollMode(View.OVER_SCROLL_NEVER);
            stationsSnapper.setHorizontalScrollBarEnabled(false);
            stationsSnapper.setScaleFactor(0.1f);
            stationsSnapper.setMinScale(0.75f);
            stationsSnapper.setOnScrollListener(new SnapperScrollView.OnScrollListener() {
                @Override
                public void onScrollStart() {
                    getBaseActivity().onStationsScrolled();
                }
            });
            stationsSnapper.setOnItemClickListener(new SnapperScrollView.OnItemClickListener() {
                @Override
                public void onItemClick(int clickedPosition) {
                    LogUtils.logDebug("Player", "Station pressed: "+ clickedPosition);
                    // A tap snaps to the tapped logo with animation before playback starts; the
                    // selection listener then updates the caption.
                    stationsSnapper.selectPosition(clickedPosition, true);
                    playStation(clickedPosition);
                }
            });
            stationsSnapper.setOnItemSelectedListener(new SnapperScrollView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(int selectedItem) {
                    onStationSelected(selectedItem);
                }
            });
            LinearLayout stationsContainer = v.findViewById(R.id.linearlayout_stations);
            // One ImageView per station in config order, so child index equals station index. Each
            // starts as the reflected empty-station bitmap and is replaced once its logo loads.
            for (int i=0; i<stationConfigs.size(); i++) {
                ImageView stationView = (ImageView) inflater.inflate(R.layout.imageview_player_station, stationsContainer, false);
                stationsContainer.addView(stationView);
                stationView.setImageBitmap(AppUtils.reflectBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.station_empty)));
                loadStationLogo(stationConfigs.get(i).getLogo(), stationView);
            }

            stationSongText = v.findViewById(R.id.textview_station_song);
            ViewGroup.LayoutParams songTextParams = stationSongText.getLayoutParams();
            songTextParams.height = (int) (getResources().getDimension(R.dimen.player_station_size) / 2.0f);
        } else {
            ListView stationList = v.findViewById(R.id.list_view_stations);
            // Non-portrait layouts use a list adapter whose selected row marks the playing
            // station; ads are hidden for these layouts.
            stationListAdapter = new PlayerStationAdapter(getActivity());
            stationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Plays the station, closes the sliding layer with animation and highlights
                    // the row.
                    playStation(position);
                    stationsSlidingLayer.closeLayer(true);
                    stationListAdapter.setSelectedPosition(position);
                }
            });
            stationList.setAdapter(stationListAdapter);

            stationsSlidingLayer = v.findViewById(R.id.sliding_layer_stations);
            getBaseActivity().hideAds();
        }

        togglePlayerButton = v.findViewById(R.id.imageview_toggle_player);
        togglePlayerButton.setOnClickListener(this);
        songMenuButton = v.findViewById(R.id.imageview_song_menu);
        songMenuButton.setOnClickListener(this);
        artistText = v.findViewById(R.id.textview_song_artist);
        titleText = v.findViewById(R.id.textview_song_title);

        coverControlsLayout = v.findViewById(R.id.relativelayout_cover_controls);
        coverTextLayout = v.findViewById(R.id.linearlayout_cover_text);
        coverTitleText = v.findViewById(R.id.textview_cover_title);
        coverSongText = v.findViewById(R.id.textview_cover_song);
        likeButton = v.findViewById(R.id.imageview_like);
        likeButton.setOnClickListener(this);

        dislikeButton = v.findViewById(R.id.imageview_dislike);
        dislikeButton.setOnClickListener(this);
        likeWrapperLayout = v.findViewById(R.id.linearlayout_like_wrapper);
        dislikeWrapperLayout = v.findViewById(R.id.linearlayout_dislike_wrapper);

        return v;
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        // Entering multi-window mode hides ads and, on phones, removes the margin around the
        // player. Leaving it only sets the flag, so ads come back at the next onResume, and only
        // in portrait.
        if (isInMultiWindowMode) {
            showAds = false;
            getBaseActivity().hideAds();
            if(!tablet) {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) marginLayout.getLayoutParams();
                layoutParams.setMargins(0, 0, 0, 0);
                marginLayout.setLayoutParams(layoutParams);
            }
        } else {
            showAds = true;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releasing the stream and removing the listener pairs with onResume, so no stream
        // callback touches the views while paused.
        getBaseActivity().onPlayerPaused();
        getBaseActivity().hideAds();
        getBaseActivity().setOrientationMode(1);
        playerController.releaseStream(getActivity());

        playerController.removeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        getBaseActivity().showIconResource(R.drawable.ab_logo);
        getBaseActivity().onPlayerResumed();

        // Orientation mode 0 is used for tablets and portrait phones and mode 1 otherwise; onPause
        // always sets 1.
        if (tablet || portrait)
            getBaseActivity().setOrientationMode(0);
        else
            getBaseActivity().setOrientationMode(1);
        // The volume may have changed while the player was away, so the bar is synced from the
        // system volume.
        int volumeLevel = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        volumeSeekBar.setProgress(volumeLevel);


        if(portrait && showAds) {
            getBaseActivity().showAds();
        } else
            getBaseActivity().hideAds();

        // Acquiring the stream and adding the listener mirror the release and removal in onPause.
        playerController.acquireStream(getActivity());

        playerController.addListener(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key must match the one read in onCreateView.
        outState.putBoolean("show_adds", showAds);
    }

    @Override
    public void onStart() {
        super.onStart();
        Bundle arguments = getArguments();
        // The start station argument is removed after use, so a later onStart only refreshes the
        // song instead of switching stations again. For example, newInstance(3) makes the first
        // onStart call setStation with 3.
        if (arguments!=null && arguments.containsKey("start_stream_station")) {
            int station = arguments.getInt("start_stream_station");
            arguments.remove("start_stream_station");
            playerController.setStation(getActivity(), station);
        } else {
            // Always get latest song data
            playerController.refreshCurrentSong();
        }
        // The snapper or list selection is synced to the playing station, which may have changed
        // while the fragment was stopped.
        if (portrait)
            stationsSnapper.selectPosition(playerController.getCurrentStation(), false);
        else
            stationListAdapter.setSelectedPosition(playerController.getCurrentStation());
        // Set so the next song data change sends one Station_played analytics event;
        // onDisplayDataChanged clears it again.
        songDataLoaded = true;

    }

    private void updateDisplayData(DisplayData nowPlaying) {
        LogUtils.logDebug("PlayerFragment new DisplayData arrived.");

        // A next-song update only snaps the carousel to position 2; captions, buttons and images
        // are left as they are.
        if (!nowPlaying.isNextSong()) {
            coverInfoList = nowPlaying.getCoversInfo();

            // Update radio logo
            int station = playerController.getCurrentStation();

            // At stream quality 0 the three covers are replaced by the station's bundled image as
            // an android.resource URI. updateStationImages reads one entry per carousel child, so
            // the list needs at least as many entries as there are children.
            if(AppPreferences.getStreamQuality()==0 && getActivity()!=null) {
                List<String> coverImagesList = new ArrayList<>();
                for (int i=0; i<3; i++) {
                    coverImagesList.add("android.resource://"+getActivity().getPackageName()+"/"+ConfigManager.getInstance().getStations().get(station).getImageRes());
                }
                updateStationImages(coverImagesList, station);
            } else {
                updateStationImages(nowPlaying.getImages(), station);
            }

            // Snaps back to the centre cover, which the selection listener pairs with the like
            // controls.
            coversSnapper.selectPosition(1, true);

            // Update texts only when current
            currentSong = nowPlaying.getCurrent();
            artistText.setText(currentSong.getArtist());
            titleText.setText(currentSong.getTitle());
            // getString needs the fragment to be attached, so a detached fragment uses the station
            // name alone.
            String title;
            if (isAdded())
                title = getString(R.string.app_name) + " " + nowPlaying.getStationName();
            else
                title = nowPlaying.getStationName();
            if (getBaseActivity() != null)
                getBaseActivity().setActionBarTitle(title, nowPlaying.getSlogan());
            songMenuButton.setVisibility(View.VISIBLE);

            // Like & Dislike buttons
            if (currentSong.getTitleId() != null && currentSong.getTitleId().compareTo("") != 0) {
                coverControlsLayout.setVisibility(View.VISIBLE);
                likeButton.setEnabled(true);
                dislikeButton.setEnabled(true);
                likeButton.setImageResource(R.drawable.like);
                dislikeButton.setImageResource(R.drawable.dislike);
                dislikeButton.setVisibility(View.VISIBLE);
                likeButton.setVisibility(View.VISIBLE);
                likeWrapperLayout.setBackgroundResource(R.drawable.selector_like);
                dislikeWrapperLayout.setBackgroundResource(R.drawable.selector_like);
                // getLikeStatusLists
                if(getActivity()==null ) return;

                List<LikeStatus> likeStatusList = AppPreferences.getLikeStatusList();
                // Either stored vote for this song hides both buttons, clears both wrapper
                // backgrounds and disables them, the same state onClick leaves after a vote. The
                // loop stops at the first match.
                for (LikeStatus ls : likeStatusList) {
                    if (ls.getSongId().compareTo(currentSong.getTitleId()) == 0) {
                        if (ls.isLiked()) {
                            likeButton.setVisibility(View.GONE);
                            dislikeButton.setVisibility(View.GONE);
                            likeWrapperLayout.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                            dislikeWrapperLayout.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                        } else {
                            dislikeButton.setVisibility(View.GONE);
                            likeButton.setVisibility(View.GONE);
                            dislikeWrapperLayout.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                            likeWrapperLayout.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                        }
                        likeButton.setEnabled(false);
                        dislikeButton.setEnabled(false);
                        break;
                    }
                }
            } else
                coverControlsLayout.setVisibility(View.GONE);
        } else {
            coversSnapper.selectPosition(2, true);
        }
    }

    /**
     * A negative stream gives no arguments, so onStart only refreshes the current song; zero or
     * above makes onStart switch to that station once.
     */
    public static Fragment newInstance(int stream) {
        Fragment fragment = new PlayerFragment();
        if(stream>=0) {
            Bundle args = new Bundle();
            args.putInt("start_stream_station", stream);
            fragment.setArguments(args);
        }
        return fragment;
    }

    /**
     * The caption updates only after the first all-stations response has filled stationTexts.
     */
    private void onStationSelected(int position) {
        selectedStationIndex = position;
        if (!stationTexts.isEmpty())
            updateStationText();
    }

    private void showStationOptions() {
        StationMenuDialog dialog = StationMenuDialog.newInstance();
        dialog.setListener(new OptionSelectedListener() {
            @Override
            public void onOptionSelected(int optionIndex) {
                // Option 0 shares the station, 1 calls onScreenChanged with the current station, 2
                // opens screen 5 with that station in the alarm bundle, and 3 opens the quality
                // dialog.
                switch (optionIndex) {
                    case 0: // share station
                        // stationName and stationUrl are null until the first current-song data
                        // has been received.
                        String text = String.format(getString(R.string.share_text_station),
                                stationName, stationUrl);
                        Analytics.sendEvent("Player", "Shared", currentSong!=null ? stationName+"/"+currentSong.getTitle() : stationName);
                        AppUtils.shareStation(getActivity(), text);
                        return;
                    case 1:
                        int station = playerController.getCurrentStation();
                        getBaseActivity().onScreenChanged(station);
                        return;
                    case 2: // go to alarm
                        getBaseActivity().openScreen(5, BundleUtils.createIntBundle("alarm_selected_station", playerController.getCurrentStation()));
                        return;
                    case 3:// Quality options
                        StreamQualityDialog dialog = new StreamQualityDialog();
                        dialog.setQualitySelectedListener(new OptionSelectedListener() {
                            @Override
                            public void onOptionSelected(int optionIndex) {
                                // Any choice in the quality dialog restarts the stream; the chosen
                                // index is not read here.
                                StreamManager.getInstance().restartStream(getActivity());
                            }
                        });
                        if (getFragmentManager()!=null)
                            dialog.show(getFragmentManager(), "StreamQualityDialog");
                }
            }
        });
        FragmentManager fm = getFragmentManager();
        if (fm != null)
            dialog.show(fm, "StationOptionsDialog");
    }

    private void refreshAllStationsData() {
        // Only one request runs at a time; calls made while it is pending are dropped.
        if(!allStationsRequested) {
            allStationsRequested = true;
            String allStationsUrl = ConfigManager.getInstance().getAppConfig().getWebConfig().getAllStations();
            if (allStationsUrl != null) {
                HttpUtils.getJsonAsync(AllStationsInfo.class
                        , new JsonCallback<AllStationsInfo>() {
                            @Override
                            public void onResult(AllStationsInfo entry) {
                                HttpUtils.checkNetwork(getFragmentManager(), entry);
                                if (entry != null) {
                                    stationTexts.clear();
                                    Map<String, String> allStationsMap = new HashMap<>();
                                    // Maps each radio name to its first song's text. Stations with
                                    // no songs make get(0) throw, and the empty catch skips them.
                                    for (AllStationsInfo.RadioInfo radioInfo : entry.getStations()) {
                                        try {
                                            allStationsMap.put(radioInfo.getRadioName(), radioInfo.getSongs().get(0).toString());
                                        } catch (Exception e) {
                                        }
                                    }
                                    // Looks up each config's station id among the radio-name keys.
                                    // A missing station adds null, which keeps the indexes
                                    // aligned; with five configs and the third missing,
                                    // stationTexts.get(2) is null.
                                    for (int i = 0; i < stationConfigs.size(); i++) {
                                        stationTexts.add(i, allStationsMap.get(stationConfigs.get(i).getStationId()));
                                    }

                                    updateStationText();
                                }
                                // Cleared after every result, including a null one, so the next
                                // current-song update can request again.
                                allStationsRequested = false;
                            }
                        }, allStationsUrl);
            }
        }

    }

    private void updateStationText() {
        // In portrait an index outside stationTexts throws, and the caption is hidden instead.
        // Other layouts hand the whole list to the adapter.
        if (portrait) {
            try {
                stationSongText.setText(stationTexts.get(selectedStationIndex));
                stationSongText.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                stationSongText.setVisibility(View.GONE);
            }
        } else {
            stationListAdapter.setTitles(stationTexts);
        }
    }

    private void showPauseIcon() {
        togglePlayerButton.setImageResource(R.drawable.pause);
    }

    private void showPlayIcon() {
        togglePlayerButton.setImageResource(R.drawable.play);
    }

    @Override
    public void onStopped() {
    }

    @Override
    public void onStarted() {
        // no action
    }

    @Override
    public void onProgress(int progress) {
        // Can arrive before onCreateView has created the bar, hence the null check.
        if (volumeSeekBar!=null)
            volumeSeekBar.setProgress(progress);
    }

    @Override
    public void onStateChanged(int state) {
        // STATE_STREAMING and PLEASE_WAIT show the pause icon, STATE_STOPPED shows the play icon,
        // and STATE_IDLE leaves the icon unchanged.
        switch(state) {
            case StreamService.STATE_STREAMING:
                showPauseIcon();
                // Re-enables the toggle 3000 ms (3 s) after STATE_STREAMING arrives. playStation and
                // the toggle's play branch disable it, so repeated taps cannot stack station or
                // playback requests while the stream starts. STATE_IDLE and STATE_STOPPED enable it
                // at once.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        togglePlayerButton.setEnabled(true);
                    }
                }, 3000);
                break;
            case StreamService.PLEASE_WAIT:
                showPauseIcon();
                break;
            case StreamService.STATE_IDLE:
                // Also reached when a stream fails to start: the toggle can try again.
                togglePlayerButton.setEnabled(true);
                break;
            case StreamService.STATE_STOPPED:
                showPlayIcon();
                togglePlayerButton.setEnabled(true);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onHostOptionsItemSelected(int id) {
        // The action-bar options item opens the station menu.
        if (id==R.id.action_options) {
            showStationOptions();
        }
    }

    public void playStation(int position) {
        // The pause icon is shown at once and the toggle stays disabled until STATE_STREAMING
        // re-enables it.
        showPauseIcon();
        togglePlayerButton.setEnabled(false);
        // Station change and song refresh are requested together; songDataLoaded makes the next
        // current-song update send Station_played.
        playerController.setStation(getActivity(), position);
        playerController.refreshCurrentSong();
        songDataLoaded = true;
    }

    @Override
    public void onDisplayDataChanged(DisplayData nowPlaying) {
        // A next-song update has no song or station: it only moves the covers on.
        if (nowPlaying.isNextSong()) {
            updateDisplayData(nowPlaying);
            return;
        }
        // Publishing is checked before updateDisplayData replaces currentSong. It happens only
        // when the new song text differs, ignoring case, from the previous one, so repeated
        // updates for the same song post once.
        if (currentSong==null || currentSong.toString().compareToIgnoreCase(nowPlaying.getCurrent().toString())!=0 )
            publishFacebookAction(nowPlaying);
        updateDisplayData(nowPlaying);
        stationName = nowPlaying.getStationName();
        stationUrl = nowPlaying.getUrl();
        // Station captions are refreshed on every current-song update, not only when the station
        // changes.
        refreshAllStationsData();
        // Sends the event once after onStart or playStation set the flag, tagged with the current
        // stream quality.
        if (songDataLoaded) {
            Analytics.sendEventWithQuality("Player", "Station_played", stationName, AppPreferences.getStreamQuality());
            songDataLoaded = false;
        }

    }

    private void loadStationLogo(String logoUrl, final ImageView targetView) {
        // Logos are center-cropped bitmaps cached on disk in every form, and each one is shown
        // reflected like the placeholder.
        RequestBuilder<Bitmap> logoRequest = Glide.with(this)
                .asBitmap()
                .centerCrop()
                .load(logoUrl)
                .diskCacheStrategy(DiskCacheStrategy.ALL);

        logoRequest
                .into(new CustomTarget<Bitmap>() {

                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        targetView.setImageBitmap(AppUtils.reflectBitmap(resource));
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                    }
                });
    }

    private void shareSong() {
        // Adds currentSong to favorites; the returned flag picks the added or already-present
        // toast.
        boolean added = AppPreferences.addFavoriteSong(currentSong);
        Toast.makeText(getActivity()
                , added ? R.string.song_added_to_favorites : R.string.song_already_in_favorites
                , Toast.LENGTH_SHORT)
                .show();
    }

    private void publishFacebookAction(final DisplayData nowPlaying) {
        final AccessToken accessToken = AccessToken.getCurrentAccessToken();
        boolean hasPermission = AppUtils.hasPublishPermission();
        // publish action to opengraph if logged in and has permission
        if (accessToken!=null && hasPermission && AppPreferences.isPostStatus()) {
            try {
                Bundle params = new Bundle();
                // The song page address is built from the current song's title id and the current
                // station id.
                String songUrl = String.format("http://radio.example/opg/station-%s-%s.htm", nowPlaying.getCurrent().getTitleId(), ConfigManager.getInstance().getCurrentStationId());

                params.putString("image", nowPlaying.getCurrent().getCoverImageUrl());
                params.putString("song", songUrl);
                GraphRequest request = new GraphRequest(
                        AccessToken.getCurrentAccessToken(),
                        "/me/YOUR_APP_NAMESPACE:play",
                        params,
                        HttpMethod.POST,
                        new GraphRequest.Callback() {
                            public void onCompleted(GraphResponse response) {
                                LogUtils.logDebug("Facebook", "Response=" + response);
                            }
                        }
                );
                // Runs asynchronously; the response is only logged.
                request.executeAsync();
            } catch (Exception e) {
            }
        }
    }

    private void updateStationImages(List<String> stationImages, int station) {
        int i = 0;
        // Child i of the carousel gets stationImages.get(i), so a list shorter than the number of
        // children throws.
        for (ImageView imageView : (List<ImageView>) (List) coversSnapper.getChildrenList()) {
            loadCoverImage(imageView, stationImages.get(i), station);
            i++;
        }
    }

    void loadCoverImage(final ImageView targetView, String imageUrl, int station) {
        // The station logo is loaded as the thumbnail, so it shows while the cover loads, and
        // station_empty shows before either.
        RequestBuilder<Drawable> loadStationRequest = Glide.with(this)
                .load(stationConfigs.get(station).getLogo());

        GlideHelper.withFragment(this)
                .load(imageUrl)
                .placeholder(R.drawable.station_empty)
                .thumbnail(loadStationRequest)
                .into(targetView);
    }

    private void sendLikeRequest(String songId, boolean like) {
        String url = ConfigManager.getInstance().getAppConfig().getWebConfig().getLikeNotLikeUrl();
        Bundle bundle = new Bundle();
        // A like sends like=1 and notlike=0, a dislike the reverse; the values are concatenated
        // with an empty string.
        bundle.putString("songid", songId + "");
        bundle.putString("like", (like ? "1" : "0") + "");
        bundle.putString("notlike", (like ? "0" : "1") + "");
        bundle.putString("userid", AppPreferences.getUserId() + "");
        // buildQueryString is told whether the URL already contains a query.
        url += AppUtils.buildQueryString(url.contains("?"), bundle);
        HttpUtils.getStringAsync(new StringCallback() {
            @Override
            public void onResult(String entry) {
                HttpUtils.checkNetwork(getFragmentManager(), entry);
                LogUtils.logDebug("Player Like response:" + entry);
                // The player may have been left before the answer came.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), R.string.messageLike, Toast.LENGTH_SHORT).show();
                }
            }
        }, url);
        // The vote is stored locally right after the request is queued, whatever the response, so
        // updateDisplayData hides the buttons for this song from then on.
        AppPreferences.addLikeStatus(new LikeStatus(songId, like));
        LogUtils.logDebug("Player Like url=" + url);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageview_like:
                // No vote is sent without a current song that has a title id.
                if (currentSong == null || currentSong.getTitleId() == null
                        || currentSong.getTitleId().isEmpty()) {
                    return;
                }

                // Both buttons are hidden and disabled at once, so one vote is sent per song.
                likeButton.setVisibility(View.GONE);
                dislikeButton.setVisibility(View.GONE);
                likeWrapperLayout.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                dislikeWrapperLayout.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                sendLikeRequest(currentSong.getTitleId(), true);
                likeButton.setEnabled(false);
                dislikeButton.setEnabled(false);
                break;
            case R.id.imageview_dislike:
                if (currentSong == null || currentSong.getTitleId() == null
                        || currentSong.getTitleId().isEmpty()) {
                    return;
                }

                dislikeButton.setVisibility(View.GONE);
                likeButton.setVisibility(View.GONE);
                dislikeWrapperLayout.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                likeWrapperLayout.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                sendLikeRequest(currentSong.getTitleId(), false);
                likeButton.setEnabled(false);
                dislikeButton.setEnabled(false);
                break;
            case R.id.imageview_toggle_player:
                // Taps are ignored in PLEASE_WAIT. STATE_STREAMING stops playback and any alarm
                // action; any other state starts playback and disables the toggle until
                // STATE_STREAMING.
                if (playerController.getStreamState()!=StreamService.PLEASE_WAIT) {
                    if (playerController.getStreamState()==StreamService.STATE_STREAMING) {
                        showPlayIcon();
                        playerController.stopPlayback(getActivity(), false);
                        AlarmService.sendStopVolumeUpdate(getActivity());
                        AlarmService.sendStopAction(v.getContext());
                    }
                    else {
                        showPauseIcon();
                        togglePlayerButton.setEnabled(false);
                        playerController.playInBackground(getActivity());
                    }
                }
                break;
            case R.id.imageview_song_menu:
                // Both dialogs are built, but only one is shown: the full one when the song has a
                // bio, otherwise the one without a bio option.
                if (currentSong!=null) {
                    StationOptionsDialog dialog = StationOptionsDialog.newInstance();
                    final StationOptionsNoBioDialog dialogNoBio = StationOptionsNoBioDialog.newInstance();
                    dialogNoBio.setListener(new OptionSelectedListener() {
                        @Override
                        public void onOptionSelected(int optionIndex) {
                            switch (optionIndex){
                                case 0: // share text
                                    String text = String.format(getString(R.string.share_text_song),
                                            currentSong.getArtist(), currentSong.getTitle(), stationName, stationUrl);
                                    Analytics.sendEvent("Player", "Shared", currentSong.getArtist()+"/"+currentSong.getTitle());
                                    AppUtils.shareStation(getActivity(), text);
                                    return;
                                case 1:
                                    shareSong();
                                    return;
                            }
                        }
                    });
                    dialog.setListener(new OptionSelectedListener() {
                        @Override
                        public void onOptionSelected(int optionIndex) {
                            switch (optionIndex){
                                case 0: // share text
                                    String text = String.format(getString(R.string.share_text_song),
                                            currentSong.getArtist(), currentSong.getTitle(), stationName, stationUrl);
                                    Analytics.sendEvent("Player", "Shared", currentSong.getArtist()+"/"+currentSong.getTitle());
                                    AppUtils.shareStation(getActivity(), text);
                                    return;
                                case 1:
                                    shareSong();
                                    return;
                                case 2: // show bio
                                    String songUrl = currentSong.getBio();
                                    // An empty or missing bio shows a toast instead of opening the
                                    // web page.
                                    if (songUrl!=null && !songUrl.isEmpty()) {
                                        Analytics.sendEvent("Player", "Biography_opened", currentSong.getArtist());
                                        WebActivity.startWithUrl(getActivity(), songUrl);
                                    }
                                    else
                                        Toast.makeText(getActivity(), R.string.no_bio_available, Toast.LENGTH_SHORT).show();
                                    return;
                            }
                        }
                    });
                    String bio = currentSong.getBio();
                    if(bio!=null && !bio.isEmpty())
                        dialog.show(getFragmentManager(), "SongOptionsDialog");
                    else
                        dialogNoBio.show(getFragmentManager(), "SongOptionsDialogNoBio");
                }
                break;
            default:
                break;
        }
    }

}
