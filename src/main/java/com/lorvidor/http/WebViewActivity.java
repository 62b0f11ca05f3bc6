/*
 * Shows a single web page whose address arrives in the intent extra "URL". Every link navigation
 * stays inside the same WebView, and a progress bar shows until loading reaches 100. onCreate
 * configures the view, onStart loads the page, and the back key walks the WebView history before
 * leaving.
 */
package com.lorvidor.http;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.lorvidor.util.LogWrapper;
import com.ixnelin.melon.R;

/**
 * Activity that retrieve URL from intent construct the webview with it, and
 * display the page
 */
public class WebViewActivity extends Activity {

    private static final String TAG = "Menoo.WebViewActivity";
    public static final String INTENT_PARAM_URL = "URL";
    public static final String INTENT_PARAM_TITLE = "TITLE";
    private WebView mWebView;
    private ProgressBar progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.webview);

	progressBar = (ProgressBar) findViewById(R.id.progressBar);
	
	mWebView = (WebView) findViewById(R.id.webview);
	mWebView.getSettings().setJavaScriptEnabled(true);

	mWebView.setWebViewClient(new WebViewClient() {
	    @Override
	    public boolean shouldOverrideUrlLoading(WebView view, String url) {
		LogWrapper.i(TAG, "URL:" + url);
		// Loading the link in the same view and returning true keeps navigation from opening an
		// external browser.
		view.loadUrl(url);
		return true;
	    }
	});

	mWebView.setWebChromeClient(new WebChromeClient() {
	    public void onProgressChanged(WebView view, int progress) {
		// The progress meter disappears when we reach 100%
		progressBar.setProgress(progress);

		if (progress == 100) {
		    progressBar.setVisibility(View.GONE);
		} else {
		    progressBar.setVisibility(View.VISIBLE);
		}
	    }
	});
    }

    @Override
    public void onStart() {
	super.onStart();

	// retrieve target URL
	Intent intent = getIntent();
	// Runs on every onStart, so the page reloads from the intent URL each time the activity
	// returns to the foreground; the intent must carry extras.
	String url = intent.getExtras().getString(INTENT_PARAM_URL);

	// load URL into Webview
	mWebView.loadUrl(url);
    }

    public void onRightActionClicked(View view) {
    }

    /**
     * go back to previous page when on back key pressed
     * */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
	// Back steps through page history first; only when there is no history does the default
	// handling close the activity.
	if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
	    mWebView.goBack();
	    return true;
	}
	return super.onKeyDown(keyCode, event);
    }
}
