/*
 * Shows the splash screen while the app starts, then opens HomeActivity. setupLayout starts
 * billing setup. When setup finishes, a StartupTask fetches the configuration, acts on its update
 * status, stores an advertising id (or the Android id), registers for GCM, queries subscriptions
 * and pads the run to a minimum length. Its onPostExecute either goes straight home or, for
 * non-subscribers when an ad unit is set, loads an interstitial whose listener opens home when the
 * ad loads or fails. The task and the listener are static and hold the screen through weak
 * references, so a recreated SplashScreen rebinds to work already running instead of starting it
 * again.
 */
package com.sytanor.radio.hotmixradio;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.sytanor.radio.hotmixradio.media.AppPreferences;
import com.sytanor.radio.hotmixradio.media.ConfigManager;
import com.sytanor.radio.hotmixradio.push.EventTracker;
import com.sytanor.radio.hotmixradio.dialog.DialogButtonListener;
import com.sytanor.radio.hotmixradio.dialog.MessageDialog;
import com.sytanor.radio.hotmixradio.util.AppUtils;
import com.sytanor.radio.hotmixradio.util.DisplayUtils;
import com.sytanor.radio.hotmixradio.util.LogUtils;
import com.sytanor.radio.hotmixradio.billing.BillingHelper;
import com.sytanor.radio.hotmixradio.billing.BillingResult;
import com.sytanor.radio.hotmixradio.billing.SubscriptionManager;

import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * Activity for displaying the splash screen while starting the application.
 */
public class SplashScreen extends PurchaseActivity {
    /**
     * Static so a single ad load outlives recreation of the screen. It is cleared once the ad
     * loads or fails.
     */
    private static InterstitialAdListener interstitialListener;
    /**
     * Fixed when the class loads: 0 ms when an ad unit is set, otherwise 1200 ms. StartupTask
     * sleeps until its run has lasted at least this long.
     */
    private static final int minSplashMillis = BaseActivity.adUnitId != null ? 0 : 1200;
    /**
     * Static so a recreated screen reuses the running task. It is cleared in openHome and
     * onCancelled.
     */
    private static StartupTask startupTask;
    /**
     * Written by the background task when the update status is 1, and read by openHome.
     */
    private boolean optionalUpdate;
    /**
     * Set to false when the tutorial is due, so a loaded interstitial is not shown.
     */
    boolean showAd = true;
    /**
     * True when the launch intent has the media play-from-search action. openHome then hands the
     * launch extras to HomeActivity.
     */
    boolean startFromSearch = false;
    Bundle launchExtras = null;

    /**
     * Called from StartupTask.doInBackground, so the blocking GCM registration runs off the UI
     * thread. A stored id is reused, and an empty one triggers a new registration.
     */
    private void registerGcm() {
        if (isPlayServicesAvailable()) {
            GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
            String regId = getStoredRegId();

            if (regId.isEmpty()) {
                regId = registerWithGcm(gcm);
            }

            LogUtils.logDebug("AppInit", "GCM: regId=" + regId);
        }
    }

    private boolean isPlayServicesAvailable() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        // On an unrecoverable error the screen is finished. A recoverable error only skips GCM
        // registration.
        if (resultCode != ConnectionResult.SUCCESS) {
            if (!GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                LogUtils.logDebug("AppInit", "PlayServices: This device is not supported.");
                finish();
            }
            return false;
        }
        return true;
    }

    private void showConnectionError() {
        // Posted to the UI thread because the caller is the background task.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.progressbar_splash).setVisibility(View.GONE);
                findViewById(R.id.textview_connection_error).setVisibility(View.VISIBLE);
            }
        });
    }

    private void showUpdateDialog() {
        // Called from the background task, so the dialog is shown on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MessageDialog.openDialog(getSupportFragmentManager(),
                        R.string.update_available, R.string.dialog_mandatory_description, R.string.update,
                        R.string.later, new DialogButtonListener() {
                            @Override
                            public void onPositiveClicked() {
                                // Request code 1 makes onActivityResult rerun the StartupTask when
                                // the user comes back from the store, so the configuration is
                                // checked again.
                                startActivityForResult(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("market://details?id=" + getPackageName())), 1);
                            }

                            @Override
                            public void onNegativeClicked() {
                                // Declining this update closes the splash screen without opening
                                // home.
                                finish();
                            }
                        }, false, "mandatory_dialog");
            }
        });
    }

    /**
     * Returns "" when no id is stored or when the id was stored under another version code, so
     * registerGcm asks for a new one.
     */
    private String getStoredRegId() {
        String regId = AppPreferences.getGcmRegId();
        if (regId.isEmpty()) {
            LogUtils.logDebug("AppInit", "GCM: Registration not found.");
            return "";
        }
        // A registration stored by another app version is not reused
        int registeredVersion = AppPreferences.getGcmApplicationVersion();
        int currentVersion = AppUtils.getAppVersionCode(RadioApplication.getAppContext());
        if (registeredVersion != currentVersion) {
            LogUtils.logDebug("AppInit", "GCM: App version changed.");
            return "";
        }

        return regId;
    }

    /**
     * Subscribers, and builds without an ad unit, go straight to home. Otherwise the first call
     * starts loading an interstitial. Later calls made while it loads only point the existing
     * listener at this screen.
     */
    private void showAdAndContinue() {
        if (!SubscriptionManager.getInstance().isSubscribed()) {
            // Show an interstitial ad before the home screen
            if (BaseActivity.adUnitId != null) {
                if (interstitialListener == null) {
                    InterstitialAd interstitialAd = new InterstitialAd(this);
                    interstitialAd.setAdUnitId(BaseActivity.adUnitId);
                    interstitialListener = new InterstitialAdListener(interstitialAd, SplashScreen.this);
                    interstitialAd.setAdListener(interstitialListener);
                    AdRequest.Builder builder = new AdRequest.Builder();
                    interstitialAd.loadAd(builder.build());
                } else {
                    interstitialListener.setScreen(this);
                }
            } else {
                openHome();
                finish();
            }
        } else {
            openHome();
            finish();
        }
    }

    /**
     * Clears the static task so a later screen starts a fresh one. Example: launched with
     * player_start=3, no tutorial due and optionalUpdate true, HomeActivity receives
     * should_start_player=3 and show_optional_update_dialog=true.
     */
    private void openHome() {
        startupTask = null;
        Intent intent = new Intent(SplashScreen.this, HomeActivity.class);
        Intent i = getIntent();
        if (i != null) {
            if (i.hasExtra("player_start")) {
                intent.putExtra("should_start_player", i.getIntExtra("player_start", -1));
            }
        }
        if (AppPreferences.shouldShowTutorial()) {
            AppPreferences.resetTutorial();
            intent.putExtra("start_tutorial", true);
        } else {
            if (optionalUpdate) {
                intent.putExtra("show_optional_update_dialog", true);
            }
        }
        if (startFromSearch) {
            // A search launch drops the player extra and copies the launch extras instead.
            intent.removeExtra("should_start_player");
            intent.putExtra("start_from_search", true);
            if (i != null && i.getExtras() != null && launchExtras != null) {
                intent.putExtras(i.getExtras());
            }
        }
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the store request made by showUpdateDialog uses code 1.
        if (requestCode == 1) {
            startupTask = new StartupTask(SplashScreen.this, billingHelper);
            startupTask.execute();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Cancelling keeps onPostExecute from running, so home is not opened after the user backs
        // out.
        if (startupTask != null) {
            startupTask.cancel(true);
        }
    }

    private void trackEvent(String registerId) {
        new EventTracker().registerDevice(registerId);
    }

    private void setOptionalUpdate(boolean optionalUpdate) {
        this.optionalUpdate = optionalUpdate;
    }

    @Override
    protected void setupLayout(Bundle savedInstanceState) {
        setContentView(R.layout.activity_splash_screen);
        launchExtras = getIntent().getExtras();
        findViewById(R.id.imageView_splash_screen).getLayoutParams().width = DisplayUtils.getSmallestScreenSize();
        if (getIntent().getAction() != null && getIntent().getAction().equals(MediaStore.INTENT_ACTION_MEDIA_PLAY_FROM_SEARCH)) {
            startFromSearch = true;
        }

        if (AppPreferences.shouldShowTutorial()) {
            showAd = false;
        }

        // The StartupTask starts only after billing setup finishes, because it queries
        // subscriptions with this helper. If a task from an earlier screen instance is still
        // running, it is pointed at this screen and its new helper instead.
        billingHelper.startSetup(new BillingHelper.BillingSetupListener() {
            @Override
            public void onSetupFinished(BillingResult result) {
                LogUtils.logDebug("AppInit", "Iab setup finished");
                if (startupTask == null) {
                    startupTask = new StartupTask(SplashScreen.this, billingHelper);
                    startupTask.execute();
                } else {
                    startupTask.setScreen(SplashScreen.this, billingHelper);
                }
            }
        });
    }


    /**
     * Both outcomes open home and finish whichever screen the weak reference holds at that moment.
     * A screen that has already been collected is skipped. Clearing the static field lets the next
     * showAdAndContinue load a new ad.
     */
    static class InterstitialAdListener extends AdListener {
        private final InterstitialAd interstitialAd;
        private WeakReference<SplashScreen> screenRef;

        @Override
        public void onAdFailedToLoad(int errorCode) {
            LogUtils.logDebug("AppInit", "onAdFailedToLoad (interstitial)");
            SplashScreen screen = screenRef.get();
            if (screen != null) {
                try {
                    screen.openHome();
                    screen.finish();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            interstitialListener = null;
        }

        @Override
        public void onAdLoaded() {
            LogUtils.logDebug("AppInit", "onAdLoaded (interstitial)");
            SplashScreen screen = screenRef.get();
            if (screen != null) {
                try {
                    screen.openHome();
                    if (screen.showAd) {
                        // Home is started first and the ad is shown afterwards. The ad is skipped
                        // when showAd is false because the tutorial is due.
                        interstitialAd.show();
                    }
                    screen.finish();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
            interstitialListener = null;
        }

        private InterstitialAdListener(InterstitialAd interstitialAd, SplashScreen screen) {
            screenRef = new WeakReference<>(screen);
            this.interstitialAd = interstitialAd;
        }

        private void setScreen(SplashScreen screen) {
            screenRef = new WeakReference<>(screen);
        }
    }

    /**
     * Blocking, so it must run off the UI thread. On IOException nothing is stored and "" is
     * returned, so the next start tries again. The device is reported to EventTracker before the
     * id and the current version code are saved.
     */
    protected String registerWithGcm(GoogleCloudMessaging gcm) {
        String regId = "";

        try {
            if (gcm == null) {
                // Create the GCM client
                gcm = GoogleCloudMessaging.getInstance(RadioApplication.getAppContext());
            }
            // Register with GCM
            regId = gcm.register("YOUR_GCM_SENDER_ID");

            LogUtils.logDebug("AppInit", "GCM: New GCM registration.");

            trackEvent(regId);

            AppPreferences.setGcmRegId(regId);

            int currentVersion = AppUtils.getAppVersionCode(RadioApplication.getAppContext());
            AppPreferences.setGcmApplicationVersion(currentVersion);

        } catch (IOException ex) {
            ex.printStackTrace();
        }

        return regId;
    }

    /**
     * Runs the startup steps off the UI thread and holds the screen weakly, so a destroyed screen
     * is neither kept alive nor touched.
     */
    static class StartupTask extends AsyncTask<Void, Void, Void> {
        /**
         * Read in the constructor on the UI thread. It is used when no advertising id is
         * available.
         */
        private final String androidId;
        private WeakReference<SplashScreen> screenRef;
        private BillingHelper billingHelper;

        @Override
        protected Void doInBackground(Void... params) {
            //fetch general configuration
            LogUtils.logDebug("AppInit", "do in background called");
            long start = System.currentTimeMillis();
            // A non-zero result from fetchConfig cancels the task and shows the connection error.
            // The isCancelled checks below then stop the remaining steps, and onCancelled runs
            // instead of onPostExecute.
            if (ConfigManager.fetchConfig() != 0) {
                cancel(true);
                SplashScreen screen = screenRef.get();
                if (screen != null) {
                    screen.showConnectionError();
                }
            }
            // Status 1 flags the optional update and continues. Status 2 shows the update dialog
            // and stops the task. Any other value continues unchanged.
            switch (ConfigManager.getInstance().getUpdateStatus()) {
                case 1:
                    SplashScreen screen = screenRef.get();
                    if (screen != null) {
                        screen.setOptionalUpdate(true);
                    }
                    break;
                case 2:
                    screen = screenRef.get();
                    if (screen != null) {
                        screen.showUpdateDialog();
                    }
                    cancel(true);
                    return null;
            }

            AdvertisingIdClient.Info adInfo = null;
            // Any exception leaves adInfo null, so the Android id is used below.
            try {
                adInfo = AdvertisingIdClient.getAdvertisingIdInfo(RadioApplication.getAppContext());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            String adsRegId = null;
            if (adInfo != null) {
                adsRegId = adInfo.getId();
            }
            LogUtils.logDebug("AppInit", "Pre canceled check");

            if (isCancelled()) {
                return null;
            }
            // Both a null and an empty advertising id fall back to the Android id.
            if (TextUtils.isEmpty(adsRegId)) {
                LogUtils.logDebug("AppInit", "adId is null using device id...");
                adsRegId = androidId;
            }
            LogUtils.logDebug("AppInit", "adId=" + adsRegId);

            AppPreferences.setAdsRegId(adsRegId);
            SplashScreen screen = screenRef.get();
            if (screen != null) {
                screen.registerGcm();
            }

            if (isCancelled()) {
                return null;
            }

            long startSubscription = System.currentTimeMillis();
            SubscriptionManager.getInstance().queryInventory(billingHelper);
            LogUtils.logDebug("AppInit", "Subscription init time (ms): " + (System.currentTimeMillis() - startSubscription));

            if (isCancelled()) {
                return null;
            }
            long end = System.currentTimeMillis();
            long diff = end - start;
            LogUtils.logDebug("AppInit", "TimeDiff=" + diff);
            // Example: with no ad unit (1200 ms) and 450 ms of work, the thread sleeps 750 ms.
            // When an ad unit is set, or the work already took longer than the minimum, there is
            // no sleep.
            if (diff < minSplashMillis) {
                try {
                    Thread.sleep(minSplashMillis - diff);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        private StartupTask(SplashScreen screen, BillingHelper billingHelper) {
            super();
            screenRef = new WeakReference<>(screen);
            this.billingHelper = billingHelper;
            // Uses the screen's content resolver, so the screen must be non-null here. The id is
            // also saved as the user id.
            androidId = Settings.Secure.getString(screen.getContentResolver(), Settings.Secure.ANDROID_ID);
            AppPreferences.setUserId(androidId);
        }

        /**
         * Rebinds the task to a recreated screen. The new screen's helper replaces the one that
         * belonged to the destroyed screen.
         */
        public void setScreen(SplashScreen screen, BillingHelper billingHelper) {
            screenRef = new WeakReference<>(screen);
            this.billingHelper = billingHelper;
        }

        @Override
        protected void onPostExecute(Void dummy) {
            // Runs only for a task that was not cancelled. If the screen has been collected,
            // startup goes no further.
            SplashScreen screen = screenRef.get();
            if (screen != null) {
                screen.showAdAndContinue();
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // Clearing the static reference lets a later billing setup or a return from the store
            // start a new task.
            startupTask = null;
        }
    }
}
