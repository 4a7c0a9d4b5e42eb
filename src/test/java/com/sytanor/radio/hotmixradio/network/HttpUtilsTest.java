/*
 * Runs HttpUtils.fetchJson against a RadioServer that is started before each test and stopped
 * after it. It checks that the served config JSON is mapped into AppConfig and that a missing path
 * yields null.
 */
package com.sytanor.radio.hotmixradio.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sytanor.radio.hotmixradio.model.config.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import radioserver.RadioServer;

@RunWith(RobolectricTestRunner.class)
public class HttpUtilsTest {
    private RadioServer server;

    @Before
    public void startServer() throws Exception {
        // A fresh server per test keeps one test's state from reaching the next.
        server = RadioServer.start(0);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void fetchJsonParsesTheConfigAndGivesNullOnAnErrorStatus() {
        AppConfig config = HttpUtils.fetchJson(AppConfig.class, server.getConfigUrl());
        assertEquals(7, config.getWebConfig().getStations().size());
        assertEquals("dance", config.getWebConfig().getStations().get(1).getStationId());

        // An error status gives null rather than an exception.
        assertNull(HttpUtils.fetchJson(AppConfig.class, server.getBaseUrl() + "/missing.json"));
    }
}
