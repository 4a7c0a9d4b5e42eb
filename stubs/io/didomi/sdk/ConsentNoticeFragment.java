/*
 * Stands in for the Didomi consent SDK (not served): the consent notice, shown while no choice
 * is stored.
 */
package io.didomi.sdk;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import io.didomi.sdk.purposes.PurposesViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The consent notice: the purposes in short and two answers, agree to all or disagree to all.
 * Either answer stores the choice and closes the notice; there is no closing it without one.
 */
public class ConsentNoticeFragment extends ConsentDialogFragment {

    static final String TAG = "io.didomi.dialog.CONSENT_NOTICE";

    private PurposesViewModel model;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(false);
        model = Didomi.getInstance().getViewModel(this, PurposesViewModel.class);
    }

    @Override
    void buildContent() {
        addText(model.getTitle());
        List<String> purposeNames = new ArrayList<>();
        for (Purpose purpose : model.getPurposes(requireContext())) {
            purposeNames.add(model.getPurposeName(purpose));
        }
        addText(Didomi.getInstance().getTextProvider().getTranslation("notice_text") + "\n\n" + TextUtils.join("\n", purposeNames));
        addButton(model.getAgreeToAllText(), "agree", v -> {
            model.enableAllPurposes();
            model.enableAllLegitimatePurposes();
            saveAndClose();
        });
        addButton(model.getDisagreeToAllText(), "disagree", v -> {
            model.disableAllPurposes();
            model.disableAllLegitimatePurposes();
            saveAndClose();
        });
    }

    private void saveAndClose() {
        model.saveWithDefaults();
        dismiss();
    }
}
