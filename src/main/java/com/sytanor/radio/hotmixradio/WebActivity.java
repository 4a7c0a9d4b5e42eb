/*
 * Shows either a web page loaded from a URL or an HTML body string inside a player activity, with
 * a progress bar and fullscreen support for web video. The static start methods write the URL,
 * title, stop flag or body into intent extras. setupLayout reads those extras, may stop the live
 * stream, configures the WebView and loads the content; it finishes the activity when there is
 * neither a usable URL nor a body. FullscreenChromeClient sends load progress back to
 * updateProgress and moves fullscreen views into the window's decor view, putting the UI flags and
 * orientation back when they close.
 */
package com.sytanor.radio.hotmixradio;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.sytanor.radio.hotmixradio.media.ConfigManager;
import com.sytanor.radio.hotmixradio.media.StreamManager;
import com.sytanor.radio.hotmixradio.services.StreamService;
import com.sytanor.radio.hotmixradio.util.LogUtils;

import java.lang.ref.WeakReference;

public class WebActivity extends PlayerActivity {

	private StreamManager streamManager;
	/**
	 * Set only in setupLayout, when the stop_player extra is true and the stream is streaming at
	 * that moment; onDestroy reads it.
	 */
	private boolean stoppedPlayer;
	private ProgressBar progressBar;
	private WebView webView;
	private boolean isPodcast = false;

	/**
	 * Puts only the body extra, so setupLayout takes the body branch and, with no stop_player
	 * extra, leaves playback alone.
	 */
	public static void startWithBody(Activity activity, String body) {

		Intent i = new Intent(activity, WebActivity.class);
		i.putExtra("body_only_webview_string", body);
		activity.startActivity(i);
	}

	/**
	 * The bar is shown only for progress strictly between 0 and 100 and hidden at exactly 100; at
	 * 0 its visibility is left as it was. For example, 35 shows it and 100 hides it.
	 */
	private void updateProgress(int progress) {
		progressBar.setProgress(progress);
		if(progress > 0 && progress < 100 && progressBar.getVisibility() != View.VISIBLE) {
			progressBar.setVisibility(View.VISIBLE);
		}
		if(progress == 100) {
			progressBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Must run after webView is found and after isPodcast is set. Setting a plain WebViewClient
	 * keeps link navigation inside this WebView instead of handing URLs to another app.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void setupWebView() {
		webView.getSettings().setJavaScriptEnabled(true);

		FullscreenChromeClient fullscreenChromeClient = new FullscreenChromeClient(this);
		if(isPodcast){
			fullscreenChromeClient.setOrientationListener(new FullscreenChromeClient.OrientationListener() {
				@Override
				public void onOrientationChanged(boolean isLandscape) {
					if(isLandscape) {
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
					} else {
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
					}
				}
			});
		}
    	webView.setWebChromeClient(fullscreenChromeClient);
		webView.setWebViewClient(new WebViewClient());
	}

	/**
	 * Of the start methods here, only startWithUrlAndTitle puts webview_title.
	 */
	@Override
	protected void onActionBarReady() {
		super.onActionBarReady();
		if(getIntent().hasExtra("webview_title")) {
			setSingleText(getIntent().getStringExtra("webview_title"));
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Playback restarts in the background only if this activity stopped it in setupLayout.
		if (stoppedPlayer) {
			streamManager.playInBackground(this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
        // WebView.onPause is called through reflection, so any failure to find or invoke it is
        // caught and printed instead of interrupting the pause.
        try {
            Class.forName("android.webkit.WebView")
                    .getMethod("onPause", (Class[]) null)
                    .invoke(webView, (Object[]) null);

        } catch(Exception e) {
            e.printStackTrace();
        }
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Undoes the WebView.onPause of onPause.
		webView.onResume();
	}

	/**
	 * Extras are read in a fixed order: the stop request, then a URL, then a body. A URL extra
	 * wins when both a URL and a body are present.
	 */
	@Override
	protected void setupLayout(Bundle savedInstanceState) {
		setContentView(R.layout.activity_web);

		streamManager = StreamManager.getInstance();

		webView = findViewById(R.id.webview_content);
		progressBar = findViewById(R.id.progress_bar_web_view);
		progressBar.setMax(100);

		Intent i = getIntent();
		if (i.hasExtra("stop_player")) {
			boolean stopPlayer = i.getBooleanExtra("stop_player", false);
			// Removed after reading, so a later read of this intent finds no stop request.
			i.removeExtra("stop_player");
			if (stopPlayer) {
				// If nothing is streaming, stoppedPlayer stays false and onDestroy starts nothing.
				if (streamManager.getStreamState() == StreamService.STATE_STREAMING) {
					streamManager.stopPlayback(this, false);
					stoppedPlayer = true;
				}
			}
		}

		if (i.hasExtra("webview_url")) {
			String url = i.getStringExtra("webview_url");
			// Returning after finish keeps setupWebView and loadUrl from running on a null or
			// empty URL.
			if(url == null || url.isEmpty()) {
				finish();
				return;
			}

			// isPodcast has to be set before setupWebView, which reads it to decide whether to attach
			// the orientation listener.
			if(url.equals(ConfigManager.getInstance().getAppConfig().getWebConfig().getPodcast())){
				isPodcast = true;
			}

			setupWebView();
			LogUtils.logDebug("WebActivity", "Url: " + url);
			// The default encoding applies only to pages that declare no charset.
			webView.getSettings().setDefaultTextEncodingName("Latin-1");
			webView.loadUrl(url);
		} else if(i.hasExtra("body_only_webview_string")) {
			String body = i.getStringExtra("body_only_webview_string");

			setupWebView();
			LogUtils.logDebug("WebActivity", "Body: " + body);
			// Base64 lets characters such as # or % reach the WebView unchanged. NO_PADDING drops
			// the trailing '=' characters, so a 4-byte body becomes 6 characters instead of 8.
			String base64Html = Base64.encodeToString(body.getBytes(), Base64.NO_PADDING);
			webView.loadData(base64Html, "text/html; charset=utf-8", "base64");
		} else {
			// Neither extra is present, so there is nothing to show.
			finish();
		}
	}

	/**
	 * Unlike startWithUrlAndTitle, it does not check the URL; setupLayout finishes the activity if
	 * the URL is empty.
	 */
	public static void startWithUrl(Activity activity, String url) {

		Intent i = new Intent(activity, WebActivity.class);
		i.putExtra("webview_url", url);
		activity.startActivity(i);
	}

	/**
	 * A null or empty URL is logged and nothing starts. stop_player is always written, so
	 * setupLayout always finds that extra.
	 */
	public static void startWithUrlAndTitle(Activity activity, String url, String title, boolean stopPlayer) {
		if(url == null || url.isEmpty()) {
			LogUtils.logError("Cannot start WebActivity url is invalid. url=" + url);
			return;
		}

		Intent i = new Intent(activity, WebActivity.class);
		i.putExtra("webview_url", url);
		i.putExtra("webview_title", title);
		i.putExtra("stop_player", stopPlayer);
		activity.startActivity(i);
	}

	/**
	 * Holds the activity through a weak reference, so this client does not keep it alive. It
	 * tracks at most one fullscreen view at a time.
	 */
	static class FullscreenChromeClient extends WebChromeClient {

		public interface OrientationListener {
			public void onOrientationChanged(boolean isLandscape);
		}

		/**
		 * Saved by onShowCustomView and restored by onHideCustomView, together with
		 * originalUiVisibility.
		 */
		private int originalOrientation;
		private int originalUiVisibility;
		private CustomViewCallback customViewCallback;
		/**
		 * Non-null exactly while a fullscreen view is attached to the decor view; both show and
		 * hide check it.
		 */
		private View customView;
		private final WeakReference<WebActivity> activityRef;
		private OrientationListener orientationListener;

		public void setOrientationListener(OrientationListener orientationListener) {
			this.orientationListener = orientationListener;
		}

		/**
		 * Does nothing when no view is showing. Otherwise it removes the view, restores the saved
		 * flags and orientation, tells the WebView through its callback, then notifies the
		 * listener. With the podcast listener attached, that last call requests
		 * SCREEN_ORIENTATION_SENSOR after the saved orientation, so the sensor request is the one
		 * left in effect.
		 */
		@Override
		public void onHideCustomView() {
			super.onHideCustomView();

			if (this.customView == null)
				return;

			// Remove the custom view
			FrameLayout decorView = (FrameLayout) this.activityRef.get()
					.getWindow().getDecorView();
			decorView.removeView(this.customView);
			this.customView = null;

			// Restore the old view
			this.activityRef.get().getWindow().getDecorView()
					.setSystemUiVisibility(this.originalUiVisibility);
			this.activityRef.get().setRequestedOrientation(
					this.originalOrientation);

			// Call the custom view callback
			this.customViewCallback.onCustomViewHidden();
			this.customViewCallback = null;

			if(orientationListener != null) orientationListener.onOrientationChanged(false);
		}

		/**
		 * Progress is dropped once the activity has been collected.
		 */
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			LogUtils.logDebug("CustomWebChromeClient", "progress: "+newProgress);
			WebActivity activity = activityRef.get();
			if (activity != null) {
				activity.updateProgress(newProgress);
			}
		}

		/**
		 * Saves the current UI flags and requested orientation before changing them, then covers
		 * the whole window with the view and hides the status and navigation bars.
		 */
		@Override
		public void onShowCustomView(View view,
				CustomViewCallback callback) {
			// Only one custom view is shown at a time; a second request returns without adding its
			// view, and its own callback is told the view is hidden.
			if (this.customView != null) {
				callback.onCustomViewHidden();
				return;
			}

			this.customView = view;
			this.originalUiVisibility = this.activityRef.get().getWindow()
					.getDecorView().getSystemUiVisibility();
			this.originalOrientation = this.activityRef.get()
					.getRequestedOrientation();

			this.customViewCallback = callback;
			FrameLayout decorView = (FrameLayout) activityRef.get()
					.getWindow().getDecorView();
			FrameLayout.LayoutParams layoutParameters = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			decorView.addView(this.customView, layoutParameters);


			// IMMERSIVE keeps the bars hidden until the user swipes in from an edge.
			this.activityRef.get().getWindow().getDecorView()
					.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
							| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
							| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
							| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
							| View.SYSTEM_UI_FLAG_FULLSCREEN
							| View.SYSTEM_UI_FLAG_IMMERSIVE);

			// For podcast pages this locks the screen to sensor landscape.
			if(orientationListener != null) orientationListener.onOrientationChanged(true);
		}

		private FullscreenChromeClient(WebActivity activity) {
			this.activityRef = new WeakReference<WebActivity>(activity);
		}


	}
}
