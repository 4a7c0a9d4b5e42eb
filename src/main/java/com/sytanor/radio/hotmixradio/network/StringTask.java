/*
 * Fetches the first URL's body as text in the background and passes it, null on failure, to the
 * callback on the main thread.
 */
package com.sytanor.radio.hotmixradio.network;

import android.os.AsyncTask;

class StringTask extends AsyncTask<String, Void, String> {
    private final StringCallback callback;

    StringTask(StringCallback callback) {
        this.callback = callback;
    }

    @Override
    protected String doInBackground(String... urls) {
        return HttpUtils.fetchText(urls[0]);
    }

    @Override
    protected void onPostExecute(String value) {
        callback.onResult(value);
    }
}
