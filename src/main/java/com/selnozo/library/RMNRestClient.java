package com.selnozo.library;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

public class RMNRestClient {
	  private static AsyncHttpClient sClient = new AsyncHttpClient();

	  public static void get(final Context pContext, String url, AsyncHttpResponseHandler responseHandler) {
    Log.i("GET", url);
	    // AsyncHttpClient ignores the standard proxy properties by itself.
	    if (System.getProperty("http.proxyHost") != null) {
	      sClient.setProxy(System.getProperty("http.proxyHost"), Integer.getInteger("http.proxyPort", 80));
	    }
	    sClient.get(pContext, url, responseHandler);
	  }
}
