/*
 * Stands in for the Didomi consent SDK (not served): the consent preferences screen.
 */
package io.didomi.sdk;

import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.Nullable;

import io.didomi.sdk.purposes.PurposeDetailViewModel;
import io.didomi.sdk.purposes.PurposesViewModel;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * The preferences: a switch per purpose, agree to all / disagree to all (purposes and partners),
 * the additional data processings (each opens its detail), the partners and save. It starts from
 * the stored choices and keeps its view models (also those of the partners and detail screens it
 * opens) while it is shown.
 */
public class PurposesFragment extends ConsentDialogFragment {

    static final String TAG = "io.didomi.dialog.PURPOSES";

    private PurposesViewModel model;
    private final Map<Purpose, Switch> switches = new HashMap<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        model = Didomi.getInstance().getViewModel(this, PurposesViewModel.class);
        if (savedInstanceState == null) {
            model.syncVendorStatus();
        }
    }

    @Override
    void buildContent() {
        addText(model.getTitle());
        addText(model.getPreferencesMessage());
        addButton(model.getAgreeToAllText(), "agree", v -> {
            model.enableAllPurposes();
            model.enableAllLegitimatePurposes();
            model.setDisabledVendors(new HashSet<>());
            model.enableRemainingVendors();
            updateSwitches();
        });
        addButton(model.getDisagreeToAllText(), "disagree", v -> {
            model.disableAllPurposes();
            model.disableAllLegitimatePurposes();
            model.setEnabledVendors(new HashSet<>());
            model.disableRemainingVendors();
            updateSwitches();
        });
        for (final Purpose purpose : model.getPurposes(requireContext())) {
            switches.put(purpose, addSwitch(model.getPurposeName(purpose), purpose.getId(), false, v -> {
                if (((Switch) v).isChecked()) {
                    if (model.isConsentApplicable(purpose)) {
                        model.enableConsentPurpose(purpose);
                    }
                    model.enableLegitimatePurpose(purpose);
                } else {
                    if (model.isConsentApplicable(purpose)) {
                        model.disableConsentPurpose(purpose);
                    }
                    model.disableLegitimatePurpose(purpose);
                }
            }));
        }
        updateSwitches();
        if (model.hasAdditionalDataProcessing()) {
            TextView additionalDataProcessing = addText(model.getAdditionalDataProcessingText(purpose -> {
                Didomi.getInstance().getViewModel(this, PurposeDetailViewModel.class).setSelection(purpose);
                new PurposeDetailFragment().show(getChildFragmentManager(), PurposeDetailFragment.TAG);
            }));
            additionalDataProcessing.setTag("additional_data_processing");
            additionalDataProcessing.setMovementMethod(LinkMovementMethod.getInstance());
        }
        addButton(model.getViewAllPartnersText(), "partners",
                v -> new VendorsFragment().show(getChildFragmentManager(), VendorsFragment.TAG));
        addButton(model.getSaveButtonText(), "save", v -> {
            model.saveWithDefaults();
            dismiss();
        });
    }

    /**
     * A switch is on when every choice of its purpose is on
     */
    private void updateSwitches() {
        for (Map.Entry<Purpose, Switch> entry : switches.entrySet()) {
            entry.getValue().setChecked(model.getPurposeState(entry.getKey()) == 2);
        }
    }
}
