/*
 * Robolectric checks of AppUtils.buildQueryString, which turns a Bundle into an encoded query
 * string, and of NetworkUtils.isTelevision, which reads the UI mode type.
 */
package com.sytanor.radio.hotmixradio.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;

import com.sytanor.radio.hotmixradio.media.NetworkUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {

    @Test
    public void queryStringStartsAfterAnyQueryAndEncodesItsValues() {
        Bundle params = new Bundle();
        params.putString("userid", "a b&c");

        // The value a b&c becomes a+b%26c: the space turns into + and the & is escaped so it
        // cannot split the pair; false gives a leading ? and true a leading &.
        assertEquals("?userid=a+b%26c", AppUtils.buildQueryString(false, params));
        assertEquals("&userid=a+b%26c", AppUtils.buildQueryString(true, params));
    }

    @Test
    public void televisionIsTheTelevisionUiModeNotTheCar() {
        Context context = RuntimeEnvironment.getApplication();
        UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);

        shadowOf(uiModeManager).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
        assertTrue(NetworkUtils.isTelevision(context));
        // Car mode must give false, so a check that only looks for a mode other than the normal
        // one would fail here.
        shadowOf(uiModeManager).setCurrentModeType(Configuration.UI_MODE_TYPE_CAR);
        assertFalse(NetworkUtils.isTelevision(context));
    }
}
