/*
 * Stands in for the Didomi consent SDK (not served): the detail of an additional data
 * processing, opened from the preferences.
 */
package io.didomi.sdk;

import android.os.Bundle;

import androidx.annotation.Nullable;

import io.didomi.sdk.purposes.PurposeDetailViewModel;

/**
 * Name, description and legal text of the additional data processing selected in the
 * preferences that opened it
 */
public class PurposeDetailFragment extends ConsentDialogFragment {

    static final String TAG = "io.didomi.dialog.PURPOSE_DETAIL";

    private PurposeDetailViewModel model;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        model = Didomi.getInstance().getViewModel(requireParentFragment(), PurposeDetailViewModel.class);
    }

    @Override
    void buildContent() {
        addText(model.getName());
        addText(model.getDescription());
        addText(model.getLegalDescription());
    }
}
