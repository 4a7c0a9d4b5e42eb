/*
 * Drives the favourite-station header on Home through its three entry points: the plus tile with
 * the station picker, a tap or long press on a favourite tile, and the player's station menu. Each
 * test checks both AppPreferences.getFavoriteStations() and the header adapter's items. The items
 * hold the favourites in order, followed by -1 for the plus tile while fewer than six are stored.
 * The helpers reach dialogs by their fragment tags and call idle after every click, so posted
 * fragment transactions have run before the next assertion.
 */
package com.sytanor.radio.hotmixradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.GridView;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.sytanor.radio.hotmixradio.fragment.PlayerFragment;
import com.sytanor.radio.hotmixradio.media.AppPreferences;
import com.sytanor.radio.hotmixradio.media.StreamManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FavoriteStationsTest extends RadioTestCase {

    @Test
    public void plusTilePicksStationsUpToSix() throws Exception {
        HomeActivity home = startApp();
        GridView header = home.findViewById(R.id.gridview_header);
        // With no favourites, the header holds only the plus tile.
        assertEquals(Arrays.asList(-1), items(header));

        pickStation(home, header, 2);
        assertEquals(Arrays.asList(2), AppPreferences.getFavoriteStations());
        assertEquals(Arrays.asList(2, -1), items(header));
        // A successful pick closes the picker, so its tag is no longer found.
        assertNull(home.getSupportFragmentManager().findFragmentByTag("StationPickHeader"));

        for (int station : new int[]{0, 1, 3, 4}) {
            pickStation(home, header, station);
        }
        // Picking a station that is already stored shows a toast instead of adding it and leaves
        // the order untouched.
        pickStation(home, header, 2);
        assertEquals(home.getString(R.string.station_already_favourite), ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList(2, 0, 1, 3, 4), AppPreferences.getFavoriteStations());

        // The picker stays open after a station already there; the sixth one fills the header.
        pickerGrid(home).performItemClick(null, 6, 6);
        idle();
        assertEquals(Arrays.asList(2, 0, 1, 3, 4, 6), AppPreferences.getFavoriteStations());
        // At six favourites the -1 plus tile is gone, so the header shows exactly the stored list.
        assertEquals(Arrays.asList(2, 0, 1, 3, 4, 6), items(header));
    }

    @Test
    public void favouriteStationTileOpensPlayerAndLongPressRemovesIt() throws Exception {
        // Favourites stored before startApp appear as tiles in the order they were added, here 3
        // then 5.
        AppPreferences.addFavoriteStation(3);
        AppPreferences.addFavoriteStation(5);
        HomeActivity home = startApp();
        GridView header = home.findViewById(R.id.gridview_header);

        header.performItemClick(header.getChildAt(0), 0, 0);
        idle();
        Fragment player = home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertTrue(player instanceof PlayerFragment);
        assertEquals(3, StreamManager.getInstance().getCurrentStation());

        header.performItemClick(header.getChildAt(1), 1, 1);
        idle();
        // Tapping a second tile keeps the same PlayerFragment instance and only switches the
        // station.
        assertSame(player, home.getSupportFragmentManager().findFragmentById(R.id.content_frame));
        assertEquals(5, StreamManager.getInstance().getCurrentStation());

        // The long-press listener is called directly; true means it consumed the press. Removing
        // station 5 brings the plus tile back.
        assertTrue(header.getOnItemLongClickListener().onItemLongClick(header, header.getChildAt(1), 1, 1));
        assertEquals(Arrays.asList(3), AppPreferences.getFavoriteStations());
        assertEquals(Arrays.asList(3, -1), items(header));
    }

    @Test
    public void playerStationMenuAddsThePlayingStation() throws Exception {
        // Four favourites leave room for two more: one added from the menu and one from the
        // picker.
        for (int station : new int[]{1, 2, 3, 4}) {
            AppPreferences.addFavoriteStation(station);
        }
        HomeActivity home = startApp();
        GridView header = home.findViewById(R.id.gridview_header);
        GridView stations = home.findViewById(R.id.gridview_stations_home);
        // Tapping the first station of the home grid starts station 0 and shows the player whose
        // menu is used below.
        stations.performItemClick(stations.getChildAt(0), 0, 0);
        idle();
        assertEquals(0, StreamManager.getInstance().getCurrentStation());

        addFromStationMenu(home);
        assertEquals(Arrays.asList(1, 2, 3, 4, 0), AppPreferences.getFavoriteStations());
        assertEquals(Arrays.asList(1, 2, 3, 4, 0, -1), items(header));

        addFromStationMenu(home);
        assertEquals(home.getString(R.string.station_already_favourite), ShadowToast.getTextOfLatestToast());
        assertEquals(5, AppPreferences.getFavoriteStations().size());

        // The picker adds station 5 as the sixth favourite. The playing station 0 is then both
        // already stored and over the limit, and the expected toast shows that the limit is
        // checked first.
        pickStation(home, header, 5);
        addFromStationMenu(home);
        assertEquals(home.getString(R.string.max_favorite_stations), ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList(1, 2, 3, 4, 0, 5), AppPreferences.getFavoriteStations());
    }

    /**
     * Opens the station menu of the player and picks "add to favourite stations".
     */
    private static void addFromStationMenu(HomeActivity home) {
        // clickMenuItem runs the activity's option handling for action_options; the
        // StationOptionsDialog fragment exists only after idle.
        shadowOf(home).clickMenuItem(R.id.action_options);
        idle();
        DialogFragment menu = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("StationOptionsDialog");
        ListView options = menu.getDialog().findViewById(R.id.dialog_list_view);
        // Position 1 of the dialog list is the add-to-favourites entry this helper relies on. A
        // null view is passed because only the position is used.
        options.performItemClick(null, 1, 1);
        idle();
    }

    /**
     * Taps the plus tile (the last one) and picks the station in the picker.
     */
    private static void pickStation(HomeActivity home, GridView header, int station) {
        // The plus tile is last while it exists, so its position is count minus one; with five
        // favourites, for example, that is 5.
        int plus = header.getAdapter().getCount() - 1;
        header.performItemClick(header.getChildAt(plus), plus, plus);
        idle();
        pickerGrid(home).performItemClick(null, station, station);
        idle();
    }

    private static GridView pickerGrid(HomeActivity home) {
        DialogFragment picker = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("StationPickHeader");
        // Fails at once when the picker is not showing, instead of with a null pointer later.
        assertNotNull(picker);
        return picker.getDialog().findViewById(R.id.gridview_stations);
    }

    private static List<Integer> items(GridView header) {
        List<Integer> items = new ArrayList<>();
        for (int i = 0; i < header.getAdapter().getCount(); i++) {
            // Items are Integer station numbers, with -1 marking the plus tile.
            items.add((Integer) header.getAdapter().getItem(i));
        }
        return items;
    }

    private static void idle() {
        // idle runs every task due now without advancing the clock, unlike AppHost's timed waits.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
