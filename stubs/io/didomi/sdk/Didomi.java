/*
 * Stands in for the Didomi consent SDK (not served): the SDK's entry point. Purposes, vendors,
 * configuration and texts are built in; the user's choices are kept in the app's default
 * SharedPreferences. Its consent screens are the plain dialogs of this package.
 */
package io.didomi.sdk;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;

import io.didomi.sdk.config.ConfigData;
import io.didomi.sdk.config.DidomiState;
import io.didomi.sdk.events.ConsentEvent;
import io.didomi.sdk.events.EventDispatcher;
import io.didomi.sdk.exceptions.DidomiNotReadyException;
import io.didomi.sdk.purposes.PurposeDetailViewModel;
import io.didomi.sdk.purposes.PurposesViewModel;
import io.didomi.sdk.utils.VendorLookup;
import io.didomi.sdk.vendors.VendorsViewModel;

import java.util.Set;

/**
 * Entry point of the consent SDK: set up once from the application, then asked for the user's
 * consent state
 */
public class Didomi {

    private static Didomi instance;

    private final DidomiState state = new DidomiState();
    private final EventDispatcher eventDispatcher = new EventDispatcher();
    private ContextHelper contextHelper;
    private TextProvider textProvider;
    private VendorRepository vendorRepository;
    private ConsentState consentState;

    public static synchronized Didomi getInstance() {
        if (instance == null) {
            instance = new Didomi();
        }
        return instance;
    }

    /**
     * Set up the SDK: load the configuration, purposes and vendors and the stored choices. The
     * stand-in has only its built-in configuration, so the configuration path, URL and provider
     * arguments are not used.
     */
    public void initialize(Application application, String apiKey, String localConfigurationPath, String remoteConfigurationUrl, String providerId, boolean disableDidomiRemoteConfig) {
        contextHelper = new ContextHelper(application);
        textProvider = new TextProvider(application, contextHelper);
        vendorRepository = new VendorRepository(state);
        consentState = new ConsentState(application, vendorRepository);
        state.setConfig(new ConfigData(application.getApplicationInfo().loadLabel(application.getPackageManager()).toString()));
        // The API key is only written to the log here, and disableDidomiRemoteConfig is ignored.
        // The Didomi SDK uses the key to identify the app's configuration.
        Logger.log("Initialized with the built-in configuration for key " + apiKey);
    }

    /**
     * Whether consent applies to this user: the regulation applies when the user or the company
     * is in the EU. Answered from the built-in configuration, whose company is in the EU, so it
     * stays true after the user has answered; the notice shows only while no choice is stored.
     */
    public boolean isConsentRequired() throws DidomiNotReadyException {
        checkReady();
        return state.getConfig().getApp().isCompanyInEU();
    }

    /**
     * Get the stored consent choice for a vendor, found by id or IAB id
     *
     * @return true or false for a stored choice, null when the user made none for this vendor
     */
    public Boolean getVendorConsentStatus(String vendorId) throws DidomiNotReadyException {
        checkReady();
        ConsentToken token = consentState.getConsentToken();
        if (VendorLookup.containsVendor(token.enabledVendors, vendorId)) {
            return true;
        }
        if (VendorLookup.containsVendor(token.disabledVendors, vendorId)) {
            return false;
        }
        return null;
    }

    /**
     * Store the user's choices and dispatch a "consent.changed" event
     */
    public void setUserChoices(Set<Purpose> enabledPurposes, Set<Purpose> disabledPurposes,
                               Set<Purpose> enabledLegitimatePurposes, Set<Purpose> disabledLegitimatePurposes,
                               Set<Vendor> enabledVendors, Set<Vendor> disabledVendors,
                               Set<Vendor> consentVendors, Set<Vendor> legitimateVendors) throws DidomiNotReadyException {
        checkReady();
        consentState.setUserChoices(enabledPurposes, disabledPurposes, enabledLegitimatePurposes, disabledLegitimatePurposes,
                enabledVendors, disabledVendors, consentVendors, legitimateVendors);
        eventDispatcher.dispatch(new ConsentEvent("consent.changed"));
    }

    /**
     * Set up the consent UI for an activity: while no choice is stored, the consent notice is
     * shown, once (a notice already on the activity, e.g. after a rotation, is kept). Before
     * initialize there is nothing to show.
     */
    public void setupUI(FragmentActivity activity) {
        if (!state.isReady()) {
            Logger.log("setupUI called before initialize");
        } else if (consentState.getConsentToken().isDefault()
                && activity.getSupportFragmentManager().findFragmentByTag(ConsentNoticeFragment.TAG) == null) {
            new ConsentNoticeFragment().showNow(activity.getSupportFragmentManager(), ConsentNoticeFragment.TAG);
        }
    }

    /**
     * Show the consent preferences on an activity
     */
    public void showPreferences(FragmentActivity activity) throws DidomiNotReadyException {
        checkReady();
        new PurposesFragment().show(activity.getSupportFragmentManager(), PurposesFragment.TAG);
    }

    /**
     * Get a view model of the consent screens, created from the SDK's state and kept by the owner
     * (a consent screen) while it lives
     */
    <T extends ViewModel> T getViewModel(ViewModelStoreOwner owner, Class<T> modelClass) {
        return new ViewModelProvider(owner, new ViewModelProvider.Factory() {
            @NonNull
            @Override
            public <V extends ViewModel> V create(@NonNull Class<V> type) {
                if (type == VendorsViewModel.class) {
                    return type.cast(new VendorsViewModel(state, vendorRepository, eventDispatcher, textProvider));
                }
                if (type == PurposeDetailViewModel.class) {
                    return type.cast(new PurposeDetailViewModel(state, eventDispatcher, textProvider));
                }
                return type.cast(new PurposesViewModel(state, eventDispatcher, vendorRepository, textProvider, consentState, contextHelper));
            }
        }).get(modelClass);
    }

    TextProvider getTextProvider() {
        return textProvider;
    }

    private void checkReady() throws DidomiNotReadyException {
        if (!state.isReady()) {
            throw new DidomiNotReadyException();
        }
    }
}
