/*
 * Common base for the app's fragments. It records orientation and a tablet flag at creation and,
 * if asked, registers with the hosting BaseActivity to receive options-menu item selections.
 * Subclasses opt in with enableActivityRegistration and override onHostOptionsItemSelected to
 * react. The listener is added in onResume and removed in onPause, so a fragment receives
 * callbacks only while resumed. onResume also sets or clears the window's fullscreen flag from the
 * stored orientation.
 */
package com.sytanor.radio.hotmixradio.fragment;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.sytanor.radio.hotmixradio.BaseActivity;
import com.sytanor.radio.hotmixradio.R;

public class BaseFragment extends Fragment implements BaseActivity.OptionsItemListener {

    protected boolean tablet;
    protected boolean portrait;
    private boolean registered;

    @Override
    public void onItemSelected(int id) {
        // Forwards the activity callback to the overridable hook, which does nothing by default.
        onHostOptionsItemSelected(id);
    }

    protected void onHostOptionsItemSelected(int id) {

    }

    /**
     * Takes effect at the next onResume; calling it on an already resumed fragment registers
     * nothing until the fragment resumes again.
     */
    protected void enableActivityRegistration() {
        registered = true;
    }

    /**
     * Returns null when the fragment is detached or when its host is not a BaseActivity.
     */
    protected BaseActivity getBaseActivity() {
        FragmentActivity activity = getActivity();
        BaseActivity baseActivity = null;
        if (activity != null) {
            if (activity instanceof BaseActivity) {
                baseActivity = (BaseActivity) activity;
            }
        }
        return baseActivity;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any orientation other than landscape, including undefined, counts as portrait.
        portrait = getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
        tablet = getResources().getBoolean(R.bool.isTablet);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getBaseActivity() != null && registered){
            getBaseActivity().removeOptionsItemListener(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getBaseActivity() != null && registered){
            getBaseActivity().addOptionsItemListener(this);
        }
        // Fullscreen is applied only to landscape on non-tablets; for example, a phone rotated to
        // landscape hides the status bar, while a tablet in landscape keeps it.
        if (portrait || tablet) {
            getBaseActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        else {
            getBaseActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }
}
