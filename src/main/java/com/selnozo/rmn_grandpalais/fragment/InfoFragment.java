package com.selnozo.rmn_grandpalais.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.selnozo.rmn_grandpalais.MyApp;
import com.selnozo.rmngrandpalais.R;

public class InfoFragment extends Fragment {
    private WebView mWebView;

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.info_fragment, null);

        mWebView = (WebView) view.findViewById(R.id.webview);
        // The asset folder comes from the lang string resource, so each translation loads its own
        // copy of the page.
        mWebView.loadUrl("file:///android_asset/" + getActivity().getString(R.string.lang) + "/GPGrandPalaisAccessList.html");
		mWebView.setWebViewClient(new InfoWebViewClient());
		MyApp.enableWebViewBackgroundTransparency(mWebView);

		return view;
	}

	private class InfoWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
		    // "gp://letsGo?lat=..&lon=.." links start turn-by-turn navigation
		    if (url.startsWith("gp://")) {
		    	Uri uri = Uri.parse(url);
		    	String host = uri.getHost();
		    	if ("letsGo".equals(host)) {
		    		// The lat and lon query values are inserted as they are into a
		    		// google.navigation query; for example, lat=1.5&lon=2.5 gives q=1.5,2.5. The
		    		// system chooses the app that handles the intent.
		    		Intent mapsIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("google.navigation:q=%s,%s", uri.getQueryParameter("lat"), uri.getQueryParameter("lon"))));
		    		startActivity(mapsIntent);
		    		return true;
		    	}
		    }
		    // Links not handled above go to WebViewClient's default behaviour, which lets the
		    // WebView load them.
		    return super.shouldOverrideUrlLoading(view, url);
		}
	}

}
