/*
 * Keeps the app's remote configuration in one lazily created shared instance. The JSON text is
 * downloaded, stored in AppPreferences and parsed with Gson into an AppConfig and its station
 * list; each station is also given a drawable id looked up by name. When no stored text exists,
 * loadConfig opens SplashScreen in a new cleared task and parses nothing. The getters return the
 * last parsed values, so they expect a successful load first.
 */
package com.sytanor.radio.hotmixradio.media;

import android.content.Intent;
import android.content.res.Resources;

import com.google.gson.Gson;
import com.sytanor.radio.hotmixradio.RadioApplication;
import com.sytanor.radio.hotmixradio.SplashScreen;
import com.sytanor.radio.hotmixradio.model.config.AppConfig;
import com.sytanor.radio.hotmixradio.model.config.StationConfig;
import com.sytanor.radio.hotmixradio.network.HttpUtils;
import com.sytanor.radio.hotmixradio.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The stored config is parsed when the instance is first created, and again by loadConfig, which
 * fetchConfig runs once it has stored a new config.
 */
public class ConfigManager {

    final static String CONFIG_URL = "https://api.airwave.example/android/app_config_v5.json";

    /**
     * Null until a config with a station list has been parsed; a later parse without one leaves
     * the previous list in place.
     */
    private List<StationConfig> stations;
    private AppConfig appConfig;
    /**
     * Most stations getStationLogos hands out, e.g. 18 on the landscape home grid of a free user.
     */
    private int stationLimit = Integer.MAX_VALUE;
    private static ConfigManager instance = null;

    private ConfigManager() {
        loadConfig();
    }

    /**
     * The first call builds the instance, which parses the stored text; later calls return that
     * same object.
     */
    public static ConfigManager getInstance() {
        if (instance == null) {
            instance = new ConfigManager();
        }
        return instance;
    }

    /**
     * Returns -1 when nothing was fetched and 0 once the text is stored. An instance that already
     * exists then loads it.
     */
    public static int fetchConfig() {
        // The setting radio.config.url points the app at another server, e.g. the local stand-in.
        String localConfig = HttpUtils.fetchText(System.getProperty("radio.config.url", CONFIG_URL));

        // Returning -1 leaves the stored text and the parsed values unchanged.
        if(localConfig == null) {
            return -1;
        } else {
            AppPreferences.setLocalConfig(localConfig);
            if (instance != null) {
                instance.loadConfig();
            }
        }

        return 0;
    }

    public AppConfig getAppConfig() {
        return appConfig;
    }

    /*
     * 0 - No update
     * 1 - Optional Update
     * 2 - Mandatory Update
     */
    public int getUpdateStatus() {
        // A missing part of the update section throws and is reported as no update. Mandatory is
        // checked first: with current 40, mandatory 42 and optional 45 the result is 2; with
        // mandatory 38 and optional 45 it is 1.
        try {
            int mandatoryRevision = appConfig.getSystem().getUpdate().getMandatory().getVersionCode();
            int optionalRevision = appConfig.getSystem().getUpdate().getOptional().getVersionCode();
            int currentRevision = AppUtils.getAppVersionCode(RadioApplication.getAppContext());

            //Check Mandatory status first
            if(mandatoryRevision > currentRevision) {
                return 2;
            } else if(optionalRevision > currentRevision) {
                return 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * Indexes stations by the position StreamManager reports, so that position must lie inside the
     * list.
     */
    public String getCurrentStationId() {
        return stations.get(StreamManager.getInstance().getCurrentStation()).getStationId();
    }

    public List<StationConfig> getStations(){
        return stations;
    }

    /**
     * Ids come back in station order; an id of 0 means getIdentifier found no matching drawable.
     */
    public List<Integer> getAllStationImageRes() {
        List<Integer> res = new ArrayList<>();
        for(int i = 0; i < stations.size(); i++) {
            res.add(stations.get(i).getImageRes());
        }
        return res;
    }

    public void loadConfig() {

        //No local config present
        if(AppPreferences.getLocalConfig() == null){

            Intent i = new Intent(RadioApplication.getAppContext(), SplashScreen.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            RadioApplication.getAppContext().startActivity(i);
        } else {//Local config present

            Gson gson = new Gson();
            appConfig = gson.fromJson(AppPreferences.getLocalConfig(), AppConfig.class);

            if (appConfig != null && appConfig.getWebConfig() != null
                    && appConfig.getWebConfig().getStations() != null) {
                Resources res = RadioApplication.getAppContext().getResources();
                final String packageName = RadioApplication.getAppContext().getPackageName();
                stations = appConfig.getWebConfig().getStations();
                for (int i = 0; i < stations.size(); i++) {
                    StationConfig stationConfig = stations.get(i);
                    // The resource name is built from the id; for example, station id 12 looks up
                    // the drawable station_12.
                    stationConfig.setImageRes(
                            res.getIdentifier("station_" + stationConfig.getStationId(), "drawable", packageName));
                }
            }
        }
    }

    /**
     * Caps only getStationLogos; getStationImageRes ignores it.
     */
    public void setStationLimit(int stationLimit) {
        this.stationLimit = stationLimit;
    }

    public List<String> getStationLogos(int stationCount) {
        List<String> logos = new ArrayList<>();
        // Takes the smallest of the request, the limit and the list size. With 25 stations, a
        // limit of 18 and a request of 30, 18 logos come back; a negative request gives an empty
        // list.
        final int stationSize = Math.min(Math.min(stationCount, stationLimit), stations.size());

        if( stationSize < 0 || stationSize > stations.size()) {
            return logos;
        }

        for (int i = 0; i < stationSize; i++) {
            logos.add(stations.get(i).getLogo());
        }

        return logos;
    }

    public List<Integer> getStationImageRes(int stationCount) {
        List<Integer> logos = new ArrayList<>();

        // A count above the list size is not clamped here: with 25 stations, a request of 30
        // returns an empty list.
        if(stationCount < 0 || stationCount > stations.size()) {
            return logos;
        }

        for (int i = 0; i < stationCount; i++) {
            logos.add(stations.get(i).getImageRes());
        }

        return logos;
    }
}
