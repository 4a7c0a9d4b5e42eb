/*
 * Sends the splash the media play-from-search intent with the query "jazz" and follows it to Home.
 * The test waits, running StreamService commands meanwhile, until playback starts. It then checks
 * that the player screen is shown, that station 4 is current, and that the first stream request to
 * the local server was for the jazz path.
 */
package com.sytanor.radio.hotmixradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.SearchManager;
import android.content.Intent;
import android.provider.MediaStore;

import com.sytanor.radio.hotmixradio.fragment.PlayerFragment;
import com.sytanor.radio.hotmixradio.media.StreamManager;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PlayFromSearchTest extends RadioTestCase {

    @Test
    public void voiceSearchNamingAStationOpensThePlayerOnIt() throws Exception {
        Intent search = new Intent(MediaStore.INTENT_ACTION_MEDIA_PLAY_FROM_SEARCH).putExtra(SearchManager.QUERY, "jazz");
        HomeActivity home = startApp(Robolectric.buildActivity(SplashScreen.class, search).setup().get());

        waitPlaying(() -> StreamManager.getInstance().isPlaying());
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof PlayerFragment);
        assertEquals(4, StreamManager.getInstance().getCurrentStation());
        assertTrue(server.getStreamRequests().get(0).startsWith("/stream/jazz?"));
    }
}
