/*
 * Callbacks MessageDialog calls when its positive or negative button is clicked.
 */
package com.sytanor.radio.hotmixradio.dialog;

public interface DialogButtonListener {
	void onNegativeClicked();
	void onPositiveClicked();
}
