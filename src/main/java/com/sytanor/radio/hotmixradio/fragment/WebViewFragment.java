/*
 * Displays either a web page loaded from a URL or an HTML string in a WebView, with a progress bar
 * that follows loading. newInstance packs the URL, title, body and a stop-player flag into the
 * arguments. onActivityCreated reads them once the views from onCreateView exist. When asked to,
 * the fragment stops a streaming player while the page is open and starts playback again in
 * onStop.
 */
package com.sytanor.radio.hotmixradio.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.sytanor.radio.hotmixradio.R;
import com.sytanor.radio.hotmixradio.media.StreamManager;
import com.sytanor.radio.hotmixradio.services.StreamService;
import com.sytanor.radio.hotmixradio.util.LogUtils;

@SuppressLint("SetJavaScriptEnabled")
public class WebViewFragment extends BaseFragment {

    private WebView webView;
    /**
     * Set only when this fragment itself stopped a streaming player. onStop restarts playback in
     * that case and then clears the flag.
     */
    private boolean playerStopped;
    private StreamManager playerManager;
    private ProgressBar progressBar;

    public WebViewFragment() {
        // Required empty public constructor
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (getArguments() != null) {
            // The flag is removed after being read, so a recreated fragment or a rebuilt view does
            // not stop the player a second time.
            if (getArguments().containsKey("should_stop_player")) {
                boolean shouldStop = getArguments().getBoolean("should_stop_player");
                getArguments().remove("should_stop_player");

                // If player needs to be stopped.
                // Note: If player not playing, don't call stop stream.
                if (shouldStop && playerManager.getStreamState() == StreamService.STATE_STREAMING) {
                    playerManager.stopPlayback(getActivity(), false);
                    playerStopped = true;
                }
            }

            webView.setWebViewClient(new WebViewClient());

            webView.setWebChromeClient(new ProgressChromeClient());

            WebSettings settings = webView.getSettings();

            settings.setJavaScriptEnabled(true);
            settings.setAppCacheEnabled(true);
            // Cached content is used whenever it exists, even if stale; the network is used only
            // when nothing is cached.
            settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

            // A URL takes priority over a body; when both are null, the WebView stays empty.
            if (getArguments().getString("webview_url") != null) {
                String url = getArguments().getString("webview_url");
                String title = getArguments().getString("webview_title");

                LogUtils.logDebug("AppWebView", "Url: " + url);

                // After recreation, the WebView restores the history and page saved by
                // webView.saveState in onSaveInstanceState instead of reloading the URL.
                if (savedInstanceState == null) {
                    // Load the url
                    webView.loadUrl(url);
                } else {
                    // Load the state
                    webView.restoreState(savedInstanceState);
                }
            } else if (getArguments().getString("body_only_webview_string") != null) {
                // A body is loaded afresh every time, because only URL pages use the saved state.
                String body = getArguments().getString("body_only_webview_string");

                LogUtils.logDebug("AppWebView", "Body: " + body);

                // Load the body
                webView.loadData(body, "text/html; charset=utf-8", "utf-8");
            }
        }

        // The progress bar is shown on every start; ProgressChromeClient hides it once loading
        // reaches 100.
        progressBar.setVisibility(View.VISIBLE);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_web_view, container, false);
        playerManager = StreamManager.getInstance();
        webView = rootView.findViewById(R.id.webview_content);
        progressBar = rootView.findViewById(R.id.progress_bar_web_view);
        // A maximum of 100 matches the 0 to 100 progress values that WebChromeClient reports.
        progressBar.setMax(100);

        webView.setBackgroundResource(R.color.settings_background);

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        webView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        webView.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        webView.saveState(outState);
    }

    @Override
    public void onStop() {
        super.onStop();

        if (playerStopped) {
            // Restarts the player that onActivityCreated stopped, as soon as this fragment stops.
            playerManager.playInBackground(getActivity());
            playerStopped = false;
        }
    }

    /**
     * Pass a null url to render body instead. stopPlayer only takes effect if the stream is in
     * STATE_STREAMING when the fragment starts.
     */
    public static Fragment newInstance(String url, String title, boolean stopPlayer, @Nullable String body) {
        Fragment fragment = new WebViewFragment();

        // All four values are stored even when null; onActivityCreated checks the URL and body for
        // null to pick the content.
        Bundle arguments = new Bundle();

        arguments.putString("webview_url", url);
        arguments.putString("webview_title", title);
        arguments.putBoolean("should_stop_player", stopPlayer);
        arguments.putString("body_only_webview_string", body);

        fragment.setArguments(arguments);

        return fragment;
    }

    /**
     * Keeps the progress bar in step with loading. It shows the current percentage, is hidden
     * exactly at 100 and is shown for any lower value.
     */
    class ProgressChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (progressBar != null) {
                progressBar.setProgress(newProgress);

                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }

            super.onProgressChanged(view, newProgress);
        }
    }
}
