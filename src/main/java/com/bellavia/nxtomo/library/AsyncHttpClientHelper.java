/*
 * Wraps one lazily created, process-wide async HTTP client for GET and POST calls. The header
 * pairs in headers are copied into the client only when it is first built, so they must be set
 * before the first request. Later changes never reach it.
 */
package com.bellavia.nxtomo.library;

import com.bellavia.nxtomo.loopj.android.http.AsyncHttpClient;
import com.bellavia.nxtomo.loopj.android.http.AsyncHttpResponseHandler;
import com.bellavia.nxtomo.loopj.android.http.RequestParams;

public class AsyncHttpClientHelper {
	private static final String LOG_TAG = AsyncHttpClientHelper.class
			.getSimpleName();

	private static final boolean isDbg = false;

	private static AsyncHttpClient client = null;
	private AsyncHttpClientHelper() {
	}
	
	public static String[][] headers = {};

	public static AsyncHttpClient getInstance() {
		if (client == null) {
			client = new AsyncHttpClient();
			for (int i = 0; i < headers.length; i++) {
				// Each row is a pair: index 0 is the header name and index 1 is its value.
				client.addHeader(headers[i][0], headers[i][1]);
			}
		}

		return client;
	}

	public static void get(String url, RequestParams params,
			AsyncHttpResponseHandler responseHandler) {
		getInstance().get(url, params, responseHandler);
	}

	public static void post(String url, RequestParams params,
			AsyncHttpResponseHandler responseHandler) {
		getInstance().post(url, params, responseHandler);
	}
}
