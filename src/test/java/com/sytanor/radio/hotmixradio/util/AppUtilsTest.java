package com.sytanor.radio.hotmixradio.util;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {

    @Test
    public void queryStringStartsAfterAnyQueryAndEncodesItsValues() {
        Bundle params = new Bundle();
        params.putString("userid", "a b&c");

        assertEquals("?userid=a+b%26c", AppUtils.buildQueryString(false, params));
        assertEquals("&userid=a+b%26c", AppUtils.buildQueryString(true, params));
    }
}
