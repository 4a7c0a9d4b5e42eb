/*
 * Fetches HTTP GET resources and turns them into text, Gson models or Simple XML models. This
 * happens either on the caller's thread or through AsyncTask subclasses that report to a callback.
 * Every path goes through openStream, which sets timeouts and sends the device id as User-Agent,
 * and failures surface as null rather than exceptions. The async starters log and do nothing for a
 * null or blank link, so the callback is never called in that case. checkNetwork is a separate
 * helper that shows a single no-network dialog.
 */
package com.sytanor.radio.hotmixradio.network;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.gson.Gson;
import com.sytanor.radio.hotmixradio.R;
import com.sytanor.radio.hotmixradio.RadioApplication;
import com.sytanor.radio.hotmixradio.dialog.DialogButtonListener;
import com.sytanor.radio.hotmixradio.dialog.MessageDialog;
import com.sytanor.radio.hotmixradio.util.AppUtils;
import com.sytanor.radio.hotmixradio.util.LogUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;

public class HttpUtils {
    private static final Charset UTF8 = Charset.forName("utf-8");

    public static <T> void getJsonAsync(Class<T> modelClass, JsonCallback<T> callback, String link) {
        if (link == null || link.trim().isEmpty())
            LogUtils.logError("HttpUtils", "asyncGetJSONObject: link is null!");
        else
            new JsonTask<>(callback, modelClass).execute(link);
    }

    /**
     * Runs on the calling thread and blocks. It returns the body with a newline after each line,
     * or an empty string for an empty body. It returns null on any exception, including the one
     * raised when openStream hands back null.
     */
    public static String fetchText(String link) {
        String text = null;
        try {
            InputStream inputStream = openStream(link);
            BufferedReader r = new BufferedReader(new InputStreamReader(inputStream, UTF8));
            text = "";
            String line;
            while ((line = r.readLine()) != null) {
                text += line + "\n";
            }
        } catch (Exception e) {
            text = null;
        }
        return text;
    }

    public static <T> T fetchJson(Class<T> modelClass, String link) {
        if (link == null || link.trim().isEmpty()) {
            LogUtils.logError("HttpUtils", "syncGetJSONObject: link is null!");
            return null;
        }
        String json = fetchText(link);
        // An empty or failed fetch returns null before Gson is touched; a parse failure is printed
        // and also yields null.
        if (json == null || json.isEmpty()) return null;
        Gson gson = new Gson();
        T object = null;
        try {
            object = gson.fromJson(json, modelClass);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }

    public static <T> void getXmlAsync(Class<T> modelClass, JsonCallback<T> callback, String link) {
        if (link == null || link.trim().isEmpty())
            LogUtils.logError("HttpUtils", "asyncGetXMLObject: link is null!");
        else
            new XmlTask<>(callback, modelClass).execute(link);
    }

    public static void getStringAsync(StringCallback callback, String link) {
        if (link == null || link.trim().isEmpty())
            LogUtils.logError("HttpUtils", "asyncGetString: link is null!");
        else
            new StringTask(callback).execute(link);
    }

    /**
     * Returns null instead of throwing when the URL is malformed or the connection or response
     * fails, so readers have to handle that null. The read timeout is 10 s and the connect timeout
     * is 15 s.
     */
    static InputStream openStream(String link) {
        InputStream response = null;
        try {
            URL url = new URL(link);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(10000);
            conn.setConnectTimeout(15000);
            conn.setRequestMethod("GET");
            conn.setRequestProperty("User-Agent", RadioApplication.getAppDeviceId());
            conn.setDoInput(true);
            conn.connect();
            response = conn.getInputStream();
        } catch (Exception e) {
            LogUtils.logError(e.getLocalizedMessage());
        }
        return response;
    }

     public static void closeQuietly(InputStream is) {
        try {
            if (is != null)
                is.close();
        } catch (IOException e) {
            // do nothing!
        }
    }

    // Shows the "not connected" dialog when nothing was loaded and the network is down.
    public static void checkNetwork(FragmentManager supportFragmentManager, Object content) {
        // Only acts when a fragment manager exists and nothing was loaded, that is, when content
        // is null.
        if (supportFragmentManager == null || content != null) return;
        Fragment fragment = supportFragmentManager.findFragmentByTag("no_network_dialog");
        // The tag check keeps a second dialog from opening while one tagged no_network_dialog is
        // still attached to an activity.
        if (!AppUtils.isNetworkAvailable() && (fragment == null || fragment.getActivity() == null))
            MessageDialog.openDialog(supportFragmentManager, R.string.not_connected, R.string.verify_connection, R.string.ok, -1, new DialogButtonListener() {
                @Override
                public void onPositiveClicked() {
                    // do nothing!
                }

                @Override
                public void onNegativeClicked() {
                    // do nothing!
                }
            }, true, "no_network_dialog");
    }
}
