/*
 * Shows the About page. It reuses the exhibition layout, hides the three action bar buttons, makes
 * both back and home act as the back key, and loads a bundled HTML page from the asset folder
 * named by the R.string.lang resource, so each translation has its own page.
 */
package com.selnozo.rmn_grandpalais.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.selnozo.rmn_grandpalais.MyApp;
import com.selnozo.rmngrandpalais.R;

public class AboutActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exhibition_activity);

		View actionBar = findViewById(R.id.action_bar);
		MyApp.showActionBarButton(actionBar, 1, false);
		MyApp.showActionBarButton(actionBar, 2, false);
		MyApp.showActionBarButton(actionBar, 3, false);
		View.OnClickListener backOnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		};
		actionBar.findViewById(R.id.action_bar_back_button).setVisibility(
				View.VISIBLE);
		actionBar.findViewById(R.id.action_bar_back_button).setOnClickListener(
				backOnClickListener);
		actionBar.findViewById(R.id.action_bar_home_button).setOnClickListener(
				backOnClickListener);
		
		WebView webView = (WebView) findViewById(R.id.webview);
		webView.loadUrl("file:///android_asset/" + getString(R.string.lang) + "/GPAbout.html");
		// Overview mode together with a wide viewport lets the page's viewport settings decide its
		// width and zoom the content out to fit the screen.
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);
		MyApp.enableWebViewBackgroundTransparency(webView);
		// The layout's background image is hidden for this page, and the WebView was made
		// transparent just above.
		findViewById(R.id.background).setVisibility(View.GONE);
	}

}
