/*
 * Walks the user through four intro panels, one visible at a time, cross-fading between
 * neighbouring panels over 500 ms. currentStep is the shared index: the button moves it forward,
 * back moves it down, and it is saved and restored so a recreated activity reopens the same panel.
 * The result is set once at setup from the show_premium_dialog extra, so finishing on the last
 * panel and backing out of the first both return it.
 */
package com.sytanor.radio.hotmixradio;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.sytanor.radio.hotmixradio.util.AppUtils;

public class IntroActivity extends BaseActivity {

    private View firstStepView;
    private View secondStepView, thirdStepView, fourthStepView;
    private int currentStep;

    /**
     * Only makes the given panel visible, relying on setupLayout having hidden all four; a step
     * outside 0 to 3 leaves every panel hidden.
     */
    private void showStepView(int selectedStep) {

        switch (selectedStep) {
            case 0:
                firstStepView.setVisibility(View.VISIBLE);
                break;
            case 1:
                secondStepView.setVisibility(View.VISIBLE);
                break;
            case 2:
                thirdStepView.setVisibility(View.VISIBLE);
                break;
            case 3:
                fourthStepView.setVisibility(View.VISIBLE);
                break;
        }

    }

    /**
     * Receives the step being left: steps 0 to 2 fade into the next panel, and step 3 closes the
     * activity.
     */
    public void showNextStep(int selectedStep) {
        switch (selectedStep) {
            case 0:
                AppUtils.crossFadeViews(firstStepView, secondStepView, 500);
                break;
            case 1:
                AppUtils.crossFadeViews(secondStepView, thirdStepView, 500);
                break;
            case 2:
                AppUtils.crossFadeViews(thirdStepView, fourthStepView, 500);
                break;
            case 3:
                finish();
                break;

        }
    }

    /**
     * Receives the step being returned to and fades the panel after it out in favour of that
     * step's panel.
     */
    public void showPreviousStep(int selectedStep) {
        switch (selectedStep) {

            case 0:
                AppUtils.crossFadeViews(secondStepView, firstStepView, 500);
                break;
            case 1:
                AppUtils.crossFadeViews(thirdStepView, secondStepView, 500);
                break;
            case 2:
                AppUtils.crossFadeViews(fourthStepView, thirdStepView, 500);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // At step 0 back leaves the activity. Otherwise the counter drops first, so from step 2 it
        // becomes 1 and panel three fades into panel two.
        if (currentStep == 0) {
            super.onBackPressed();
        } else if (currentStep > 0) {
            currentStep--;
            showPreviousStep(currentStep);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("selected_screen", this.currentStep);
    }

    @Override
    protected void setupLayout(Bundle savedInstanceState) {
        setContentView(R.layout.activity_intro);
        // Set before any step is shown, so every way of finishing reports the same result.
        setResult(getIntent().getBooleanExtra("show_premium_dialog", false) ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
        firstStepView = findViewById(R.id.fragment_intro_step1_content);
        secondStepView = findViewById(R.id.fragment_intro_step2_content);
        thirdStepView = findViewById(R.id.fragment_intro_step3_content);
        fourthStepView = findViewById(R.id.fragment_intro_step4_content);
        firstStepView.setVisibility(View.GONE);
        secondStepView.setVisibility(View.GONE);
        thirdStepView.setVisibility(View.GONE);
        fourthStepView.setVisibility(View.GONE);
        findViewById(R.id.intro_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Post-increment passes the old step: at step 0 panels one and two cross-fade and
                // currentStep becomes 1, and at step 3 the activity finishes.
                showNextStep(currentStep++);
            }
        });
        if (null != savedInstanceState) {
            currentStep = savedInstanceState.getInt("selected_screen");
        } else {
            currentStep = 0; // Start in step 0
        }
        showStepView(currentStep);

    }
}
