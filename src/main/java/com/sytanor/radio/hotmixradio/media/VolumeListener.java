/*
 * Every StreamListener callback has an empty body, so registering this listener reacts to no
 * stream event.
 */
package com.sytanor.radio.hotmixradio.media;

import com.sytanor.radio.hotmixradio.model.player.DisplayData;

public class VolumeListener implements StreamManager.StreamListener {
	@Override
	public void onStarted() {
	}

	@Override
	public void onStopped() {
	}

	@Override
	public void onStateChanged(int state) {
	}

	@Override
	public void onProgress(int progress) {
	}

	@Override
	public void onDisplayDataChanged(DisplayData displayData) {
	}
}
