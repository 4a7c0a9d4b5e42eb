/*
 * Downloads the first URL with HttpUtils.fetchText on the background thread and parses it with
 * Gson into modelClass. It then hands the result to the callback on the main thread in
 * onPostExecute.
 */
package com.sytanor.radio.hotmixradio.network;

import android.os.AsyncTask;

import com.google.gson.Gson;

class JsonTask<T> extends AsyncTask<String, Void, T> {
    private final JsonCallback<T> callback;
    private final Class<T> modelClass;
    private final Gson gson;

    JsonTask(JsonCallback<T> callback, Class<T> modelClass) {
        this.callback = callback;
        this.modelClass = modelClass;
        this.gson = new Gson();
    }

    @Override
    protected T doInBackground(String... urls) {
        String json = HttpUtils.fetchText(urls[0]);
        T model = null;
        // A parse exception is printed and leaves the model null.
        try {
            model = gson.fromJson(json, modelClass);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return model;
    }

    @Override
    protected void onPostExecute(T model) {
        callback.onResult(model);
    }
}
