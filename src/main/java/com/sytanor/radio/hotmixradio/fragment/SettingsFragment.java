/*
 * Settings screen whose buttons open information pages, tracking settings, the intro, consent
 * preferences, the stream quality dialog or a feedback email. On tablets or in landscape, the
 * information and tracking pages appear inside this fragment's own child container through
 * showPage; otherwise each opens in a separate activity. showPage remembers the id of the page on
 * display and skips a repeated request for it. A callback manager created with the view receives
 * the forwarded activity results.
 */
package com.sytanor.radio.hotmixradio.fragment;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.sytanor.radio.hotmixradio.GoogleAnalyticsActivity;
import com.sytanor.radio.hotmixradio.HomeActivity;
import com.sytanor.radio.hotmixradio.IntroActivity;
import com.sytanor.radio.hotmixradio.LocationActivity;
import com.sytanor.radio.hotmixradio.R;
import com.sytanor.radio.hotmixradio.WebActivity;
import com.sytanor.radio.hotmixradio.media.ConfigManager;
import com.sytanor.radio.hotmixradio.media.StreamManager;
import com.sytanor.radio.hotmixradio.dialog.OptionSelectedListener;
import com.sytanor.radio.hotmixradio.dialog.StreamQualityDialog;
import com.sytanor.radio.hotmixradio.util.AppUtils;
import com.sytanor.radio.hotmixradio.util.LogUtils;

import io.didomi.sdk.Didomi;

public class SettingsFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Created in onCreateView; onActivityResult forwards every result to it.
     */
    private CallbackManager callbackManager;
    private AccessTokenTracker accessTokenTracker;
    private FragmentManager childFragmentManager;
    /**
     * Id of the page now in the child container, as given by HomeActivity.fragmentIdFor; -1 means
     * no page has been shown yet.
     */
    private int currentPage = -1;

    public SettingsFragment() {
    }

    public static Fragment newInstance() {
        return new SettingsFragment();
    }

    /**
     * True on any tablet, and on phones only in landscape. It decides between an in-place child
     * page and a separate activity.
     */
    private boolean isLandscape() {
        return tablet || (!tablet && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);

    }

    /**
     * Requires the host to be a HomeActivity, because both the page id and the fragment tag come
     * from it. topLevel 0 to 4 selects About, Privacy, Terms, Analytics or Location. Any other
     * value leaves nothing to open, so only an error is logged and currentPage stays as it was.
     */
    public void showPage(int topLevel, int level, Bundle args) {
        if (currentPage == ((HomeActivity) getActivity()).fragmentIdFor(topLevel, level)) {
            return;
        }

        Fragment toOpen = null;

        switch (topLevel) {
            case 0: // About
                toOpen = WebViewFragment.newInstance(null, "", false, getString(R.string.about_body));
                break;

            case 1: // Privacy
                // The privacy page loads its URL from the app configuration, whereas About and
                // Terms render string resources as HTML bodies with a null URL.
                toOpen = WebViewFragment.newInstance(ConfigManager.getInstance().getAppConfig().getWebConfig().getPrivacyPolicy(), "", false, null);
                break;

            case 2: //Terms of services
                toOpen = WebViewFragment.newInstance(null, "", false, getString(R.string.terms_of_use_body));
                break;

            case 3: //Google analytics
                toOpen = AnalyticsFragment.newInstance();
                break;

            case 4: //Location
                toOpen = LocationFragment.newInstance();
                break;
        }

        if (toOpen != null) {
            // currentPage is updated before the transaction commits, so from here on a request for
            // this same page is ignored.
            currentPage = ((HomeActivity) getActivity()).fragmentIdFor(topLevel, level);

            childFragmentManager = getChildFragmentManager();

            childFragmentManager.beginTransaction();

            // Replacing the container's content keeps at most one settings page in the child
            // container at a time.
            childFragmentManager.beginTransaction()
                    .replace(R.id.fragment_container_seetings, toOpen, ((HomeActivity) getActivity()).getFragmentTag()).commit();
        } else {
            LogUtils.logError("Error in creating fragment");
        }
    }

    /**
     * Always opens the first level of the given top-level page.
     */
    public void navigateTo(int fragmentId) {
        showPage(fragmentId, 0, null);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        getBaseActivity().showSingleTextResource(R.string.settings);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.button_contact:
                AppUtils.sendFeedbackEmail(getActivity(), R.string.contact_email_address, R.string.contact_email_subject);

                break;

            case R.id.button_about:
                // In two-pane mode the page opens in the child container; on a portrait phone the
                // same content opens in a WebActivity. The following buttons use the same split.
                if (isLandscape()) {
                    navigateTo(0);
                } else {
                    WebActivity.startWithBody(getActivity(), getString(R.string.about_body));
                }
                break;

            case R.id.button_privacy:
                if (isLandscape()) {
                    navigateTo(1);
                } else {
                    String privacyPolicyUrl = ConfigManager.getInstance().getAppConfig().getWebConfig().getPrivacyPolicy();

                    WebActivity.startWithUrl(getActivity(), privacyPolicyUrl);
                }
                break;

            case R.id.button_tos:
                if (isLandscape()) {
                    navigateTo(2);
                } else {
                    WebActivity.startWithBody(getActivity(), getString(R.string.terms_of_use_body));
                }
                break;

            case R.id.button_ga_tracking:
                if (isLandscape()) {
                    navigateTo(3);
                } else {
                    Intent intent = new Intent(getActivity(), GoogleAnalyticsActivity.class);
                    startActivity(intent);
                }
                break;

            case R.id.button_location_tracking:
                if (isLandscape()) {
                    navigateTo(4);
                } else {
                    Intent intent = new Intent(getActivity(), LocationActivity.class);
                    startActivity(intent);
                }
                break;

            case R.id.button_intro:
                startActivity(new Intent(getActivity(), IntroActivity.class));
                break;

            // Showing consent preferences requires the Didomi SDK to be ready; if it isn't, the
            // exception is printed and the tap does nothing.
            case R.id.button_consent:
                try {
                    Didomi.getInstance().showPreferences(getBaseActivity());
                } catch (io.didomi.sdk.exceptions.DidomiNotReadyException e) {
                    e.printStackTrace();
                }
                break;

            case R.id.button_stream_quality:
                StreamQualityDialog dialog = new StreamQualityDialog();

                // After a quality choice, a stream that is playing is restarted; a stream that is
                // not playing is left alone.
                dialog.setQualitySelectedListener(new OptionSelectedListener() {
                    @Override
                    public void onOptionSelected(int option) {
                        if (StreamManager.getInstance().isPlaying()) {
                            StreamManager.getInstance().restartStream(getActivity());
                        }
                    }
                });

                // The dialog is shown through the activity's fragment manager, not this fragment's
                // child manager.
                dialog.show(getActivity().getSupportFragmentManager(), "StreamQualityDialog");
                break;

        }
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_settings, container, false);

        // A new callback manager is created with each new view, replacing any earlier one.
        callbackManager = CallbackManager.Factory.create();

        rootView.findViewById(R.id.button_stream_quality).setOnClickListener(this);

        rootView.findViewById(R.id.button_contact).setOnClickListener(this);

        rootView.findViewById(R.id.button_about).setOnClickListener(this);

        rootView.findViewById(R.id.button_privacy).setOnClickListener(this);

        rootView.findViewById(R.id.button_tos).setOnClickListener(this);

        rootView.findViewById(R.id.button_intro).setOnClickListener(this);

        rootView.findViewById(R.id.button_consent).setOnClickListener(this);

        rootView.findViewById(R.id.button_ga_tracking).setOnClickListener(this);

        rootView.findViewById(R.id.button_location_tracking).setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The tracker is only stopped when it has been set.
        if (accessTokenTracker != null) {
            accessTokenTracker.stopTracking();
        }
    }
}
