/*
 * Shows a frameless dialog listing stream quality options from a string array and stores the
 * tapped row's index as the stream quality preference. The list position is the stored value, so
 * the order of the array defines the quality numbering. A caller registers a listener through the
 * setter before showing the dialog. The listener is told only when the chosen index differs from
 * the stored one, and the dialog closes after any row tap or the cancel button.
 */
package com.sytanor.radio.hotmixradio.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;

import androidx.fragment.app.DialogFragment;

import com.sytanor.radio.hotmixradio.R;
import com.sytanor.radio.hotmixradio.adapter.DialogListAdapter;
import com.sytanor.radio.hotmixradio.media.AppPreferences;
import com.sytanor.radio.hotmixradio.util.LogUtils;

import java.util.ArrayList;

public class StreamQualityDialog extends DialogFragment {

    private OptionSelectedListener listener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The frameless style and custom theme are set in onCreate so they apply before the dialog
        // window is built.
        setStyle(STYLE_NO_FRAME, R.style.CustomDialog);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dialog_station_option, container, false);

        // get the listview
        ListView listView = root.findViewById(R.id.dialog_list_view);

        // set the adapter
        ArrayList<Integer> iconIds = new ArrayList<>();
        // The row position doubles as the quality value; for example, tapping the third entry
        // stores 2.
        String[] qualityStrings = getResources().getStringArray(R.array.quality_values);
        // The icon list is passed empty, so the adapter receives no icon IDs.
        DialogListAdapter optionsAdapter = new DialogListAdapter(getActivity(), qualityStrings, iconIds, true);
        listView.setAdapter(optionsAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {
                int qualityValue = AppPreferences.getStreamQuality();
                // Tapping the quality that is already stored skips both the write and the listener
                // call, so listeners hear only of real changes.
                if (qualityValue != position) {
                    ((RadioButton)view.findViewById(R.id.list_item_dialog_radiobutton)).setChecked(true);
                    AppPreferences.setStreamQuality(position);
                    if (listener != null) {
                        listener.onOptionSelected(position);
                    }
                    else {
                        LogUtils.logDebug("StreamQualityDialog listener not set!");
                    }
                }
                // The dialog is dismissed whether or not the value changed.
                getDialog().dismiss();
            }
        });

        // handle cancel button
        root.findViewById(R.id.station_cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getDialog().dismiss();
            }
        });

        return root;
    }

    /**
     * The listener must be set before a row is tapped for the change to be reported; without it
     * the change is still stored, and a debug line is logged.
     */
    public void setQualitySelectedListener(OptionSelectedListener listener) {
        this.listener = listener;
    }

}
