/*
 * Shows an AlertDialog list whose title and items come from resource ids passed in the arguments,
 * and reports the tapped position to an OptionSelectedListener. The listener is kept only in a
 * field, not in the arguments, so a dialog rebuilt by the system still shows the list but reports
 * to no one. The null check keeps that case working.
 */
package com.sytanor.radio.hotmixradio.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

/**
 * Dialog with a simple item list.
 */
public class ItemListDialog extends DialogFragment {

	private OptionSelectedListener listener;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The title is a string resource id and the item list is a string-array resource id.
		// Missing keys read as 0.
		int dialogTitle = getArguments().getInt("dialog_title");
		int dialogItemList = getArguments().getInt("dialog_item_list");

		// Use the Builder class for convenient dialog construction
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle( dialogTitle ).setItems( dialogItemList, new DialogInterface.OnClickListener() {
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

	private void setListener(OptionSelectedListener listener) {
		this.listener = listener;
	}

   /**
    * The item list comes before the title in this parameter order, which is the reverse of how
    * they are stored.
    */
   public static void openDialog( FragmentManager fm, int item_list, int title, OptionSelectedListener listener, boolean isCancelable, String tag ) {
		ItemListDialog dialog = new ItemListDialog();
		Bundle args = new Bundle();
		args.putInt("dialog_title", title);
      args.putInt( "dialog_item_list", item_list );
		dialog.setArguments( args );
		dialog.setListener( listener );
		dialog.setCancelable(isCancelable);
		dialog.show(fm, tag);
	}
}
