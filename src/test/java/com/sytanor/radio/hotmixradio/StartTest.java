package com.sytanor.radio.hotmixradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.widget.GridView;

import androidx.viewpager.widget.ViewPager;

import com.sytanor.radio.hotmixradio.billing.SubscriptionManager;
import com.sytanor.radio.hotmixradio.media.AppPreferences;

import org.junit.Test;

public class StartTest extends RadioTestCase {

    @Test
    public void launcherOpensHomeWithSliderAndStations() throws Exception {
        final HomeActivity home = startApp();

        assertNotNull(AppPreferences.getLocalConfig());
        assertFalse(SubscriptionManager.getInstance().isSubscribed());
        final ViewPager slider = home.findViewById(R.id.viewpager_ad);
        waitUntil(() -> slider.getAdapter() != null);
        assertEquals(3, slider.getAdapter().getCount());
        GridView grid = home.findViewById(R.id.gridview_stations_home);
        assertEquals(7, grid.getAdapter().getCount());
    }
}
