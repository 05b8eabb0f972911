/*
 * Opens the favourite store's web page, taken from StoreHelper, in an embedded WebView with
 * JavaScript on. The inner client keeps every followed link inside this view. The back key steps
 * back through the view's history before it leaves the activity.
 */
package de.braveren.gui;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import de.braveren.R;
import de.braveren.reporting.Report;
import de.braveren.stores.StoreHelper;

public class ActFavStoreWebView extends Activity {

	WebView webview;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_favstore_webview);

		// get weburl of the fav market
		StoreHelper storeHelper = StoreHelper.getInstance(getApplicationContext());
		String weburl = storeHelper.getFavStore().getMarketUrl();

		webview = (WebView) findViewById(R.id.webview);

		webview.getSettings().setJavaScriptEnabled(true);
		webview.setWebViewClient(new WebViewClientFavStore());
		webview.loadUrl(weburl);
	}

	private class WebViewClientFavStore extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loading the link here and returning true keeps navigation in this WebView instead of
			// handing it to an outside browser.
			view.loadUrl(url);
			return true;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// This branch runs only when the WebView has history; otherwise the default handling
		// closes the activity.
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
