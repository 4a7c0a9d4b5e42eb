package io.didomi.sdk.purposes;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import io.didomi.sdk.ConsentState;
import io.didomi.sdk.ContextHelper;
import io.didomi.sdk.Didomi;
import io.didomi.sdk.Purpose;
import io.didomi.sdk.TextProvider;
import io.didomi.sdk.Vendor;
import io.didomi.sdk.VendorRepository;
import io.didomi.sdk.exceptions.DidomiException;
import io.didomi.sdk.models.VendorPurpose;
import io.didomi.sdk.utils.ConfigReader;
import io.didomi.sdk.utils.ConsentHelper;
import io.didomi.sdk.config.ConfigData;
import io.didomi.sdk.config.ConfigData.ConfigSnapshot;
import io.didomi.sdk.config.ConfigData.ConfigSnapshot.ButtonsConfig.ColorConfiguration;
import io.didomi.sdk.config.ConfigData.ConsentSettings;
import io.didomi.sdk.config.DidomiState;
import io.didomi.sdk.events.ConsentEvent;
import io.didomi.sdk.events.EventDispatcher;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * View model with information and state management for the purposes management view
 */
public class PurposesViewModel extends ViewModel {

    private Set<Purpose> allPurposes;
    private Set<Vendor> allVendors;
    private DidomiState configProvider;

    private GradientDrawable buttonBackground;

    private GradientDrawable secondaryBackground;
    private int headerColor;
    private int primaryColor;
    private int buttonTextColor;
    private int strokeWidth;
    private boolean borderVisible;
    private ConfigSnapshot uiConfig;
    private boolean iconsLoaded = false;
    private boolean processing = false;
    private boolean purposesVisible = false;

    //Set contains enabled vendors i.e vendors where switch is ON
    private Set<Vendor> enabledVendors = new HashSet<>();

    //Set contains disabled vendors i.e vendors where switch is OFF.
    private Set<Vendor> disabledVendors = new HashSet<>();

    //Set contains the initial vendors with consent
    private Set<Vendor> initialConsentVendors = new HashSet<>();

    //Set contains the initial vendors with legitimate interest
    private Set<Vendor> initialLegitimateVendors = new HashSet<>();

    //Set contains the initial consent purposes
    private Set<Purpose> initialConsentPurposes = new HashSet<>();

    //Set contains the initial legitimate interest purposes
    private Set<Purpose> initialLegitimatePurposes = new HashSet<>();
    private Set<Vendor> allInitialVendors;

    private Set<Purpose> enabledLegitimatePurposes = new HashSet<>();

    private Set<Purpose> disabledLegitimatePurposes = new HashSet<>();

    private VendorRepository purposeChoices;

    private TextProvider translator;

    private MutableLiveData<Purpose> selectedPurpose = new MutableLiveData<>();

    private MutableLiveData<Integer> legitimateSwitchState = new MutableLiveData<>();

    private MutableLiveData<Integer> consentSwitchState = new MutableLiveData<>();

    private ConfigData configuration;

    private EventDispatcher eventDispatcher;

    private ConsentState consentState;

    private Set<Purpose> consentPurposes;
    private Set<Purpose> legitimatePurposes;

    private ContextHelper iconLoader;

    /**
     * The order of steps matters here. allPurposes must be set before filterSelectablePurposes
     * runs. The prepare calls must run before the initial purpose sets are read.
     * initialLegitimatePurposes must be set before splitLegitimatePurposes.
     */
    public PurposesViewModel(DidomiState configProvider, EventDispatcher eventDispatcher, VendorRepository purposeChoices, TextProvider translator, ConsentState consentState, ContextHelper iconLoader) {
        this.configProvider = configProvider;
        this.eventDispatcher = eventDispatcher;
        this.purposeChoices = purposeChoices;
        this.translator = translator;
        this.consentState = consentState;
        this.configuration = configProvider.getConfig();
        this.iconLoader = iconLoader;

        this.allPurposes = purposeChoices.getPurposes();
        // In legitimate interest mode, only the required vendors are tracked, not all vendors.
        if (configProvider.isLegitimateInterestEnabled()) {
            this.allVendors = purposeChoices.getRequiredVendors();
        } else {
            this.allVendors = purposeChoices.getAllVendors();
        }

        // consentPurposes starts from the token's enabled purposes. legitimatePurposes starts from
        // the token's disabled purposes and holds the purposes whose consent is turned off. Both
        // sets are limited to allPurposes.
        this.consentPurposes = filterSelectablePurposes(this.consentState.getConsentToken().getEnabledPurposes().values());
        this.legitimatePurposes = filterSelectablePurposes(this.consentState.getConsentToken().getDisabledPurposes().values());

        this.purposesVisible = configuration.getPreferences().arePurposesVisible();

        purposeChoices.prepareConsentPurposes();
        purposeChoices.prepareLegitimatePurposes();

        if (configProvider.isLegitimateInterestEnabled()) {
            this.initialConsentPurposes = purposeChoices.getInitialConsentPurposes();
            this.initialLegitimatePurposes = purposeChoices.getInitialLegitimatePurposes();
            splitLegitimatePurposes();

            this.allInitialVendors = purposeChoices.getInitialVendors();


            // These are copied into new sets so that later add calls change this view model's
            // state and not the token's collections.
            this.initialConsentVendors = new HashSet<>(consentState.getConsentToken().getEnabledVendors().values());
            this.initialLegitimateVendors = new HashSet<>(consentState.getConsentToken().getEnabledLegitimateVendors().values());
        }


        setUiConfig(configProvider.getConfig().getUiConfig());
    }

    /**
     * This appends to the caller's builder, so the caller can read the final text length
     * afterwards. The span offsets are recorded while appending and applied only after the
     * SpannableString exists. The ", " separators stay outside every span, so they are not
     * clickable. With a null listener the names come out as plain text.
     */
    private Spannable createLinkedText(StringBuilder stringBuilder, List<VendorPurpose> sortedPurposeList, Map<VendorPurpose, String> purposeNames, @Nullable final PurposeClickListener purposeClickListener) {
        int start;
        Map<ClickableSpan, Point> linksMap = new HashMap<>();
        boolean first = true;

        // For example, names "A" and "B" after a 4-character prefix give spans (4,5) and (7,8).
        for (final VendorPurpose purpose : sortedPurposeList) {
            if (!first) {
                stringBuilder.append(", ");
            } else {
                first = false;
            }

            // The name comes from the map built by buildPurposeNames, so every listed purpose must
            // have an entry.
            String name = purposeNames.get(purpose);
            start = stringBuilder.length();
            stringBuilder.append(name);

            if (purposeClickListener != null) {
                ClickableSpan span = new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View widget) {
                        purposeClickListener.onPurposeClicked(purpose);
                    }
                };

                linksMap.put(span, new Point(start, stringBuilder.length()));
            }
        }

        Spannable spannable = new SpannableString(stringBuilder.toString());

        for (Map.Entry<ClickableSpan, Point> link : linksMap.entrySet()) {
            Point position = link.getValue();
            spannable.setSpan(link.getKey(), position.x, position.y, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }

    /**
     * Keep only the purposes that are part of the list of all purposes.
     */
    private Set<Purpose> filterSelectablePurposes(Collection<Purpose> purposes) {
        Set<Purpose> filteredPurposes = new HashSet<>();

        for (Purpose purpose : purposes) {
            if (allPurposes != null) {
                if (allPurposes.contains(purpose)) {
                    filteredPurposes.add(purpose);
                }
            }
        }

        return filteredPurposes;
    }

    private List<PurposeInfo> getPurposeInfoList() {
        return configProvider.getConfig().getPreferences().getPurposeInfoList();
    }


    /**
     * With a default (untouched) token, every initial legitimate interest purpose starts enabled.
     * Otherwise, the purposes the token lists as disabled start disabled and the rest start
     * enabled. Purposes outside initialLegitimatePurposes are never placed in either set.
     */
    private void splitLegitimatePurposes() {
        if (consentState.getConsentToken().isDefault()) {
            enabledLegitimatePurposes = new HashSet<>(initialLegitimatePurposes);
            disabledLegitimatePurposes = new HashSet<>();
        } else {
            disabledLegitimatePurposes = new HashSet<>();
            enabledLegitimatePurposes = new HashSet<>();

            Set<Purpose> currentDisabledLegInt = new HashSet<>(consentState.getConsentToken().getDisabledLegitimatePurposes().values());

            for (Purpose purpose : initialLegitimatePurposes) {
                if (currentDisabledLegInt.contains(purpose)) {
                    disabledLegitimatePurposes.add(purpose);
                } else {
                    enabledLegitimatePurposes.add(purpose);
                }
            }
        }
    }


    /**
     * Get whether the border should be shown
     *
     * @return is the border should be shown
     */
    public boolean isBorderVisible() {
        return borderVisible;
    }

    public String getLegitimateInterestLabel() {
        return this.translator.getLocalizedText("legitimate_interest");
    }

    /**
     * Get the width of stroke
     *
     * @return width of stroke
     */
    public int getStrokeWidth() {
        return strokeWidth;
    }

    /**
     * Get name of the selected purpose
     *
     * @return name of purpose
     */
    public String getSelectedPurposeName() {
        // This throws if no purpose has been selected yet. hasSelectedPurposeName inherits the
        // same requirement.
        Purpose purpose = selectedPurpose.getValue();
        return translator.getTranslation(purpose.getDisplayName());
    }

    public String getPreferencesMessage() {
        return this.translator.getTranslationOrDefault(
                this.configProvider.getConfig().getPreferences().getContent().getText(),
                "preferences_message");
    }

    /**
     * Get the background for secondary buttons
     *
     * @return background details as Drawable
     */
    public GradientDrawable getSecondaryBackground() {
        return secondaryBackground;
    }

    /**
     * Get text color for buttons
     *
     * @return text color as int
     */
    public int getButtonTextColor() {
        return buttonTextColor;
    }

    public String getSaveButtonText() {
        return this.translator.getTranslationOrDefault(
                this.configProvider.getConfig().getPreferences().getContent().getSaveButtonLabel(),
                "save_11a80ec3");
    }

    /**
     * Get scroll indicator text
     *
     * @return text
     */
    public String getScrollIndicatorText() {
        return this.translator.getTranslation("disable_buttons_until_scroll_indicator").toUpperCase();
    }

    /**
     * Purpose state listener
     *
     * @return LiveData for purpose state
     */
    public LiveData<Purpose> getSelectedPurpose() {
        return selectedPurpose;
    }

    /**
     * Switch state listener
     *
     * @return MutableLiveData for switch state
     */
    public MutableLiveData<Integer> getLegitimateSwitchState() {
        return legitimateSwitchState;
    }

    /**
     * Switch state listener
     *
     * @return MutableLiveData for switch state
     */
    public MutableLiveData<Integer> getConsentSwitchState() {
        return consentSwitchState;
    }

    public boolean areIconsLoaded() {
        return iconsLoaded;
    }

    public boolean isPreferenceOptionEnabled() {
        return configProvider.getConfig().getPreferences().isOptionEnabled();
    }

    /**
     * Get header color
     *
     * @return header color
     */
    public int getHeaderColor() {
        return headerColor;
    }

    /**
     * Get the title of the preferences view, falling back to the app name
     *
     * @return title
     */
    public String getTitle() {
        String fallback = configProvider.getConfig().getApp().getName();
        String value = translator.getTranslationFromMap(configProvider.getConfig().getPreferences().getContent().getTitle());

        if (value != null && value.length() > 0) {
            return value;
        }

        return fallback;
    }

    public String getViewOurPartnersText() {
        return this.translator.getTranslation("view_our_partners").toUpperCase();
    }

    public String getViewAllPartnersText() {
        return this.translator.getTranslation("view_all_partners").toUpperCase() + " \u2192";
    }

    /**
     * Get the "you allow" text
     *
     * @return text
     */
    public String getYouAllowText() {
        return this.translator.getTranslation("you_allow");
    }

    /**
     * Whether any consent purpose or legitimate interest purpose is enabled
     *
     * @return boolean
     */
    public boolean hasEnabledPurposes() {
        // In legitimate interest mode, an enabled legitimate interest purpose also counts, even
        // when no consent purpose is on.
        return consentPurposes.size() != 0 ||
                enabledLegitimatePurposes.size() != 0;
    }


    public boolean isSelectedPurposeOptIn() {
        return selectedPurpose != null && selectedPurpose.getValue() != null && selectedPurpose.getValue().isOptIn();
    }

    /**
     * Sort vendors into enabled and disabled from their stored status
     */
    public void syncVendorStatus() {
        // Vendors whose lookup throws or returns null are left out of both sets. Entries are only
        // added, never removed from the opposite set.
        for (Vendor vendor : allVendors) {
            Boolean agreement = null;
            try {
                agreement = Didomi.getInstance().getVendorConsentStatus(vendor.getId());
            } catch (DidomiException e) {
                e.printStackTrace();
            }
            if (agreement != null) {
                if (agreement) {
                    enableVendor(vendor);
                } else {
                    disableVendor(vendor);
                }
            }
        }
    }


    /**
     * In legitimate interest mode, having all initial legitimate interest purposes enabled counts
     * as "no change", the same as having none enabled, because that is the starting state after a
     * default token.
     */
    public boolean hasNoChanges() {
        // User made no selection
        if (configProvider.isLegitimateInterestEnabled()) {
            return getConsentPurposes().size() == 0 &&
                    getLegitimatePurposes().size() == 0 &&
                    (getEnabledLegitimatePurposes().size() == 0 ||
                            getEnabledLegitimatePurposes().size() == initialLegitimatePurposes.size()) &&
                    getDisabledLegitimatePurposes().size() == 0;
        } else {
            return getConsentPurposes().size() == 0 &&
                    getLegitimatePurposes().size() == 0;
        }
    }

    /**
     * Rebuild the main button background
     */
    public void refreshButtonBackground() {
        buttonBackground = ConfigReader.createButtonBackground(this.uiConfig, parseAccentColor(uiConfig));
    }

    /**
     * Save consent choices
     */
    public void saveConsent() throws DidomiException {
        // The argument order must match setUserChoices. The eight sets are passed as they are, not
        // copied.
        Didomi.getInstance().setUserChoices(getConsentPurposes(), getLegitimatePurposes(),
                getEnabledLegitimatePurposes(), getDisabledLegitimatePurposes(),
                getEnabledVendors(), getDisabledVendors(),
                getInitialConsentVendors(), getInitialLegitimateVendors());
    }

    public boolean isPreferenceOptionActive() {
        ConsentSettings settings = configProvider.getConfig().getPreferences();
        return settings.isOptionEnabled() && !settings.isOptionOverridden();
    }

    public boolean isAppFeatureEnabled() {
        return configProvider.getConfig().getApp().isFeatureEnabled();
    }

    public boolean hasAdditionalDataProcessing() {
        return this.configProvider.isLegitimateInterestEnabled() && this.purposeChoices.getAdditionalDataProcessing().size() > 0;
    }

    /**
     * The disabled set becomes a copy of initialLegitimatePurposes, so later toggles do not alter
     * that baseline.
     */
    public void disableAllLegitimatePurposes() {
        if (configProvider.isLegitimateInterestEnabled()) {
            // Disable enabled leg int purposes
            enabledLegitimatePurposes = new HashSet<>();
            disabledLegitimatePurposes = new HashSet<>(initialLegitimatePurposes);
        } else {
            enabledLegitimatePurposes = new HashSet<>();
            disabledLegitimatePurposes = new HashSet<>();
        }
    }

    public boolean hasSelectedPurposeName() {
        return !TextUtils.isEmpty(getSelectedPurposeName());
    }

    /**
     * This fills the legitimate set only with vendors missing from the consent set. If
     * fillInitialConsentVendors already ran, every initial vendor is in the consent set and
     * nothing is added here.
     */
    public void fillInitialLegitimateVendors() {
        if (allInitialVendors != null)
            for (Vendor vendor : allInitialVendors) {
                if (!initialConsentVendors.contains(vendor)) {
                    //If vendors are not included in InitialConsentVendors, they are in the InitialLegitimateVendors
                    initialLegitimateVendors.add(vendor);
                }
            }
    }


    /**
     * Indicates if the content should be scrolled or not.
     */
    public Boolean isScrollRequired() {
        // Scrolling is required only while purposes are shown, nothing is being processed, some
        // purpose is still undecided, and the user has changed nothing.
        return isPurposesVisible()
                && !processing
                && !hasAllPurposesSelected()
                && hasNoChanges();
    }

    /**
     * Marks all vendors as disabled if they are not enabled
     */
    public void disableRemainingVendors() {
        // Vendors already marked disabled stay disabled. Vendors that are enabled are not added.
        Set<Vendor> remainingVendors = new HashSet<>(allVendors);
        remainingVendors.removeAll(enabledVendors);

        disabledVendors.addAll(remainingVendors);
    }

    public boolean isLegitimateInterestMode() {
        return configProvider.isLegitimateInterestEnabled();
    }

    /**
     * In legitimate interest mode, only the initial consent purposes are enabled. Clearing
     * legitimatePurposes removes every "consent off" choice.
     */
    public void enableAllPurposes() {
        if (configProvider.isLegitimateInterestEnabled()) {
            // Enable pre selected consent purposes
            consentPurposes = new HashSet<>(purposeChoices.getInitialConsentPurposes());
        } else {
            //Enable all purposes
            consentPurposes = new HashSet<>(allPurposes);
        }

        // A new set replaces the old one, so references taken earlier through the getter no longer
        // track this state.
        legitimatePurposes = new HashSet<>();
    }

    /**
     * Fill the remaining vendor choices and save them
     */
    public void saveWithDefaults() {
        // The vendor sets must be completed before saveConsent reads them. When purposes are
        // neither all off nor any on, the vendor sets are saved unchanged.
        try {
            if (areAllPurposesDisabled()) {
                disableRemainingVendors();
            } else if (hasEnabledPurposes()) {
                enableRemainingVendors();
            }
            fillInitialConsentVendors();
            saveConsent();
        } catch (DidomiException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    public void enableAllLegitimatePurposes() {
        if (configProvider.isLegitimateInterestEnabled()) {
            // Enable pre selected legitimate (leg int) purposes
            enabledLegitimatePurposes = new HashSet<>(initialLegitimatePurposes);
            disabledLegitimatePurposes = new HashSet<>();
        } else {
            enabledLegitimatePurposes = new HashSet<>();
            disabledLegitimatePurposes = new HashSet<>();
        }
    }


    /**
     * This is the mirror of fillInitialLegitimateVendors: a vendor not in the legitimate set is
     * counted as a consent vendor.
     */
    public void fillInitialConsentVendors() {
        if (allInitialVendors != null)
            for (Vendor vendor : allInitialVendors) {
                if (!initialLegitimateVendors.contains(vendor)) {
                    //If vendors are not included in InitialLegitimateVendors, they are in the InitialConsentVendors
                    initialConsentVendors.add(vendor);
                }
            }
    }

    /**
     * Marks all vendors as enabled if they are not disabled
     */
    public void enableRemainingVendors() {
        // Vendors already marked enabled stay enabled. Vendors that are disabled are not added.
        Set<Vendor> remainingVendors = new HashSet<>(allVendors);
        remainingVendors.removeAll(disabledVendors);

        enabledVendors.addAll(remainingVendors);
    }


    /**
     * Verifies if a choice was made for every purpose
     */
    public boolean hasAllPurposesSelected() {
        // These are size sums, so they only hold if consentPurposes, legitimatePurposes and the
        // required purposes are disjoint. For example, 2 on + 1 off + 1 required == 4 initial
        // purposes.
        if (configProvider.isLegitimateInterestEnabled()) {
            // Ensure that the sum of enabled and disabled items equals the total elements (considering only selectable/initial purposes)
            return getConsentPurposes().size()
                    + getLegitimatePurposes().size()
                    + consentState.getRequiredPurposes().size() == initialConsentPurposes.size()
                    &&
                    getEnabledLegitimatePurposes().size()
                            + getDisabledLegitimatePurposes().size() == initialLegitimatePurposes.size();
        } else {
            // Ensure that the sum of enabled and disabled items equals the total elements
            return getConsentPurposes().size()
                    + getLegitimatePurposes().size()
                    + consentState.getRequiredPurposes().size() == allPurposes.size();
        }
    }

    /**
     * Get title for Enable all switch
     *
     * @return agree to all purposes text
     */
    public String getAgreeToAllText() {
        String backupText = "agree_to_all_5b7ca45d";
        String agreeToAll = this.translator.getTranslationOrDefault(
                this.configProvider.getConfig().getPreferences().getContent().getAgreeButtonLabel(),
                backupText);

        return agreeToAll;
    }

    public String getConsentLabel() {
        String consent = this.translator.getLocalizedText("consent");
        String optIn = this.translator.getLocalizedText("opt_in");

        return isSelectedPurposeOptIn() ? optIn : consent;
    }

    public ContextHelper getIconLoader() {
        return iconLoader;
    }

    /**
     * Determine whether purposes should be visible to user.
     *
     * @return true if purposes should be visible to user.
     */
    public boolean isPurposesVisible() {
        return purposesVisible;
    }

    /**
     * Get list of disabled legitimate purposes
     *
     * @return List of disabled legitimate purposes.
     */
    public Set<Purpose> getDisabledLegitimatePurposes() {
        return disabledLegitimatePurposes;
    }

    /**
     * Get list of legitimate purposes.
     *
     * @return list of legitimate purposes.
     */
    public Set<Purpose> getLegitimatePurposes() {
        return legitimatePurposes;
    }

    /**
     * Get list of disabled vendors
     *
     * @return List of disabled vendors
     */
    public Set<Vendor> getDisabledVendors() {
        return disabledVendors;
    }

    /**
     * Get list of initial vendors with legitimate interest
     *
     * @return Set of vendors
     */
    public Set<Vendor> getInitialLegitimateVendors() {
        return initialLegitimateVendors;
    }

    public String getDisagreeToAllText() {
        String backupText = "disagree_to_all_c0355616";
        String disagreeToAll = this.translator.getTranslationOrDefault(
                this.configProvider.getConfig().getPreferences().getContent().getDisagreeButtonLabel(),
                backupText);

        return disagreeToAll;
    }

    /**
     * Returns list of enabled legitimate purposes
     *
     * @return List of leg int purposes
     */
    public Set<Purpose> getEnabledLegitimatePurposes() {
        return enabledLegitimatePurposes;
    }

    public Set<Purpose> getConsentPurposes() {
        return consentPurposes;
    }

    /**
     * Get list of enabled vendors
     *
     * @return List of enabled vendors
     */
    public Set<Vendor> getEnabledVendors() {
        return enabledVendors;
    }

    /**
     * Get list of initial vendors with consent
     *
     * @return Set of vendors
     */
    public Set<Vendor> getInitialConsentVendors() {
        return initialConsentVendors;
    }

    public String getEssentialPurposeLabel() {
        return this.translator.getTranslation("essential_purpose_label").toUpperCase();
    }

    /**
     * Gets main button background.
     *
     * @return Returns main button background as {@link GradientDrawable}
     */
    public GradientDrawable getButtonBackground() {
        return buttonBackground;
    }

    /**
     * Gets main buttons color.
     *
     * @return Returns button color as {@code int}.
     */
    public int getPrimaryColor() {
        return primaryColor;
    }

    /**
     * Verifies if the legitimate interest choice applies to the purpose
     *
     * @param purpose used to determine if legitimate interest switch visible
     */
    public boolean isLegitimateInterestApplicable(Purpose purpose) {
        return isLegitimateInterestMode() && purpose.hasLegitimateInterest();
    }

    public void clearPurposeChoice(Purpose purpose) {
        consentPurposes.remove(purpose);
        legitimatePurposes.remove(purpose);
    }

    public String getPurposeName(Purpose purpose) {
        return translator.getTranslation(purpose.getName());
    }

    /**
     * Get purpose description in the selected language by the user
     *
     * @return purpose description.
     */
    public String getPurposeDescription(Purpose purpose) {
        return translator.getTranslation(purpose.getDescription());
    }

    /**
     * if leg int purpose is included in initial leg int purposes return true.
     *
     * @param purpose as leg int
     */
    public boolean isInitialLegitimatePurpose(Purpose purpose) {
        if (initialLegitimatePurposes.contains(purpose)) {
            return true;
        }
        return false;
    }

    public void selectPurpose(Purpose purpose) {
        selectedPurpose.setValue(purpose);
    }

    /**
     * Verifies if the consent choice applies to the purpose
     *
     * @param purpose used to determine if the consent switch applies
     */
    public boolean isConsentApplicable(Purpose purpose) {
        return !isLegitimateInterestMode() || purpose.hasConsent();
    }

    public int parseButtonColor(ConfigSnapshot configSnapshot) {
        ColorConfiguration colors = configSnapshot.getButtons().getColors();
        // If no text color is configured, black is used.
        String strColor = colors.getTextColor() != null ? colors.getTextColor() : "#000000";
        return Color.parseColor(strColor);
    }

    /**
     * Add a purpose to the selected consent (opt-in) purposes list
     *
     * @param purpose
     */
    public void enableConsentPurpose(Purpose purpose) {
        consentPurposes.add(purpose);
        legitimatePurposes.remove(purpose);
    }

    public void updateSwitchStates(Purpose purpose) {
        // A purpose absent from disabledLegitimatePurposes gives 2, otherwise 0. This value is
        // pushed to legitimateSwitchState.
        int legitimate = disabledLegitimatePurposes.contains(purpose) ? 0 : 2;
        setLegitimateSwitchState(legitimate);

        // This gives 0 when consent is off, 2 when it is on, and 1 when undecided. The result is
        // pushed to consentSwitchState.
        int consent = 0;
        if (!legitimatePurposes.contains(purpose)) {
            consent = consentPurposes.contains(purpose) ? 2 : 1;
        }
        setConsentSwitchState(consent);
    }

    /**
     * Returns user selection for leg int purpose.
     *
     * @param purpose used for leg int choice
     */
    public boolean isLegitimatePurposeEnabled(Purpose purpose) {
        if (enabledLegitimatePurposes.contains(purpose)) {
            return true;
        }
        return false;
    }

    /**
     * Add a purpose to enabled list of legitimate (leg int) purposes.
     *
     * @param purpose as parameter for the purpose to be updated
     */

    public void enableLegitimatePurpose(Purpose purpose) {
        // The call is ignored outside legitimate interest mode and for purposes not in the initial
        // legitimate interest set. This keeps both legitimate sets within that baseline.
        if (configProvider.isLegitimateInterestEnabled() && isInitialLegitimatePurpose(purpose)) {
            enabledLegitimatePurposes.add(purpose);
            disabledLegitimatePurposes.remove(purpose);
        }
    }


    /**
     * Allows to determine consent (opt-in) switch state
     *
     * @param purpose used to determine the state of the consent (opt-in)
     * @return 0, 1, or 2 based on switch state.
     */
    public int getPurposeState(Purpose purpose) {
        // In legitimate interest mode, state 2 requires every applicable side (consent and
        // legitimate interest) to be on. State 0 requires every applicable side to be off. Any mix
        // gives 1.
        int state;
        if (configProvider.isLegitimateInterestEnabled()) {
            if ((!consentPurposes.contains(purpose) && isConsentApplicable(purpose)) ||
                    (!enabledLegitimatePurposes.contains(purpose) && isLegitimateInterestApplicable(purpose))) {
                if ((!legitimatePurposes.contains(purpose) && isConsentApplicable(purpose)) ||
                        (!disabledLegitimatePurposes.contains(purpose) && isLegitimateInterestApplicable(purpose))) {
                    // Neither selected nor disabled
                    state = 1;
                } else {
                    // disabled
                    state = 0;
                }
            } else {
                // selected
                state = 2;
            }
        } else {
            if (!consentPurposes.contains(purpose)) {
                if (legitimatePurposes.contains(purpose)) {
                    // disabled
                    state = 0;
                } else {
                    // neither selected nor disabled
                    state = 1;
                }
            } else {
                // selected
                state = 2;
            }

        }
        return state;
    }

    public void setInitialConsentVendors(Set<Vendor> initialConsentVendors) {
        this.initialConsentVendors = initialConsentVendors;
    }

    public void disableAllPurposes() {
        // A fresh set is used, so the old set stays as it was for anyone still holding it.
        consentPurposes = new HashSet<>();

        if (configProvider.isLegitimateInterestEnabled()) {
            // Disable pre selected consent purposes
            legitimatePurposes = new HashSet<>(purposeChoices.getInitialConsentPurposes());
        } else {
            // Disable all purposes
            legitimatePurposes = new HashSet<>(allPurposes);
        }
    }

    /**
     * Add a purpose to the selected legitimate purposes list
     *
     * @param purpose
     */
    public void disableConsentPurpose(Purpose purpose) {
        consentPurposes.remove(purpose);
        legitimatePurposes.add(purpose);
    }

    public void setEnabledVendors(Set<Vendor> enabledVendors) {
        this.enabledVendors = enabledVendors;
    }

    /**
     * Set UI config data
     *
     * @param config Config object
     */
    private void setUiConfig(ConfigSnapshot config) {
        // uiConfig is kept so that refreshButtonBackground can rebuild the background later from
        // the same snapshot.
        uiConfig = config;
        this.headerColor = ConfigReader.getHeaderColor(config);
        this.buttonBackground = ConfigReader.createButtonBackground(config, parseAccentColor(config));
        this.secondaryBackground = ConfigReader.createSecondaryButtonBackground(config);
        this.primaryColor = parseButtonColor(config);
        this.buttonTextColor = ConfigReader.getButtonTextColor(config);
        this.strokeWidth = ConfigReader.getStrokeWidth(config);
        this.borderVisible = ConfigReader.hasBorder(config);
    }

    public void enableVendor(Vendor vendor) {
        enabledVendors.add(vendor);
    }

    public void setInitialLegitimateVendors(Set<Vendor> initialLegitimateVendors) {
        this.initialLegitimateVendors = initialLegitimateVendors;
    }

    public boolean areAllPurposesDisabled() {
        // Only sizes are compared, so this relies on legitimatePurposes holding only members of
        // allPurposes, which filterSelectablePurposes ensures at load time.
        return allPurposes.size() == legitimatePurposes.size() && initialLegitimatePurposes.size() == disabledLegitimatePurposes.size();
    }

    public void setConsentSwitchState(Integer value) {
        consentSwitchState.setValue(value);
    }

    public int parseAccentColor(ConfigSnapshot config) {
        String primary = config.getButtons().getColors().getBackgroundColor();
        if (primary != null) {
            return Color.parseColor(primary);
        } else {
            // Color.alpha(1) evaluates to 0, so a missing background color yields a fully
            // transparent value.
            return Color.alpha(1);
        }
    }

    /**
     * Check the switch state against the configuration.
     *
     * @param isOn current state of the switch
     */
    public boolean checkSwitchState(boolean isOn) {
        return ConsentHelper.checkSwitchState(configProvider, isOn);
    }

    /**
     * Remove a purpose from enabled list of legitimate (leg int) purposes.
     *
     * @param purpose as parameter for the purpose to be updated
     */
    public void disableLegitimatePurpose(Purpose purpose) {
        if (configProvider.isLegitimateInterestEnabled() && isInitialLegitimatePurpose(purpose)) {
            enabledLegitimatePurposes.remove(purpose);
            disabledLegitimatePurposes.add(purpose);
        }
    }

    public void disableVendor(Vendor vendor) {
        disabledVendors.add(vendor);
    }

    /**
     * Generates a clickable text for showing list of additional data processing
     *
     * @param purposeClickListener a click event handler for purpose click
     * @return returns clickable text for the list of additional data processing
     */
    public Spannable getAdditionalDataProcessingText(@Nullable PurposeClickListener purposeClickListener) {
        // Generate spannable with clickable links {purposeClickListener}
        StringBuilder stringBuilder = new StringBuilder(translator.getTranslation("list_of_additional_data_processing_on_purposes"));
        // start is taken after the intro text and the space, so the bold style covers only the
        // purpose names.
        stringBuilder.append(" ");
        int start = stringBuilder.length();

        // Generate and collect spannable text with clickable links
        Set<VendorPurpose> purposes = purposeChoices.getAdditionalDataProcessing();
        Map<VendorPurpose, String> purposeNames = buildPurposeNames(purposes);

        List<VendorPurpose> sortedPurposeList = sortByName(purposes, purposeNames);

        Spannable spannable = createLinkedText(stringBuilder, sortedPurposeList, purposeNames, purposeClickListener);
        // The builder's length is final at this point, because createLinkedText appended the names
        // to it.
        spannable.setSpan(new StyleSpan(Typeface.BOLD), start, stringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannable;
    }

    /**
     * Get all the purposes available
     *
     * @return List of purposes
     */
    public List<Purpose> getPurposes(Context context) {
        // This works on a copy, so sorting does not reorder allPurposes.
        List<Purpose> purposes = new ArrayList<>(allPurposes);
        List<PurposeInfo> purposeInfoGroupList = getPurposeInfoList();

        // Names are sorted first. Collections.sort is stable, so purposes with no configured
        // position stay in alphabetical order after the order sort.
        Collections.sort(purposes, new PurposeNameComparator(translator));

        // With no info list, the method returns before icons are applied, and iconsLoaded keeps
        // its previous value.
        if (purposeInfoGroupList == null || purposeInfoGroupList.size() == 0) {
            return purposes;
        } else {
            Collections.sort(purposes, new PurposeOrderComparator(purposeInfoGroupList));
        }
        // This is reset before the loop so that it reflects only the icons found in this pass.
        iconsLoaded = false;

        // Every purpose is checked against every info entry. applyPurposeIcon does the id
        // matching.
        for (Purpose purpose : purposes) {
            for (int i = 0; i < purposeInfoGroupList.size(); i++) {
                PurposeInfo purposeInfo = purposeInfoGroupList.get(i);

                applyPurposeIcon(purpose, purposeInfo, context, iconLoader);
            }
        }

        return purposes;
    }

    public void setDisabledVendors(Set<Vendor> disabledVendors) {
        this.disabledVendors = disabledVendors;
    }

    /**
     * Set whether processing is in progress
     *
     * @param processing boolean
     */
    public void setProcessing(boolean processing) {
        this.processing = processing;
    }

    public void setLegitimateSwitchState(Integer value) {
        legitimateSwitchState.setValue(value);
    }

    public void dispatchEvent(ConsentEvent e) {
        eventDispatcher.dispatch(e);
    }

    /**
     * Replacing allPurposes and refiltering from the token discards consent choices made since
     * loading. Legitimate interest sets are not rebuilt.
     */
    public List<Purpose> updatePurposes(Context context, Set<Purpose> allPurposes) {
        this.allPurposes = allPurposes;

        this.consentPurposes = filterSelectablePurposes(this.consentState.getConsentToken().getEnabledPurposes().values());
        this.legitimatePurposes = filterSelectablePurposes(this.consentState.getConsentToken().getDisabledPurposes().values());

        return getPurposes(context);
    }

    private Map<VendorPurpose, String> buildPurposeNames(Collection<VendorPurpose> purposes) {
        Map<VendorPurpose, String> purposeNames = new HashMap<>();

        for (VendorPurpose purpose : purposes) {
            purposeNames.put(purpose, translator.getTranslation(purpose.getName()));
        }
        return purposeNames;
    }

    private List<VendorPurpose> sortByName(Set<VendorPurpose> purposes, Map<VendorPurpose, String> purposeNames) {
        List<VendorPurpose> sortedPurposeList = new ArrayList<>(purposes);

        // Unlike PurposeNameComparator, this comparison is case-sensitive and does not normalize
        // accents.
        Collections.sort(sortedPurposeList, (purpose1, purpose2) -> purposeNames.get(purpose1).compareTo(purposeNames.get(purpose2)));
        return sortedPurposeList;
    }

    private void applyPurposeIcon(Purpose purpose, PurposeInfo purposeInfo, Context context, ContextHelper iconLoader) {
        // Empty ids are skipped because PurposeInfo returns "" for a missing purposeId, which
        // would otherwise match.
        if (purpose.getId() != null &&
                !purpose.getId().isEmpty() &&
                purpose.getId().equals(purposeInfo.getPurposeId())) {
            purpose.setPurposeInfo(purposeInfo);

            loadIcon(purposeInfo, context, iconLoader);
        }
    }

    private void loadIcon(PurposeInfo purposeInfo, Context context, ContextHelper iconLoader) {
        int resId = iconLoader.getResourceId(context, purposeInfo.getIcon());

        // This becomes true once any info entry resolves to a non-zero resource id, and stays true
        // until the next getPurposes pass.
        if (!iconsLoaded && resId != 0) {
            iconsLoaded = true;
        }
    }

    /**
     * Used to handle click events on specific purposes in a sentence
     */
    public interface PurposeClickListener {
        void onPurposeClicked(VendorPurpose purpose);
    }
}
