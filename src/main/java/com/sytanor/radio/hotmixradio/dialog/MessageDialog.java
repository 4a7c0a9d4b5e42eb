/*
 * Builds an AlertDialog from a title, a message and button labels read from its arguments, and
 * forwards button clicks to a DialogButtonListener. openDialog passes the message as a string
 * resource id, while openMessageDialog passes it as literal text. onCreateDialog prefers the
 * literal text over the resource id. Each part is added only when present, so callers leave out a
 * title with -1 and a button with any value of 0 or less.
 */
package com.sytanor.radio.hotmixradio.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

/**
 * Dialog showing a message with optional positive and negative buttons.
 */
public class MessageDialog extends DialogFragment {

	private DialogButtonListener listener;

	@Override
	@NonNull
	public Dialog onCreateDialog( Bundle savedInstanceState ) {
		// -1 is the default for a missing int. openMessageDialog never stores dialog_message, so
		// there it reads -1. openDialog never stores dialog_message_str, so there message is null.
		int title = getArguments().getInt("dialog_title", -1);
		String message = getArguments().getString("dialog_message_str");
		int messageRes = getArguments().getInt("dialog_message", -1);
		int positiveText = getArguments().getInt("positive_text", -1);
		int negativeText = getArguments().getInt("negative_text", -1);

		// Use the Builder class for convenient dialog construction
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		if (title != -1)
			builder.setTitle( title );
		if(message != null)
			builder.setMessage( message );
		else if(messageRes != -1)
			builder.setMessage( messageRes );
		// Buttons test >0 rather than !=-1, so both -1 and 0 leave the button out. For example,
		// positiveText R.string.ok with negativeText -1 gives a single button.
		if(positiveText>0)
			builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// The listener is called first. The dialog is then dismissed whether or not a
					// listener was set.
					if(listener != null) {
						listener.onPositiveClicked();
					}
					dialog.dismiss();
				}
			});
		if(negativeText>0)
			builder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if(listener != null) {
						listener.onNegativeClicked();
					}
					dialog.dismiss();
				}
			});

		// Create the AlertDialog object and return it
		return builder.create();
	}

	/**
	 * This setter is private, so openDialog and openMessageDialog are the only ways to attach a
	 * listener.
	 */
	private void setListener(DialogButtonListener listener) {
		this.listener = listener;
	}

   public static void openDialog( FragmentManager fm, int title, int message,
                                  int positiveText, int negativeText,
                                  DialogButtonListener listener,
                                  boolean isCancelable,
                                  String tag ) {
		MessageDialog dialog = new MessageDialog();
		Bundle args = new Bundle();
		args.putInt("dialog_title", title);
      args.putInt( "dialog_message", message );
      args.putInt( "positive_text", positiveText );
      args.putInt( "negative_text", negativeText );
		dialog.setArguments(args);
		dialog.setListener(listener);
		dialog.setCancelable(isCancelable);
		dialog.show(fm, tag);
	}

	/**
	 * Stores the message under the string key, which onCreateDialog checks before the resource id.
	 */
	public static void openMessageDialog( FragmentManager fm, int title, String message,
	                               int positiveText, int negativeText,
	                               DialogButtonListener listener,
	                               boolean isCancelable,
	                               String tag ) {
		MessageDialog dialog = new MessageDialog();
		Bundle args = new Bundle();
		args.putInt("dialog_title", title);
		args.putString( "dialog_message_str", message );
		args.putInt( "positive_text", positiveText );
		args.putInt( "negative_text", negativeText );
		dialog.setArguments(args);
		dialog.setListener(listener);
		dialog.setCancelable(isCancelable);
		dialog.show(fm, tag);
	}
}
