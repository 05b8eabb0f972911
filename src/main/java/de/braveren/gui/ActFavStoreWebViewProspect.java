/*
 * Works like ActFavStoreWebView, but the page address comes from the "weburl" string extra of the
 * starting intent, so callers must put it there. Links stay inside the view, and the back key
 * walks the view's history first.
 */
package de.braveren.gui;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import de.braveren.R;
import de.braveren.reporting.Report;

public class ActFavStoreWebViewProspect extends Activity {

	WebView webview;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_favstore_webview);

		// get the weburl
		String weburl = getIntent().getStringExtra("weburl");

		webview = (WebView) findViewById(R.id.webview);

		webview.getSettings().setJavaScriptEnabled(true);
		webview.setWebViewClient(new WebViewClientFavStore());
		webview.loadUrl(weburl);
	}

	private class WebViewClientFavStore extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loading the link here and returning true keeps it in this view rather than in an
			// outside browser.
			view.loadUrl(url);
			return true;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && webview.canGoBack()) {
			webview.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onStart() {
		Report.startTime();
		super.onStart();
	}
	
	@Override
	protected void onPause() {
		Report.stopTime();
		super.onPause();
	}
}
