/*
 * Shows a frameless list of the song_dialog_options entries, with three icons matched by position.
 * A tapped row is reported to an OptionSelectedListener and the dialog then closes. The cancel
 * button only closes it.
 */
package com.sytanor.radio.hotmixradio.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import com.sytanor.radio.hotmixradio.R;
import com.sytanor.radio.hotmixradio.adapter.DialogListAdapter;

import java.util.ArrayList;
import java.util.List;

public class StationOptionsDialog extends DialogFragment {

	private OptionSelectedListener listener;

	public static StationOptionsDialog newInstance() {
		return new StationOptionsDialog();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NO_FRAME, R.style.CustomDialog);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.dialog_station_option, container, false);
		ListView listView = rootView.findViewById(R.id.dialog_list_view);
		// The adapter pairs these three icons with the array entries by position, so their order
		// must follow the array.
		List<Integer> imgList = new ArrayList<>();
      imgList.add( R.drawable.ic_share );
      imgList.add( R.drawable.ic_fav );
      imgList.add( R.drawable.ic_bio );
		listView.setAdapter( new DialogListAdapter( getActivity(), getResources().getStringArray(R.array.song_dialog_options), imgList, false ) );
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick( AdapterView<?> adapterView, View view, int i, long l ) {
				// The dialog is dismissed whether or not a listener received the position.
				if(listener != null)
					listener.onOptionSelected( i );
				getDialog().dismiss();
			}
		});
		rootView.findViewById(R.id.station_cancel_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				getDialog().dismiss();
			}
		});
		return rootView;
	}

	/**
	 * Must be set before the user taps a row. Without it, taps only close the dialog, and the
	 * listener is not kept when the dialog is recreated.
	 */
	public void setListener(OptionSelectedListener listener) {
		this.listener = listener;
	}
}
