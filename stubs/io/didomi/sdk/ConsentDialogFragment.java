/*
 * Stands in for the Didomi consent SDK (not served): base of the SDK's consent screens, kept
 * plain (views built in code, the app holds no SDK layouts).
 */
package io.didomi.sdk;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

/**
 * A consent screen shown as a dialog: a scrolling column of texts, switches and buttons. Views
 * that are acted on carry a tag (e.g. "save", or the id of their purpose or vendor).
 */
abstract class ConsentDialogFragment extends DialogFragment {

    private LinearLayout content;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ScrollView scrollView = new ScrollView(requireContext());
        content = new LinearLayout(requireContext());
        content.setOrientation(LinearLayout.VERTICAL);
        int padding = Math.round(16 * getResources().getDisplayMetrics().density);
        content.setPadding(padding, padding, padding, padding);
        scrollView.addView(content);
        buildContent();
        return scrollView;
    }

    /**
     * Add the screen's views with the add methods
     */
    abstract void buildContent();

    TextView addText(CharSequence text) {
        TextView textView = new TextView(requireContext());
        textView.setText(text);
        content.addView(textView);
        return textView;
    }

    Button addButton(String text, String tag, View.OnClickListener listener) {
        Button button = new Button(requireContext());
        button.setText(text);
        button.setTag(tag);
        button.setOnClickListener(listener);
        content.addView(button);
        return button;
    }

    /**
     * Add a switch; the listener runs when the user flips it, not when the code sets it
     */
    Switch addSwitch(String text, String tag, boolean checked, View.OnClickListener listener) {
        Switch view = new Switch(requireContext());
        view.setText(text);
        view.setTag(tag);
        view.setChecked(checked);
        view.setOnClickListener(listener);
        content.addView(view);
        return view;
    }
}
