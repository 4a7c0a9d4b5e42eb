/*
 * Stands in for the Didomi consent SDK (not served): keeps the consent token in the app's
 * default SharedPreferences and writes the IAB consent string there.
 */
package io.didomi.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Base64;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.didomi.sdk.utils.VendorLookup;

import java.util.Collection;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

/**
 * The user's consent: the current token, its storage, and the IAB TCF v2 consent string that is
 * stored under the standard key IABTCF_TCString
 */
public class ConsentState {

    private static final String TOKEN_KEY = "didomi_token";
    private static final String TC_STRING_KEY = "IABTCF_TCString";

    private final SharedPreferences preferences;
    private final VendorRepository repository;
    private ConsentToken token = new ConsentToken();

    /**
     * Load the stored token, if a choice was stored before
     */
    ConsentState(Context context, VendorRepository repository) {
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
        this.repository = repository;
        String json = preferences.getString(TOKEN_KEY, null);
        if (json != null) {
            readToken(JsonParser.parseString(json).getAsJsonObject());
        }
    }

    public ConsentToken getConsentToken() {
        return token;
    }

    /**
     * Get the purposes that need no choice: those with neither a consent nor a legitimate
     * interest basis
     */
    public Set<Purpose> getRequiredPurposes() {
        Set<Purpose> required = new HashSet<>();
        for (Purpose purpose : repository.getPurposes()) {
            if (!purpose.hasConsent() && !purpose.hasLegitimateInterest()) {
                required.add(purpose);
            }
        }
        return required;
    }

    /**
     * Replace the token with the user's choices and store it. Vendors with consent are the enabled
     * vendors plus the consent-based vendors, less the disabled vendors.
     */
    void setUserChoices(Set<Purpose> enabledPurposes, Set<Purpose> disabledPurposes,
                        Set<Purpose> enabledLegitimatePurposes, Set<Purpose> disabledLegitimatePurposes,
                        Set<Vendor> enabledVendors, Set<Vendor> disabledVendors,
                        Set<Vendor> consentVendors, Set<Vendor> legitimateVendors) {
        ConsentToken choice = new ConsentToken();
        choice.updated = System.currentTimeMillis();
        choice.created = token.isDefault() ? choice.updated : token.created;
        putPurposes(choice.enabledPurposes, enabledPurposes);
        putPurposes(choice.disabledPurposes, disabledPurposes);
        putPurposes(choice.enabledLegitimatePurposes, enabledLegitimatePurposes);
        putPurposes(choice.disabledLegitimatePurposes, disabledLegitimatePurposes);
        Set<Vendor> vendorsWithConsent = new HashSet<>(enabledVendors);
        vendorsWithConsent.addAll(consentVendors);
        vendorsWithConsent.removeAll(disabledVendors);
        putVendors(choice.enabledVendors, vendorsWithConsent);
        putVendors(choice.disabledVendors, disabledVendors);
        putVendors(choice.enabledLegitimateVendors, legitimateVendors);
        token = choice;

        JsonObject json = new JsonObject();
        json.addProperty("created", token.created);
        json.addProperty("updated", token.updated);
        putIds(json, "enabled_purposes", token.enabledPurposes);
        putIds(json, "disabled_purposes", token.disabledPurposes);
        putIds(json, "enabled_li_purposes", token.enabledLegitimatePurposes);
        putIds(json, "disabled_li_purposes", token.disabledLegitimatePurposes);
        putIds(json, "enabled_vendors", token.enabledVendors);
        putIds(json, "disabled_vendors", token.disabledVendors);
        putIds(json, "enabled_li_vendors", token.enabledLegitimateVendors);
        // Only IABTCF_TCString is written here, whereas the IAB TCF v2 in-app standard also has a
        // CMP store keys such as IABTCF_CmpSdkID, IABTCF_gdprApplies and IABTCF_PurposeConsents,
        // so code that reads those keys finds nothing from this stub.
        preferences.edit().putString(TOKEN_KEY, json.toString()).putString(TC_STRING_KEY, encodeTcString()).apply();
    }

    private void readToken(JsonObject json) {
        Function<String, Vendor> findVendor = id -> VendorLookup.findVendorInSet(repository.getAllVendors(), id);
        token.created = json.get("created").getAsLong();
        token.updated = json.get("updated").getAsLong();
        readIds(json, "enabled_purposes", token.enabledPurposes, repository::findPurposeById);
        readIds(json, "disabled_purposes", token.disabledPurposes, repository::findPurposeById);
        readIds(json, "enabled_li_purposes", token.enabledLegitimatePurposes, repository::findPurposeById);
        readIds(json, "disabled_li_purposes", token.disabledLegitimatePurposes, repository::findPurposeById);
        readIds(json, "enabled_vendors", token.enabledVendors, findVendor);
        readIds(json, "disabled_vendors", token.disabledVendors, findVendor);
        readIds(json, "enabled_li_vendors", token.enabledLegitimateVendors, findVendor);
    }

    /**
     * Encode the token as an IAB TCF v2 core string (base64url, no padding), without publisher
     * restrictions
     */
    private String encodeTcString() {
        StringBuilder bits = new StringBuilder();
        appendBits(bits, 2, 6);                         // version
        appendBits(bits, token.created / 100, 36);      // created, in deciseconds
        appendBits(bits, token.updated / 100, 36);      // last updated
        appendBits(bits, 0, 12);                        // CMP id: the stand-in has no registered id
        appendBits(bits, 1, 12);                        // CMP version
        appendBits(bits, 1, 6);                         // consent screen
        appendLetters(bits, Locale.getDefault().getLanguage());
        appendBits(bits, VendorRepository.VENDOR_LIST_VERSION, 12);
        appendBits(bits, 4, 6);                         // TCF policy version
        appendBits(bits, 1, 1);                         // service specific
        appendBits(bits, 0, 1);                         // standard stack texts
        appendBits(bits, 0, 12);                        // special feature opt-ins
        appendBitField(bits, purposeIabIds(token.enabledPurposes.values()), 24);
        appendBitField(bits, purposeIabIds(token.enabledLegitimatePurposes.values()), 24);
        appendBits(bits, 0, 1);                         // purpose one treatment
        appendLetters(bits, "AA");                      // publisher country: unknown
        appendVendorSection(bits, vendorIabIds(token.enabledVendors.values()));
        appendVendorSection(bits, vendorIabIds(token.enabledLegitimateVendors.values()));
        appendBits(bits, 0, 12);                        // publisher restrictions
        while (bits.length() % 8 != 0) {
            bits.append('0');
        }
        byte[] bytes = new byte[bits.length() / 8];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(bits.substring(i * 8, i * 8 + 8), 2);
        }
        return Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }

    private static void appendBits(StringBuilder bits, long value, int count) {
        for (int i = count - 1; i >= 0; i--) {
            bits.append((value >> i & 1) == 1 ? '1' : '0');
        }
    }

    /**
     * Two letters of a language or country code, 6 bits each (A = 0)
     */
    private static void appendLetters(StringBuilder bits, String code) {
        String letters = code.toUpperCase(Locale.ROOT);
        appendBits(bits, letters.charAt(0) - 'A', 6);
        appendBits(bits, letters.charAt(1) - 'A', 6);
    }

    /**
     * One bit per id from 1 to count, set when the id is in the set
     */
    private static void appendBitField(StringBuilder bits, Set<Integer> ids, int count) {
        for (int id = 1; id <= count; id++) {
            bits.append(ids.contains(id) ? '1' : '0');
        }
    }

    /**
     * A vendor section: highest vendor id, bit field encoding, one bit per vendor id
     */
    private static void appendVendorSection(StringBuilder bits, Set<Integer> ids) {
        int maxId = 0;
        for (int id : ids) {
            maxId = Math.max(maxId, id);
        }
        appendBits(bits, maxId, 16);
        appendBits(bits, 0, 1);
        appendBitField(bits, ids, maxId);
    }

    private static Set<Integer> purposeIabIds(Collection<Purpose> purposes) {
        Set<Integer> ids = new HashSet<>();
        for (Purpose purpose : purposes) {
            ids.add(purpose.iabId);
        }
        return ids;
    }

    private static Set<Integer> vendorIabIds(Collection<Vendor> vendors) {
        Set<Integer> ids = new HashSet<>();
        for (Vendor vendor : vendors) {
            if (vendor.isIab()) {
                ids.add(Integer.parseInt(vendor.getIabId()));
            }
        }
        return ids;
    }

    private static void putPurposes(Map<String, Purpose> map, Set<Purpose> purposes) {
        for (Purpose purpose : purposes) {
            map.put(purpose.getId(), purpose);
        }
    }

    private static void putVendors(Map<String, Vendor> map, Set<Vendor> vendors) {
        for (Vendor vendor : vendors) {
            map.put(vendor.getId(), vendor);
        }
    }

    private static void putIds(JsonObject json, String name, Map<String, ?> items) {
        JsonArray ids = new JsonArray();
        for (String id : items.keySet()) {
            ids.add(id);
        }
        json.add(name, ids);
    }

    private static <T> void readIds(JsonObject json, String name, Map<String, T> items, Function<String, T> lookup) {
        for (JsonElement id : json.getAsJsonArray(name)) {
            items.put(id.getAsString(), lookup.apply(id.getAsString()));
        }
    }
}
