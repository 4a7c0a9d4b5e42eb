/*
 * Stands in for the Didomi consent SDK (not served): the partners screen, opened from the
 * preferences.
 */
package io.didomi.sdk;

import android.os.Bundle;
import android.widget.Switch;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import io.didomi.sdk.purposes.PurposesViewModel;
import io.didomi.sdk.vendors.VendorsViewModel;

import java.util.HashSet;

/**
 * The partners, sorted by name, with a switch each, and save. It starts from the vendor choices
 * of the preferences that opened it; save hands its choices back to them and stores them.
 */
public class VendorsFragment extends ConsentDialogFragment {

    static final String TAG = "io.didomi.dialog.VENDORS";

    private VendorsViewModel model;
    private PurposesViewModel purposesModel;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fragment preferences = requireParentFragment();
        model = Didomi.getInstance().getViewModel(preferences, VendorsViewModel.class);
        purposesModel = Didomi.getInstance().getViewModel(preferences, PurposesViewModel.class);
        model.restoreState(purposesModel.getEnabledVendors(), purposesModel.getDisabledVendors(),
                new HashSet<>(purposesModel.getInitialLegitimateVendors()), null);
    }

    @Override
    void buildContent() {
        addText(model.getSelectPartnersText());
        addText(model.getAllPartnersLabel());
        for (final Vendor vendor : model.getVendors()) {
            addSwitch(vendor.getName(), vendor.getId(), model.getVendorConsentState(vendor) == 2, v -> {
                boolean on = ((Switch) v).isChecked();
                if (model.hasConsentPurposes(vendor)) {
                    if (on) {
                        model.enableConsent(vendor);
                    } else {
                        model.disableConsent(vendor);
                    }
                }
                if (model.hasLegIntPurposes(vendor)) {
                    if (on) {
                        model.enableLegInt(vendor);
                    } else {
                        model.disableLegIntConsent(vendor);
                    }
                }
            });
        }
        addButton(model.getSaveButtonText(), "save", v -> {
            purposesModel.setEnabledVendors(new HashSet<>(model.getConsentVendors()));
            purposesModel.setDisabledVendors(new HashSet<>(model.getConsentDisagreeVendors()));
            purposesModel.setInitialLegitimateVendors(new HashSet<>(model.getLegIntVendors()));
            purposesModel.saveWithDefaults();
            dismiss();
        });
    }
}
