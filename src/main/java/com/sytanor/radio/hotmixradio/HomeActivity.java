/*
 * Hosts the app's main screen: a navigation drawer whose header grid holds favorite stations, a
 * content frame that shows one fragment at a time, and handlers for permissions, location, billing
 * prompts and voice-search launches. Drawer clicks, header clicks, back presses and start intents
 * all lead into openScreen. It turns a menu item and sub-item into an id, then either swaps the
 * content fragment or opens a dialog, a web page or an external app, and finally closes the
 * drawer. The id kept in selectedFragmentId also builds the fragment tag, so getCurrentFragment
 * finds whatever openScreen or showFragment last committed. Location permission leads to a Play
 * Services client whose connection callback starts periodic updates that are stored in
 * AppPreferences; onPause stops them and onResume restarts them or reconnects.
 */
package com.sytanor.radio.hotmixradio;

import android.Manifest;
import android.app.Activity;
import android.app.KeyguardManager;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.sytanor.radio.hotmixradio.media.Analytics;
import com.sytanor.radio.hotmixradio.media.AppPreferences;
import com.sytanor.radio.hotmixradio.media.ConfigManager;
import com.sytanor.radio.hotmixradio.media.StreamManager;
import com.sytanor.radio.hotmixradio.model.config.SocialInfo;
import com.sytanor.radio.hotmixradio.model.config.StationConfig;
import com.sytanor.radio.hotmixradio.permission.PermissionRequest;
import com.sytanor.radio.hotmixradio.annotation.PermissionGranted;
import com.sytanor.radio.hotmixradio.annotation.PermissionDenied;
import com.sytanor.radio.hotmixradio.annotation.PermissionDisabled;
import com.sytanor.radio.hotmixradio.services.StreamService;
import com.sytanor.radio.hotmixradio.adapter.NavDrawerAdapter;
import com.sytanor.radio.hotmixradio.adapter.StationHeaderAdapter;
import com.sytanor.radio.hotmixradio.dialog.AlarmClockDialog;
import com.sytanor.radio.hotmixradio.dialog.DialogButtonListener;
import com.sytanor.radio.hotmixradio.dialog.ItemListDialog;
import com.sytanor.radio.hotmixradio.dialog.MessageDialog;
import com.sytanor.radio.hotmixradio.dialog.OptionSelectedListener;
import com.sytanor.radio.hotmixradio.dialog.SleepTimerDialog;
import com.sytanor.radio.hotmixradio.dialog.StationPickerDialog;
import com.sytanor.radio.hotmixradio.fragment.FavoriteSongsFragment;
import com.sytanor.radio.hotmixradio.fragment.HomeFragment;
import com.sytanor.radio.hotmixradio.fragment.PlayerFragment;
import com.sytanor.radio.hotmixradio.fragment.PremiumFragment;
import com.sytanor.radio.hotmixradio.fragment.SettingsFragment;
import com.sytanor.radio.hotmixradio.ui.listeners.ExpandableListClickListener;
import com.sytanor.radio.hotmixradio.util.AppUtils;
import com.sytanor.radio.hotmixradio.util.BundleUtils;
import com.sytanor.radio.hotmixradio.util.LogUtils;
import com.sytanor.radio.hotmixradio.billing.SubscriptionManager;

import io.didomi.sdk.Didomi;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeActivity extends CastActivity {
    private DrawerLayout drawerLayout; // el drawer
    private GridView headerGrid; // el grid de arriba
    private List<String> drawerItems, socialItems;
    private GoogleApiClient googleApiClient;
    private StationHeaderAdapter headerAdapter;
    /**
     * Holds item * 100 + subItem as computed by fragmentIdFor, and is also the suffix of the
     * current fragment's tag, so it must match the fragment last committed to the content frame.
     */
    private int selectedFragmentId;
    /**
     * Both flags are saved in onSaveInstanceState and restored in setupLayout, so a recreated
     * activity neither requests permissions again nor shows the premium choice dialog a second
     * time.
     */
    private Boolean permissionsAsked = false, appTypeAsked = false;


    /**
     * Receives fused location updates and stores the coordinates as strings in AppPreferences; a
     * null location leaves the stored values unchanged.
     */
    private LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (location != null) {
                AppPreferences.setLatitude(String.valueOf(location.getLatitude()));
                AppPreferences.setLongitude(String.valueOf(location.getLongitude()));

            }
        }
    };

    /**
     * Offers a store update that the user may postpone: the positive button opens the store page
     * for this package through a market URI, and the negative button only closes the dialog.
     */
    private void showOptionalUpdateDialog() {
        MessageDialog.openDialog(getSupportFragmentManager(),
                R.string.update_available,
                R.string.dialog_optional_description,
                R.string.update,
                R.string.later,
                new DialogButtonListener() {
                    @Override
                    public void onPositiveClicked() {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                    }

                    @Override
                    public void onNegativeClicked() {
                    }
                },
                true, "optional_dialog");
    }

    /**
     * Looks up the fragment by the tag built from selectedFragmentId, so it returns null when
     * nothing was committed under that tag.
     */
    private Fragment getCurrentFragment() {
        return getSupportFragmentManager().findFragmentByTag(getFragmentTag());
    }

    /**
     * Must run only on a connected client; it is called from onConnected and from onResume, the
     * latter only when isConnected is true.
     */
    private void startLocationUpdates() {
        // Create the location request
        LocationRequest request = new LocationRequest();
        // 5 * 60 * 1000 gives an interval of 300000 ms, with balanced power accuracy.
        request.setInterval(5 * 60 * 1000); // 5 min
        request.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        // Updates are delivered only after the device moves at least 100 metres.
        request.setSmallestDisplacement(100); // Mts
        // Request location updates
        LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, request, locationListener);
    }

    /*
     * Mostramos el dialog de preguntar free o paid.
     */
    private void showPremiumDialog() {
        // appTypeAsked is set as soon as the dialog opens, not when an option is picked, so
        // dismissing it still keeps it from reappearing within this saved state.
        if (!appTypeAsked) {
            ItemListDialog.openDialog(getSupportFragmentManager(), R.array.dialog_premium, R.string.dialog_premium_title, new OptionSelectedListener() {
                @Override
                public void onOptionSelected(int index) {
                    // Only option index 1 opens the premium screen through openScreen(-8); any
                    // other index closes the dialog with no action.
                    if (index == 1) {
                        // Elegio la version free, abrimos el fragment.
                        openScreen(-8);
                    }
                }
            }, false, "premium_dialog");
            appTypeAsked = true;
        }
    }

    private void showOverLockscreen() {
        // From API 27 (O_MR1) the activity's own methods and a keyguard dismiss request are used;
        // older versions get the equivalent window flags. Either way the activity can appear over
        // the lock screen and turn the display on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true);
            setTurnScreenOn(true);
            KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
            if (null!=keyguardManager) {
                keyguardManager.requestDismissKeyguard(this, null);
            }
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                            | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                            | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
            );
        }
    }

    /*
     * Location permissions methods, handle the access request.
     */
    @PermissionDenied(Manifest.permission.ACCESS_FINE_LOCATION)
    public void locationAccessDenied() {
        // Denying or disabling location turns the location preference off, so onResume no longer
        // tries to connect the client.
        AppPreferences.setLocation(false);
    }

    @PermissionDisabled(Manifest.permission.ACCESS_FINE_LOCATION)
    public void locationAccessDisabled() {
        AppPreferences.setLocation(false);
    }

    @PermissionGranted(Manifest.permission.ACCESS_FINE_LOCATION)
    public void locationAccessGranted() {
        // The client is built on grant but connected only when the location preference is on;
        // otherwise it waits for a later connectGoogleApi call.
        buildGoogleApiClient();
        if (AppPreferences.getLocation()) {
            connectGoogleApi();
        }
    }

    /**
     * Built with the application context and a callback that holds the activity only weakly, so
     * the client does not keep the activity alive; each call replaces any previous client.
     */
    protected void buildGoogleApiClient() {
        // Create a GoogleApiClient instance
        googleApiClient = new GoogleApiClient.Builder(RadioApplication.getAppContext())
                        .addConnectionCallbacks(new ClientConnectionCallbacks(this))
                        .addApi(LocationServices.API)
                        .build();
    }

    public String getFragmentTag() {
        // Example: selectedFragmentId 100 gives the tag "home_fragment_100". Both
        // getCurrentFragment and the replace transactions use this tag, so the id must be set
        // before a transaction is built.
        String tag = "home_fragment_" + selectedFragmentId;
        LogUtils.logDebug("Home", "Fragment tag: " + tag);
        return tag;
    }

    /**
     * Does nothing until buildGoogleApiClient has built the client.
     */
    public void connectGoogleApi() {
        if (googleApiClient != null) {
            googleApiClient.connect();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1 with RESULT_OK shows the premium choice only when the user is not subscribed
        // but billing inventory is owned. Request 1000 with RESULT_OK may restart the stream;
        // other codes or results do nothing beyond the superclass.
        switch (requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    if (!SubscriptionManager.getInstance().isSubscribed() && SubscriptionManager.getInstance().hasOwnedInventory()) {
                        showPremiumDialog();
                    }
                }
                break;
            case 1000:
                if (resultCode == RESULT_OK) {
                    // Restarts only while streaming; any other state is left as is.
                    if (StreamManager.getInstance().getStreamState() == StreamService.STATE_STREAMING) {
                        StreamManager.getInstance().restartStream(this);

                    }
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Any screen other than the home fragment returns to home instead of leaving. From home,
        // or when no fragment is found under the current tag, the default back handling runs.
        Fragment currentFragment = getCurrentFragment();
        if (currentFragment != null) {
            if (currentFragment instanceof HomeFragment) {
                super.onBackPressed();
            } else {
                openScreen(0);
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disconnect the location client.
        try {
            // If no client was ever built, the exception raised here is caught and printed, so
            // destruction still reaches the stream service call below.
            googleApiClient.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
        StreamService.sendDestroyIfIdle(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // onResume and setupLayout read getIntent, so without this an intent delivered to the
        // running activity would have its extras ignored.
        setIntent(intent); // Reemplazar el intent para que siempre tenga el mas nuevo.
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Updates are removed only while the client is connected. onResume restarts them when
        // location is enabled.
        stopLocationUpdates();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // verificar si tiene el intent.
        Intent intent = getIntent();
        // The extra is removed after use so that later resumes with the same intent do not reopen
        // the player. Its value is passed on as player_start_station and defaults to 0.
        if (intent.hasExtra("should_start_player")) {
            int startStation = intent.getIntExtra("should_start_player", 0);
            intent.removeExtra("should_start_player");
            Bundle args = BundleUtils.createIntBundle("player_start_station", startStation);
            openScreen(1, args);
        }
        // Ya tiene permisos, ahora tenemos que conectar el api de google
        if (AppPreferences.getLocation()) {
            // A client still connected gets no onConnected again, so the updates stopped in
            // onPause are restarted here; otherwise connecting leads to onConnected, which does it.
            if (googleApiClient != null && googleApiClient.isConnected()) {
                startLocationUpdates();
            } else {
                connectGoogleApi();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These three values are read back in setupLayout when the activity is recreated.
        outState.putInt("selected_fragment_id", selectedFragmentId);
        outState.putBoolean("permissions_asked", permissionsAsked);
        outState.putBoolean("app_type_asked", appTypeAsked);
    }

    public void stopLocationUpdates() {
        // When no client exists or it is not connected, this does nothing.
        if (googleApiClient != null && googleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, locationListener);
        }
    }

    /*
     * Storage permissions methods, handle the access request
     */
    @PermissionDenied(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    public void storageAccessDenied() {
        // Storage permission only decides whether images are cached on disk: denied or disabled
        // turns caching off, and granted turns it on.
        AppPreferences.setCacheImagesOnDisc(false);
    }

    @PermissionDisabled(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    public void storageAccessDisabled() {
        AppPreferences.setCacheImagesOnDisc(false);
    }

    /*
     * Helpers para el manejo de permisos del usuario.
     */
    @PermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    public void storageAccessGranted() {
        AppPreferences.setCacheImagesOnDisc(true);
    }

    /**
     * Performs the screen setup in order: the permission request, billing and ads, start-intent
     * dialogs, the drawer and header grid, the initial fragment, and the voice-search start.
     */
    @Override
    protected void setupLayout(Bundle savedInstanceState) {
        // Utilizamos la actividad que viene con la opcion de ver el Google Cast.
        setContentView(R.layout.activity_home);

        if (null != savedInstanceState) {
            permissionsAsked = savedInstanceState.getBoolean("permissions_asked");
            appTypeAsked = savedInstanceState.getBoolean("app_type_asked");
        }

        // Principio, pedir los permisos y pedir que muestre el dialogo de premium.
        if (!permissionsAsked) {
            // Location and storage are requested together, each with its own rationale. The
            // results arrive through the annotated handlers above, and permissionsAsked is set
            // right away so a recreated activity does not ask again.
            PermissionRequest permissionRequest = PermissionRequest.with(this);
            permissionRequest.setPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            permissionRequest.setRationales(   getResources().getString(R.string.permissions_locations_rationale),
                                    getResources().getString(R.string.permissions_write_external_rationale));
            permissionRequest.request();
            permissionsAsked = true;
        }
        startBillingSetup();
        setupAds();
        // Obtenemos las views de la barra para luego usarlas en otras partes.
        findActionBarViews();

        Intent startIntent = getIntent();
        // A tutorial start can show the premium choice when inventory is owned. Only without that
        // extra is the optional update dialog considered, and its extra is removed so it appears
        // once per intent.
        if (startIntent.hasExtra("start_tutorial")) {
            if (SubscriptionManager.getInstance().hasOwnedInventory()) {
                showPremiumDialog();
            }
        } else if (getIntent().hasExtra("show_optional_update_dialog")) {
            getIntent().removeExtra("show_optional_update_dialog");
            showOptionalUpdateDialog();
        }

        // Poner la navegacion del Navigation Drawer. - Setup drawer Menu
        ExpandableListView drawerList = findViewById(R.id.expandablelistview_drawer);
        // Items regular - menu
        drawerItems = Arrays.asList(getResources().getStringArray(R.array.nav_drawer_items));
        // Items social - menu
        socialItems = Arrays.asList(getResources().getStringArray(R.array.nav_drawer_social));
        // Keys are the drawer labels. Each label maps to an empty child list except group index 6,
        // which gets the social labels as its children; two identical labels would share one
        // entry.
        Map<String, List<String>> drawerDataItems = new HashMap<>();
        for (int i = 0; i < drawerItems.size(); i++) {
            if (i != 6) {
                drawerDataItems.put(drawerItems.get(i), new ArrayList<String>());
            } else {
                drawerDataItems.put(drawerItems.get(i), socialItems);
            }
        }
        List<Integer> stationCovers = ConfigManager.getInstance().getAllStationImageRes();

        drawerLayout = findViewById(R.id.drawer_layout);
        NavDrawerAdapter adapter = new NavDrawerAdapter(this, drawerItems, drawerDataItems);
        headerGrid = findViewById(R.id.gridview_header);

        List<Integer> favorites = AppPreferences.getFavoriteStations();
        // The grid shows the stored favorite stations with cover images from ConfigManager. The
        // click and long-click handlers below keep AppPreferences and the adapter in step.
        headerAdapter = new StationHeaderAdapter(getLayoutInflater(), favorites, stationCovers);
        headerGrid.setAdapter(headerAdapter);
        headerGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // An item value of -1 opens the station picker instead of playing; any other value
                // is used as a station position.
                final int stationPos = headerAdapter.getItem(position);
                Fragment currentFragment = getCurrentFragment();
                if (stationPos != -1) {
                    // If the player is already showing, it switches station in place; otherwise
                    // the player screen opens with that station in its arguments. In both cases
                    // the drawer then closes.
                    if (currentFragment instanceof PlayerFragment) {
                        ((PlayerFragment) currentFragment).playStation(stationPos);
                    } else {
                        Bundle intArgs = BundleUtils.createIntBundle("player_start_station", stationPos);
                        openScreen(1, intArgs);
                    }
                    drawerLayout.closeDrawer(Gravity.LEFT);
                } else {
                    StationPickerDialog dialog = new StationPickerDialog();
                    dialog.setListener(new StationPickerDialog.StationPickerListener() {
                        @Override
                        public void onCloseRequested() {
                            // Closing the picker clears the grid's checked item and redraws it, so
                            // no cell stays selected.
                            headerGrid.clearChoices();
                            headerAdapter.notifyDataSetChanged();
                        }

                        @Override
                        public boolean onStationSelected(int stationId) {
                            // Returns true only when the station was newly added to both the
                            // stored favorites and the adapter; a station that is already a
                            // favorite shows a toast and returns false.
                            List<Integer> favStations = AppPreferences.getFavoriteStations();
                            if (!favStations.contains(stationId)) {
                                AppPreferences.addFavoriteStation(stationId);
                                headerAdapter.addStation(stationId);
                                return true;
                            } else {
                                Toast.makeText(HomeActivity.this, R.string.station_already_favourite, Toast.LENGTH_SHORT).show();
                                return false;
                            }
                        }
                    });
                    dialog.show(getSupportFragmentManager(), "StationPickHeader");
                }
            }
        });
        headerGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // A long press on a station removes it by position from both the preferences and
                // the adapter and consumes the event. The -1 item cannot be removed, and the long
                // press is not consumed.
                int stationId = headerAdapter.getItem(position);
                if (stationId != -1) {
                    AppPreferences.removeFavoriteStationAt(position);
                    headerAdapter.removeStation(position);
                    return true;
                }
                return false;
            }
        });

        // Anadir info del version name en el footer del navigation drawer
        TextView footer = (TextView) getLayoutInflater().inflate(R.layout.textview_simple, drawerList, false);
        footer.setTextColor(getResources().getColor(R.color.text_color_gray_medium));
        footer.setText("v" + AppUtils.getAppVersionName(this));
        footer.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        // The footer shows "v" plus the app version name. It is added as a non-selectable view
        // before the adapter is set.
        drawerList.addFooterView(footer, null, false);

        drawerList.setAdapter(adapter);
        // One listener instance handles both group clicks and child clicks.
        ExpandableListClickListener mclicklistener = new ExpandableListClickListener(this);

        drawerList.setOnGroupClickListener(mclicklistener);
        drawerList.setOnChildClickListener(mclicklistener);
        // Mostrar la pantalla de resumen del resumen.
        if (savedInstanceState == null) {
            // On a fresh start selectedFragmentId is still 0 while fragmentIdFor(0, -1) is -1, so
            // the check in openScreen passes and the home fragment is created. After recreation
            // only the id is restored, and the fragment manager restores the existing fragment.
            openScreen(0, -1);
        } else {
            selectedFragmentId = savedInstanceState.getInt("selected_fragment_id");
        }

        // Started from a voice search: open the player on the requested station.
        Intent intent = getIntent();

        // Only a true start_from_search extra is acted on, and it is removed so that a later setup
        // with the same intent does not repeat it.
        if (intent != null && intent.hasExtra("start_from_search")) {
            if (intent.getBooleanExtra("start_from_search", false)) {
                intent.removeExtra("start_from_search");

                Bundle extras = getIntent().getExtras();
                String focus = getIntent().getStringExtra(MediaStore.EXTRA_MEDIA_FOCUS);
                String query = getIntent().getStringExtra(SearchManager.QUERY);
                String album = getIntent().getStringExtra(MediaStore.EXTRA_MEDIA_ALBUM);
                String artist = getIntent().getStringExtra(MediaStore.EXTRA_MEDIA_ARTIST);
                String genre = getIntent().getStringExtra(MediaStore.EXTRA_MEDIA_GENRE);
                String playlist = getIntent().getStringExtra(MediaStore.EXTRA_MEDIA_PLAYLIST);
                String songTitle = getIntent().getStringExtra(MediaStore.EXTRA_MEDIA_TITLE);

                ConfigManager configManager = ConfigManager.getInstance();
                List<StationConfig> stationConfigs = configManager.getStations();
                Fragment selectedStationFragment = null;
                // With a query, each station id is lowercased, stripped of "hotmixradio" and
                // trimmed, and the first station whose name appears in the lowercased query is
                // chosen by its index. For example, an id "Hotmixradio Jazz" becomes "jazz" and
                // matches the query "Jazz please".
                if (null != query && !query.equals("")) {
                    for (Integer i = 0; i < stationConfigs.size(); i++) {
                        StationConfig stationConfig = stationConfigs.get(i);
                        String stationName = stationConfig.getStationId().toString();
                        stationName = stationName.toLowerCase();
                        stationName = stationName.replace("hotmixradio", "");
                        stationName = stationName.trim();
                        if (query.toLowerCase().contains(stationName)) {
                            selectedStationFragment = PlayerFragment.newInstance(i);
                            break;
                        }
                    }
                    // A query containing "play" (case-sensitive) replaces any station match. The
                    // player then gets -1 while a stream is playing and 0 otherwise, which is the
                    // same choice made for an empty or missing query.
                    if (query.contains("play")) {
                        int playerStartStation = StreamManager.getInstance().isPlaying() ?  -1 : 0;
                        selectedStationFragment = PlayerFragment.newInstance(playerStartStation);
                    }
                } else {
                    int playerStartStation = StreamManager.getInstance().isPlaying() ?  -1 : 0;
                    selectedStationFragment = PlayerFragment.newInstance(playerStartStation);
                }

                // showFragment records the id for item 1, sub-item 0 (100), whichever fragment was
                // chosen here.
                showFragment(selectedStationFragment);
            }
        }
        // Only the should_start_player extra matters there: it makes the activity show over the
        // lock screen.
        handleStartIntent(intent);

        Didomi.getInstance().setupUI(this);
    }

    @Override
    protected void onActionBarReady() {
        // The toolbar's navigation button opens the drawer from the left edge.
        setNavigationListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.openDrawer(Gravity.LEFT);
            }
        });
    }

    private void handleStartIntent(Intent startIntent) {
        if (startIntent == null) {
            return;
        } else if (startIntent.hasExtra("should_start_player")) {
            showOverLockscreen();
        }
    }

    /*
     * Shows the selected fragment by given parameter.
     */
    private void showFragment(Fragment fragment) {
        if (fragment != null) {
            // Tagging under id 100 lets getCurrentFragment and onBackPressed find this fragment
            // afterwards.
            selectedFragmentId = fragmentIdFor(1, 0);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, fragment, getFragmentTag())
                    .commit();
        } else {
            LogUtils.logError("Error in creating fragment");
        }

    }

    @Override
    public void onScreenChanged(int newStation) {
        LogUtils.logDebug("headerAdapter notify called position=" + newStation);
        List<Integer> stations = AppPreferences.getFavoriteStations();
        // The station is added only while fewer than six favorites are stored and it is not
        // already one of them. At six or more, or before the header adapter exists, the
        // maximum-reached toast is shown instead.
        if (null != headerAdapter && stations.size() < 6) {
            if (!stations.contains(newStation)) {
                AppPreferences.addFavoriteStation(newStation);
                headerAdapter.addStation(newStation);
            } else {
                Toast.makeText(this, R.string.station_already_favourite, Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, R.string.max_favorite_stations, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void openScreen(int selectedItem, int selectedSubItem, Bundle bundle) {
        LogUtils.logDebug("Home", "Setting fragment: position=" + selectedItem + ", sub position=" + selectedSubItem);
        // Choosing the entry already shown rebuilds nothing, but the drawer is still closed at the
        // end. For example, while the player (id 100) is showing, item 1 with sub-item 0 changes
        // nothing.
        if (selectedFragmentId != fragmentIdFor(selectedItem, selectedSubItem)) {
            Fragment selectedFragment = null;
            switch (selectedItem) {
                case 0:
                    selectedFragment = HomeFragment.newInstance();
                    break;
                case 1:
                    // Without the player_start_station key an error is logged, and the player gets
                    // -1 while a stream is playing and 0 otherwise.
                    if (null != bundle && bundle.containsKey("player_start_station")) {
                        selectedFragment = PlayerFragment.newInstance(bundle.getInt("player_start_station"));
                    } else {
                        LogUtils.logError("Player Bundle key not set.");
                        int playerStartStation = StreamManager.getInstance().isPlaying() ?  -1 : 0;
                        selectedFragment = PlayerFragment.newInstance(playerStartStation);
                    }
                    break;
                case 2:
                    selectedFragment = FavoriteSongsFragment.newInstance();
                    break;
                case 5:
                    // The alarm dialog starts with the bundle's alarm_selected_station, or -1 when
                    // the bundle or key is absent.
                    int startStation = -1;
                    if (null != bundle && bundle.containsKey("alarm_selected_station")) {
                        startStation = bundle.getInt("alarm_selected_station");
                    }
                    AlarmClockDialog dialog = AlarmClockDialog.newInstance(startStation);
                    dialog.show(getSupportFragmentManager(), "AlarmDialog");
                    break;
                case 4:
                    SleepTimerDialog sleepTimerDialog = SleepTimerDialog.newInstance();
                    sleepTimerDialog.show(getSupportFragmentManager(), "SleepTimerDialog");
                    break;
                case 3:
                    // Opens the configured podcast URL in WebActivity with the drawer label as
                    // title; any exception while reading the config or starting the activity is
                    // swallowed.
                    Analytics.sendEvent("Podcasts", "Page_load", "");
                    try {
                        WebActivity.startWithUrlAndTitle(this, ConfigManager.getInstance().getAppConfig().getWebConfig().getPodcast(), drawerItems.get(selectedItem), true);
                    } catch (Exception ignored) {
                    }
                    break;
                case -8:
                    // The premium screen opens only when billing inventory is owned; otherwise a
                    // dialog appears whose positive button opens the system sync settings.
                    if (SubscriptionManager.getInstance().hasOwnedInventory()) {
                        selectedFragment = new PremiumFragment();
                    } else {
                        MessageDialog.openDialog(getSupportFragmentManager(),
                                -1,
                                R.string.no_google_account,
                                R.string.ok,
                                R.string.cancel,
                                new DialogButtonListener() {
                                    @Override
                                    public void onPositiveClicked() {
                                        startActivity(new Intent(Settings.ACTION_SYNC_SETTINGS));
                                    }

                                    @Override
                                    public void onNegativeClicked() {
                                    }
                                },
                                true, "iab_error_dialog");
                    }
                    break;
                case 7:
                    selectedFragment = SettingsFragment.newInstance();
                    break;
                case 6:
                    String actionLabel = "";
                    // The label falls back to the empty string when the sub-item is past the end
                    // of socialItems.
                    if (socialItems.size() > selectedSubItem) {
                        actionLabel = socialItems.get(selectedSubItem);
                    }
                    PackageManager packageManager = this.getPackageManager();
                    SocialInfo socialInfo = null;
                    String intentPackageName = null;
                    // Each sub-item from 0 to 3 reads its entry from the web config, sends an
                    // analytics event and names the app package used for the deep-link check.
                    // Config errors leave socialInfo null, and so does any other sub-item, so
                    // nothing opens.
                    switch (selectedSubItem) {
                        case 0:
                            try {
                                socialInfo = ConfigManager.getInstance().getAppConfig().getWebConfig().getSocial().getFacebook();
                            } catch (Exception ignored) {
                            }
                            Analytics.sendEvent("Social", "Open", "Facebook");
                            intentPackageName = "com.facebook.katana";
                            break;
                        case 1:
                            try {
                                socialInfo = ConfigManager.getInstance().getAppConfig().getWebConfig().getSocial().getTwitter();
                            } catch (Exception ignored) {
                            }
                            Analytics.sendEvent("Social", "Open", "Twitter");
                            intentPackageName = "com.twitter.android";
                            break;
                        case 2:
                            try {
                                socialInfo = ConfigManager.getInstance().getAppConfig().getWebConfig().getSocial().getInstagram();
                            } catch (Exception ignored) {
                            }
                            Analytics.sendEvent("Social", "Open", "Instagram");
                            intentPackageName = "com.instagram.android";
                            break;
                        case 3:
                            try {
                                socialInfo = ConfigManager.getInstance().getAppConfig().getWebConfig().getSocial().getYoutube();
                            } catch (Exception ignored) {
                            }
                            Analytics.sendEvent("Social", "Open", "Youtube");
                            intentPackageName = "com.google.android.youtube";
                            break;
                    }
                    if (null != socialInfo) {
                        String url = socialInfo.getUrl();
                        String deepLink = socialInfo.getDeepLink();
                        // A non-empty deep link is launched only if getPackageInfo finds the app.
                        // If that call throws because the package is absent, or the launch fails,
                        // the plain URL opens in WebActivity instead.
                        if (deepLink != null && !deepLink.isEmpty()) {
                            try {
                                // check if the application is installed for deep linking
                                int flags = PackageManager.GET_ACTIVITIES;
                                packageManager.getPackageInfo(intentPackageName, flags);
                                // We can now launch the DeepLink
                                final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(deepLink));
                                startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                                WebActivity.startWithUrlAndTitle(this, url, actionLabel, false);
                            }
                        } else {
                            WebActivity.startWithUrlAndTitle(this, url, actionLabel, false);
                        }
                    }
                    break;
            }
            // Dialog, web and social entries leave selectedFragment null, so they log an error and
            // keep selectedFragmentId, which lets the same entry be chosen again. The id is set
            // before the transaction so that getFragmentTag yields the matching tag.
            if (selectedFragment != null) {
                selectedFragmentId = fragmentIdFor(selectedItem, selectedSubItem);
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.content_frame, selectedFragment, getFragmentTag())
                        .commit();
            } else {
                LogUtils.logError("Error in creating fragment");
            }

        }

        // cerrar el navigation drawer.
        drawerLayout.closeDrawer(Gravity.LEFT);
    }

    public int fragmentIdFor(int item, int subItem) {
        // Packs the item and sub-item into one int: fragmentIdFor(6, 2) is 602 and
        // fragmentIdFor(0, -1) is -1. Sub-items of 100 or more would collide with the next item's
        // ids.
        return item * 100 + subItem;
    }

    /**
     * Static, so it holds no implicit reference to the activity. Through the weak reference the
     * activity can still be collected, and onConnected then does nothing.
     */
    static class ClientConnectionCallbacks implements GoogleApiClient.ConnectionCallbacks {
        private final WeakReference<HomeActivity> activityRef;

        private ClientConnectionCallbacks(HomeActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onConnected(Bundle bundle) {
            HomeActivity activity = activityRef.get();
            if (activity != null) {
                activity.startLocationUpdates();
            }
        }

        /**
         * Suspension is ignored; updates start again on the next onConnected or in onResume.
         */
        @Override
        public void onConnectionSuspended(int i) {
        }

    }

}
