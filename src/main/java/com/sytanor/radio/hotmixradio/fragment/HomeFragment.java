/*
 * Fills the slider from a URL taken from the app config, picked by orientation and screen density,
 * and fills a grid of station logos whose taps open screen 1 with the tapped index. A Timer
 * advances the slider every seven seconds on a background thread, posting each page change to the
 * UI thread and bouncing back and forth between the ends. The timer can start only after the
 * slider adapter is set. It is restarted on resume and on every touch and cancelled on pause.
 */
package com.sytanor.radio.hotmixradio.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.sytanor.radio.hotmixradio.R;
import com.sytanor.radio.hotmixradio.adapter.SlidePagerAdapter;
import com.sytanor.radio.hotmixradio.adapter.StationAdapter;
import com.sytanor.radio.hotmixradio.network.HttpUtils;
import com.sytanor.radio.hotmixradio.network.JsonCallback;
import com.sytanor.radio.hotmixradio.media.Analytics;
import com.sytanor.radio.hotmixradio.media.ConfigManager;
import com.sytanor.radio.hotmixradio.billing.SubscriptionManager;
import com.sytanor.radio.hotmixradio.model.ads.SliderHome;
import com.sytanor.radio.hotmixradio.util.BundleUtils;
import com.sytanor.radio.hotmixradio.util.DisplayUtils;
import com.sytanor.radio.hotmixradio.util.LogUtils;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Home screen with an auto-advancing ad slider and a station grid.
 */
public class HomeFragment extends BaseFragment {

    /* Auto advancing view pager */
    private Timer sliderTimer;
    private TimerTask sliderTask;
    /**
     * A value of +1 moves forward and -1 moves backward; advanceSlide flips it at either end.
     */
    private int slideDirection = +1;
    private ViewPager sliderPager;
    protected SlidePagerAdapter sliderAdapter;
    /**
     * This is set only after the adapter is attached to the pager; startSliderTimer does nothing
     * until then.
     */
    private boolean sliderReady;
    private GridView stationGrid;

    /**
     * Auto advancing slider
     */
    static class SliderTask extends TimerTask {

        /**
         * The task holds the fragment weakly, so a scheduled task does not keep the fragment
         * reachable; once the fragment is collected, each run does nothing.
         */
        private final WeakReference<HomeFragment> sliderRef;

        private SliderTask(HomeFragment fragment) {
            sliderRef = new WeakReference<HomeFragment>(fragment);
        }

        @Override
        public void run() {
            HomeFragment fragment = sliderRef.get();
            if (fragment != null) {
                fragment.advanceSlide();
            }
        }
    }

    /**
     * Pages bounce between the ends: with 3 slides they go 0, 1, 2, 1, 0, 1, and so on, because
     * the direction flips whenever the current page is the last or the first.
     */
    private void advanceSlide() {

        if (sliderAdapter != null) {
            int count = sliderAdapter.getCount();
            if (count > 0) {
                int current = sliderPager.getCurrentItem();
                if (current == count - 1) {
                    slideDirection = -1;
                }
                else if (current == 0) {
                    slideDirection = +1;
                }
                showSlide(current + slideDirection);
            }
        }

    }

    private void showSlide(final int index) {
        if (getActivity() != null) {
            // Runs on the timer thread, so the page change is posted to the UI thread; if the
            // fragment has no activity, that step is dropped.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    sliderPager.setCurrentItem(index, true);
                }
            });

        }
    }

    /**
     * Both the timer and the task are cancelled and set to null so the next start creates fresh
     * ones, because a cancelled Timer cannot schedule again and a TimerTask cannot be scheduled
     * twice.
     */
    private void cancelSliderTimer() {
        if (sliderTimer != null) {
            sliderTimer.cancel();
            sliderTimer.purge();
            sliderTimer = null;
        }
        if (sliderTask != null) {
            sliderTask.cancel();
            sliderTask = null;
        }
    }

    public static Fragment newInstance() {
        return new HomeFragment();
    }

    private void startSliderTimer() {
        if (sliderReady) {
            // Any running timer is cancelled first, so repeated starts from resume, touch and the
            // slider load never leave two timers running.
            cancelSliderTimer();
            sliderTimer = new Timer();
            sliderTask = new SliderTask(this);
            // The first advance comes after 7000 ms and then every 7000 ms; at a fixed rate, late
            // runs are caught up rather than skipped.
            sliderTimer.scheduleAtFixedRate(sliderTask, 7000, 7000);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getBaseActivity().showIconResource(R.drawable.ab_logo);
        // Portrait uses the HD or standard slider URL depending on screen density; landscape
        // always uses the landscape URL.
        String baseUrl = portrait ? DisplayUtils.isHighDensity() ? ConfigManager.getInstance().getAppConfig().getWebConfig().getAdsSliderHd() : ConfigManager.getInstance().getAppConfig().getWebConfig().getAdsSlider() :
                ConfigManager.getInstance().getAppConfig().getWebConfig().getAdsSliderLandscape();
        HttpUtils.getXmlAsync(SliderHome.class, new JsonCallback<SliderHome>() {
            @Override
            public void onResult(SliderHome result) {
                // The network check needs the child fragment manager, which is usable only while
                // the fragment is added.
                if (HomeFragment.this.isAdded()) {
                    HttpUtils.checkNetwork(getChildFragmentManager(), result);
                }
                // A missing or empty slide list, or a detached fragment, leaves the slider without
                // an adapter and the timer unstarted.
                if (result != null && result.getSlide() != null
                        && result.getSlide().size() > 0 && HomeFragment.this.getActivity() != null) {
                    sliderAdapter = new SlidePagerAdapter(getBaseActivity(), result.getSlide());
                    try {
                        sliderPager.setAdapter(sliderAdapter);
                        // This flag is set only if setAdapter succeeds; on failure, the
                        // startSliderTimer call below has no effect.
                        sliderReady = true;
                    } catch (Exception e) {
                        LogUtils.logError("" + e);
                    }
                    startSliderTimer();
                }
            }
        }, baseUrl);

        boolean condition = (portrait || SubscriptionManager.getInstance().isSubscribed());
        // The limit is 25 stations when in portrait or subscribed and 18 otherwise; for example, a
        // non-subscriber in landscape gets 18.
        ConfigManager.getInstance().setStationLimit(condition ? 25 : 18);

        List<String> stations = ConfigManager.getInstance().getStationLogos(25);
        stationGrid.setAdapter(new StationAdapter(getActivity(), stations));
        stationGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The grid position is passed as the start station for screen 1.
                getBaseActivity().openScreen(1, BundleUtils.createIntBundle("player_start_station", i));
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_home, container, false);

        // The event is sent each time the view is created, so a view rebuilt on return from the
        // back stack counts as another page load.
        Analytics.sendEvent("Home", "Page_load", "");
        sliderPager = root.findViewById(R.id.viewpager_ad);
        stationGrid = root.findViewById(R.id.gridview_stations_home);

        /* Restart slider timer on touch */
        sliderPager.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                cancelSliderTimer();
                startSliderTimer();
                // Returning false leaves the touch to the pager so swiping still works; the
                // restart only pushes the next automatic advance 7000 ms further out.
                return false;
            }
        });

        boolean landscapeAndNoAds = (portrait || SubscriptionManager.getInstance().isSubscribed());
        // The grid has 4 columns when in portrait or subscribed, and 6 otherwise.
        stationGrid.setNumColumns(landscapeAndNoAds ? 4 : 6);

        int width = DisplayUtils.getScreenWidth();
        int height = (width * 10) / 27; // slider keeps a 27:10 aspect ratio

        // Only portrait sizes the slider in code, for example a width of 1080 gives 10800 / 27 =
        // 400; integer division drops any remainder. Landscape keeps the size set in the layout.
        if (portrait) {
            LogUtils.logDebug("HomeFragment", "slider width=" + width + ", height=" + height);
            sliderPager.setLayoutParams(new LinearLayout.LayoutParams(width, height));
        }

        if (SubscriptionManager.getInstance().isSubscribed()) {
            // Subscribers have the padding view removed from the layout.
            root.findViewById(R.id.view_ad_padding).setVisibility(View.GONE);
        }

        return root;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stopping the timer here keeps it from advancing the pager while the fragment is paused.
        cancelSliderTimer();
        getBaseActivity().hideAdOver();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The slider restarts only if its adapter has already loaded; otherwise the async result
        // starts it.
        getBaseActivity().showAdIfFree();
        startSliderTimer();
    }

}
