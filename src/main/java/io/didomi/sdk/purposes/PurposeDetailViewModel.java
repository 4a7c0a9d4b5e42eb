/*
 * Holds one selected vendor purpose and returns its name, description and legal description, each
 * translated through the text provider, along with two flags for the detail screen that come from
 * the config.
 */
package io.didomi.sdk.purposes;

import androidx.lifecycle.ViewModel;

import io.didomi.sdk.TextProvider;
import io.didomi.sdk.models.VendorPurpose;
import io.didomi.sdk.utils.ConsentHelper;
import io.didomi.sdk.config.DidomiState;
import io.didomi.sdk.events.EventDispatcher;

/**
 * ViewModel for PurposeDetail View
 */
public class PurposeDetailViewModel extends ViewModel {

    private TextProvider translator;
    private DidomiState configProvider;

    /**
     * Stays null until setSelection is called; the three text getters dereference it, so they need
     * a prior setSelection, and hasSelection reports whether one exists.
     */
    private VendorPurpose selection = null;


    public PurposeDetailViewModel(DidomiState configProvider, EventDispatcher eventDispatcher, TextProvider translator) {
        this.configProvider = configProvider;
        this.translator = translator;
    }

    public String getDescription() {
        return translator.getTranslation(selection.getDescription());
    }

    public String getLegalDescription() {
        return translator.getTranslation(selection.getLegalDescription());
    }

    public String getName() {
        return translator.getTranslation(selection.getName());
    }

    public boolean hasSelection() {
        return selection != null;
    }

    public boolean isAppFeatureEnabled() {
        return configProvider.getConfig().getApp().isFeatureEnabled();
    }

    public void setSelection(VendorPurpose selection) {
        this.selection = selection;
    }

    /**
     * Hands the decision entirely to ConsentHelper with the config state; no logic of its own is
     * added here.
     */
    public boolean checkSwitchState(boolean state) {
        return ConsentHelper.checkSwitchState(this.configProvider, state);
    }
}
