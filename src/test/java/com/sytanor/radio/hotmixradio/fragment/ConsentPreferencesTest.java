/*
 * Tests the consent SDK's preferences screen, opened through the consent button on settings screen
 * 7. It follows the purpose switches through agree, toggle and save, reopens the screen to read
 * the saved states, opens a purpose's detail through a link in the text, and stores a partner
 * choice that a fresh SDK instance must read back. The screen and its child dialogs are found by
 * their fragment tags, and the tests wait for each because they appear asynchronously.
 */
package com.sytanor.radio.hotmixradio.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;

import com.sytanor.radio.hotmixradio.HomeActivity;
import com.sytanor.radio.hotmixradio.R;
import com.sytanor.radio.hotmixradio.RadioTestCase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import io.didomi.sdk.Didomi;
import io.didomi.sdk.Purpose;
import io.didomi.sdk.purposes.PurposesViewModel;

public class ConsentPreferencesTest extends RadioTestCase {

    /**
     * The tag is used both to find the preferences screen and to wait for it to close after
     * saving.
     */
    private static final String PREFERENCES = "io.didomi.dialog.PURPOSES";

    @Test
    public void preferencesSaveThePurposeChoicesAndShowThemAgain() throws Exception {
        HomeActivity home = startApp();
        // Screen 7 is the one that holds `button_consent`.
        home.openScreen(7);
        View preferences = openPreferences(home);
        assertEquals("Store and/or access information on a device", ((Switch) preferences.findViewWithTag("cookies")).getText());
        // Before any choice all three purposes are off; the letters follow the order analytics,
        // advertising, cookies.
        assertEquals("FFF", switches(preferences));

        // Agree turns every purpose on; a click on advertising then toggles only that one off
        // before saving.
        preferences.findViewWithTag("agree").performClick();
        assertEquals("TTT", switches(preferences));
        preferences.findViewWithTag("advertising").performClick();
        preferences.findViewWithTag("save").performClick();
        waitUntil(() -> home.getSupportFragmentManager().findFragmentByTag(PREFERENCES) == null);

        preferences = openPreferences(home);
        // Reopening shows the saved states, with only advertising off.
        assertEquals("TFT", switches(preferences));

        // The additional data processings open their detail
        TextView processings = preferences.findViewWithTag("additional_data_processing");
        Spanned text = (Spanned) processings.getText();
        // The link is found by the text it covers, so if no span covers exactly that name nothing
        // is clicked and the detail never appears.
        for (ClickableSpan link : text.getSpans(0, text.length(), ClickableSpan.class)) {
            if (text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)).toString().equals("Use precise geolocation data")) {
                link.onClick(processings);
            }
        }
        FragmentManager children = home.getSupportFragmentManager().findFragmentByTag(PREFERENCES).getChildFragmentManager();
        waitUntil(() -> children.findFragmentByTag("io.didomi.dialog.PURPOSE_DETAIL") != null);
        // The detail's texts are read in view order: title, description, then the partners
        // paragraph.
        assertEquals("[Use precise geolocation data, Your precise location can be used for one or more purposes., "
                        + "Partners can collect and process precise geolocation data for the purposes you allow.]",
                texts(children.findFragmentByTag("io.didomi.dialog.PURPOSE_DETAIL").requireView()).toString());
    }

    @Test
    public void partnersChoiceIsStoredAndAnsweredByVendorIdOrIabId() throws Exception {
        HomeActivity home = startApp();
        // Before any choice the partner status is null, not false.
        assertNull(Didomi.getInstance().getVendorConsentStatus("google"));
        Fragment notice = home.getSupportFragmentManager().findFragmentByTag("io.didomi.dialog.CONSENT_NOTICE");
        // Accepting the first-start notice turns all partners on, which is why the partner switch
        // is already checked below.
        notice.requireView().findViewWithTag("agree").performClick();
        home.openScreen(7);
        openPreferences(home).findViewWithTag("partners").performClick();
        FragmentManager children = home.getSupportFragmentManager().findFragmentByTag(PREFERENCES).getChildFragmentManager();
        waitUntil(() -> children.findFragmentByTag("io.didomi.dialog.VENDORS") != null);
        View partners = children.findFragmentByTag("io.didomi.dialog.VENDORS").requireView();
        // The list is the title, the count line, the partners in alphabetical order and the save
        // button.
        assertEquals("[Select partners, All partners (3), Facebook, Google Advertising Products, Quantcast, Save]", texts(partners).toString());
        assertTrue(((Switch) partners.findViewWithTag("google")).isChecked());

        // Only this partner is turned off before saving; the rest stay on from the notice.
        partners.findViewWithTag("google").performClick();
        partners.findViewWithTag("save").performClick();
        // The next start of the app: a fresh SDK, set up as RadioApplication.onCreate does, reads the stored choice
        Field instance = Didomi.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Didomi.getInstance().initialize(RuntimeEnvironment.getApplication(), "YOUR_DIDOMI_API_KEY", null, null, null, false);
        assertFalse(Didomi.getInstance().getVendorConsentStatus("google"));
        // The numeric ids are answered too and match the named ones: the partner turned off is
        // false and the others are true.
        assertFalse(Didomi.getInstance().getVendorConsentStatus("755"));
        assertTrue(Didomi.getInstance().getVendorConsentStatus("11"));
        assertTrue(Didomi.getInstance().getVendorConsentStatus("facebook"));
    }

    @Test
    public void selectedPurposeShowsItsConsentAndLegitimateInterestChoices() throws Exception {
        HomeActivity home = startApp();
        home.openScreen(7);
        openPreferences(home).findViewWithTag("agree").performClick();
        // A `ViewModelProvider` with the same owner returns the same model instance, so this is
        // the model the open screen is using.
        PurposesViewModel model = new ViewModelProvider(home.getSupportFragmentManager().findFragmentByTag(PREFERENCES)).get(PurposesViewModel.class);
        Purpose analytics = null;
        // If no purpose has the id `analytics`, `analytics` stays null and the calls below receive
        // null.
        for (Purpose purpose : model.getPurposes(home)) {
            if (purpose.getId().equals("analytics")) {
                analytics = purpose;
            }
        }
        // Consent stays on, legitimate interest goes off
        model.disableLegitimatePurpose(analytics);
        model.selectPurpose(analytics);
        // The switch states are recomputed after the purpose is selected, so the values read next
        // reflect the disabled legitimate interest.
        model.updateSwitchStates(analytics);
        assertEquals(2, (int) model.getConsentSwitchState().getValue());
        assertEquals(0, (int) model.getLegitimateSwitchState().getValue());
    }

    /**
     * Clicks Settings' consent button and returns the preferences screen
     */
    private View openPreferences(HomeActivity home) throws Exception {
        waitUntil(() -> home.findViewById(R.id.button_consent) != null);
        home.findViewById(R.id.button_consent).performClick();
        waitUntil(() -> home.getSupportFragmentManager().findFragmentByTag(PREFERENCES) != null);
        return home.getSupportFragmentManager().findFragmentByTag(PREFERENCES).requireView();
    }

    /**
     * States of the purpose switches analytics, advertising and cookies, T for on and F for off
     */
    private static String switches(View preferences) {
        // The letters always follow the same three ids in this order, so the strings can be
        // compared as a whole.
        StringBuilder states = new StringBuilder();
        for (String id : new String[]{"analytics", "advertising", "cookies"}) {
            states.append(((Switch) preferences.findViewWithTag(id)).isChecked() ? 'T' : 'F');
        }
        return states.toString();
    }

    private static List<CharSequence> texts(View screen) {
        // It assumes the screen's first child holds only `TextView`s; any other child makes the
        // cast fail.
        ViewGroup content = (ViewGroup) ((ViewGroup) screen).getChildAt(0);
        List<CharSequence> texts = new ArrayList<>();
        for (int i = 0; i < content.getChildCount(); i++) {
            texts.add(((TextView) content.getChildAt(i)).getText().toString());
        }
        return texts;
    }
}
