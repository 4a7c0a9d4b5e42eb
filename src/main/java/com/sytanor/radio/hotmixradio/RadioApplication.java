/*
 * Sets up process-wide services once, in onCreate: the Facebook SDK, Cast, Quantcast, the image
 * loader and the Didomi consent SDK. It keeps the application context and display metrics in
 * static fields for code that has no Context. It also counts resumed activities through lifecycle
 * callbacks, so isInBackground can report when none is in front.
 */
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
import com.quantcast.measurement.service.QuantcastClient;
import com.sytanor.radio.hotmixradio.media.AppPreferences;
import com.sytanor.radio.hotmixradio.util.AppUtils;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import io.didomi.sdk.Didomi;

import java.util.Locale;

/**
 * Application class that sets up the image loader, Cast, analytics and consent SDKs
 * and counts the resumed activities.
 */
public class RadioApplication extends MultiDexApplication implements Application.ActivityLifecycleCallbacks {

    private static Context appContext;
    /**
     * Number of activities between onResume and onPause. Zero means none is resumed.
     */
    private static int activeCount;
    private static DisplayMetrics displayMetrics;

    /**
     * Builds the global ImageLoader configuration. The disk-cache preference is read only at this
     * call, so the default options keep the value it had then.
     */
    public static void initImageLoader(Context context) {
        // setup image loading service
        DisplayImageOptions.Builder optionsBuilder = new DisplayImageOptions.Builder();
        optionsBuilder.cacheInMemory(true);
        optionsBuilder.cacheOnDisk(AppPreferences.isCacheImagesOnDisc());
        DisplayImageOptions displayOptions = optionsBuilder.build();

        ImageLoaderConfiguration.Builder configBuilder = new ImageLoaderConfiguration.Builder(context);
        configBuilder.threadPriority(3);
        configBuilder.defaultDisplayImageOptions(displayOptions);
        // Keeps only one decoded size of each image in the memory cache.
        configBuilder.denyCacheImageMultipleSizesInMemory();
        configBuilder.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        // 20971520 bytes is 20 × 1024 × 1024.
        configBuilder.diskCacheSize(20971520);//20mb
        // LIFO makes the most recently requested image load first.
        configBuilder.tasksProcessingOrder(QueueProcessingType.LIFO);
        ImageLoaderConfiguration config = configBuilder.build();
        ImageLoader.getInstance().init(config);
    }

    /**
     * Returns app context object.
     * @return - Context
     */
    public static Context getAppContext() {
        // Null until onCreate has run.
        return appContext;
    }

    /**
     * Returns the display metrics of the device.
     */
    public static DisplayMetrics getDisplayMetrics() {
        return displayMetrics;
    }

    /**
     * Returns the user agent string from AppUtils, not a hardware identifier.
     */
    public static String getAppDeviceId() {
        return AppUtils.getUserAgent();
    }

    private void initCast() {
        CastConfiguration castConfiguration = new CastConfiguration.Builder("CC1AD845")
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
        VideoCastManager.initialize(this, castConfiguration);
    }

    public static boolean isInBackground() {
        // Example: going from screen A to screen B, A is paused (count 0) before B is resumed
        // (count 1). This can therefore briefly report true during a switch between two
        // activities.
        return activeCount == 0;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so that code run by the later setup steps can already use getAppContext.
        appContext = getApplicationContext();
        FacebookSdk.sdkInitialize(getApplicationContext());
        FacebookSdk.setIsDebugEnabled(true);
        initCast();
        QuantcastClient.startQuantcast(this, getResources().getString(R.string.quantcast),null,null);
        // Reset before the callbacks are registered, so counting starts from zero.
        activeCount = 0;
        registerActivityLifecycleCallbacks(this);
        displayMetrics = getResources().getDisplayMetrics();

        initImageLoader(getApplicationContext());
        try {
            Didomi.getInstance().initialize(this, "YOUR_DIDOMI_API_KEY", null, null, null, false);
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
