/*
 * Opens the player on station 2 and checks that, with cast disabled, castMedia refuses and
 * stopCast leaves local playback running.
 */
package com.sytanor.radio.hotmixradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sytanor.radio.hotmixradio.media.StreamManager;

import org.junit.Test;

public class CastActivityTest extends RadioTestCase {

    @Test
    public void withNoCastDeviceConnectedPlaybackStaysLocal() throws Exception {
        HomeActivity home = openPlayer(2);
        assertFalse(StreamManager.getInstance().isCastEnabled());
        assertFalse(home.castMedia(server.getBaseUrl() + "/stream/lounge?q=2", null, "LOUNGE"));
        home.stopCast();
        assertTrue(StreamManager.getInstance().isPlaying());
        // A single request means neither call restarted the stream.
        assertEquals(1, server.getStreamRequests().size());
    }
}
