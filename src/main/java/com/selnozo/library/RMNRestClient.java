/*
 * Sends GET requests through one shared static AsyncHttpClient, first applying the JVM proxy
 * system properties if they are set. Each request is wrapped in KeepUntilHandled, which re-posts
 * itself on the main looper and so keeps a strong reference to the response handler until the
 * request is done.
 */
package com.selnozo.library;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;

public class RMNRestClient {
	  private static AsyncHttpClient sClient = new AsyncHttpClient();

	  public static void get(final Context pContext, String url, AsyncHttpResponseHandler responseHandler) {
    Log.i("GET", url);
	    // AsyncHttpClient ignores the standard proxy properties by itself.
	    if (System.getProperty("http.proxyHost") != null) {
	      // http.proxyPort is read as an integer system property and falls back to 80 when it is
	      // missing or not a number; because the client is shared, the proxy also applies to every
	      // later request.
	      sClient.setProxy(System.getProperty("http.proxyHost"), Integer.getInteger("http.proxyPort", 80));
	    }
	    new KeepUntilHandled(sClient.get(pContext, url, responseHandler), responseHandler).run();
	  }

	  /**
	   * AsyncHttpClient holds the response handler by a weak reference only, so the garbage collector
	   * could drop a response on its way. This keeps the handler until its request is finished and
	   * the messages that it queued on the main thread have been handled.
	   */
	  private static class KeepUntilHandled implements Runnable {
	    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	    private final RequestHandle mRequest;
	    private final AsyncHttpResponseHandler mResponseHandler;
	    private boolean mFinished;

	    KeepUntilHandled(RequestHandle request, AsyncHttpResponseHandler responseHandler) {
	      mRequest = request;
	      mResponseHandler = responseHandler;
	    }

	    @Override
	    public void run() {
	      // Polls every 100 ms while the request runs. Once isFinished is true it posts itself one
	      // last time with no delay, so that final run comes after the callbacks already queued on
	      // the main thread; the run after that does nothing and lets the handler go.
	      if (!mFinished) {
	        mFinished = mRequest.isFinished();
	        mMainHandler.postDelayed(this, mFinished ? 0 : 100);
	      }
	    }
	  }
}
