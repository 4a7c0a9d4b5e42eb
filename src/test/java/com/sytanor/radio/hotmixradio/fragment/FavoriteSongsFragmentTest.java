/*
 * Tests the favourite songs list that the drawer opens. A song is added from the player's song
 * menu, bio taps are checked, and a long-press dialog shares, opens the bio or removes a row.
 * Songs are either added from the player or stored up front through `AppPreferences` as JSON
 * parsed by Gson, with cover and bio URLs on the test server. After every click `idle()` runs the
 * queued main-looper work so that dialogs and list updates exist before the next lookup.
 */
package com.sytanor.radio.hotmixradio.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sytanor.radio.hotmixradio.HomeActivity;
import com.sytanor.radio.hotmixradio.R;
import com.sytanor.radio.hotmixradio.RadioTestCase;
import com.sytanor.radio.hotmixradio.WebActivity;
import com.sytanor.radio.hotmixradio.media.AppPreferences;
import com.sytanor.radio.hotmixradio.model.player.Song;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class FavoriteSongsFragmentTest extends RadioTestCase {

    @Test
    public void songAddedFromPlayerMenuShowsInFavouriteSongs() throws Exception {
        HomeActivity home = startApp();
        // Group 2 is the favourite songs list and group 1 is the player.
        openDrawerEntry(home, 2);
        ListView list = home.findViewById(R.id.listview_songs);
        assertEquals(0, list.getAdapter().getCount());
        // With no songs the list's empty view is visible; it hides once a song exists.
        assertEquals(View.VISIBLE, home.findViewById(android.R.id.empty).getVisibility());

        openDrawerEntry(home, 1);
        final View songMenu = home.findViewById(R.id.imageview_song_menu);
        // The song menu only appears once the player shows a song, so its artist and title are
        // read after this wait.
        waitUntil(() -> songMenu.getVisibility() == View.VISIBLE);
        String artist = ((TextView) home.findViewById(R.id.textview_song_artist)).getText().toString();
        String title = ((TextView) home.findViewById(R.id.textview_song_title)).getText().toString();
        songMenu.performClick();
        idle();
        DialogFragment menu = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("SongOptionsDialog");
        // The menu's tag depends on whether the song has a bio, so both tags are tried.
        if (menu == null) {
            menu = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("SongOptionsDialogNoBio");
        }
        ListView options = menu.getDialog().findViewById(R.id.dialog_list_view);
        // Option 1 of the song menu adds the current song to the favourites.
        options.performItemClick(null, 1, 1);
        idle();

        openDrawerEntry(home, 2);
        ListView songs = home.findViewById(R.id.listview_songs);
        assertEquals(1, songs.getAdapter().getCount());
        assertEquals(View.GONE, home.findViewById(android.R.id.empty).getVisibility());
        final View row = songs.getChildAt(0);
        assertEquals(title, ((TextView) row.findViewById(R.id.textview_song_title)).getText().toString());
        assertEquals(artist, ((TextView) row.findViewById(R.id.textview_song_artist)).getText().toString());
        // The cover loads asynchronously, so the row's image is awaited rather than read at once.
        waitUntil(() -> ((ImageView) row.findViewById(R.id.imageview_cover)).getDrawable() != null);
    }

    @Test
    public void tapOpensBioOrSaysThereIsNone() throws Exception {
        // The second song gets bio id 0, so its JSON has no bio and tapping it must show the
        // no-bio toast.
        AppPreferences.addFavoriteSong(song("Nora Vale", "Paper Skies", 1, 1001));
        AppPreferences.addFavoriteSong(song("The Lamplights", "Run Tonight", 2, 0));
        HomeActivity home = startApp();
        openDrawerEntry(home, 2);
        ListView songs = home.findViewById(R.id.listview_songs);

        // Row 0 is the song with a bio, and tapping it opens `WebActivity` on its bio URL.
        songs.performItemClick(songs.getChildAt(0), 0, 0);
        Intent web = shadowOf(home).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(server.getBaseUrl() + "/bio/1001", web.getStringExtra("webview_url"));

        songs.performItemClick(songs.getChildAt(1), 1, 1);
        assertEquals(home.getString(R.string.no_bio_available), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void longPressSharesWithCoverOpensBioAndRemoves() throws Exception {
        // Storage permission is granted so the share can attach the cover file.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        final Song withBio = song("Nora Vale", "Paper Skies", 1, 1001);
        // The song without a bio is stored first, so the one with a bio is row 1, the row every
        // option below is applied to.
        AppPreferences.addFavoriteSong(song("The Lamplights", "Run Tonight", 2, 0));
        AppPreferences.addFavoriteSong(withBio);
        HomeActivity home = startApp();
        openDrawerEntry(home, 2);
        ListView songs = home.findViewById(R.id.listview_songs);
        // The share attaches the cached cover, so the test waits until the disk cache holds it.
        waitUntil(() -> ImageLoader.getInstance().getDiskCache().get(withBio.getCoverImageUrl()) != null);

        pickOption(home, songs, 1, 0);
        // The started intent wraps the real share intent in `EXTRA_INTENT`, which is what gets
        // read.
        Intent share = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Nora Vale / Paper Skies", share.getStringExtra(Intent.EXTRA_TEXT));
        Uri cover = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The cover is shared through the app's file provider, whose authority is the package name
        // plus `.fileprovider`.
        assertEquals(home.getPackageName() + ".fileprovider", cover.getAuthority());

        pickOption(home, songs, 1, 2);
        assertEquals(server.getBaseUrl() + "/bio/1001",
                shadowOf(home).getNextStartedActivity().getStringExtra("webview_url"));

        // Option 1 removes the row, and both the adapter and the stored list drop to the single
        // song left.
        pickOption(home, songs, 1, 1);
        assertEquals(1, songs.getAdapter().getCount());
        List<Song> stored = AppPreferences.getFavoriteSongs();
        assertEquals(1, stored.size());
        assertEquals("Run Tonight", stored.get(0).getTitle());
        // The row left is the song left: it has no bio.
        songs.performItemClick(songs.getChildAt(0), 0, 0);
        assertEquals(home.getString(R.string.no_bio_available), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Long-presses the row and picks the option of the favourite song dialog.
     */
    private static void pickOption(HomeActivity home, ListView songs, int row, int option) {
        // The long-click listener is called directly with the row's view, taking the row as both
        // position and id.
        songs.getOnItemLongClickListener().onItemLongClick(songs, songs.getChildAt(row), row, row);
        idle();
        DialogFragment dialog = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("FavoriteSongOptionsDialog");
        ListView options = ((AlertDialog) dialog.getDialog()).getListView();
        // The option is clicked with its own view, position and id, and `idle()` afterwards lets
        // the dialog's action finish.
        options.performItemClick(options.getChildAt(option), option, option);
        idle();
    }

    /**
     * A song as the stand-in's station feed gives it, with its cover and, for a bioId, its bio.
     */
    private Song song(String artist, String title, int cover, int bioId) {
        // The bio key is added only for a nonzero id. Gson reads this single-quoted JSON
        // leniently, so an artist or title containing a single quote would break it.
        String bio = bioId != 0 ? ", 'bio': '" + server.getBaseUrl() + "/bio/" + bioId + "'" : "";
        return new Gson().fromJson("{'artist': '" + artist + "', 'title': '" + title + "', 'coverlarge': '"
                + server.getBaseUrl() + "/files/img/cover_" + cover + ".png'" + bio + "}", Song.class);
    }

    private static void openDrawerEntry(HomeActivity home, int group) {
        ExpandableListView drawer = home.findViewById(R.id.expandablelistview_drawer);
        // A real group view is created and passed in, so the click behaves as it would for a row
        // on screen.
        drawer.performItemClick(drawer.getAdapter().getView(group, null, drawer), group, group);
        idle();
    }

    private static void idle() {
        // Runs every task queued on the main looper at this moment, without moving the clock
        // forward.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
