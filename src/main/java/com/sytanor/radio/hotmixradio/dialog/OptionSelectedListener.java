/*
 * Receives the zero-based position of the option tapped in a list dialog.
 */
package com.sytanor.radio.hotmixradio.dialog;

public interface OptionSelectedListener {
	void onOptionSelected(int option);
}
