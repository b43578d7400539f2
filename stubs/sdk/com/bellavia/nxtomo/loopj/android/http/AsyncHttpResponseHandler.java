package com.bellavia.nxtomo.loopj.android.http;

import org.apache.http.Header;

import android.util.Log;

import com.loopj.android.http.TextHttpResponseHandler;

/**
 * Stand-in for the older bundled loopj AsyncHttpResponseHandler (com.bellavia.nxtomo.loopj.android.http):
 * a concrete handler whose onSuccess(String) receives the body of a successful response. It wraps a
 * served com.loopj.android.http 1.4.8 TextHttpResponseHandler, made here so that the callbacks run
 * on the Looper of the thread that creates this handler.
 */
public class AsyncHttpResponseHandler {
	final TextHttpResponseHandler handler = new TextHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, Header[] headers, String responseString) {
			AsyncHttpResponseHandler.this.onSuccess(responseString);
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			// A failure is only logged in this stub, while loopj's own handler passes it to an
			// overridable onFailure.
			Log.w("AsyncHttpResponseHandler", "request failed, status " + statusCode, throwable);
		}
	};

	public void onSuccess(String content) {
	}
}
