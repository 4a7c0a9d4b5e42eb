/*
 * Shows a list dialog titled with a song's artist and title on two lines, offers the entries of a
 * fixed string array, and passes the tapped position to an optional OptionSelectedListener.
 * newInstance stores the title and artist in the arguments. The listener is set separately through
 * setListener and is not kept across recreation.
 */
package com.sytanor.radio.hotmixradio.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.sytanor.radio.hotmixradio.R;

public class SongOptionsDialog extends DialogFragment {

	private OptionSelectedListener listener;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final String title = getArguments().getString("song_title");
		final String artist = getArguments().getString("song_artist");

		// Use the Builder class for convenient dialog construction
		AlertDialog.Builder builder = new AlertDialog.Builder( getActivity() );
		// The artist comes first, then a line break, then the title. A null value turns into the
		// text "null" through string concatenation.
		builder.setTitle( artist + "\n" + title ).setItems(R.array.favorite_song_dialog_options, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if(listener != null) {
						listener.onOptionSelected(which);
						getDialog().dismiss();
					}
					getDialog().dismiss();
				}
			});

		// Create the AlertDialog object and return it
		return builder.create();
	}

	/**
	 * Call this before the user taps an item; without a listener, a tap only closes the dialog.
	 */
	public void setListener(OptionSelectedListener listener) {
		this.listener = listener;
	}

   public static SongOptionsDialog newInstance(String title, String artist) {
      SongOptionsDialog dialog = new SongOptionsDialog();
      Bundle args = new Bundle();
      args.putString( "song_title", title );
      args.putString( "song_artist", artist );
      dialog.setArguments( args );
      return dialog;
   }
}
