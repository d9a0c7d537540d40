package com.selnozo.library;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

public class RMNRestClient {
	  private static AsyncHttpClient sClient = new AsyncHttpClient();

	  public static void get(final Context pContext, String url, AsyncHttpResponseHandler responseHandler) {
    Log.i("GET", url);
	    sClient.get(pContext, url, responseHandler);
	  }
}
