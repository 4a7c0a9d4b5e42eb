/*
 * Stores the app's settings and user lists in the application's default SharedPreferences through
 * static methods, each tied to one fixed key and a default that is returned when the key is
 * absent. Single values are read and written directly. Like statuses, favorite stations and
 * favorite songs are each kept as one JSON string: every change reads the whole list through its
 * getter, modifies it, serializes it again with Gson and writes it back. Writes use apply(), which
 * updates the in-memory preferences at once and saves to disk in the background, so a getter
 * called right after a setter already sees the new value. The class holds no state of its own.
 */
package com.sytanor.radio.hotmixradio.media;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sytanor.radio.hotmixradio.RadioApplication;
import com.sytanor.radio.hotmixradio.model.player.LikeStatus;
import com.sytanor.radio.hotmixradio.model.player.Song;
import com.sytanor.radio.hotmixradio.util.LogUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class AppPreferences {
    /**
     * Returns null, not an empty string, until setLocalConfig has stored a value, so callers must
     * handle null.
     */
    public static String getLocalConfig() {
        return PreferenceManager.getDefaultSharedPreferences(RadioApplication.getAppContext()).getString("local_config", null);
    }

    /**
     * True when the stored version is below 1 (an unset version reads 0), or when the displayed
     * flag is true or was never written; the values resetTutorial stores, version 1 and flag
     * false, make the result false.
     */
    public static boolean shouldShowTutorial() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RadioApplication.getAppContext());

        return preferences.getInt("tutorial_version", 0) < 1 ||
                preferences.getBoolean("tutorial_displayed", true);
    }

    public static void resetTutorial() {
        PreferenceManager.getDefaultSharedPreferences(RadioApplication.getAppContext()).edit()
                .putBoolean("tutorial_displayed", false)
                .putInt("tutorial_version", 1)
                .apply();
    }

    public static void setLocalConfig(String config) {
        PreferenceManager.getDefaultSharedPreferences(RadioApplication.getAppContext()).edit()
                .putString("local_config", config)
                .apply();
    }

    /**
     * Index 0 holds latitude and index 1 longitude, both parsed from the strings saved by
     * setLatitude and setLongitude. When nothing is stored, the "0" defaults give {0.0, 0.0}, and
     * stored text that is not a number makes Double.valueOf throw NumberFormatException.
     */
    public static double[] getCoordinates() {
        return new double[]{
                Double.valueOf(PreferenceManager.getDefaultSharedPreferences(RadioApplication.getAppContext()).getString("latitide", "0")),
                Double.valueOf(PreferenceManager.getDefaultSharedPreferences(RadioApplication.getAppContext()).getString("longitude", "0"))
        };
    }


    /**
     * Defaults to true, so location use counts as on until setLocation(false) is stored.
     */
    public static boolean getLocation() {
        return PreferenceManager.getDefaultSharedPreferences(RadioApplication.getAppContext()).getBoolean("location", true);
    }

    /**
     * The user id and the two registration ids below default to an empty string rather than null
     * when never set.
     */
    public static String getUserId() {
        return PreferenceManager.getDefaultSharedPreferences(RadioApplication.getAppContext()).getString("user_id", "");
    }

    public static String getAdsRegId() {
        return PreferenceManager.getDefaultSharedPreferences(RadioApplication.getAppContext()).getString("ads_reg_id", "");
    }

    public static String getGcmRegId() {
        return PreferenceManager.getDefaultSharedPreferences(RadioApplication.getAppContext()).getString("gcm_reg_id", "");
    }

    public static int getGcmApplicationVersion() {
        return PreferenceManager.getDefaultSharedPreferences(RadioApplication.getAppContext()).getInt("gcm_application_version", 0);
    }

    /**
     * Defaults to 0, the first station index; the StreamManager constructor reads this to pick the
     * station it starts with.
     */
    public static int getLastSelectedStation() {
        return PreferenceManager.getDefaultSharedPreferences(RadioApplication.getAppContext()).getInt("last_selected_station", 0);
    }

    public static void setLatitude(String latitude) {
        PreferenceManager.getDefaultSharedPreferences(RadioApplication.getAppContext()).edit()
                .putString("latitide", latitude).apply();
    }

    public static void setLongitude(String longitude) {
        PreferenceManager.getDefaultSharedPreferences(RadioApplication.getAppContext()).edit()
                .putString("longitude", longitude).apply();
    }

    public static void setLocation(boolean useLocation) {
        PreferenceManager.getDefaultSharedPreferences(RadioApplication.getAppContext()).edit()
                .putBoolean("location", useLocation).apply();
    }

    public static void setUserId(String userId) {
        PreferenceManager.getDefaultSharedPreferences(RadioApplication.getAppContext()).edit()
                .putString("user_id", userId).apply();
    }

    public static void setAdsRegId(String regId) {
        PreferenceManager.getDefaultSharedPreferences(RadioApplication.getAppContext()).edit()
                .putString("ads_reg_id", regId).apply();
    }

    public static void setGcmRegId(String regId) {
        PreferenceManager.getDefaultSharedPreferences(RadioApplication.getAppContext()).edit()
                .putString("gcm_reg_id", regId).apply();
    }

    public static void setGcmApplicationVersion(int appVersion) {
        PreferenceManager.getDefaultSharedPreferences(RadioApplication.getAppContext()).edit()
                .putInt("gcm_application_version", appVersion).apply();
    }

    public static void setLastSelectedStation(int station) {
        PreferenceManager.getDefaultSharedPreferences(RadioApplication.getAppContext()).edit()
                .putInt("last_selected_station", station).apply();
    }

    /**
     * Each call parses a new list from the stored JSON, so changing the returned list does not
     * change storage unless it is written back, as addLikeStatus does. The "[]" default yields an
     * empty list, and JSON that fails to parse is logged and replaced by a new empty list.
     */
    public static List<LikeStatus> getLikeStatusList() {
        String storage = PreferenceManager.getDefaultSharedPreferences(RadioApplication.getAppContext()).getString("like_status_list", "[]");
        List<LikeStatus> songList;
        try {
            Type type = new TypeToken<List<LikeStatus>>() {
            }.getType();
            songList = new Gson().fromJson(storage, type);
        } catch (Exception ex) {
            LogUtils.logError("getLikeStatusList: " + ex.getLocalizedMessage());
            songList = new ArrayList<>();
        }

        return songList;
    }

    /**
     * When the list grows past 1000, only the single oldest entry is dropped. With 1000 stored,
     * adding one gives 1001 and removing index 0 brings it back to 1000, so the stored list keeps
     * the 1000 most recent statuses in insertion order.
     */
    public static void addLikeStatus(LikeStatus status) {
        List<LikeStatus> songList = getLikeStatusList();
        songList.add(status);
        if (songList.size() > 1000)
            songList.remove(0);
        String json = new Gson().toJson(songList);
        PreferenceManager.getDefaultSharedPreferences(RadioApplication.getAppContext()).edit()
                .putString("like_status_list", json).apply();
    }

    public static int getStreamQuality() {
        return PreferenceManager.getDefaultSharedPreferences(RadioApplication.getAppContext()).getInt("stream_quality", 1);
    }

    public static void setStreamQuality(int quality) {
        PreferenceManager.getDefaultSharedPreferences(RadioApplication.getAppContext()).edit()
                .putInt("stream_quality", quality).apply();
    }

    public static void setGaTracking(boolean tracking) {
        PreferenceManager.getDefaultSharedPreferences(RadioApplication.getAppContext()).edit()
                .putBoolean("ga_tracking", tracking).apply();
    }

    public static boolean isGaTracking() {
        return PreferenceManager.getDefaultSharedPreferences(RadioApplication.getAppContext()).getBoolean("ga_tracking", true);
    }

    public static void setAlarmEnabled(boolean enabled) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RadioApplication.getAppContext());

        preferences.edit().putBoolean("alarm_enabled", enabled).apply();
    }

    /**
     * The alarm is off and its station is index 0 until the setters here store other values.
     */
    public static boolean isAlarmEnabled() {
        return PreferenceManager.getDefaultSharedPreferences(RadioApplication.getAppContext()).getBoolean("alarm_enabled", false);
    }

    public static void setAlarmStation(int station) {
        PreferenceManager.getDefaultSharedPreferences(RadioApplication.getAppContext()).edit()
                .putInt("alarm_station", station).apply();
    }

    public static int getAlarmStation() {
        return PreferenceManager.getDefaultSharedPreferences(RadioApplication.getAppContext()).getInt("alarm_station", 0);
    }

    /**
     * Stores the value as given; getAlarmTime treats -1 as "not set", so storing -1 makes the next
     * getAlarmTime call replace it with a new default.
     */
    public static void setAlarmTime(long time) {
        PreferenceManager.getDefaultSharedPreferences(RadioApplication.getAppContext()).edit()
                .putLong("alarm_time", time).apply();
    }

    /**
     * When no time is stored, builds today's date at 08:00:00.000 in the default time zone and
     * returns its epoch milliseconds. The date stays today even when that hour has passed: a first
     * call at 22:30 returns this morning's 08:00.
     */
    public static long getAlarmTime() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RadioApplication.getAppContext());
        long time = preferences.getLong("alarm_time", -1);
        if (time == -1) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            calendar.set(Calendar.HOUR_OF_DAY, 8);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            time = calendar.getTimeInMillis();
            // Because the computed default is saved, later calls return this same instant instead
            // of recomputing it on a later day.
            setAlarmTime(time);
        }
        return time;
    }

    /**
     * Returns null when the key is absent; this class only reads that key.
     */
    public static String getIabTcString() {
        return PreferenceManager.getDefaultSharedPreferences(RadioApplication.getAppContext()).getString("IABTCF_TCString", null);
    }


    public static boolean isPostStatus() {
        return PreferenceManager.getDefaultSharedPreferences(RadioApplication.getAppContext()).getBoolean("post_status", false);
    }

    /**
     * There is no duplicate check: adding a station already in the list stores it a second time,
     * and removeFavoriteStation then removes the copies one at a time.
     */
    public static void addFavoriteStation(int station) {
        List<Integer> stationList = getFavoriteStations();
        stationList.add(station);
        String json = new Gson().toJson(stationList);
        PreferenceManager.getDefaultSharedPreferences(RadioApplication.getAppContext()).edit()
                .putString("favorite_stations_list", json).apply();
    }

    /**
     * Removes only the first occurrence, and writes nothing when the station is absent.
     */
    public static void removeFavoriteStation(int station) {
        List<Integer> stationList = getFavoriteStations();
        if (stationList.contains(station)) {
            // indexOf gives a position, and remove(int) drops the element at that position.
            // Calling remove(station) directly would also pick the int overload and treat the
            // station number as an index. Example: [3, 5, 3] with station 3 gives index 0 and
            // stores [5, 3].
            stationList.remove(stationList.indexOf(station));
            String json = new Gson().toJson(stationList);
            PreferenceManager.getDefaultSharedPreferences(RadioApplication.getAppContext()).edit()
                    .putString("favorite_stations_list", json).apply();
        }
    }

    /**
     * Like getLikeStatusList, returns a newly parsed list: empty for the "[]" default and empty
     * after a logged parse failure.
     */
    public static List<Integer> getFavoriteStations() {
        String storage = PreferenceManager.getDefaultSharedPreferences(RadioApplication.getAppContext()).getString("favorite_stations_list", "[]");
        List<Integer> stationList;
        try {
            Type type = new TypeToken<List<Integer>>() {
            }.getType();
            stationList = new Gson().fromJson(storage, type);
        } catch (Exception ex) {
            LogUtils.logError("getSongList: " + ex.getLocalizedMessage());
            stationList = new ArrayList<>();
        }

        return stationList;
    }

    /**
     * An index outside 0 to size - 1 throws from remove before anything is written, so the stored
     * list stays unchanged.
     */
    public static void removeFavoriteStationAt(int index) throws IndexOutOfBoundsException {
        List<Integer> stationList = getFavoriteStations();
        stationList.remove(index);
        String json = new Gson().toJson(stationList);
        PreferenceManager.getDefaultSharedPreferences(RadioApplication.getAppContext()).edit()
                .putString("favorite_stations_list", json).apply();
    }

    public static List<Song> getFavoriteSongs() {
        String storage = PreferenceManager.getDefaultSharedPreferences(RadioApplication.getAppContext()).getString("favorite_song_list", "[]");
        List<Song> songList;
        try {
            Type type = new TypeToken<List<Song>>() {
            }.getType();
            songList = new Gson().fromJson(storage, type);
        } catch (Exception ex) {
            LogUtils.logError("getSongList: " + ex.getLocalizedMessage());
            songList = new ArrayList<>();
        }

        return songList;
    }

    /**
     * Two songs count as the same when both title and artist match, ignoring case. On a match
     * nothing is written and false is returned; otherwise the song is appended, saved and true is
     * returned. Example: a stored "Song A" by "Artist" blocks adding "SONG A" by "artist".
     */
    public static boolean addFavoriteSong(Song song) {
        List<Song> songList = getFavoriteSongs();
        boolean found = false;
        for (int i = 0; i < songList.size(); i++) {
            if (songList.get(i).getTitle().equalsIgnoreCase(song.getTitle()) &&
                    songList.get(i).getArtist().equalsIgnoreCase(song.getArtist())) {
                found = true;
            }
        }

        if (!found) {
            songList.add(song);

            String json = new Gson().toJson(songList);
            PreferenceManager.getDefaultSharedPreferences(RadioApplication.getAppContext()).edit()
                    .putString("favorite_song_list", json).apply();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Follows the same index rules as removeFavoriteStationAt: an out-of-range index throws and
     * leaves storage unchanged.
     */
    public static void removeFavoriteSongAt(int index) throws IndexOutOfBoundsException {
        List<Song> songList = getFavoriteSongs();
        songList.remove(index);
        String json = new Gson().toJson(songList);
        PreferenceManager.getDefaultSharedPreferences(RadioApplication.getAppContext()).edit()
                .putString("favorite_song_list", json).apply();
    }

    /**
     * The returned Boolean is never null, since getBoolean returns a primitive that is then boxed.
     * The setter unboxes its argument, so passing null to it throws NullPointerException.
     */
    public static Boolean isCacheImagesOnDisc() {
        return PreferenceManager.getDefaultSharedPreferences(RadioApplication.getAppContext())
                .getBoolean("cache_images_on_disc", false);
    }

    public static void setCacheImagesOnDisc(Boolean cache) {
        PreferenceManager.getDefaultSharedPreferences(RadioApplication.getAppContext()).edit()
                .putBoolean("cache_images_on_disc", cache).apply();
    }
}
