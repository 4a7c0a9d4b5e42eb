/*
 * Holds a partners screen's per-vendor choices in four sets: agree and disagree for consent, and
 * agree and disagree for legitimate interest. The constructor copies and name-sorts the
 * repository's vendors and reads colors and toggle settings from the config snapshot. Saved sets
 * are applied once through restoreState, then changed by the enable, disable, reset and set
 * methods. Aggregate checks such as allEnabled, allDisabled and getVendorConsentState read the
 * sets against each vendor's purposes. Texts come from TextProvider, and state changes reach
 * observers through the LiveData fields.
 */
package io.didomi.sdk.vendors;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import io.didomi.sdk.Purpose;
import io.didomi.sdk.ResourceIds;
import io.didomi.sdk.TextProvider;
import io.didomi.sdk.Vendor;
import io.didomi.sdk.VendorRepository;
import io.didomi.sdk.purposes.PurposeNameComparator;
import io.didomi.sdk.config.ConfigData;
import io.didomi.sdk.config.DidomiState;
import io.didomi.sdk.events.ConsentEvent;
import io.didomi.sdk.events.EventDispatcher;
import io.didomi.sdk.utils.ConfigReader;
import io.didomi.sdk.utils.ConsentHelper;
import io.didomi.sdk.models.VendorPurpose;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * View model for the Partners fragment
 */
public class VendorsViewModel extends ViewModel {

    /**
     * This is a copy of the repository's vendors, so sorting it by name leaves the repository's
     * collection untouched.
     */
    private List<Vendor> vendors;

    private DidomiState didomiConfig;
    private VendorRepository vendorRepository;
    private EventDispatcher eventsRepository;
    private TextProvider textProvider;

    /**
     * A vendor in neither consent set has no recorded consent choice. The consent methods here
     * move a vendor between the agree and disagree sets rather than placing it in both.
     */
    private Set<Vendor> consentVendors = new HashSet<>();
    private Set<Vendor> consentDisagreeVendors = new HashSet<>();
    private Set<Vendor> legIntVendors = new HashSet<>();
    private Set<Vendor> legIntDisagreeVendors = new HashSet<>();
    /**
     * Set by restoreState so that saved sets are applied only on its first call. Later calls are
     * ignored even when they pass non-null sets.
     */
    private boolean initialized;

    private boolean isIabEnabled;
    private int textColor;
    private GradientDrawable buttonBackground;
    private int toggleColor, toggleTextColor;
    private boolean showToggle;

    private MutableLiveData<Vendor> vendorLiveData = new MutableLiveData<>();

    /**
     * True only while toggleVendor posts its new states. Observers reacting to those posts can
     * therefore check isUpdating to see that the change came from toggleVendor.
     */
    private boolean updatingState = false;

    private MutableLiveData<Integer> consentStateLiveData = new MutableLiveData<>();
    private MutableLiveData<Integer> legIntStateLiveData = new MutableLiveData<>();

    public VendorsViewModel(final DidomiState didomiConfig, final VendorRepository vendorRepository, final EventDispatcher eventsRepository, final TextProvider textProvider) {
        this.didomiConfig = didomiConfig;
        this.vendorRepository = vendorRepository;
        this.eventsRepository = eventsRepository;
        this.textProvider = textProvider;
        this.vendors = new ArrayList<>(this.vendorRepository.getAllVendors());
        Collections.sort(vendors, (vendor1, vendor2) -> compareByName(vendor1, vendor2));

        loadConfig(didomiConfig.getConfig().getSnapshot());
        isIabEnabled = didomiConfig.getConfig().getSettings().getIab().getPurposes().isIabEnabled();
    }

    /**
     * Case is ignored, so "apple" sorts before "Banana".
     */
    private static int compareByName(Vendor v1, Vendor v2) {
        return v1.getName().compareToIgnoreCase(v2.getName());
    }

    /**
     * Returns false at the first vendor that has consent purposes but is missing from the
     * consent-agree set, or that has legitimate-interest purposes and sits in the
     * legitimate-interest disagree set. A vendor in neither legitimate-interest set does not block
     * the result, and an empty vendor list yields true.
     */
    public boolean allEnabled() {
        for (Vendor vendor : vendors) {
            if (hasConsentPurposes(vendor) && !consentVendors.contains(vendor)) {
                return false;
            }
            if (hasLegIntPurposes(vendor) && legIntDisagreeVendors.contains(vendor)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Taking the vendor out of the disagree set keeps it from being in both consent sets.
     */
    public void enableConsent(Vendor vendor) {
        consentVendors.add(vendor);
        consentDisagreeVendors.remove(vendor);
    }

    public void enableLegInt(Vendor vendor) {
        legIntDisagreeVendors.remove(vendor);
        legIntVendors.add(vendor);
    }

    /**
     * The TreeSet both sorts the translated names and drops duplicates, so two purposes with the
     * same text appear only once in the newline-joined result.
     */
    public String getPurposeNames(Vendor vendor) {
        Set<String> purposeNames = new TreeSet<>();
        for (VendorPurpose purpose : vendorRepository.getVendorPurposes(vendor)) {
            purposeNames.add(textProvider.getText(purpose.getPurposeId()));
        }
        return TextUtils.join("\n", purposeNames);
    }

    /**
     * Returns the title plus a list of purpose names sorted by PurposeNameComparator, each ending
     * in a newline. Purpose IDs the repository cannot resolve are skipped. Example: for IDs a and
     * b where only a resolves, the list is one line; if neither resolves, the result is null.
     */
    public String[] getConsentPurposes(Vendor vendor) {
        List<Purpose> purposes = new ArrayList<>();
        for (String purposeId : vendor.getPurposeIds()) {
            Purpose purpose = findPurposeById(purposeId);
            if (purpose != null) {
                purposes.add(purpose);
            }
        }

        if (purposes.size() == 0) {
            return null;
        }

        String title = getConsentLabel();

        StringBuilder descriptionBuilder = new StringBuilder();
        Collections.sort(purposes, new PurposeNameComparator(textProvider));
        for (Purpose purpose : purposes) {
            descriptionBuilder.append(textProvider.getText(purpose.getNameKey()));
            descriptionBuilder.append("\n");
        }

        return new String[]{title, descriptionBuilder.toString()};
    }

    /**
     * These getters return the live sets rather than copies, so a caller that mutates one changes
     * this view model's state directly.
     */
    public Set<Vendor> getConsentDisagreeVendors() {
        return consentDisagreeVendors;
    }

    public Set<Vendor> getLegIntDisagreeVendors() {
        return legIntDisagreeVendors;
    }

    public Set<Vendor> getConsentVendors() {
        return consentVendors;
    }

    public Set<Vendor> getLegIntVendors() {
        return legIntVendors;
    }

    public GradientDrawable getButtonBackground() {
        return buttonBackground;
    }

    public int getToggleColor() {
        return toggleColor;
    }

    public boolean isToggleShown() {
        return showToggle;
    }

    public int getToggleTextColor() {
        return toggleTextColor;
    }

    public String getSaveButtonText() {
        return textProvider.getText("save_11a80ec3");
    }

    public MutableLiveData<Vendor> getVendorLiveData() {
        return vendorLiveData;
    }

    public MutableLiveData<Integer> getConsentStateLiveData() {
        return consentStateLiveData;
    }

    public MutableLiveData<Integer> getLegIntStateLiveData() {
        return legIntStateLiveData;
    }

    /**
     * Html.fromHtml interprets the translated config text as HTML markup.
     */
    public Spanned getConsentDescription() {
        return Html.fromHtml(textProvider.getTranslation(didomiConfig.getConfig().getTexts().getConsentTexts().getDescription()));
    }

    public Spanned getLegIntDescription() {
        return Html.fromHtml(textProvider.getTranslation(didomiConfig.getConfig().getTexts().getConsentTexts().getLegIntDescription()));
    }

    public int getTextColor() {
        return textColor;
    }

    public String getSelectPartnersText() {
        return textProvider.getText("select_partners");
    }

    public boolean isUpdating() {
        return updatingState;
    }

    public boolean isCustomVendorsEnabled() {
        return didomiConfig.getConfig().getSettings().isCustomVendorsEnabled();
    }

    public boolean isLegitimateInterestEnabled() {
        return didomiConfig.getConfig().getSettings().getIab().getPurposes().isLegIntEnabled(2);
    }

    /**
     * @return whether all section is disabled
     */
    public boolean allDisabled() {
        // The counterpart of allEnabled. It is true only if every vendor with consent purposes is
        // in the consent-disagree set and every vendor with legitimate-interest purposes is in the
        // legitimate-interest disagree set. It is also true for an empty list.
        for (Vendor vendor : vendors) {
            if (hasConsentPurposes(vendor) && !consentDisagreeVendors.contains(vendor)) {
                return false;
            }
            if (hasLegIntPurposes(vendor) && !legIntDisagreeVendors.contains(vendor)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Works like getConsentPurposes but reads the legitimate-interest purpose IDs and uses the
     * legitimate-interest title.
     */
    public String[] getLegIntPurposes(Vendor vendor) {
        List<Purpose> purposes = new ArrayList<>();
        for (String purposeId : vendor.getLegIntPurposeIds()) {
            Purpose purpose = findPurposeById(purposeId);
            if (purpose != null) {
                purposes.add(purpose);
            }
        }

        if (purposes.size() == 0) {
            return null;
        }

        String title = textProvider.getText("data_processing_based_legitimate_interest");

        StringBuilder descriptionBuilder = new StringBuilder();
        Collections.sort(purposes, new PurposeNameComparator(textProvider));
        for (Purpose purpose : purposes) {
            descriptionBuilder.append(textProvider.getText(purpose.getNameKey()));
            descriptionBuilder.append("\n");
        }

        return new String[]{title, descriptionBuilder.toString()};
    }

    public String getVendorDisclaimer(Vendor vendor) {
        // The IAB disclaimer and its extra {IABPolicyUrl} variable are used only when the vendor
        // is flagged IAB and IAB purposes are enabled. Otherwise even an IAB vendor gets the
        // non-IAB text.
        boolean isIabVendor = vendor.isIab() && isIabEnabled;

        String translationKey = isIabVendor ? "iab_vendor_disclaimer" : "non_iab_vendor_disclaimer";
        Map<String, String> variables = new HashMap<>();
        variables.put("{name}", vendor.getName());
        variables.put("{policyUrl}", vendor.getPrivacyPolicyUrl());

        if (isIabVendor) {
            variables.put("{IABPolicyUrl}", "https://iabeurope.eu/transparency-consent-framework/");
        }

        return textProvider.getTextWithVariables(translationKey, variables);
    }

    public int getVendorConsentState(Vendor vendor) {
        // && binds tighter than ||. If the vendor neither lacks consent agreement while having
        // consent purposes nor disagrees on legitimate interest while having such purposes, the
        // result is 2. Otherwise the result is 1 when some applicable type has no disagreement,
        // and 0 when none is left. Example with consent purposes only: in neither set gives 1,
        // after disableConsent gives 0, after enableConsent gives 2.
        if (!consentVendors.contains(vendor) && hasConsentPurposes(vendor) || legIntDisagreeVendors.contains(vendor) && hasLegIntPurposes(vendor)) {
            if (!consentDisagreeVendors.contains(vendor) && hasConsentPurposes(vendor) || !legIntDisagreeVendors.contains(vendor) && hasLegIntPurposes(vendor)) {
                return 1;
            } else {
                return 0;
            }
        }
        return 2;
    }

    /**
     * Each state is derived from the set membership. Legitimate interest: disagree gives 0,
     * anything else gives 2. Consent: disagree gives 0, agree gives 2, neither gives 1. Legitimate
     * interest is posted before consent.
     */
    public void toggleVendor(Vendor vendor) {
        int newLegIntState;
        int newConsentState;

        // The flag covers only the two synchronous setValue calls. setValue must run on the main
        // thread, as LiveData requires.
        updatingState = true;
        if (legIntDisagreeVendors.contains(vendor)) {
            newLegIntState = 0;
        } else {
            newLegIntState = 2;
        }

        if (consentDisagreeVendors.contains(vendor)) {
            newConsentState = 0;
        } else if (consentVendors.contains(vendor)) {
            newConsentState = 2;
        } else {
            newConsentState = 1;
        }

        postLegIntState(newLegIntState);
        postConsentState(newConsentState);
        updatingState = false;
    }

    public void selectVendor(Vendor vendor) {
        // setValue notifies active observers synchronously and must be called on the main thread.
        vendorLiveData.setValue(vendor);
    }

    /**
     * When legitimate interest is disabled, every vendor counts as having consent purposes, even
     * one with an empty purpose list.
     */
    public boolean hasConsentPurposes(Vendor vendor) {
        return !isLegitimateInterestEnabled() || !vendor.getPurposeIds().isEmpty();
    }

    /**
     * This is never true while legitimate interest is disabled.
     */
    public boolean hasLegIntPurposes(Vendor vendor) {
        return isLegitimateInterestEnabled() && !vendor.getLegIntPurposeIds().isEmpty();
    }

    public boolean hasAnyPurposes(Vendor vendor) {
        return hasConsentPurposes(vendor) || hasLegIntPurposes(vendor);
    }

    /**
     * Stays false until the config reports ready, whatever the repository holds.
     */
    public boolean hasPurposeDetails(Vendor vendor) {
        return didomiConfig.isReady() && vendorRepository.getVendorPurposes(vendor).size() > 0;
    }

    /**
     * Clears only the consent choice and leaves both legitimate-interest sets unchanged.
     */
    public void resetVendor(Vendor vendor) {
        consentVendors.remove(vendor);
        consentDisagreeVendors.remove(vendor);
    }

    public String getAdditionalDataProcessingText() {
        return textProvider.getText("additional_data_processing");
    }

    public List<Vendor> getVendors() {
        return vendors;
    }

    /**
     * Removing the vendor from the agree set keeps it from being in both legitimate-interest sets.
     */
    public void disableLegIntConsent(Vendor vendor) {
        legIntVendors.remove(vendor);
        legIntDisagreeVendors.add(vendor);
    }

    /**
     * Copies the given set, then removes its vendors from the consent-disagree set so none of them
     * stays in both.
     */
    public void setConsentVendors(Set<Vendor> vendors) {
        consentVendors = new HashSet<>(vendors);
        for (Vendor vendor : vendors) {
            consentDisagreeVendors.remove(vendor);
        }
    }

    /**
     * Stores the caller's set itself rather than a copy, so later changes on either side are
     * shared. The legitimate-interest disagree set is left unchanged.
     */
    public void setLegIntVendors(Set<Vendor> vendors) {
        this.legIntVendors = vendors;
    }

    /**
     * Removing the vendor from the agree set keeps it out of both consent sets at once.
     */
    public void disableConsent(Vendor vendor) {
        consentVendors.remove(vendor);
        consentDisagreeVendors.add(vendor);
    }

    public String getAllPartnersLabel() {
        // Example: with 12 vendors and a translated text T, this gives "T (12)".
        return textProvider.getText("all_partners") + " (" + vendors.size() + ")";
    }

    public void setLegIntDisagreeVendors(Set<Vendor> vendors) {
        this.legIntDisagreeVendors = vendors;
    }

    /**
     * For IAB vendors with IAB enabled, a space and the IAB tag string are appended to the name.
     * The space becomes the iabIcon image and the whole tag text becomes the pinIcon image.
     * Example: the name "Shop" (4 characters) with a 3-character tag gives a span for the iabIcon
     * over indices 4 to 5 and for the pinIcon over 5 to 8. All other vendors get the plain name.
     */
    public CharSequence getVendorNameWithIcons(Context context, Vendor vendor, Bitmap iabIcon, Bitmap pinIcon) {
        String vendorName = vendor.getName();
        if (vendor.isIab() && isIabEnabled) {
            // Append tag & add style
            SpannableString vendorNameWithIcons = new SpannableString(vendorName + " " + context.getResources().getString(ResourceIds.didomi_iab_tag));
            vendorNameWithIcons.setSpan(new ImageSpan(context, iabIcon), vendorName.length(), vendorName.length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            vendorNameWithIcons.setSpan(new ImageSpan(context, pinIcon), vendorName.length() + 1, vendorNameWithIcons.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return vendorNameWithIcons;
        }

        return vendorName;
    }

    public void postLegIntState(Integer state) {
        legIntStateLiveData.setValue(state);
    }

    /**
     * Null arguments are skipped and the current set is kept. Order matters:
     * setConsentDisagreeVendors runs after setConsentVendors and removes its vendors from the
     * consent set, so a vendor saved in both consent sets ends up disagreeing.
     */
    public void restoreState(Set<Vendor> savedConsentVendors, Set<Vendor> savedConsentDisagreeVendors, Set<Vendor> savedLegIntVendors, Set<Vendor> savedLegIntDisagreeVendors) {
        if (!initialized) {
            if (savedConsentVendors != null) {
                setConsentVendors(savedConsentVendors);
            }
            if (savedConsentDisagreeVendors != null) {
                setConsentDisagreeVendors(savedConsentDisagreeVendors);
            }
            if (savedLegIntVendors != null) {
                setLegIntVendors(savedLegIntVendors);
            }
            if (savedLegIntDisagreeVendors != null) {
                setLegIntDisagreeVendors(savedLegIntDisagreeVendors);
            }
            initialized = true;
        }
    }

    public String getConsentLabel() {
        return textProvider.getText("data_processing_based_consent");
    }

    /**
     * The counterpart of setConsentVendors: copies the set and takes its vendors out of the
     * consent-agree set.
     */
    public void setConsentDisagreeVendors(Set<Vendor> vendors) {
        consentDisagreeVendors = new HashSet<>(vendors);
        for (Vendor vendor : vendors) {
            consentVendors.remove(vendor);
        }
    }

    public void postConsentState(Integer state) {
        consentStateLiveData.setValue(state);
    }

    public boolean isEnabledFor(boolean block) {
        return ConsentHelper.isEnabled(didomiConfig, block);
    }

    public void dispatchEvent(ConsentEvent consentEvent) {
        eventsRepository.dispatch(consentEvent);
    }

    /**
     * Rebuilds all four sets from scratch. With state 0, vendors go into the disagree sets, and
     * with 2 into the agree sets. With 1, or any other value, the consent sets stay empty, but
     * vendors with legitimate-interest purposes still go into the legitimate-interest agree set,
     * because that branch only tells 0 apart from every other value.
     */
    public void resetVendorStates(int state) {
        consentVendors.clear();
        consentDisagreeVendors.clear();
        legIntVendors.clear();
        legIntDisagreeVendors.clear();

        for (Vendor vendor : vendors) {
            if (hasConsentPurposes(vendor)) {
                if (state == 0) {
                    consentDisagreeVendors.add(vendor);
                } else if (state == 2) {
                    // So if state == 1 then we do nothing
                    consentVendors.add(vendor);
                }
            }
            if (hasLegIntPurposes(vendor)) {
                if (state == 0) {
                    legIntDisagreeVendors.add(vendor);
                } else {
                    legIntVendors.add(vendor);
                }
            }
        }
    }

    /**
     * Called only from the constructor, so these display values reflect the snapshot taken at
     * construction.
     */
    private void loadConfig(ConfigData.ConfigSnapshot config) {
        textColor = ConfigReader.readTextColor(config);
        buttonBackground = ConfigReader.readButtonBackground(config);
        toggleColor = ConfigReader.readToggleColor(config);
        toggleTextColor = ConfigReader.readToggleTextColor(config);
        showToggle = ConfigReader.readShowToggle(config);
    }

    /**
     * May return null; both purpose-list builders skip null results.
     */
    private Purpose findPurposeById(final String id) {
        return this.vendorRepository.findPurposeById(id);
    }
}
