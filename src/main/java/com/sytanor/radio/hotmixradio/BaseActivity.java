/*
 * Shared base of the app's screens. onCreate runs the subclass's setupLayout, then adopts the
 * toolbar as action bar, and only then calls onActionBarReady, so the title helpers work from that
 * hook on. The banner lives in adView from setupAds until onDestroy or a purchase through
 * openHomeScreen, and the show and hide calls do nothing while it is absent. Once any options
 * listener is registered, options items go to the listeners instead of the default handling, and
 * the player flag decides which menu items show after each invalidateOptionsMenu.
 */
package com.sytanor.radio.hotmixradio;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.sytanor.radio.hotmixradio.billing.SubscriptionManager;
import com.sytanor.radio.hotmixradio.media.AppPreferences;
import com.sytanor.radio.hotmixradio.permission.PermissionRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of every screen: builds the layout through setupLayout, sets up the toolbar as action bar,
 * owns the banner ad and hands options items and permission results on.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Ad unit of the banner and of the splash interstitial. Null turns both off.
     */
    public static String adUnitId = "YOUR_ADMOB_AD_UNIT_ID";

    /**
     * Told of every options item the activity does not handle itself, e.g. R.id.action_options.
     */
    public interface OptionsItemListener {
        /**
         * Receives only the item id, and every listener is called for every item, so each listener
         * must check the id itself.
         */
        void onItemSelected(int id);
    }

    /**
     * Kept free of duplicates by addOptionsItemListener; while it is non-empty,
     * onOptionsItemSelected never reaches the default handling.
     */
    private final List<OptionsItemListener> optionsItemListeners = new ArrayList<>();
    /**
     * Set once by findActionBarViews and null when the layout has no R.id.toolbar_base, which
     * turns setNavigationListener into a no-op.
     */
    private Toolbar toolbar;
    /**
     * Null until setupAds adds a banner, and null again after a purchase removes it; every ad
     * method checks for null first.
     */
    private AdView adView;
    /**
     * True between onPlayerResumed and onPlayerPaused; onPrepareOptionsMenu reads it to show or
     * hide the options item.
     */
    private boolean playerShown;

    /**
     * Sets the content view and finds the views of the screen. Called from onCreate.
     */
    protected abstract void setupLayout(Bundle savedInstanceState);

    /**
     * Called once the action bar exists, after setupLayout. Shows the app name by default.
     */
    protected void onActionBarReady() {
        showSingleTextResource(R.string.app_name);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run first: findActionBarViews can only find the toolbar once the content view
        // exists.
        setupLayout(savedInstanceState);
        // Layouts without the toolbar get no action bar, and the hook is skipped.
        findActionBarViews();
        if (getSupportActionBar() != null) {
            onActionBarReady();
        }
    }

    @Override
    protected void onDestroy() {
        if (adView != null) {
            // Releases the banner before the activity is torn down.
            adView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Takes the layout's toolbar (R.id.toolbar_base) as action bar. Calling it again does nothing.
     */
    protected void findActionBarViews() {
        // The guard keeps setSupportActionBar from running twice for the same activity.
        if (toolbar == null) {
            toolbar = findViewById(R.id.toolbar_base);
            if (toolbar != null) {
                setSupportActionBar(toolbar);
            }
        }
    }

    /**
     * Shows the drawer icon on the toolbar; a tap on it calls the listener.
     */
    public void setNavigationListener(View.OnClickListener listener) {
        if (toolbar != null) {
            // A new DrawerArrowDrawable is made on each call and replaces the previous icon.
            toolbar.setNavigationIcon(new DrawerArrowDrawable(toolbar.getContext()));
            toolbar.setNavigationOnClickListener(listener);
        }
    }

    /**
     * Shows only the given image in the action bar, without text.
     */
    public void showIconResource(int drawableRes) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Title off and logo on, the reverse of setActionBarTitle, so the two display styles
            // can replace each other.
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayUseLogoEnabled(true);
            actionBar.setLogo(drawableRes);
        }
    }

    public void showSingleTextResource(int stringRes) {
        setSingleText(getString(stringRes));
    }

    /**
     * Shows one line of text in the action bar, without logo or subtitle.
     */
    public void setSingleText(String text) {
        setActionBarTitle(text, null);
    }

    /**
     * Shows a title and, when not null, a subtitle, without logo.
     */
    public void setActionBarTitle(String title, String subtitle) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Clears any logo left by showIconResource before the text is shown.
            actionBar.setLogo(null);
            actionBar.setDisplayUseLogoEnabled(false);
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setTitle(title);
            // A null subtitle removes any earlier one, which is how setSingleText ends up with a
            // single line.
            actionBar.setSubtitle(subtitle);
        }
    }

    /**
     * Adds the banner ad at the bottom of the screen for free users and loads it.
     */
    protected void setupAds() {
        // Three conditions must hold: an ad unit is set, no banner exists yet (so repeated calls
        // add only one), and the user has no subscription. A subscriber never gets an AdView, so
        // the later show and hide calls stay no-ops.
        if (adUnitId != null && adView == null && !SubscriptionManager.getInstance().isSubscribed()) {
            adView = new AdView(this);
            adView.setAdUnitId(adUnitId);
            // The banner then goes into android.R.id.content with bottom gravity, so it lies over
            // the bottom of the screen's own layout instead of pushing it up.
            adView.setAdSize(AdSize.BANNER);
            ((ViewGroup) findViewById(android.R.id.content)).addView(adView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
            // Loading starts at once; no ad listener is attached here.
            adView.loadAd(new AdRequest.Builder().build());
        }
    }

    public void showAds() {
        if (adView != null) {
            adView.setVisibility(View.VISIBLE);
        }
    }

    public void hideAds() {
        if (adView != null) {
            // GONE, so the hidden banner takes no space.
            adView.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the banner unless the user is subscribed, which hides it.
     */
    public void showAdIfFree() {
        // Checked on every call, so a subscription bought after setupAds hides an existing banner.
        if (SubscriptionManager.getInstance().isSubscribed()) {
            hideAds();
        } else {
            showAds();
        }
    }

    /**
     * Hides the banner that lies over the bottom of the screen being left.
     */
    public void hideAdOver() {
        hideAds();
    }

    /**
     * The banner covers the bottom of the station strip, so it goes while the user scrolls it.
     */
    public void onStationsScrolled() {
        hideAds();
    }

    public void onPlayerResumed() {
        // Each change redraws the menu so that onPrepareOptionsMenu sees the new flag.
        playerShown = true;
        invalidateOptionsMenu();
    }

    public void onPlayerPaused() {
        playerShown = false;
        invalidateOptionsMenu();
    }

    /**
     * 0 (tablets and portrait player) lets the sensor turn the screen every way, 1 gives the
     * orientation back to the system default.
     */
    public void setOrientationMode(int mode) {
        // Example: mode 0 gives SCREEN_ORIENTATION_FULL_SENSOR; 1, or any other value, gives
        // SCREEN_ORIENTATION_UNSPECIFIED.
        setRequestedOrientation(mode == 0 ? ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR
                : ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    public void addOptionsItemListener(OptionsItemListener listener) {
        // Duplicates are refused by equals, so a listener registered twice is still called only
        // once per item.
        if (!optionsItemListeners.contains(listener)) {
            optionsItemListeners.add(listener);
        }
    }

    public void removeOptionsItemListener(OptionsItemListener listener) {
        // Removing a listener that is not registered does nothing.
        optionsItemListeners.remove(listener);
    }

    public void openScreen(int selectedItem) {
        // -1 stands for no sub-item, and the bundle stays null.
        openScreen(selectedItem, -1, null);
    }

    public void openScreen(int selectedItem, Bundle bundle) {
        openScreen(selectedItem, -1, bundle);
    }

    public void openScreen(int selectedItem, int selectedSubItem) {
        openScreen(selectedItem, selectedSubItem, null);
    }

    /**
     * Screens live in HomeActivity, which overrides this. Elsewhere it brings HomeActivity back,
     * starting the player on the bundle's station when the player (1) is asked for.
     */
    public void openScreen(int selectedItem, int selectedSubItem, Bundle bundle) {
        Intent intent = new Intent(this, HomeActivity.class);
        // CLEAR_TOP together with SINGLE_TOP reuses a running HomeActivity and closes the screens
        // above it, instead of stacking a second copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Only the player item (1) with a player_start_station entry passes a station on. For
        // example, openScreen(1, bundle holding 7) sends should_start_player = 7, while
        // openScreen(0) sends no extra. selectedSubItem plays no part here.
        if (selectedItem == 1 && bundle != null && bundle.containsKey("player_start_station")) {
            intent.putExtra("should_start_player", bundle.getInt("player_start_station"));
        }
        startActivity(intent);
    }

    /**
     * Opens the home screen; after a purchase (true) the banner goes for good.
     */
    public void openHomeScreen(boolean subscribed) {
        // After a purchase the banner is taken out of its parent, destroyed and set to null, so
        // setupAds can build a new one only if isSubscribed turns false.
        if (subscribed && adView != null) {
            ((ViewGroup) adView.getParent()).removeView(adView);
            adView.destroy();
            adView = null;
        }
        // Item 0 opens the home screen.
        openScreen(0);
    }

    /**
     * Adds the station to the stored favourites. HomeActivity also shows it in its header.
     */
    public void onScreenChanged(int station) {
        // The contains check keeps the favourites free of duplicates when the same station is
        // shown again.
        if (!AppPreferences.getFavoriteStations().contains(station)) {
            AppPreferences.addFavoriteStation(station);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_base, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Back to the player from the other screens; the station options while the player shows.
        menu.findItem(R.id.action_player).setVisible(this instanceof PlayerActivity);
        menu.findItem(R.id.action_options).setVisible(playerShown);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (!optionsItemListeners.isEmpty()) {
            // Iterates over a copy, so a listener may add or remove listeners during the call
            // without a ConcurrentModificationException.
            for (OptionsItemListener listener : new ArrayList<>(optionsItemListeners)) {
                listener.onItemSelected(item.getItemId());
            }
            // The item counts as handled whenever any listener is registered, even if none acted
            // on its id, so the default handling is skipped in that case.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // PermissionRequest ignores codes it did not issue, so results for requests made elsewhere
        // simply fall through.
        PermissionRequest.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }
}
