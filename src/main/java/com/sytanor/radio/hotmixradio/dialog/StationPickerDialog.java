/*
 * Shows every station's image in a grid and reports the tapped position to a
 * StationPickerListener. The listener's return value decides whether the picker closes.
 * onCreateView finds the grid view, and onActivityCreated then fills it with an adapter built from
 * ConfigManager's image list, so grid positions follow that list's order. The close button
 * notifies the listener and cancels the dialog. onCreateDialog removes the window title.
 */
package com.sytanor.radio.hotmixradio.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.sytanor.radio.hotmixradio.R;
import com.sytanor.radio.hotmixradio.adapter.StationImageAdapter;
import com.sytanor.radio.hotmixradio.media.ConfigManager;

import java.util.List;

/**
 * The station dialog.
 */

public class StationPickerDialog extends DialogFragment implements AdapterView.OnItemClickListener, View.OnClickListener {

	private StationImageAdapter adapter;

	private GridView stationGrid;
	private Button closeButton;

	private StationPickerListener listener;

	public interface StationPickerListener {
		void onCloseRequested();
		/**
		 * Call whenever a station is selected.
		 * @param index Station index
		 * @return Whether the dialog should be closed or not.
		 */
		boolean onStationSelected(int index);
	}

	public void setListener( StationPickerListener listener ) {
		this.listener = listener;
	}

	@Override
	public void onActivityCreated( Bundle savedInstanceState ) {
		super.onActivityCreated( savedInstanceState );

		// Grid positions are the indexes passed to onStationSelected, and AlarmClockDialog uses
		// them with getStations().get(). This list and getStations() must therefore share an order
		// for the right station to be chosen.
		List<Integer> stationList = ConfigManager.getInstance().getAllStationImageRes();
		adapter = new StationImageAdapter( getActivity(), stationList );
		stationGrid.setAdapter(adapter);
		stationGrid.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick( AdapterView<?> parent, View view, int i, long id ) {
		// With no listener, or when the listener returns false, a tap leaves the picker open.
		if(listener != null && listener.onStationSelected(i))
			getDialog().cancel();
	}

	@Override
	public void onClick( View v ) {
		if(v.getId() == R.id.button_close) {
			// A picker recreated by the system has no listener; it still closes.
			if(listener != null)
				listener.onCloseRequested();
			getDialog().cancel();
		}
	}

	@Override
	@NonNull
	public Dialog onCreateDialog( Bundle savedInstanceState ) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		// requestFeature must be called before the window gets its content, which is why it runs
		// here before the fragment's view is set.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		return dialog;
	}

	@Override
	public View onCreateView( LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState ) {
		View rootView = inflater.inflate( R.layout.dialog_station_picker,container, false);
		stationGrid = rootView.findViewById(R.id.gridview_stations);
		closeButton = rootView.findViewById(R.id.button_close);
		closeButton.setOnClickListener(this);

		return rootView;
	}
}
