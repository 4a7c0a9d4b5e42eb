package com.sytanor.radio.hotmixradio;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;

import androidx.multidex.MultiDexApplication;

import com.facebook.FacebookSdk;
import com.google.android.libraries.cast.companionlibrary.cast.CastConfiguration;
import com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager;
import com.quantcast.measurement.service.n;
import com.sytanor.radio.hotmixradio.media.AppPreferences;
import com.sytanor.radio.hotmixradio.util.AppUtils;

import f.c.a.b.c;
import f.c.a.b.d;
import f.c.a.b.e_2;
import f.c.a.b.j.g_2;

import io.didomi.sdk.Didomi;

import java.util.Locale;

/**
 * Application class that sets up the image loader, Cast, analytics and consent SDKs
 * and counts the resumed activities.
 */
public class RadioApplication extends MultiDexApplication implements Application.ActivityLifecycleCallbacks {

    /**
     * These are set in onCreate; the static getters return null before that.
     */
    private static Context appContext;
    /**
     * Counts resumed activities: +1 on resume, -1 on pause, so 0 means none is in the foreground.
     */
    private static int activeCount;
    private static DisplayMetrics displayMetrics;

    /**
     * Reads the disk-cache preference at call time, so the value used is the one stored when this
     * runs.
     */
    public static void initImageLoader(Context context) {
        // setup image loading service
        c.b optionsBuilder = new c.b();
        optionsBuilder.a(true);
        optionsBuilder.b(AppPreferences.isCacheImagesOnDisc());
        c displayOptions = optionsBuilder.a();

        e_2.b configBuilder = new e_2.b(context);
        configBuilder.b(3);
        configBuilder.a(displayOptions);
        configBuilder.b();
        configBuilder.a(new f.c.a.a.a.c.c());
        // 20971520 bytes = 20 × 1024 × 1024.
        configBuilder.a(20971520);//20mb
        configBuilder.a(g_2.LIFO);
        e_2 config = configBuilder.a();
        d.c().a(config);
    }

    /**
     * Returns app context object.
     * @return - Context
     */
    public static Context getAppContext() {
        return appContext;
    }

    /**
     * Returns the display metrics of the device.
     */
    public static DisplayMetrics getDisplayMetrics() {
        return displayMetrics;
    }

    public static String getDeviceId() {
        return AppUtils.getUserAgent();
    }

    private void initCast() {
        CastConfiguration c = new CastConfiguration.Builder("CC1AD845")
                .enableAutoReconnect()
                .enableCaptionManagement()
                .enableDebug()
                .enableLockScreen()
                .enableNotification()
                .enableWifiReconnection()
                .setCastControllerImmersive(true)
                .setLaunchOptions(false, Locale.getDefault())
                .setNextPrevVisibilityPolicy(2)
                .addNotificationAction(5, false)
                .addNotificationAction(1, true)
                .addNotificationAction(4, true)
                .setForwardStep(10)
                .build();
        VideoCastManager.initialize(this, c);
    }

    /**
     * Also true for a moment while switching between two activities, because the old one pauses
     * before the new one resumes.
     */
    public static boolean isInBackground() {
        return activeCount == 0;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so code run by the SDK setups below can already use getAppContext.
        appContext = getApplicationContext();
        FacebookSdk.sdkInitialize(getApplicationContext());
        FacebookSdk.setIsDebugEnabled(true);
        initCast();
        n.a(this, getResources().getString(R.string.quantcast),null,null);
        // Reset before the callbacks are registered so counting starts from zero.
        activeCount = 0;
        registerActivityLifecycleCallbacks(this);
        displayMetrics = getResources().getDisplayMetrics();

        initImageLoader(getApplicationContext());
        try {
            Didomi.w().a(this, "YOUR_DIDOMI_API_KEY", null, null, null, false);
        } catch (Exception ex) {
            // consent SDK failures must not stop the app start
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        activeCount++;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        activeCount--;
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }
}
