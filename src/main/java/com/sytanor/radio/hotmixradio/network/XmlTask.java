/*
 * Reads the first URL with HttpUtils.openStream in the background and deserializes it into
 * modelClass with a Simple XML Persister. It delivers the model, or null, to the callback on the
 * main thread.
 */
package com.sytanor.radio.hotmixradio.network;

import android.os.AsyncTask;

import java.io.InputStream;

import org.simpleframework.xml.core.Persister;

class XmlTask<T> extends AsyncTask<String, Void, T> {
    private final JsonCallback<T> callback;
    private final Class<T> modelClass;
    /**
     * Kept as a field so onCancelled can close the stream that doInBackground opened.
     */
    private InputStream stream;

    XmlTask(JsonCallback<T> callback, Class<T> modelClass) {
        this.callback = callback;
        this.modelClass = modelClass;
    }

    @Override
    protected T doInBackground(String... urls) {
        T model = null;
        Persister persister;
        stream = HttpUtils.openStream(urls[0]);
        try {
            persister = new Persister();
            model = persister.read(modelClass, stream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs after success or failure, so the stream is closed either way.
            HttpUtils.closeQuietly(stream);
        }
        return model;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        HttpUtils.closeQuietly(stream);
    }

    @Override
    protected void onPostExecute(T model) {
        callback.onResult(model);
    }
}
