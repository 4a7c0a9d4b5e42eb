/*
 * Checks that buildStreamUrl sets its gdpr query parameter from the Didomi SDK. It must be "1"
 * while the initialised SDK reports consent required. It must fall back to "0" once the SDK's
 * static instance has been cleared by reflection and the SDK throws DidomiNotReadyException.
 */
package com.sytanor.radio.hotmixradio.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.net.Uri;

import com.sytanor.radio.hotmixradio.RadioTestCase;

import org.junit.Test;

import java.lang.reflect.Field;

import io.didomi.sdk.Didomi;
import io.didomi.sdk.exceptions.DidomiNotReadyException;

public class StreamConsentTest extends RadioTestCase {

    @Test
    public void gdprParameterFollowsTheConsentSdk() throws Exception {
        // RadioApplication.onCreate has set the SDK up and no choice is stored yet
        assertTrue(Didomi.getInstance().isConsentRequired());
        assertEquals("1", gdpr());

        // A fresh SDK that initialize has not reached
        Field instance = Didomi.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Nulls the static singleton, so the SDK behaves as if initialise had never completed.
        instance.set(null, null);
        try {
            Didomi.getInstance().isConsentRequired();
            fail("not ready expected");
        } catch (DidomiNotReadyException expected) {
        }
        assertEquals("0", gdpr());
    }

    private static String gdpr() {
        // Only the gdpr parameter is read from the built URL; the zeroed two-element array fills
        // the second argument.
        return Uri.parse(StreamManager.buildStreamUrl("http://127.0.0.1/hits", new double[2])).getQueryParameter("gdpr");
    }
}
